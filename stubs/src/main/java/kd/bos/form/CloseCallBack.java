// Stand-in for the host platform: who is told when a shown form closes (a plug-in, a plug-in class by name, or a control).
package kd.bos.form;

public class CloseCallBack {
	private Object plugin;
	private String className;
	private String actionId;
	private String controlKey;

	public CloseCallBack() {
	}

	public CloseCallBack(Object plugin, String actionId) {
		this.plugin = plugin;
		this.actionId = actionId;
	}

	public Object getPlugin() {
		return plugin;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}
}
