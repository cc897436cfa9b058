// Stand-in for the base library: a control built at run time on a dynamic page.
package kd.epm.epbs.business.page.model;

import kd.bos.metadata.form.Style;

public class Element {
	private final String sign;
	private final String name;
	private String labelDirection;
	private int fontSize;
	private boolean mustInput;
	private Style style;

	public Element(String sign, String name) {
		this.sign = sign;
		this.name = name;
	}

	public String getSign() {
		return sign;
	}

	public String getName() {
		return name;
	}

	public String getLabelDirection() {
		return labelDirection;
	}

	public void setLabelDirection(String labelDirection) {
		this.labelDirection = labelDirection;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}
}
