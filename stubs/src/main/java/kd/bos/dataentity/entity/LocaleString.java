// Stand-in for the host platform: a text per language code; the current language comes from Lang.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
	public LocaleString() {
	}

	public LocaleString(String value) {
		put(Lang.get().name(), value);
	}

	public static LocaleString fromMap(Map<String, String> map) {
		LocaleString ls = new LocaleString();
		if (map != null) {
			ls.putAll(map);
		}
		return ls;
	}

	@Override
	public String getLocaleValue() {
		String value = get(Lang.get().name());
		if (value == null) {
			value = get(Lang.zh_CN.name());
		}
		if (value == null && !isEmpty()) {
			value = values().iterator().next();
		}
		return value;
	}

	@Override
	public String toString() {
		String value = getLocaleValue();
		return value == null ? "" : value;
	}
}
