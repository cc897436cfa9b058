// Stand-in for the host platform: the event before a base data picker (F7) opens; a listener may change the form or cancel.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
	private final int row;
	private final Object value;
	private FormShowParameter formShowParameter;
	private boolean cancel;

	public BeforeF7SelectEvent(Object source, int row, Object value) {
		super(source);
		this.row = row;
		this.value = value;
	}

	public int getRow() {
		return row;
	}

	public Object getValue() {
		return value;
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public void setFormShowParameter(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
