/*
 * Adds a fuzzy search flag and a button font class to a base data F7. Neither field has a getter
 * in this class.
 */
package kd.epm.far.business.common.control;

/**
 * A multi-select F7 control over a base data entity.
 */
public class MultiBaseEditElement extends BaseEditElement {

	private static final long serialVersionUID = 1L;

	/**
	 * Fuzzy search is on unless setFuzzySearch turns it off.
	 */
	private boolean fuzzySearch = true;
	private String btnFontClass;

	public MultiBaseEditElement(String name, String sign, String entity) {
		super(name, sign, entity);
	}

	public void setFuzzySearch(boolean fuzzySearch) {
		this.fuzzySearch = fuzzySearch;
	}

	public void setBtnFontClass(String btnFontClass) {
		this.btnFontClass = btnFontClass;
	}
}
