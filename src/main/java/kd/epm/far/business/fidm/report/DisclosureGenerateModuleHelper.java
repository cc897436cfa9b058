/*
 * Applies the unit and decimal places from the generate form to a module's data formats.
 * resetModuleProperty decides whether the module's type is in range, and resetDataFormat walks the
 * module JSON recursively. The changes are made in place.
 */
package kd.epm.far.business.fidm.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.epm.far.business.fidm.report.dto.GenerateInputFormular;

/**
 * Applies the unit and decimal places chosen on the generate form to the modules being copied
 * into a report.
 */
public class DisclosureGenerateModuleHelper {

	/**
	 * Only modules whose type is in the chosen range change. Every data format of the module (the
	 * objects holding a "unit") gets the chosen unit, and the chosen decimal places when those are
	 * enabled.
	 */
	public static void resetModuleProperty(GenerateInputFormular formular, JSONObject module) {
		// A null form or module, or a type outside the chosen range, leaves the module unchanged.
		if (formular == null || module == null || !formular.getModuleRange().contains(module.getString("type"))) {
			return;
		}
		resetDataFormat(formular, module);
	}

	private static void resetDataFormat(GenerateInputFormular formular, Object node) {
		// Objects and arrays are walked to any depth; other values end the recursion.
		if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			// Any object holding a "unit" key counts as a data format. The decimal places are
			// stored as text, for example 2 becomes "2".
			if (object.containsKey("unit")) {
				object.put("unit", formular.getUnit());
				if (formular.isDecimalEnable()) {
					object.put("decimal", String.valueOf(formular.getDecimal()));
				}
			}
			// The walk continues inside a data format too, so nested formats are also reset.
			for (Object value : object.values()) {
				resetDataFormat(formular, value);
			}
		} else if (node instanceof JSONArray) {
			for (Object value : (JSONArray) node) {
				resetDataFormat(formular, value);
			}
		}
	}
}
