/*
 * Describes one dimension parameter of a dataset for the client: its id, short number, full
 * number, name and type code. type stays 0 until set, which is the same value used for a dimension
 * absent from the source model, so an unset parameter reads as that case.
 */
package kd.epm.far.business.epmclient.dto.dataset;

/**
 * A dimension parameter of a dataset. type 1 takes one member ($Cur), 2 several ($Curs); 0 when the
 * dimension is not in the source model.
 */
public class DataSetDimParam {

	private long id;
	private String shortNumber;
	private String number;
	private String name;
	private int type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getShortNumber() {
		return shortNumber;
	}

	public void setShortNumber(String shortNumber) {
		this.shortNumber = shortNumber;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
