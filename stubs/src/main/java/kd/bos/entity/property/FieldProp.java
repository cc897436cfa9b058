// Stand-in for the host platform: a plain field of an entity (text unless a subclass says otherwise).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FieldProp implements IDataEntityProperty {
	private final String name;
	private final LocaleString displayName;
	private MainEntityType parent;

	public FieldProp(String name, String displayName) {
		this.name = name;
		this.displayName = new LocaleString(displayName == null ? name : displayName);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName;
	}

	@Override
	public Class<?> getPropertyType() {
		return String.class;
	}

	@Override
	public MainEntityType getParent() {
		return parent;
	}

	public void setParent(MainEntityType parent) {
		this.parent = parent;
	}
}
