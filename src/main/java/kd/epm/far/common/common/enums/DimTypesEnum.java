/*
 * Resolves dimension short numbers to full numbers, trying the fixed preset pairs before one
 * database query on the model's dimensions.
 */
package kd.epm.far.common.common.enums;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The preset dimensions of a consolidation model: number and short number.
 */
public enum DimTypesEnum {

	SCENARIO("Scenario", "S"),
	YEAR("Year", "FY"),
	PERIOD("Period", "P"),
	ENTITY("Entity", "E"),
	CURRENCY("Currency", "C"),
	PROCESS("Process", "PR"),
	AUDITTRIAL("AuditTrail", "AT");

	private final String number;
	private final String shortNumber;

	DimTypesEnum(String number, String shortNumber) {
		this.number = number;
		this.shortNumber = shortNumber;
	}

	public String getNumber() {
		return number;
	}

	public String getShortNumber() {
		return shortNumber;
	}

	/**
	 * The dimension number for a short number as written in a formula: preset dimensions first,
	 * then the model's own dimensions (bcm_dimension). Unknown text is returned as it is.
	 */
	public static String getDimNumber(String shortNumber, Long modelId) {
		// Preset short numbers never reach the database, e.g. "FY" returns "Year" for any model
		// id.
		for (DimTypesEnum value : values()) {
			if (value.shortNumber.equals(shortNumber)) {
				return value.number;
			}
		}
		// Only reached for short numbers outside the preset list. The query filters by model and
		// short number and reads just the number field, so "X" with no matching row comes back as
		// "X".
		DynamicObject dim = QueryServiceHelper.queryOne("bcm_dimension", "number",
				new QFilter[]{new QFilter("model", "=", modelId), new QFilter("shortnumber", "=", shortNumber)});
		return dim == null ? shortNumber : dim.getString("number");
	}
}
