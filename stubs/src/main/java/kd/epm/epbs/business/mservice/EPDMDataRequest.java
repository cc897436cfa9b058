// Stand-in for the base library: a query on a data model of the data query service.
package kd.epm.epbs.business.mservice;

import java.io.Serializable;
import java.util.List;

public class EPDMDataRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private String model;
	private String app;
	private int size;
	private List<String> selectFields;
	private List<EPDMFilter> filters;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public List<String> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<String> selectFields) {
		this.selectFields = selectFields;
	}

	public List<EPDMFilter> getFilters() {
		return filters;
	}

	public void setFilters(List<EPDMFilter> filters) {
		this.filters = filters;
	}
}
