// Stand-in for the host platform: the app a form belongs to; form numbers start with their app's number and "_".
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {
	public static String getAppIdByFormNum(String formNum) {
		int at = formNum.indexOf('_');
		return at < 0 ? formNum : formNum.substring(0, at);
	}
}
