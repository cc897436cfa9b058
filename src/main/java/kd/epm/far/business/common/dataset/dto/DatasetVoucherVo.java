/*
 * Points a dataset at a voucher pool data model by id, type and number.
 */
package kd.epm.far.business.common.dataset.dto;

import java.io.Serializable;

/**
 * 数据集引用的凭证池数据模型
 */
public class DatasetVoucherVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String voucherType;
	private String voucherNumber;

	public DatasetVoucherVo() {
	}

	/**
	 * Leaves id null. Only the type and number are set here.
	 */
	public DatasetVoucherVo(String voucherType, String voucherNumber) {
		this.voucherType = voucherType;
		this.voucherNumber = voucherNumber;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(String voucherType) {
		this.voucherType = voucherType;
	}

	public String getVoucherNumber() {
		return voucherNumber;
	}

	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}
}
