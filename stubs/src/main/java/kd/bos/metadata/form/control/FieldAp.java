// Stand-in for the host platform: the layout metadata of a field control (label, alignment, its field).
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp {
	private boolean hyperlink;
	private String fieldTextAlign;
	private LocaleString labelWidth;
	private String labelDirection;
	private boolean fireUpdEvt;
	private boolean showTitle = true;
	private Field field = new Field();

	public void setHyperlink(boolean hyperlink) {
		this.hyperlink = hyperlink;
	}

	public void setFieldTextAlign(String fieldTextAlign) {
		this.fieldTextAlign = fieldTextAlign;
	}

	public void setLabelWidth(LocaleString labelWidth) {
		this.labelWidth = labelWidth;
	}

	public void setLabelDirection(String labelDirection) {
		this.labelDirection = labelDirection;
	}

	public void setFireUpdEvt(boolean fireUpdEvt) {
		this.fireUpdEvt = fireUpdEvt;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public Field getField() {
		return field;
	}
}
