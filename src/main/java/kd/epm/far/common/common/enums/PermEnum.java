/*
 * getValue boxes the int code into an Integer, e.g. READ gives 1, ready for map keys and
 * comparisons.
 */
package kd.epm.far.common.common.enums;

/**
 * Member permission kinds of the consolidation service. The value is the code the service sends
 * as default permission and as the key of each kind's member list.
 */
public enum PermEnum {

	NOPERM(0),
	READ(1),
	WRITE(2);

	private final int value;

	PermEnum(int value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}
}
