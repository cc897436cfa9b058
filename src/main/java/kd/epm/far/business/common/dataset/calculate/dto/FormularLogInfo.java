/*
 * Records the formula text a component fetch ran with, together with the dimensions it touched. It
 * is serializable, so it can be passed along with other dataset results.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import java.io.Serializable;
import java.util.List;

import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * 组件取数公式日志：实际执行的公式文本与涉及的维度
 */
public class FormularLogInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	/**
	 * Stored by reference. It stays null until set.
	 */
	private List<DimensionInfo> dimList;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<DimensionInfo> getDimList() {
		return dimList;
	}

	public void setDimList(List<DimensionInfo> dimList) {
		this.dimList = dimList;
	}
}
