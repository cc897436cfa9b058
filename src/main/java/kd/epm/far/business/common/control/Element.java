package kd.epm.far.business.common.control;

import kd.bos.form.IFormView;
import kd.bos.metadata.form.control.FieldAp;

/**
 * A field control to be put on a dynamic page: its label name, its field sign and its layout.
 */
public abstract class Element extends PageBasicInfo {

	private static final long serialVersionUID = 1L;

	private transient FieldAp fieldAp;

	protected Element(String name, String sign) {
		setName(name);
		setSign(sign);
	}

	/**
	 * Builds the control's layout metadata from the settings of this element.
	 */
	@Override
	public void addToFront() {
		fieldAp = new FieldAp();
		setDefaultStyle(fieldAp);
	}

	/**
	 * A field control is mapped to the view by its sign; only its layout has to exist.
	 */
	@Override
	public void bindCtrlMapping(IFormView view) {
		if (fieldAp == null) {
			addToFront();
		}
	}

	public FieldAp getFieldAp() {
		return fieldAp;
	}
}
