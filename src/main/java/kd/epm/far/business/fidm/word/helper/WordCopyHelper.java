/*
 * Replaces the target paragraph's whole XML, properties and runs, with a copy of the source's; a
 * null on either side does nothing.
 */
package kd.epm.far.business.fidm.word.helper;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public class WordCopyHelper {
	/**
	 * 复制段落的属性和内容(XML)到目标段落
	 */
	public static void copyParagraph(XWPFParagraph source, XWPFParagraph target) {
		if (source == null || target == null) {
			return;
		}
		target.getCTP().set(source.getCTP().copy());
	}
}
