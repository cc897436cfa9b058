// Stand-in for the base library: a web-page form plug-in that can send a message to another form.
package kd.epm.epbs.business.spi.inet;

import kd.epm.epbs.common.bean.IContext;

public interface InetPluginProviderService {
	void sendMessage(String targetFormId, IContext context);
}
