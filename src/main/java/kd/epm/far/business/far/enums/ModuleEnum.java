package kd.epm.far.business.far.enums;

import kd.epm.far.business.far.calculate.AbstractCalculate;
import kd.epm.far.business.far.calculate.AnalysisTableCalculate;

/**
 * Analysis module kinds that have a calculation class, by module type code. The codes start at 101
 * so they never meet the disclosure module codes of common.enums.ModuleEnum (1 to 18).
 */
public enum ModuleEnum {

	TABLE("101", AnalysisTableCalculate.class);

	private final String type;
	private final Class<? extends AbstractCalculate> calculateClass;

	ModuleEnum(String type, Class<? extends AbstractCalculate> calculateClass) {
		this.type = type;
		this.calculateClass = calculateClass;
	}

	/**
	 * An unknown or null type gives null.
	 */
	public static ModuleEnum getModuleByType(String type) {
		for (ModuleEnum value : values()) {
			if (value.type.equals(type)) {
				return value;
			}
		}
		return null;
	}

	public static boolean containsType(String type) {
		return getModuleByType(type) != null;
	}

	public Class<? extends AbstractCalculate> getCalculateClass() {
		return calculateClass;
	}
}
