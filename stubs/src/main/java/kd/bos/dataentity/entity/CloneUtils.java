// Stand-in for the host platform: copies a row with its entry rows, optionally without primary keys.
package kd.bos.dataentity.entity;

import java.util.Map;

public class CloneUtils {
	private final boolean clearPrimaryKeyValue;

	/**
	 * onlyDbProperty is ignored here, so every value is copied; the platform, given true, copies
	 * only the properties stored in the database.
	 */
	public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
		this.clearPrimaryKeyValue = clearPrimaryKeyValue;
	}

	public Object clone(DynamicObject source) {
		DynamicObject out = new DynamicObject(source.getDataEntityType());
		for (Map.Entry<String, Object> e : source.values().entrySet()) {
			Object v = e.getValue();
			if (v instanceof DynamicObjectCollection) {
				DynamicObjectCollection src = (DynamicObjectCollection) v;
				DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType(), out);
				for (DynamicObject row : src) {
					c.add((DynamicObject) clone(row));
				}
				v = c;
			} else if (v instanceof LocaleString) {
				v = LocaleString.fromMap((LocaleString) v);
			}
			if (!(clearPrimaryKeyValue && "id".equals(e.getKey()))) {
				out.set(e.getKey(), v);
			}
		}
		return out;
	}
}
