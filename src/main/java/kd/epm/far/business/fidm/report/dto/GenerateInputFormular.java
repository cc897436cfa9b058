/*
 * Holds the unit and decimal settings from the generate form, with defaults that stay in place
 * when the form sets nothing.
 */
package kd.epm.far.business.fidm.report.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit and decimal settings applied to the modules of the chosen types when reports are generated.
 */
public class GenerateInputFormular implements Serializable {

	/**
	 * Empty by default, so no module types are chosen until the form fills the list.
	 */
	private List<String> moduleRange = new ArrayList<>(10);
	private String unit = "0";
	/**
	 * decimalEnable starts false while decimal already holds 2, so enabling it without a
	 * setDecimal call leaves decimal at 2.
	 */
	private boolean decimalEnable = false;
	private int decimal = 2;

	public List<String> getModuleRange() {
		return moduleRange;
	}

	public void setModuleRange(List<String> moduleRange) {
		this.moduleRange = moduleRange;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isDecimalEnable() {
		return decimalEnable;
	}

	public void setDecimalEnable(boolean decimalEnable) {
		this.decimalEnable = decimalEnable;
	}

	public int getDecimal() {
		return decimal;
	}

	public void setDecimal(int decimal) {
		this.decimal = decimal;
	}
}
