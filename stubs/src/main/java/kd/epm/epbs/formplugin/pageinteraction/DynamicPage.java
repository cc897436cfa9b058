// Stand-in for the base library: a form plug-in whose page layout and values are built at run time.
package kd.epm.epbs.formplugin.pageinteraction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.epbs.business.page.model.Page;

public class DynamicPage extends AbstractFormPlugin {
	private final Map<String, Page> pages = new ConcurrentHashMap<>();
	private final Map<String, Object> dynamicValues = new ConcurrentHashMap<>();

	public Page getPage(IFormView view) {
		return pages.get(view.getPageId());
	}

	public void setPage(IFormView view, Page page) {
		pages.put(view.getPageId(), page);
	}

	public void setDynamicValue(String sign, Object value, boolean fireChange) {
		if (value == null) {
			dynamicValues.remove(sign);
		} else {
			dynamicValues.put(sign, value);
		}
	}
}
