/*
 * Keeps one page panel's controls in an ordered list.
 */
package kd.epm.far.business.common.control;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A panel of a dynamic page that holds controls in the order they were added.
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * getElements returns this very list, so callers read and change it directly. addElement
	 * accepts duplicates.
	 */
	private final List<Element> elements = new ArrayList<>(10);

	public void addElement(Element element) {
		elements.add(element);
	}

	public List<Element> getElements() {
		return elements;
	}
}
