// Stand-in for the base library: a base data picker (F7) built at run time, picking from an entity.
package kd.epm.epbs.business.page.model;

public class BaseEditElement extends Element {
	private final String entity;

	public BaseEditElement(String name, String sign, String entity) {
		super(sign, name);
		this.entity = entity;
	}

	public String getEntity() {
		return entity;
	}
}
