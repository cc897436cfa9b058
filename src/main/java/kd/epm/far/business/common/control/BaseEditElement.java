/*
 * Adds the base data entity name to an Element; it is fixed at construction.
 */
package kd.epm.far.business.common.control;

/**
 * A single-select F7 control over a base data entity.
 */
public class BaseEditElement extends Element {

	private static final long serialVersionUID = 1L;

	private final String entity;

	public BaseEditElement(String name, String sign, String entity) {
		super(name, sign);
		this.entity = entity;
	}

	public String getEntity() {
		return entity;
	}
}
