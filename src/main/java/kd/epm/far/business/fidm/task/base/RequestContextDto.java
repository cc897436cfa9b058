/*
 * A serializable holder of the client, login IP and org id that AbstractTaskEx writes back onto
 * the request context.
 */
package kd.epm.far.business.fidm.task.base;

import java.io.Serializable;

/**
 * The caller's request context values carried into a background task.
 */
public class RequestContextDto implements Serializable {

	private String client;

	private String loginIP;

	/**
	 * A primitive long, so an unset org id reads as 0 and is written as 0 rather than skipped.
	 */
	private long orgId;

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}
}
