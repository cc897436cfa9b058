/*
 * Serializable bean holding the number and name of one enum item.
 */
package kd.epm.far.business.common.variable.dto;

import java.io.Serializable;

/**
 * 枚举类型变量的一个枚举项
 */
public class VariableEnum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String name;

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
}
