/*
 * Callback contract that fills a POI XWPFParagraph from a WordParagraphNode.
 */
package kd.epm.far.business.fidm.word.dto;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public interface IParagraphOperation {
	void create(XWPFParagraph paragraph, WordParagraphNode paragraphNode);
}
