// Stand-in for the host platform: a combo box control; it keeps the options it was given.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
	private List<ComboItem> comboItems;

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}
}
