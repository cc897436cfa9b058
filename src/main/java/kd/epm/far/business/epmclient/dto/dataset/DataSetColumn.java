/*
 * Describes one result column of a dataset for the client: id, number, name, a numeric type code,
 * and a separate number and name used for preview. The primitive id and type read 0 when unset,
 * and 0 matches neither text nor number.
 */
package kd.epm.far.business.epmclient.dto.dataset;

/**
 * A result column of a dataset as the client shows it. type 1 is text, 2 is a number.
 */
public class DataSetColumn {

	private long id;
	private String number;
	private String name;
	private int type;
	private String previewNumber;
	private String previewName;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPreviewNumber() {
		return previewNumber;
	}

	public void setPreviewNumber(String previewNumber) {
		this.previewNumber = previewNumber;
	}

	public String getPreviewName() {
		return previewName;
	}

	public void setPreviewName(String previewName) {
		this.previewName = previewName;
	}
}
