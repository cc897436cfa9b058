/*
 * Root of one content part of the document model. It marks itself with the Root node type and
 * carries the part's WordContentType code, optional page margins and the list of comments.
 * getCommentList returns the field itself, not a copy, so ValidationCommentExcute edits the
 * Content root's comments in place.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.word.base.WordConstants;
import kd.epm.far.business.fidm.word.dto.comment.WordComment;

/**
 * 根节点
 */
public class WordRootNode extends WordNode implements Serializable {
	/**
	 * 内容类型,采用WordConstants.WordContentType常量
	 */
	protected int contentType = WordConstants.WordContentType.Content.getType();

	/**
	 * Word页边距
	 */
	protected WordPageMar pageMar = null;

	/**
	 *  批注列表
	 */
	protected List<WordComment> commentList = new ArrayList<>(1);

	/**
	 * contentType takes a WordContentType code, and pageMar stays null until setPageMar is called.
	 */
	public WordRootNode(int contentType) {
		this.type = WordConstants.WordNodeType.Root.getType();
		this.contentType = contentType;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public List<WordComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<WordComment> commentList) {
		this.commentList = commentList;
	}

	public WordPageMar getPageMar() {
		return pageMar;
	}

	public void setPageMar(WordPageMar pageMar) {
		this.pageMar = pageMar;
	}
}
