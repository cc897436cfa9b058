/*
 * Serializable annotation record: id, HTML content, author name, creation time and the original
 * text the annotation covers.
 */
package kd.epm.far.business.fidm.word.dto.comment;

import java.io.Serializable;
import java.util.Date;

/**
 * 批注;content为HTML
 */
public class WordComment implements Serializable {
	/**
	 * WordNode.commentIds holds string ids of this kind to tie nodes to their annotations.
	 */
	protected String id;

	protected String content;

	protected String userName;

	/**
	 * The getter and setter pass the same Date object through, so changing the returned Date
	 * changes this comment too.
	 */
	protected Date createdDate;

	/**
	 * 批注所指的原文
	 */
	protected String rangeText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getRangeText() {
		return rangeText;
	}

	public void setRangeText(String rangeText) {
		this.rangeText = rangeText;
	}
}
