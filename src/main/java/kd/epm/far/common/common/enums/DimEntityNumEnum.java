/*
 * Maps each preset dimension number to the entity that holds its members, looked up through
 * getEntieyNumByNumber.
 */
package kd.epm.far.common.common.enums;

/**
 * The member entity of each preset consolidation dimension.
 */
public enum DimEntityNumEnum {

	SCENARIO("Scenario", "bcm_scenemembertree"),
	YEAR("Year", "bcm_fymembertree"),
	PERIOD("Period", "bcm_periodmembertree"),
	ENTITY("Entity", "bcm_entitymembertree"),
	CURRENCY("Currency", "bcm_currencymembertree"),
	PROCESS("Process", "bcm_processmembertree"),
	AUDITTRIAL("AuditTrail", "bcm_audittrialmembertree");

	private final String number;
	private final String entityNum;

	DimEntityNumEnum(String number, String entityNum) {
		this.number = number;
		this.entityNum = entityNum;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * The member entity of a dimension number, or null for a dimension that is not preset.
	 */
	public static String getEntieyNumByNumber(String number) {
		for (DimEntityNumEnum value : values()) {
			// The comparison is exact and case-sensitive, so "year" gives null where "Year" gives
			// bcm_fymembertree; a null argument also gives null.
			if (value.number.equals(number)) {
				return value.entityNum;
			}
		}
		return null;
	}
}
