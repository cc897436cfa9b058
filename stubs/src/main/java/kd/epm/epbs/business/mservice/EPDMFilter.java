// Stand-in for the base library: one filter of a data model query (field, compare operator, value, or-alternatives).
package kd.epm.epbs.business.mservice;

import java.io.Serializable;
import java.util.List;

public class EPDMFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String field;
	private String qcp;
	private Object value;
	private List<EPDMFilter> or;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getQcp() {
		return qcp;
	}

	public void setQcp(String qcp) {
		this.qcp = qcp;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public List<EPDMFilter> getOr() {
		return or;
	}

	public void setOr(List<EPDMFilter> or) {
		this.or = or;
	}
}
