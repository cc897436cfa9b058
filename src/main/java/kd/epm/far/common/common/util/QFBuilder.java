/*
 * Conditions go into one list in the order added and come out as an array for query calls; the
 * builder keeps no other state.
 */
package kd.epm.far.common.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Collects conditions that must all hold; add and and do the same.
 */
public class QFBuilder {

	private final List<QFilter> filters = new ArrayList<>(4);

	public QFBuilder() {
	}

	public QFBuilder(String property, String cp, Object value) {
		add(property, cp, value);
	}

	public QFBuilder add(String property, String cp, Object value) {
		return add(new QFilter(property, cp, value));
	}

	public QFBuilder add(QFilter filter) {
		filters.add(filter);
		return this;
	}

	public QFBuilder and(String property, String cp, Object value) {
		return add(property, cp, value);
	}

	public QFBuilder and(QFilter filter) {
		return add(filter);
	}

	/**
	 * Returns a new array on each call; with no conditions added, the array is empty.
	 */
	public QFilter[] toArray() {
		return filters.toArray(new QFilter[0]);
	}
}
