/*
 * Describes one text parameter of a dataset for the client by number, name, position, and whether
 * it takes one value or several. dsep and type stay 0 until set, which falls outside their
 * documented ranges.
 */
package kd.epm.far.business.epmclient.dto.dataset;

/**
 * A text parameter of a dataset, numbered from 1 by dsep. type 1 takes one value, 2 several.
 */
public class DataSetTextParam {

	private String number;
	private String name;
	private int dsep;
	private int type;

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

	public int getDsep() {
		return dsep;
	}

	public void setDsep(int dsep) {
		this.dsep = dsep;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
