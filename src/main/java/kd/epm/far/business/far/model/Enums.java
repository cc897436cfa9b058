package kd.epm.far.business.far.model;

import java.io.Serializable;

/**
 * An enum item of an enum variable parameter.
 */
public class Enums implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String name;
	private boolean isdefault;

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

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}
}
