// Stand-in for the base library: a message between form plug-ins: its operation key and data.
package kd.epm.epbs.common.bean;

public interface IContext {
	String getOpKey();

	Object getData();
}
