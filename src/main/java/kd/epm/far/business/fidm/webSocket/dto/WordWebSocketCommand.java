/*
 * Serializable message sent over the web socket for collaborative document editing. It holds a
 * type string, the sending client's id, the chapter concerned and a free-form content string, with
 * plain accessors and no validation.
 */
package kd.epm.far.business.fidm.webSocket.dto;

import java.io.Serializable;

/**
 * web socket消息,type采用WebSocketConstants.WordWebSocketCommandType
 */
public class WordWebSocketCommand implements Serializable {
	private String type;
	private String clientId;
	private String chapterId;
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
