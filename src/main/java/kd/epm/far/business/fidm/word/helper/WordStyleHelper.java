/*
 * Adds the styles and numbering a generated document uses: paragraph styles for heading levels, a
 * single-line grid table style, a bullet list definition and, on request, numbered list
 * definitions. Each step checks for an existing style or numId first, so repeating the setup on
 * the same document adds no duplicates. The exception is addOrderListStyle, which adds a new list
 * on every call.
 */
package kd.epm.far.business.fidm.word.helper;

import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFStyle;
import org.apache.poi.xwpf.usermodel.XWPFStyles;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPrGeneral;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBorder;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STJc;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STStyleType;

/**
 * 新文档的样式:标题n的样式ID为n+1,表格样式"t1",圆点列表numId为1,序号列表按需添加
 */
public class WordStyleHelper {
	private static final String TableStyleId = "t1";

	/**
	 * 标题字号(半磅),依次为标题1..标题6
	 */
	private static final int[] TitleSizes = {44, 32, 30, 28, 24, 21};

	public static void initCustomStyle(XWPFDocument document, int titleCount) {
		XWPFStyles styles = document.createStyles();
		// Heading i gets style ID i + 1, so heading 1 is "2" and heading 3 is "4". An ID that
		// already exists is kept as it is.
		for (int i = 1; i <= titleCount; i++) {
			String styleId = String.valueOf(i + 1);
			if (styles.styleExist(styleId)) {
				continue;
			}
			CTStyle ctStyle = CTStyle.Factory.newInstance();
			ctStyle.setStyleId(styleId);
			ctStyle.setType(STStyleType.PARAGRAPH);
			ctStyle.addNewName().setVal("heading " + i);
			ctStyle.addNewUiPriority().setVal(BigInteger.valueOf(9));
			ctStyle.addNewQFormat();
			CTPPrGeneral pPr = ctStyle.addNewPPr();
			// Headings keep with the next paragraph, with 240 twips (12 pt) of space before and
			// 120 twips (6 pt) after. The outline level is zero-based, so heading 1 is level 0.
			pPr.addNewKeepNext();
			pPr.addNewSpacing().setBefore(BigInteger.valueOf(240));
			pPr.getSpacing().setAfter(BigInteger.valueOf(120));
			pPr.addNewOutlineLvl().setVal(BigInteger.valueOf(i - 1));
			CTRPr rPr = ctStyle.addNewRPr();
			rPr.addNewB();
			// Sizes are in half-points. Levels past the end of the array reuse its last entry:
			// heading 1 gets 44 (22 pt), and heading 8 gets 21 (10.5 pt).
			int size = TitleSizes[Math.min(i, TitleSizes.length) - 1];
			rPr.addNewSz().setVal(BigInteger.valueOf(size));
			rPr.addNewSzCs().setVal(BigInteger.valueOf(size));
			styles.addStyle(new XWPFStyle(ctStyle, styles));
		}
		initTableStyle(document);
		XWPFNumbering numbering = document.createNumbering();
		// The bullet list is added only when no numId 1 exists; its abstract definition is built
		// with id 0.
		if (numbering.getNum(BigInteger.ONE) == null) {
			BigInteger abstractNumId = numbering.addAbstractNum(new XWPFAbstractNum(createAbstractNum(BigInteger.ZERO, false), numbering));
			numbering.addNum(abstractNumId);
		}
	}

	/**
	 * 确保文档有表格样式"t1"(单线网格)
	 */
	public static void initTableStyle(XWPFDocument document) {
		XWPFStyles styles = document.createStyles();
		if (!styles.styleExist(TableStyleId)) {
			styles.addStyle(new XWPFStyle(createTableStyle(), styles));
		}
	}

	/**
	 * 添加一个序号列表(1. 2. 3.),返回其numId
	 */
	public static BigInteger addOrderListStyle(XWPFDocument document, BigInteger abstractNumId) {
		XWPFNumbering numbering = document.createNumbering();
		// The caller picks the abstract id. A new num referring to it is added on every call, and
		// its numId is returned.
		BigInteger newAbstractNumId = numbering.addAbstractNum(new XWPFAbstractNum(createAbstractNum(abstractNumId, true), numbering));
		return numbering.addNum(newAbstractNumId);
	}

	private static CTAbstractNum createAbstractNum(BigInteger abstractNumId, boolean isOrder) {
		CTAbstractNum abstractNum = CTAbstractNum.Factory.newInstance();
		abstractNum.setAbstractNumId(abstractNumId);
		// All nine levels, 0 to 8, are defined. Each starts at 1, is left-aligned and is indented
		// 420 twips more than the level above.
		for (int level = 0; level < 9; level++) {
			CTLvl lvl = abstractNum.addNewLvl();
			lvl.setIlvl(BigInteger.valueOf(level));
			lvl.addNewStart().setVal(BigInteger.ONE);
			lvl.addNewNumFmt().setVal(isOrder ? STNumberFormat.DECIMAL : STNumberFormat.BULLET);
			// A numbered level shows its own counter followed by a dot; for example, level 2 uses
			// "%3.". Bullet levels all use one fixed character.
			lvl.addNewLvlText().setVal(isOrder ? "%" + (level + 1) + "." : "\u25CF");
			lvl.addNewLvlJc().setVal(STJc.LEFT);
			CTInd ind = lvl.addNewPPr().addNewInd();
			// For example, level 2 indents 420 × 3 = 1260 twips with a 420-twip hanging indent, so
			// the number sits in the 420 twips left of the text.
			ind.setLeft(BigInteger.valueOf(420L * (level + 1)));
			ind.setHanging(BigInteger.valueOf(420));
		}
		return abstractNum;
	}

	private static CTStyle createTableStyle() {
		CTStyle ctStyle = CTStyle.Factory.newInstance();
		ctStyle.setStyleId(TableStyleId);
		ctStyle.setType(STStyleType.TABLE);
		ctStyle.addNewName().setVal("Table Grid");
		CTTblBorders borders = ctStyle.addNewTblPr().addNewTblBorders();
		setBorder(borders.addNewTop());
		setBorder(borders.addNewLeft());
		setBorder(borders.addNewBottom());
		setBorder(borders.addNewRight());
		setBorder(borders.addNewInsideH());
		setBorder(borders.addNewInsideV());
		return ctStyle;
	}

	private static void setBorder(CTBorder border) {
		border.setVal(STBorder.SINGLE);
		// Border size is in eighths of a point, so 4 gives a half-point line, with no spacing and
		// automatic color. All six edges use it.
		border.setSz(BigInteger.valueOf(4));
		border.setSpace(BigInteger.ZERO);
		border.setColor("auto");
	}
}
