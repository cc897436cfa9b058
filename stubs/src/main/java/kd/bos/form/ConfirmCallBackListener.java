// Stand-in for the host platform: the callback id and plug-in told of a confirm box's answer.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class ConfirmCallBackListener {
	/**
	 * Both arguments are dropped here, unlike the platform, which keeps them.
	 */
	public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
	}
}
