/*
 * Serializable bean describing one disclosure variable: its code, name, description, value type,
 * default value and enum items.
 */
package kd.epm.far.business.common.variable.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 披露变量；type 为变量值类型（见 DmVariableTypeEnum 的 index）
 */
public class Variable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String name;
	private String describe;
	private String type;
	/**
	 * Held as a string whatever the value type is.
	 */
	private String defaultValue;
	/**
	 * Stays null until set; it holds items for enum-type variables.
	 */
	private List<VariableEnum> enums;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<VariableEnum> getEnums() {
		return enums;
	}

	public void setEnums(List<VariableEnum> enums) {
		this.enums = enums;
	}
}
