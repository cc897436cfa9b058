// Stand-in for the host platform: a control editing one field of the form's data model.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
	protected String fieldKey;
	protected IDataModel model;
	protected IDataEntityProperty property;

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public IDataModel getModel() {
		return model;
	}

	public void setModel(IDataModel model) {
		this.model = model;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	// The stand-in binds field edits to head fields only.
	protected boolean isEntryProperty(IDataEntityProperty property) {
		return false;
	}
}
