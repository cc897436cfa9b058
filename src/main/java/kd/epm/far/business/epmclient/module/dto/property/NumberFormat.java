/*
 * Holds how the client formats a number. A new instance means a plain number with two decimals,
 * money unit 0 so values show as they are, no currency symbol, and no thousands separator.
 */
package kd.epm.far.business.epmclient.module.dto.property;

/**
 * Number format in the client's form: data type (1 number, 2 currency, 3 percent), money unit
 * (0 as is, 1 yuan to 5 hundred million yuan), currency symbol, decimals and thousands separator.
 */
public class NumberFormat {

	private int dataType = 1;
	private int moneyUnit;
	private String currencySymbol;
	private int decimalCount = 2;
	private boolean isThousandth;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getMoneyUnit() {
		return moneyUnit;
	}

	public void setMoneyUnit(int moneyUnit) {
		this.moneyUnit = moneyUnit;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public int getDecimalCount() {
		return decimalCount;
	}

	public void setDecimalCount(int decimalCount) {
		this.decimalCount = decimalCount;
	}

	/**
	 * The getter is named getIsThousandth rather than isThousandth, so bean-style mappers see a
	 * property named isThousandth that matches the field.
	 */
	public boolean getIsThousandth() {
		return isThousandth;
	}

	public void setIsThousandth(boolean isThousandth) {
		this.isThousandth = isThousandth;
	}
}
