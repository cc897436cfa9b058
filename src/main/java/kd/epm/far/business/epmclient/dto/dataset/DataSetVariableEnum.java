/*
 * Describes one item of an enum variable: id, number, name, position, and whether it is the
 * variable's default.
 */
package kd.epm.far.business.epmclient.dto.dataset;

/**
 * An enum item of an enum variable, numbered from 1 by dseq.
 */
public class DataSetVariableEnum {

	private long id;
	private String number;
	private String name;
	private int dseq;
	private boolean isDefault;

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

	public int getDseq() {
		return dseq;
	}

	public void setDseq(int dseq) {
		this.dseq = dseq;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Bean-style mappers read these accessors as a property named default rather than isDefault.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
