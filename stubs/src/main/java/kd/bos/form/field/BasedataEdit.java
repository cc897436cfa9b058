// Stand-in for the host platform: a base data picker (F7); a click opens the pick list, its closing writes the picked id.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {
	protected List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
	protected boolean f7MultipleSelect;

	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		beforeF7SelectListeners.add(listener);
	}

	/**
	 * Does nothing in this stub, unlike the platform's picker, which shows the named property.
	 */
	public void setDisplayProp(String displayProp) {
	}

	public void setF7MultipleSelect(boolean f7MultipleSelect) {
		this.f7MultipleSelect = f7MultipleSelect;
	}

	public void click() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setMultiSelect(f7MultipleSelect);
		BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, -1, model == null ? null : model.getValue(fieldKey));
		evt.setFormShowParameter(parameter);
		for (BeforeF7SelectListener l : beforeF7SelectListeners) {
			l.beforeF7Select(evt);
		}
		if (evt.isCancel()) {
			return;
		}
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(key);
		parameter.setCloseCallBack(closeCallBack);
		view.showForm(parameter);
	}

	public void closedCallBack(ClosedCallBackEvent e) {
		if (!(e.getReturnData() instanceof ListSelectedRowCollection)) {
			return;
		}
		ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
		if (rows.isEmpty()) {
			return;
		}
		if (f7MultipleSelect) {
			model.setValue(fieldKey, rows.stream().map(r -> r.getPrimaryKeyValue()).toArray());
		} else {
			model.setValue(fieldKey, rows.get(0).getPrimaryKeyValue());
		}
	}
}
