// Stand-in for the host platform: a field with a fixed list of values.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
	private final List<ValueMapItem> comboItems = new ArrayList<>();

	public ComboProp(String name, String displayName, Map<String, String> items) {
		super(name, displayName);
		if (items != null) {
			items.forEach((value, text) -> comboItems.add(new ValueMapItem(value, new LocaleString(text))));
		}
	}

	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}
}
