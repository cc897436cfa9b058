/*
 * Extends the formula run parameters for an extends model: the model id, the group type and
 * number, the extends fields to read, and the dimension and extends query columns for multi-row
 * reads. Everything is set through plain setters and read back unchanged.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.common.common.Pair;

/**
 * 拓展模型公式取数的运行参数：拓展模型、其分组与要取的拓展字段
 */
@SuppressWarnings("serial")
public class FormulaExCalculateInputDto extends FormulaCalculateInputDto {

	private Long extendsModelId;
	private String groupType;
	private String groupNumber;
	/**
	 * Starts as an empty list. The getter returns this same list, so callers that add to it change
	 * the dto. setExtfields replaces the list and may set it to null.
	 */
	private List<String> extfields = new ArrayList<>(4);
	/**
	 * p1 维度查询字段，p2 拓展查询字段
	 */
	private Pair<String[], String[]> multiRow;

	public Long getExtendsModelId() {
		return extendsModelId;
	}

	public void setExtendsModelId(Long extendsModelId) {
		this.extendsModelId = extendsModelId;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}

	public List<String> getExtfields() {
		return extfields;
	}

	public void setExtfields(List<String> extfields) {
		this.extfields = extfields;
	}

	public void setMultiRow(Pair<String[], String[]> multiRow) {
		this.multiRow = multiRow;
	}
}
