/*
 * One column of a dataset result, as built by ExpressionDSHelper; the name falls back to the
 * number when the column has none.
 */
package kd.epm.far.business.common.expression.dto.calc;

/**
 * 数据集结果的一列
 */
public class DataSetCaclColumn {

	private String number;
	private String name;
	/**
	 * "2" 为度量列
	 */
	private String colType;

	public DataSetCaclColumn(String number, String name, String colType) {
		this.number = number;
		this.name = name;
		this.colType = colType;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
