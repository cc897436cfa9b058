/*
 * Pairs a comment id string with the DOM node where that comment's range starts. The constructor
 * sets both values, and each can be replaced through its setter.
 */
package kd.epm.far.business.fidm.word.dto.comment;

import java.io.Serializable;

import org.w3c.dom.Node;

public class CommentNode implements Serializable {

	protected Node commentRangeStart;

	protected String commentId;

	public CommentNode(String commentId, Node commentRangeStart) {
		this.commentId = commentId;
		this.commentRangeStart = commentRangeStart;
	}

	public Node getCommentRangeStart() {
		return commentRangeStart;
	}

	public void setCommentRangeStart(Node commentRangeStart) {
		this.commentRangeStart = commentRangeStart;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

}
