/*
 * Page margins in twips, with defaults already filled in, so a new instance describes usable
 * margins before any setter is called.
 */
package kd.epm.far.business.fidm.word.dto;

import java.io.Serializable;

/**
 * 页边距,单位twip(1/20磅);默认按A4常用边距
 */
public class WordPageMar implements Serializable {
	/**
	 * 1800 twips = 90 pt = 1.25 in for the left and right margins; 1440 twips = 72 pt = 1 in for
	 * top and bottom.
	 */
	protected double left = 1800;

	protected double right = 1800;

	protected double top = 1440;

	protected double bottom = 1440;

	/**
	 * 851 twips = 42.55 pt and 992 twips = 49.6 pt.
	 */
	protected double header = 851;

	protected double footer = 992;

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getRight() {
		return right;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public double getHeader() {
		return header;
	}

	public void setHeader(double header) {
		this.header = header;
	}

	public double getFooter() {
		return footer;
	}

	public void setFooter(double footer) {
		this.footer = footer;
	}
}
