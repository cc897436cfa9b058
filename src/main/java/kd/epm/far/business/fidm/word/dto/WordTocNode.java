/*
 * Table-of-contents marker node; its only behaviour is stamping the Toc type code.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 目录节点
 */
public class WordTocNode extends WordNode implements Serializable {
	public WordTocNode() {
		this.type = WordConstants.WordNodeType.Toc.getType();
	}
}
