/*
 * Holds the header fields every client module shares. The copy constructor lets a subclass start
 * from a header that has already been parsed.
 */
package kd.epm.far.business.epmclient.module.dto;

/**
 * The header of a module in the client's form: its key, name, module type code and the repository
 * module it was copied from.
 */
public class BaseModule {

	private String key;
	private String name;
	private int type;
	private long copyFrom;

	public BaseModule() {
	}

	/**
	 * Copies all four header fields. A new header field must be added here too, or subclasses
	 * built from a header lose it.
	 */
	public BaseModule(BaseModule other) {
		this.key = other.key;
		this.name = other.name;
		this.type = other.type;
		this.copyFrom = other.copyFrom;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public long getCopyFrom() {
		return copyFrom;
	}

	public void setCopyFrom(long copyFrom) {
		this.copyFrom = copyFrom;
	}
}
