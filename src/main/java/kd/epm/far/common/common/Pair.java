/*
 * Immutable once built: both fields are final, getKey and getValue read those same fields, and
 * onePair only spares writing the type arguments.
 */
package kd.epm.far.common.common;

import java.io.Serializable;

/**
 * Two values; p1 is the key and p2 the value.
 */
public class Pair<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	public final K p1;
	public final V p2;

	public Pair(K p1, V p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	public static <K, V> Pair<K, V> onePair(K p1, V p2) {
		return new Pair<>(p1, p2);
	}

	public K getKey() {
		return p1;
	}

	public V getValue() {
		return p2;
	}
}
