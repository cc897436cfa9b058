/*
 * Text run node holding the text, font, colours, style flags, vertical alignment, field code and
 * the bookmarks enclosing it. Its constructor stamps the Text type code. Images, charts and page
 * breaks are attached to it as child nodes.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 文本,<span></span>节点;子节点可为图片、图表组件、分页符
 */
public class WordTextNode extends WordNode implements Serializable {
	/**
	 * Starts as "" rather than null, so concatenating or measuring content is fine on a fresh
	 * node; setContent(null) can still make it null.
	 */
	protected String content = "";

	protected String fontFamily;

	/**
	 * 字号(磅),0为未设置
	 */
	protected double fontSize = 0;

	protected String fontColor;

	protected String hightlightColor;

	/**
	 * All four style flags start false. Their getters use the get prefix, so JSON bean names
	 * follow getBold and not isBold.
	 */
	protected boolean bold = false;

	protected boolean italic = false;

	protected boolean strikeThrough = false;

	protected boolean underline = false;

	/**
	 * baseline、superscript、subscript
	 */
	protected String verticalAlignment = "baseline";

	/**
	 * 域代码
	 */
	protected String instrText;

	/**
	 * 所在书签,最后一个为最内层
	 */
	protected List<String> bookMarkKeys = new ArrayList<>(1);

	public WordTextNode() {
		this.type = WordConstants.WordNodeType.Text.getType();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public double getFontSize() {
		return fontSize;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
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

	public boolean getBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean getItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean getStrikeThrough() {
		return strikeThrough;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
	}

	public boolean getUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public String getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(String verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public String getInstrText() {
		return instrText;
	}

	public void setInstrText(String instrText) {
		this.instrText = instrText;
	}

	public List<String> getBookMarkKeys() {
		return bookMarkKeys;
	}

	public void setBookMarkKeys(List<String> bookMarkKeys) {
		this.bookMarkKeys = bookMarkKeys;
	}
}
