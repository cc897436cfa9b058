package kd.epm.far.business.far.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The request of an analysis module for its dataset, read from JSON:
 * {"chapterId":..., "item":{"dataset":{"varParams":[...], "dimParams":[...]}},
 * "queryConfig":{"dimList":[...]}}. queryConfig holds the values chosen on the page.
 */
public class AnalysisData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long chapterId;
	private Item item;
	private QueryConfig queryConfig;

	public Long getChapterId() {
		return chapterId;
	}

	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public QueryConfig getQueryConfig() {
		return queryConfig;
	}

	public void setQueryConfig(QueryConfig queryConfig) {
		this.queryConfig = queryConfig;
	}

	public static class Item implements Serializable {

		private static final long serialVersionUID = 1L;

		private DataSetData dataset;

		public DataSetData getDataset() {
			return dataset;
		}

		public void setDataset(DataSetData dataset) {
			this.dataset = dataset;
		}
	}

	public static class QueryConfig implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<ParamData> dimList = new ArrayList<>(0);

		public List<ParamData> getDimList() {
			return dimList;
		}

		public void setDimList(List<ParamData> dimList) {
			this.dimList = dimList;
		}
	}
}
