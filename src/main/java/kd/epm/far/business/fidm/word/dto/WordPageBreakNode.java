/*
 * Leaf node marking a page break; its only behaviour is stamping the PageBreak type code.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 分页符节点
 */
public class WordPageBreakNode extends WordNode implements Serializable {
	public WordPageBreakNode() {
		this.type = WordConstants.WordNodeType.PageBreak.getType();
	}
}
