// Stand-in for the base library: a form plug-in that can send a message to another form.
package kd.epm.epbs.business.spi;

import kd.epm.epbs.common.bean.IContext;

public interface IPluginProviderService {
	void sendMessage(String targetFormId, IContext context);
}
