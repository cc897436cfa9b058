// Stand-in for the host platform: a form plug-in; the form engine tells it when a form it opened closes.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

public interface IFormPlugin {
	IFormView getView();

	void closedCallBack(ClosedCallBackEvent e);
}
