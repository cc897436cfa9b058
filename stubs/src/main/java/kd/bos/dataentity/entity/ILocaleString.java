// Stand-in for the host platform: a text per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
	String getLocaleValue();
}
