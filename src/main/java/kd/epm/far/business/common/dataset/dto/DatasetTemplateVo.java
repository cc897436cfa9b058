/*
 * Points a dataset at a report template by id and names the template area to read. Both values
 * stay null until set.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

/**
 * 数据集引用的报表模板及其取数区域
 */
public class DatasetTemplateVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long templateId;
	/**
	 * Stored as given; nothing here validates it against the template.
	 */
	private String area;

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
