// Stand-in for the base library: an area of a dynamic page, known by its sign, holding elements.
package kd.epm.epbs.business.page.model;

import java.util.ArrayList;
import java.util.List;

public class Area {
	private final String sign;
	private final List<Element> elements = new ArrayList<>();

	public Area(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public List<Element> getElements() {
		return elements;
	}
}
