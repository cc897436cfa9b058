/*
 * Sets the label name and field sign through the PageBasicInfo setters at construction. It
 * overrides the page-building hooks to do nothing, so subclasses only carry data.
 */
package kd.epm.far.business.common.control;

import kd.bos.form.IFormView;

/**
 * A field control to be put on a dynamic page: its label name, its field sign and its layout.
 */
public abstract class Element extends PageBasicInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so only subclasses create elements.
	 */
	protected Element(String name, String sign) {
		setName(name);
		setSign(sign);
	}

	/**
	 * A field control is laid out by the page it is put on; nothing is built ahead.
	 */
	@Override
	public void addToFront() {
	}

	/**
	 * A field control is mapped to the view by its sign; nothing else is bound.
	 */
	@Override
	public void bindCtrlMapping(IFormView view) {
	}
}
