// Stand-in for the base library: a combo box built at run time with its options.
package kd.epm.epbs.business.page.model;

import java.util.List;

import kd.bos.form.field.ComboItem;

public class ComboEditElement extends Element {
	private final List<ComboItem> comboItems;

	public ComboEditElement(String sign, String name, List<ComboItem> comboItems) {
		super(sign, name);
		this.comboItems = comboItems;
	}

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setMustinput(boolean mustInput) {
		setMustInput(mustInput);
	}
}
