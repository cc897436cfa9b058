/*
 * Holds one multi-value attribute of a dataset: its number and name, a formula type and text, the
 * long id it belongs to, and an order value. It is a plain bean; the formula is stored as text and
 * never evaluated here.
 */
package kd.epm.far.business.common.dataset.dto;

/**
 * 数据集多值属性
 */
public class DataSetMultiValue {

	private long id;
	private String number;
	private String name;
	private String formulaType;
	/**
	 * Kept as raw text together with formulaType. Nothing here checks that the two match.
	 */
	private String formulaText;
	/**
	 * A primitive long, so it reads 0 when unset.
	 */
	private long dataSetSingleId;
	/**
	 * An int order value that defaults to 0.
	 */
	private int dseq;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public String getFormulaType() {
		return formulaType;
	}

	public void setFormulaType(String formulaType) {
		this.formulaType = formulaType;
	}

	public String getFormulaText() {
		return formulaText;
	}

	public void setFormulaText(String formulaText) {
		this.formulaText = formulaText;
	}

	public long getDataSetSingleId() {
		return dataSetSingleId;
	}

	public void setDataSetSingleId(long dataSetSingleId) {
		this.dataSetSingleId = dataSetSingleId;
	}

	public int getDseq() {
		return dseq;
	}

	public void setDseq(int dseq) {
		this.dseq = dseq;
	}
}
