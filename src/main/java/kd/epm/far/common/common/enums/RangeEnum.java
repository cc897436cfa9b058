/*
 * Converts between a range's formula number, its stored value and its localised name. Lookups are
 * linear scans over the constants. Only getRangeByNumber can return null; the other two fall back
 * to VALUE_10 when nothing matches.
 */
package kd.epm.far.common.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Member ranges. The number is the suffix written after a member in a formula, e.g. "E.A1.All";
 * the value is the code stored with a member and sent to the budget service. Values from 10000
 * and from 20000 up are the specified-level ranges, the level added to the base value.
 */
public enum RangeEnum {

	VALUE_10(new MultiLangEnumBridge("仅自己", "RangeEnum_1", "epm-far-business"), "This", 10),
	VALUE_20(new MultiLangEnumBridge("直接下级_不含自己", "RangeEnum_2", "epm-far-business"), "DirectsubExclude", 20),
	VALUE_30(new MultiLangEnumBridge("直接下级_含自己", "RangeEnum_3", "epm-far-business"), "Directsub", 30),
	VALUE_40(new MultiLangEnumBridge("所有下级_不含自己", "RangeEnum_4", "epm-far-business"), "Children", 40),
	VALUE_50(new MultiLangEnumBridge("所有下级_含自己", "RangeEnum_5", "epm-far-business"), "All", 50),
	VALUE_60(new MultiLangEnumBridge("所有平级_不含自己", "RangeEnum_6", "epm-far-business"), "PeersExclude", 60),
	VALUE_70(new MultiLangEnumBridge("所有平级_含自己", "RangeEnum_7", "epm-far-business"), "Peers", 70),
	VALUE_90(new MultiLangEnumBridge("所有下级_仅明细成员", "RangeEnum_8", "epm-far-business"), "Detail", 90),
	VALUE_110(new MultiLangEnumBridge("所有下级_仅非明细成员", "RangeEnum_9", "epm-far-business"), "Item", 110),
	VALUE_10000(new MultiLangEnumBridge("指定下级_含自己", "RangeEnum_10", "epm-far-business"), "Level", 10000),
	VALUE_20000(new MultiLangEnumBridge("指定下级_不含自己", "RangeEnum_11", "epm-far-business"), "LevelExclude", 20000);

	/**
	 * The range numbers that may follow a current-member variable, e.g. "$cur.All".
	 */
	public static final Set<String> defaultNumber = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			VALUE_10.number, VALUE_20.number, VALUE_30.number, VALUE_40.number, VALUE_50.number,
			VALUE_60.number, VALUE_70.number, VALUE_90.number, VALUE_110.number)));

	/**
	 * Holds the localised name, loaded through the bridge on each getName call.
	 */
	private final MultiLangEnumBridge bridge;
	private final String number;
	private final int value;

	RangeEnum(MultiLangEnumBridge bridge, String number, int value) {
		this.bridge = bridge;
		this.number = number;
		this.value = value;
	}

	public String getName() {
		return bridge.loadKDString();
	}

	public String getNumber() {
		return number;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Exact, case-sensitive match; null when no range has this number.
	 */
	public static RangeEnum getRangeByNumber(String number) {
		for (RangeEnum range : values()) {
			// A null number matches no constant and gives null.
			if (range.number.equals(number)) {
				return range;
			}
		}
		return null;
	}

	/**
	 * Matches the number or the name in the current language; anything else is VALUE_10.
	 */
	public static RangeEnum getRangeByNumberOrName(String numberOrName) {
		for (RangeEnum range : values()) {
			// getName loads the translated text for every constant on every call, so a name only
			// matches in the language of the current request. A null argument matches nothing and
			// gives VALUE_10.
			if (range.number.equals(numberOrName) || range.getName().equals(numberOrName)) {
				return range;
			}
		}
		return VALUE_10;
	}

	/**
	 * Exact match of the value, or a specified-level range for values from 10000 and from 20000 up;
	 * anything else is VALUE_10.
	 */
	public static RangeEnum getRangeByVal(int value) {
		// Exact values are checked first, so 10000 itself returns VALUE_10000 and 20000 returns
		// VALUE_20000.
		for (RangeEnum range : values()) {
			if (range.value == value) {
				return range;
			}
		}
		// This test comes before the 10000 test because any value above 20000 is also above 10000;
		// e.g. 20003 gives VALUE_20000 and 10002 gives VALUE_10000.
		if (value > VALUE_20000.value) {
			return VALUE_20000;
		}
		if (value > VALUE_10000.value) {
			return VALUE_10000;
		}
		// Values with no match up to 10000 end here, e.g. 80, zero or negatives.
		return VALUE_10;
	}
}
