/*
 * Shared constants for turning the document model into Word or HTML and back: factors that convert
 * between HTML and Word measurements, the Word highlight colour names, CSS length suffixes, font
 * names, and enums that code node kinds, content parts, borders, alignment and width kinds. Each
 * enum keeps a code that getType returns, and only WordWidthType can map a code back to a
 * constant. The model nodes store these codes as plain ints or strings rather than holding the
 * enum constants.
 */
package kd.epm.far.business.fidm.word.base;

import java.util.Arrays;
import java.util.List;

import kd.epm.far.common.common.LanguageHelper;
import kd.epm.far.common.common.enums.MultiLangEnumBridge;

public class WordConstants {
	// HTML 与 word 单位转换,开放部分字段默认的是px,1px=判读率1/96=0.010417in
    public static final double ImageUnit = 1.28;
	// 默认缩进2个字符,40px
    public static final int TextIndentionHtmlUnit = 40;


	// 表格(列宽,表格宽度);WordDto里面的宽度是word内部宽度,HTML转换后,需要除以这个数
	public static final double TableUnit = 15.5f;

	// 表格高度(需要页面输出的HTML)
	public static final double TableHeightUnit = 15.5f;

	// 表格百分比的基准
	public static final double TablePercentageUnit = 100;

	// 表格居中的距离
	public static final double TableLeftIndUnit = 567f;

	// 表格默认边距(外边距),单位是0.1pt
	public static final double TableMarginUnit = 567f;

	// 表格边框(单位是pt)
	public static final double TableCellBorderUnit = 2f;

	// HTML文档左右边距
	public static final double HtmlBodyWidth = 542f;
	// WORD正文宽度(cm)
	public static final double WordBodyWidth = 15f;
	// HTML 与 WORD字符单位转换.HTML的默认字号是按小四,16px,WORD是100,小四-12,正文宽度15cm(542px)=36.1333个字符
	public static final double WordBodyWidthUnit = 36.14;
	// 组件宽度与word换算关系为1:27.62
	public static final double ModuleWordUnit = 27.62;

	// 组件宽度与word换算关系为1:35.3
	public static final double ModuleWordUnitEx = 35.3;

	// 表格组件里面字符数与word的比例关系为558px = 15.074厘米
	public static final double TableModuleWordUnit = 558f;

	// HTML里面有的RGB颜色
	public static final List<String> WordColors = Arrays.asList("black", "blue", "cyan", "green", "magenta", "red",
			"yellow", "white", "darkBlue", "darkCyan", "darkGreen", "darkMagenta", "darkRed", "darkYellow",
			"darkGray", "lightGray");

	// HTML段落默认空2格:
	public static final int WordLeftCharsUnit = 100;
	// 段落默认空2格:420
	public static final int WordLeftUnit = 420;
	public static final double WordParagraphLineHeightUnit = 240f;
	// 长度单位列表
	public static final List<String> HtmlLengths = Arrays.asList("px", "em", "pt", "in", "ex", "pc", "mm", "cm", "ch",
			"rem", "vw", "vh", "vmin", "vmax");

	/**
	 * These four names are fetched through LanguageHelper.getChina once, when the class is
	 * initialized, and stay fixed after that.
	 */
	public static final String YaheiFont = LanguageHelper.getChina(LanguageHelper.CNEnum.YaheiFont);
	public static final String SimsunFont = LanguageHelper.getChina(LanguageHelper.CNEnum.SimsunFont);
	public static final String FangsongFont = LanguageHelper.getChina(LanguageHelper.CNEnum.FangsongFont);
	public static final String SansFont = LanguageHelper.getChina(LanguageHelper.CNEnum.SansFont);
	public static final String RomanFont = "Times New Roman";
	public static final String CourierFont = "Courier New";

	public enum WordNodeType {
		/**
		 * The codes 0 to 9 follow the declaration order, and each node's type field holds one of
		 * them: roots use Root, tables use Table, and cells use TableCell.
		 */
		Root(0), Paragraph(1), Text(2), Image(3), Table(4), TableRow(5), TableCell(6), PageBreak(7), Module(8), Toc(9);
		private int type = 0;

		WordNodeType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	public enum WordContentType {
		/**
		 * WordRootNode.contentType holds one of these codes, and ValidationCommentExcute looks up
		 * the Content root to find the body's comments.
		 */
		Content(0), Head(1), Foot(2);
		private int type = 0;

		WordContentType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	public enum WordBorderType {
		Solid(0), Medium(1), Dashed(2), Dotted(3), None(4);
		private int type = 0;

		WordBorderType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	public enum WordBorderAlignment {
		Left(0), Right(1), Top(2), Bottom(3);
		private int type = 0;

		WordBorderAlignment(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}
	}

	public enum WordTableCellAlignment {
		/**
		 * The codes here are strings rather than ints, and WordTableCellNode stores MIDDLE's "1"
		 * as its default vertical alignment.
		 */
		TOP("0"), MIDDLE("1"), BOTTOM("2");
		private String type = "0";

		WordTableCellAlignment(String type) {
			this.type = type;
		}

		public String getType() {
			return this.type;
		}
	}

	public enum WordWidthType {
		Absolute(0), Percentage(1);
		private int type = 0;

		WordWidthType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}

		/**
		 * Scans values() one by one, and any code with no match, such as 5, falls back to
		 * Absolute, so this never returns null.
		 */
		public static WordWidthType getByType(int type) {
			for (WordWidthType value : WordWidthType.values()) {
				if (value.getType() == type) {
					return value;
				}
			}
			return WordWidthType.Absolute;
		}
	}

	/**
	 * 其他词条
	 */
	public enum OtherLanguage {

		Toc(new MultiLangEnumBridge("目录", "WebHtmlServiceOtherLanguage_0", "fi-bcm-formplugin"));

		private MultiLangEnumBridge nameBridge;

		OtherLanguage(MultiLangEnumBridge nameBridge) {
			this.nameBridge = nameBridge;
		}

		public String getName() {
			// The bridge resolves the text again on every call, and nothing is cached.
			return this.nameBridge.loadKDString();
		}
	}
}
