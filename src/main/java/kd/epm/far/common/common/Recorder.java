/*
 * Wraps a reference whose target can be swapped with setRecord after construction.
 */
package kd.epm.far.common.common;

/**
 * Holds the one object a task is working on.
 */
public class Recorder<T> {

	private T record;

	public Recorder(T record) {
		this.record = record;
	}

	public void setRecord(T record) {
		this.record = record;
	}
}
