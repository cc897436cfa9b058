/*
 * Lists the ways a document can be opened, each with a numeric string code. The code is kept as a
 * string in the setting and as a number in a chapter. The static helpers decode codes, build the
 * combo list for a setting field and join names for display. getComefromByType decides which
 * ChapterComeFromEnum a saved file gets.
 */
package kd.epm.far.business.common.enums;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

/**
 * How a document is opened and edited. The code is stored in the FIDM01 setting (default "3", the
 * online web editor) and, as a number, in a chapter's savewordtype.
 */
public enum OpenWordEnum {

	EPMCLIENT(new MultiLangEnumBridge("EPM客户端", "OpenWordEnum_1", "epm-far-business"), "1"),

	WPS(new MultiLangEnumBridge("金山WPS在线版", "OpenWordEnum_2", "epm-far-business"), "2"),

	WEB(new MultiLangEnumBridge("在线版本", "OpenWordEnum_3", "epm-far-business"), "3"),

	WEBOFFICE(new MultiLangEnumBridge("WebOffice", "OpenWordEnum_4", "epm-far-business"), "4"),

	WPSPLUGIN(new MultiLangEnumBridge("金山WPS客户端", "OpenWordEnum_5", "epm-far-business"), "5");

	private final MultiLangEnumBridge bridge;
	private final String type;

	OpenWordEnum(MultiLangEnumBridge bridge, String type) {
		this.bridge = bridge;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public int getTypeToInt() {
		// All codes are digit strings, so the parse always works; for example WEB gives 3.
		return Integer.parseInt(type);
	}

	public String getName() {
		return bridge.loadKDString();
	}

	/**
	 * An unknown or null type gives null.
	 */
	public static OpenWordEnum getByType(String type) {
		for (OpenWordEnum value : values()) {
			// Exact match on the string code, so "03" or " 3" does not find WEB.
			if (value.type.equals(type)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * A file saved by the EPM client comes from the client; every other way counts as FIDM.
	 */
	public static ChapterComeFromEnum getComefromByType(String type) {
		// Only the EPMCLIENT code leads to EPMC. Any other code, including null or an unknown one,
		// leads to FIDM.
		return EPMCLIENT.type.equals(type) ? ChapterComeFromEnum.EPMC : ChapterComeFromEnum.FIDM;
	}

	public static List<ComboItem> getItems() {
		// One item per constant, in declaration order, with the code as each item's value.
		List<ComboItem> items = new ArrayList<>(values().length);
		for (OpenWordEnum value : values()) {
			items.add(new ComboItem(new LocaleString(value.getName()), value.type));
		}
		return items;
	}

	/**
	 * Names of the given types in declaration order, joined by "、"; unknown types are skipped, so
	 * none known gives "".
	 */
	public static String getText(Set<String> types) {
		// Reads types.size(), so a null set throws NullPointerException.
		List<String> names = new ArrayList<>(types.size());
		for (OpenWordEnum value : values()) {
			// Names follow declaration order, not the set's order. For example {"3","1"} gives
			// EPMCLIENT's name, then "、", then WEB's name.
			if (types.contains(value.type)) {
				names.add(value.getName());
			}
		}
		return String.join("、", names);
	}
}
