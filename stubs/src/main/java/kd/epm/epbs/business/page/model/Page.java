// Stand-in for the base library: the run-time layout of a dynamic page: its areas.
package kd.epm.epbs.business.page.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;

public class Page {
	private final List<Area> areaList = new ArrayList<>();

	public List<Area> getAreaList() {
		return areaList;
	}

	public void addArea(Area area) {
		areaList.add(area);
	}

	// Redraws the page on the client; the stand-in has no client, the page itself is the state.
	public void updatePage(IFormView view) {
	}
}
