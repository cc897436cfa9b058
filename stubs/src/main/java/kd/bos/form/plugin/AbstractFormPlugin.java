// Stand-in for the host platform: the base of form plug-ins, bound to its view.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin implements IFormPlugin {
	private IFormView view;

	@Override
	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
	}
}
