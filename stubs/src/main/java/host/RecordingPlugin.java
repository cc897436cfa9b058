// Stand-in host: a form plug-in that records the close callbacks it receives.
package host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class RecordingPlugin extends AbstractFormPlugin {
	private final List<ClosedCallBackEvent> closedCallBacks = Collections.synchronizedList(new ArrayList<>());

	public RecordingPlugin(IFormView view) {
		setView(view);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		closedCallBacks.add(e);
	}

	public List<ClosedCallBackEvent> closedCallBacks() {
		return closedCallBacks;
	}
}
