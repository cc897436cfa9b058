/*
 * Visitor contract over the model's tables, paragraphs and text nodes. Every method has an empty
 * default, so an implementation overrides only the node kinds it handles, as
 * ValidationCommentExcute does for text.
 */
package kd.epm.far.business.fidm.word.dto.doc;

import kd.epm.far.business.fidm.word.dto.WordParagraphNode;
import kd.epm.far.business.fidm.word.dto.WordTableNode;
import kd.epm.far.business.fidm.word.dto.WordTextNode;

public interface IWordDtoExcute {
	/**
	 * 处理遍历的表格
	 * 
	 * @param tableNode
	 */
	default void xwpfTable(WordTableNode tableNode) {
	}

	/**
	 * 处理遍历的段落
	 * 
	 * @param paragraphNode
	 */
	default void xwpfParagraph(WordParagraphNode paragraphNode) {
	}

	/**
	 * 处理遍历的文本
	 * 
	 * @param textNode
	 */
	default void xwpfRun(WordTextNode textNode) {
	}
}
