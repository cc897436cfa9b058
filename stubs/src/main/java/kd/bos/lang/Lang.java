// Stand-in for the host platform: the languages; the current one comes from the request context.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
	zh_CN, zh_TW, en_US;

	public static Lang get() {
		Lang lang = RequestContext.get().getLang();
		return lang == null ? zh_CN : lang;
	}

	public String getLangTag() {
		return name();
	}
}
