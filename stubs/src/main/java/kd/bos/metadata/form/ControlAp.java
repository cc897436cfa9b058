// Stand-in for the host platform: the layout metadata of a control.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
	private String textAlign;
	private LocaleString width;
	private LocaleString height;
	private int fontSize;
	private Style style;

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	public void setHeight(LocaleString height) {
		this.height = height;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setStyle(Style style) {
		this.style = style;
	}
}
