// Stand-in for the host platform: the event before a base data picker (F7) opens; a listener may change the form or cancel.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
	private boolean cancel;

	public BeforeF7SelectEvent(Object source, int row, Object value) {
		super(source);
	}

	/**
	 * The parameter is dropped, unlike the platform's event. Nothing here sets cancel, so isCancel
	 * is always false.
	 */
	public void setFormShowParameter(FormShowParameter formShowParameter) {
	}

	public boolean isCancel() {
		return cancel;
	}
}
