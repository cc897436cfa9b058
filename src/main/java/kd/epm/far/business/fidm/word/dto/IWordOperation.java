/*
 * Callback that changes a single existing paragraph in place.
 */
package kd.epm.far.business.fidm.word.dto;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;

/**
 * Changes one paragraph of an existing document in place.
 */
public interface IWordOperation {
	void changeParagraph(XWPFParagraph paragraph);
}
