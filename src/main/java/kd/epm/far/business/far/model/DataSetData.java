package kd.epm.far.business.far.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The dataset of an analysis module with its variable and dimension parameters.
 */
public class DataSetData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ParamData> varParams = new ArrayList<>(0);
	private List<ParamData> dimParams = new ArrayList<>(0);

	public List<ParamData> getVarParams() {
		return varParams;
	}

	public void setVarParams(List<ParamData> varParams) {
		this.varParams = varParams;
	}

	public List<ParamData> getDimParams() {
		return dimParams;
	}

	public void setDimParams(List<ParamData> dimParams) {
		this.dimParams = dimParams;
	}
}
