// Stand-in for the host platform: a field referencing a row of another entity.
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
	private final String baseEntityId;

	public BasedataProp(String name, String displayName, String baseEntityId) {
		super(name, displayName);
		this.baseEntityId = baseEntityId;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	@Override
	public Class<?> getPropertyType() {
		return Object.class;
	}
}
