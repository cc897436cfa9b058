// Stand-in for the host platform: the per-thread request context (user, org, account, client, language).
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

	private String userId = "0";
	private String userName = "";
	private long orgId;
	private String tenantId = "";
	private String accountId = "";
	private String client = "";
	private String loginIP = "";
	private String globalSessionId = "";
	private String clientFullContextPath = "";
	private Lang lang = Lang.zh_CN;

	public static RequestContext get() {
		return getOrCreate();
	}

	public static RequestContext getOrCreate() {
		RequestContext rc = CURRENT.get();
		if (rc == null) {
			rc = new RequestContext();
			CURRENT.set(rc);
		}
		return rc;
	}

	public static void set(RequestContext rc) {
		CURRENT.set(rc);
	}

	public RequestContext copy() {
		RequestContext c = new RequestContext();
		c.userId = userId;
		c.userName = userName;
		c.orgId = orgId;
		c.tenantId = tenantId;
		c.accountId = accountId;
		c.client = client;
		c.loginIP = loginIP;
		c.globalSessionId = globalSessionId;
		c.clientFullContextPath = clientFullContextPath;
		c.lang = lang;
		return c;
	}

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public long getCurrUserId() { return Long.parseLong(userId); }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public long getOrgId() { return orgId; }
	public void setOrgId(long orgId) { this.orgId = orgId; }
	public String getTenantId() { return tenantId; }
	public void setTenantId(String tenantId) { this.tenantId = tenantId; }
	public String getAccountId() { return accountId; }
	public void setAccountId(String accountId) { this.accountId = accountId; }
	public String getClient() { return client; }
	public void setClient(String client) { this.client = client; }
	public String getLoginIP() { return loginIP; }
	public void setLoginIP(String loginIP) { this.loginIP = loginIP; }
	public String getGlobalSessionId() { return globalSessionId; }
	public void setGlobalSessionId(String globalSessionId) { this.globalSessionId = globalSessionId; }
	public String getClientFullContextPath() { return clientFullContextPath; }
	public void setClientFullContextPath(String path) { this.clientFullContextPath = path; }
	public Lang getLang() { return lang; }
	public void setLang(Lang lang) { this.lang = lang; }
}
