// Stand-in for the host platform: turns a DataSet into flat rows.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public class ORM {
	public static ORM create() {
		return new ORM();
	}

	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
		MainEntityType type = MainEntityType.flat("dataset");
		DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
		String[] names = dataSet.getRowMeta().getFieldNames();
		for (Row row : dataSet) {
			DynamicObject one = new DynamicObject(type);
			for (String name : names) {
				one.set(name, row.get(name));
			}
			rows.add(one);
		}
		return rows;
	}
}
