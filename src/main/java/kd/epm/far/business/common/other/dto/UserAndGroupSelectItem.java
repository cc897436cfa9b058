/*
 * Serializable bean for one selection in a user or group picker; it has no flag saying which of
 * the two it is, so id, number and name alone identify it.
 */
package kd.epm.far.business.common.other.dto;

import java.io.Serializable;

/**
 * A selected user or user group.
 */
public class UserAndGroupSelectItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String number;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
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
