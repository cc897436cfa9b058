/*
 * Four borders of a table cell. Each side starts with its own default border instance.
 */
package kd.epm.far.business.fidm.word.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 单元格四边框,四边在构造时都有默认边框
 */
public class WordTableCellBorders implements Serializable {
	/**
	 * Separate instances per side mean changing one side through its getter never alters another
	 * side.
	 */
	protected WordTableCellBorder left = new WordTableCellBorder();

	protected WordTableCellBorder right = new WordTableCellBorder();

	protected WordTableCellBorder top = new WordTableCellBorder();

	protected WordTableCellBorder bottom = new WordTableCellBorder();

	public WordTableCellBorder getLeft() {
		return left;
	}

	public void setLeft(WordTableCellBorder left) {
		this.left = left;
	}

	public WordTableCellBorder getRight() {
		return right;
	}

	public void setRight(WordTableCellBorder right) {
		this.right = right;
	}

	public WordTableCellBorder getTop() {
		return top;
	}

	public void setTop(WordTableCellBorder top) {
		this.top = top;
	}

	public WordTableCellBorder getBottom() {
		return bottom;
	}

	public void setBottom(WordTableCellBorder bottom) {
		this.bottom = bottom;
	}

	/**
	 * 四边都是默认边框(缺失的一边按默认)
	 */
	@JSONField(serialize = false)
	public boolean isDefault() {
		// A null side counts as default. Example: with all four fresh sides the result is true;
		// after getTop().setWidth(1) it is false; after setTop(null) it is true again.
		return (left == null || left.isDefault()) && (right == null || right.isDefault())
				&& (top == null || top.isDefault()) && (bottom == null || bottom.isDefault());
	}
}
