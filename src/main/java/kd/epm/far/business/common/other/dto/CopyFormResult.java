/*
 * Serializable bean returned from a copy. It pairs the input it was given with the id of what it
 * created, so the caller can tell which request produced which copy.
 */
package kd.epm.far.business.common.other.dto;

import java.io.Serializable;

/**
 * Result of a copy: the input and the id of the new copy (null when nothing was copied).
 */
public class CopyFormResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private CopyFormParam input;
	private Long newId;

	public CopyFormParam getInput() {
		return input;
	}

	public void setInput(CopyFormParam input) {
		this.input = input;
	}

	public Long getNewId() {
		return newId;
	}

	public void setNewId(Long newId) {
		this.newId = newId;
	}
}
