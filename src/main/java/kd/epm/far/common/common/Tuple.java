/*
 * Immutable triple: every field is final and set only by the constructor, and it serialises only
 * if all three values can.
 */
package kd.epm.far.common.common;

import java.io.Serializable;

/**
 * Three values, read through the fields p1, p2 and p3.
 */
public class Tuple<A, B, C> implements Serializable {

	private static final long serialVersionUID = 1L;

	public final A p1;
	public final B p2;
	public final C p3;

	public Tuple(A p1, B p2, C p3) {
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
	}
}
