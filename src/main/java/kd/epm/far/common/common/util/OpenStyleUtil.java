/*
 * Helpers that read an install-wide flag and set how a page opens.
 */
package kd.epm.far.common.common.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenStyleUtil {

	/**
	 * Whether this installation runs the EPM suite of the hosted cloud edition; set by the system
	 * property epm.isxk.
	 */
	public static boolean isXkEpm() {
		// True only when the property holds "true" in any letter case; an unset property or other
		// text gives false.
		return Boolean.getBoolean("epm.isxk");
	}

	/**
	 * Opens the page as a new tab of the main page, under the given parent view when there is one.
	 */
	public static void setRightOpenStyle4MainNewTabPage(FormShowParameter parameter, IFormView parentView, String appId) {
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// Without a parent view, the parent page id is left as it was.
		if (parentView != null) {
			parameter.setParentPageId(parentView.getPageId());
		}
		parameter.setAppId(appId);
	}
}
