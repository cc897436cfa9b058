/*
 * Adds a default value, fixed at construction, and an edit style to a text control.
 */
package kd.epm.far.business.common.control;

/**
 * A single-line text control.
 */
public class TextEditElement extends Element {

	private static final long serialVersionUID = 1L;

	private String defaultValue;
	/**
	 * Primitive and 0 until setEditStyle is called; this class has no getter for it.
	 */
	private int editStyle;

	public TextEditElement(String name, String sign, String defaultValue) {
		super(name, sign);
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setEditStyle(int editStyle) {
		this.editStyle = editStyle;
	}
}
