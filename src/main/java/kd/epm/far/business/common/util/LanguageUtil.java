/*
 * Builds multi-language field values from localized resource text.
 */
package kd.epm.far.business.common.util;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

/**
 * Multi-language text helpers.
 */
public class LanguageUtil {

	/**
	 * The resource text in the current language, as a LocaleString to store in a multi-language
	 * field.
	 */
	public static LocaleString getValue(String description, String resourceId, String systemType) {
		// The LocaleString is built from the single loaded string, so only the text for the
		// current request language is put in.
		return new LocaleString(ResManager.loadKDString(description, resourceId, systemType, new Object[0]));
	}
}
