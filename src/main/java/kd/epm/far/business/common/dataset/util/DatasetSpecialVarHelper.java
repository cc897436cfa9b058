/*
 * Case-insensitive tests for the special variables in member expressions. Every check lowers its
 * input through one helper and compares it with the lower-case constants.
 */
package kd.epm.far.business.common.dataset.util;

import java.util.Locale;

/**
 * 数据集表达式里的特殊变量：$Cur（当前成员）、$Curs（当前成员范围）、$All（全部成员）。
 * All checks ignore case and give false for null.
 */
public class DatasetSpecialVarHelper {

	public static final String CUR = "$cur";
	public static final String CURS = "$curs";
	public static final String ALL = "$all";
	private static final String DOLLAR = "$";

	/**
	 * Trims and lower-cases with a fixed English locale, so the result does not depend on the
	 * server's default locale.
	 */
	private static String lower(String s) {
		return s.trim().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * True when the text holds any special variable ($Cur, $Curs or $All).
	 */
	public static boolean isContain(String s) {
		// Two checks cover all three variables, because any text containing $curs also contains
		// $cur.
		return isContainCurVar(s) || isContainAllVar(s);
	}

	public static boolean isContain(String s, String keyword) {
		if (s == null || keyword == null) {
			return false;
		}
		// Both sides are trimmed and lowered; for example isContain("A,$CUR", " $Cur ") is true.
		return lower(s).contains(lower(keyword));
	}

	/**
	 * $Curs contains $Cur, so this is also true for $Curs.
	 */
	public static boolean isContainCurVar(String s) {
		return isContain(s, CUR);
	}

	public static boolean isContainCursVar(String s) {
		return isContain(s, CURS);
	}

	public static boolean isContainAllVar(String s) {
		return isContain(s, ALL);
	}

	public static boolean isEqualsCurVar(String s) {
		// Only the whole trimmed text counts: " $Cur " matches, while "$Curs" and "$Cur+1" do not.
		return s != null && CUR.equals(lower(s));
	}

	public static boolean isEqualsCursVar(String s) {
		return s != null && CURS.equals(lower(s));
	}

	public static boolean isEqualsAllVar(String s) {
		return s != null && ALL.equals(lower(s));
	}

	public static boolean isStartWithCurVar(String s) {
		// Also true for text starting with $Curs; isStartWithCursVar tells the two apart.
		return s != null && lower(s).startsWith(CUR);
	}

	public static boolean isStartWithCursVar(String s) {
		return s != null && lower(s).startsWith(CURS);
	}

	/**
	 * "$" marks variables in expressions, so plain text values must not carry it.
	 */
	public static boolean isContainSpecialChar(String s) {
		// Unlike the other checks this is plain and case-sensitive, and any "$" counts.
		return s != null && s.contains(DOLLAR);
	}
}
