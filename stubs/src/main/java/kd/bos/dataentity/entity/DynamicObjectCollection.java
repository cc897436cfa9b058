// Stand-in for the host platform: a list of rows (query results or the entry rows of a parent row).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private final MainEntityType type;

	public DynamicObjectCollection() {
		this(null, null);
	}

	public DynamicObjectCollection(MainEntityType type, Object parent) {
		// The parent argument is dropped here, so rows keep no link back to it; the platform keeps
		// it as the collection's parent.
		this.type = type;
	}

	public MainEntityType getDynamicObjectType() {
		return type;
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(type);
		add(row);
		return row;
	}
}
