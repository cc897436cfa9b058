// Stand-in for the host platform: an integer field.
package kd.bos.entity.property;

public class LongProp extends FieldProp {
	public LongProp(String name, String displayName) {
		super(name, displayName);
	}

	@Override
	public Class<?> getPropertyType() {
		return Long.class;
	}
}
