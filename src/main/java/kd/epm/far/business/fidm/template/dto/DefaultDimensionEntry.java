/*
 * Pairs a dimension with the template's default member for it; DiscTemplateModel builds one per
 * default-member row.
 */
package kd.epm.far.business.fidm.template.dto;

import java.io.Serializable;

import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * A template's default member of one dimension.
 */
public class DefaultDimensionEntry implements Serializable {

	private DimensionInfo dimension;
	/**
	 * May be null: DiscTemplateModel keeps the entry with a null member when the row has no
	 * positive member id or the member is not found.
	 */
	private DimMemberInfo member;

	public DimensionInfo getDimension() {
		return dimension;
	}

	public void setDimension(DimensionInfo dimension) {
		this.dimension = dimension;
	}

	public DimMemberInfo getMember() {
		return member;
	}

	public void setMember(DimMemberInfo member) {
		this.member = member;
	}

	public DefaultDimensionEntry() {
	}

	public DefaultDimensionEntry(DimensionInfo dimension, DimMemberInfo member) {
		this.dimension = dimension;
		this.member = member;
	}
}
