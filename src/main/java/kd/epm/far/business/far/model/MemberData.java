package kd.epm.far.business.far.model;

import java.io.Serializable;

/**
 * A dimension member chosen for a parameter.
 */
public class MemberData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String number;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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
