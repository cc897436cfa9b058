/*
 * Validates codes and report names. Each check returns a ResultInfo holding a localized message on
 * failure, so callers can show it directly.
 */
package kd.epm.far.business.common.util;

import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;

/**
 * Rules for codes and names.
 */
public class FarNumberRule {

	/**
	 * Half-width digits, letters, ".", "-" and "_" only; it may not start with ".", "-" or "_", and
	 * two dots need another character between them.
	 */
	private static final Pattern NUMBER = Pattern.compile("^[0-9A-Za-z][0-9A-Za-z_\\-]*(\\.[0-9A-Za-z_\\-]+)*$");

	/**
	 * Characters a file name cannot hold.
	 */
	private static final Pattern WORD_NAME_ILLEGAL = Pattern.compile("[\\\\/:*?\"<>|]");

	/**
	 * Null or empty is not a valid code.
	 */
	public static boolean checkNumber(String number) {
		// The null test comes first so the matcher never receives null.
		return number != null && NUMBER.matcher(number).matches();
	}

	public static ResultInfo checkGeneralNumber(String number) {
		if (!checkNumber(number)) {
			return ResultInfo.fail(ResManager.loadKDString("编码不可包含半角数字、半角字母、半角小数点、半角横线和半角下划线以外的字符，不可以半角小数点、半角横线和半角下划线开头，小数点之间必须有其他字符，请修改后重试。", "FarNumberRule_0", "epm-far-business", new Object[0]));
		}
		return ResultInfo.success();
	}

	/**
	 * A report name becomes a .docx file name, so it may not hold \ / : * ? " < > |.
	 */
	public static ResultInfo checkWordName(String name) {
		// A null name fails with the same message as an illegal character; an empty name passes.
		if (name == null || WORD_NAME_ILLEGAL.matcher(name).find()) {
			return ResultInfo.fail(ResManager.loadKDString("名称不能包含特殊字符\\ / : * ? \" < > |。", "FarNumberRule_1", "epm-far-business", new Object[0]));
		}
		return ResultInfo.success();
	}
}
