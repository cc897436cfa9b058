/*
 * Reads one field from a form's data model and hands it back as a string, passing an empty field
 * through as null.
 */
package kd.epm.far.common.common.util;

import kd.bos.entity.datamodel.IDataModel;

public class TypeConversionUtil {

	/**
	 * The field's value as text, or null when it has none.
	 */
	public static String getStringValue(String key, IDataModel model) {
		Object value = model.getValue(key);
		return value == null ? null : value.toString();
	}
}
