/*
 * Paragraph node holding alignment, heading level, left indent, line spacing, list marker and
 * paragraph colours. Its constructor stamps the Paragraph type code.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

import kd.epm.far.business.fidm.word.base.WordConstants;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;

/**
 * 段落,<p></p>节点
 */
public class WordParagraphNode extends WordNode implements Serializable {
	/**
	 * Starts as LEFT rather than null, so readers get a concrete alignment unless a caller
	 * explicitly sets null.
	 */
	protected ParagraphAlignment alignment = ParagraphAlignment.LEFT;

	/**
	 * 标题级别,0为正文,1对应h1
	 */
	protected int titleStyle = 0;

	/**
	 * 左缩进级别(每级420),列表时也是列表层级
	 */
	protected int left = 0;

	/**
	 * 左缩进字符数
	 */
	protected int leftChars = 0;

	/**
	 * 行距倍数,0为未设置
	 */
	protected double lineHegiht = 0;

	/**
	 * 列表标识:"ul"为圆点,"ol-"开头为序号
	 */
	protected String numIdStr;

	/**
	 * Colours are stored as given; no normalisation happens in this class.
	 */
	protected String fontColor;

	protected String hightlightColor;

	public WordParagraphNode() {
		this.type = WordConstants.WordNodeType.Paragraph.getType();
	}

	public ParagraphAlignment getAlignment() {
		return alignment;
	}

	public void setAlignment(ParagraphAlignment alignment) {
		this.alignment = alignment;
	}

	public int getTitleStyle() {
		return titleStyle;
	}

	public void setTitleStyle(int titleStyle) {
		this.titleStyle = titleStyle;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getLeftChars() {
		return leftChars;
	}

	public void setLeftChars(int leftChars) {
		this.leftChars = leftChars;
	}

	public double getLineHegiht() {
		return lineHegiht;
	}

	public void setLineHegiht(double lineHegiht) {
		this.lineHegiht = lineHegiht;
	}

	public String getNumIdStr() {
		return numIdStr;
	}

	public void setNumIdStr(String numIdStr) {
		this.numIdStr = numIdStr;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getHightlightColor() {
		return hightlightColor;
	}

	public void setHightlightColor(String hightlightColor) {
		this.hightlightColor = hightlightColor;
	}
}
