// Stand-in for the host platform: the type of an entity's rows (or of one of its entry collections) and its fields.
package kd.bos.entity;

import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

import host.HostStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class MainEntityType {
	private final String name;
	private final String entity;
	private final String prefix;
	private final boolean flat;

	public MainEntityType(String name) {
		this(name, name, "", false);
	}

	private MainEntityType(String name, String entity, String prefix, boolean flat) {
		this.name = name;
		this.entity = entity;
		this.prefix = prefix;
		this.flat = flat;
	}

	/** The type of flat query rows: their values stay as selected (ids are not resolved to rows). */
	public static MainEntityType flat(String name) {
		return new MainEntityType(name, name, "", true);
	}

	public String getName() {
		return name;
	}

	/** The entity whose rows (or entry rows) have this type. */
	public String getEntityName() {
		return entity;
	}

	public Object createInstance() {
		return new DynamicObject(this);
	}

	public MainEntityType entryType(String key) {
		return new MainEntityType(key, entity, prefix + key + ".", flat);
	}

	/** The entity a field of this type references, if declared or learnt from a save. */
	public String refOf(String field) {
		return flat ? null : HostStore.refOf(entity, prefix + field);
	}

	@JSONField(serialize = false)
	public Map<String, IDataEntityProperty> getAllFields() {
		return HostStore.fields(entity);
	}

	public IDataEntityProperty getProperty(String field) {
		IDataEntityProperty p = getAllFields().get(field);
		return p != null ? p : new FieldProp(field, field);
	}
}
