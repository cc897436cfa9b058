/*
 * Serializable holder for one template dimension row, pairing a dimension id with a member id and
 * a view id, plus a dimension type string and the dseq value. It has plain getters and setters
 * that check nothing.
 */
package kd.epm.far.business.fidm.template.dto;

import java.io.Serializable;

/**
 * One default-member or parameter dimension row of a template.
 */
public class TemplateDimension implements Serializable {

	private Long id;
	private Long dimensionId;
	private Long memberId;
	/**
	 * dseq is a primitive int, so an unset value reads as 0, while the Long ids read as null until
	 * they are set.
	 */
	private int dseq;
	private String dimensionType;
	private Long viewId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public int getDseq() {
		return dseq;
	}

	public void setDseq(int dseq) {
		this.dseq = dseq;
	}

	public String getDimensionType() {
		return dimensionType;
	}

	public void setDimensionType(String dimensionType) {
		this.dimensionType = dimensionType;
	}

	public Long getViewId() {
		return viewId;
	}

	public void setViewId(Long viewId) {
		this.viewId = viewId;
	}
}
