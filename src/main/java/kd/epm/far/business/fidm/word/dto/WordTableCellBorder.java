/*
 * One side of a cell border: a type code, a colour string and a width in points, defaulting to
 * solid, black and 0.5 pt. isDefault and equals compare the same three values, but isDefault is
 * lenient about colour while equals is literal.
 */
package kd.epm.far.business.fidm.word.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Objects;

import kd.epm.far.business.fidm.word.base.WordConstants;

/**
 * 单元格一边的边框;默认实线、黑色、0.5磅
 */
public class WordTableCellBorder implements Serializable {
	/**
	 * isDefault compares against these constants, so changing them changes which borders count as
	 * default.
	 */
	public static final String DefaultColor = "#000000";
	public static final double DefaultWidth = 0.5;

	/**
	 * 采用WordConstants.WordBorderType常量
	 */
	protected int type = WordConstants.WordBorderType.Solid.getType();

	protected String color = DefaultColor;

	/**
	 * 宽度(磅)
	 */
	protected double width = DefaultWidth;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	/**
	 * 是否为默认边框(颜色为空也按默认黑色)
	 */
	@JSONField(serialize = false)
	public boolean isDefault() {
		// The exact double comparison works because 0.5 is exactly representable, but a width such
		// as 0.5000001 from unit conversion counts as non-default. For colour, null, "" and
		// "#ffffff"-style case differences of "#000000" all count as default.
		return type == WordConstants.WordBorderType.Solid.getType() && width == DefaultWidth
				&& (color == null || color.isEmpty() || DefaultColor.equalsIgnoreCase(color));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WordTableCellBorder)) {
			return false;
		}
		WordTableCellBorder other = (WordTableCellBorder) o;
		// Unlike isDefault, colour is compared literally: null, "" and "#000000" are three
		// different borders here, and so are "#ABCDEF" and "#abcdef".
		return type == other.type && width == other.width && Objects.equals(color, other.color);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal borders hash alike in sets and maps.
		return Objects.hash(type, color, width);
	}
}
