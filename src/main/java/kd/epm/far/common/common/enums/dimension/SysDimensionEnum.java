/*
 * The same three numbers also appear in DimTypesEnum and DimEntityNumEnum; only these system
 * dimensions are listed here.
 */
package kd.epm.far.common.common.enums.dimension;

/**
 * Numbers of the system dimensions.
 */
public enum SysDimensionEnum {

	Entity("Entity"),
	Year("Year"),
	Period("Period");

	private final String number;

	SysDimensionEnum(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
