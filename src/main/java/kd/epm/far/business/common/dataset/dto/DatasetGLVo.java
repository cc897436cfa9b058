/*
 * Holds a general ledger data source's fetch type, stored as a string without validation.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

/**
 * 总账数据源：type 为取数方式（余额或凭证，见 DatasetGlEnum）
 */
public class DatasetGLVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
