/*
 * Maps one dataset column number to a new display name. It is a plain serializable bean.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

/**
 * 数据集列重命名
 */
public class DatasetRenameVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String name;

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
