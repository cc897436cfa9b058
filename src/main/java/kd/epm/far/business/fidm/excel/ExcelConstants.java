/*
 * Holds the marker that identifies an accounting-style Excel number format.
 */
package kd.epm.far.business.fidm.excel;

public class ExcelConstants {
	/**
	 * 会计专用格式的特征:以"* "重复填充对齐,如"_ * #,##0.00_ "
	 */
	public static final String AccountNumberFormat = "* ";
}
