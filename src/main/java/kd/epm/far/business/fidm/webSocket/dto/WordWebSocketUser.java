/*
 * Serializable record of one online collaborative editing session. It holds who the user is (user,
 * account and tenant ids, name, image, display colour), which page and chapter they are on,
 * connection timestamps and whether they have the document open. Every field is set through plain
 * setters and nothing is computed or checked here. Keeping fields consistent with each other, such
 * as pageId with clientId, is left to callers.
 */
package kd.epm.far.business.fidm.webSocket.dto;

import java.io.Serializable;

/**
 * 在线协同编辑的用户(一个页面一个clientId)
 */
public class WordWebSocketUser implements Serializable {
	/**
	 * Key of the session, one per page, so one user id can appear in several instances at once.
	 */
	private String clientId;
	private String identifyType;
	private String chapterId;
	private String userId;
	private String userName;
	private String accountId;
	private String tenantId;
	private String userImage;
	private String color;
	private String pageId;
	/**
	 * Both time fields are boxed Longs and stay null until a caller sets them; this class fixes no
	 * unit for them.
	 */
	private Long createTimes;
	private Long lastConnectTimes;
	/**
	 * Starts false, so a newly built user counts as not having the document open until
	 * setDocumentOpened(true) is called.
	 */
	private boolean documentOpened = false;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getIdentifyType() {
		return identifyType;
	}

	public void setIdentifyType(String identifyType) {
		this.identifyType = identifyType;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public Long getCreateTimes() {
		return createTimes;
	}

	public void setCreateTimes(Long createTimes) {
		this.createTimes = createTimes;
	}

	public Long getLastConnectTimes() {
		return lastConnectTimes;
	}

	public void setLastConnectTimes(Long lastConnectTimes) {
		this.lastConnectTimes = lastConnectTimes;
	}

	public boolean isDocumentOpened() {
		return documentOpened;
	}

	public void setDocumentOpened(boolean documentOpened) {
		this.documentOpened = documentOpened;
	}
}
