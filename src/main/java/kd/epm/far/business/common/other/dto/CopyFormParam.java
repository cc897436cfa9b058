/*
 * Serializable bean passed to the copy dialog, with the kind of copy kept as a plain string.
 */
package kd.epm.far.business.common.other.dto;

import java.io.Serializable;

/**
 * Input of the copy dialog: the model, what is copied (DisclosureCopyEnum type) and the source id.
 */
public class CopyFormParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long dmModelId;
	/**
	 * Nothing here checks type; any string is stored as given.
	 */
	private String type;
	private Long soucreId;

	public Long getDmModelId() {
		return dmModelId;
	}

	public void setDmModelId(Long dmModelId) {
		this.dmModelId = dmModelId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getSoucreId() {
		return soucreId;
	}

	public void setSoucreId(Long soucreId) {
		this.soucreId = soucreId;
	}
}
