package kd.epm.far.business.fidm.word.dto.doc;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;

/**
 * Doc文档处理接口
 */
public interface IDocumentExcute {
	/**
	 * 处理遍历的表格
	 * 
	 * @param table
	 */
	default void xwpfTable(XWPFTable table) {
	}

	/**
	 * 处理遍历的段落
	 * 
	 * @param paragraph
	 */
	default void xwpfParagraph(XWPFParagraph paragraph) {
	}

	/**
	 * 处理遍历的文本
	 * 
	 * @param run
	 */
	default void xwpfRun(XWPFRun run) {
	}
}
