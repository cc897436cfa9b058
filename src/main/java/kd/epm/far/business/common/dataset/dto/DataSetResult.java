/*
 * Accumulates one row's grouping, ordering and measure strings for later grouping and sorting by
 * other code.
 */
package kd.epm.far.business.common.dataset.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One row prepared for grouping and sorting: its group key values, its order values and its
 * measures, each kept in the order they were added.
 */
public class DataSetResult {

	/**
	 * Each list starts empty with a small capacity. The getters return these live lists, so
	 * changes made through them change the row, and positions follow the order of the add calls.
	 */
	private List<String> groupList = new ArrayList<>(4);
	private List<String> orderList = new ArrayList<>(4);
	private List<String> measureList = new ArrayList<>(4);

	public void addGroupList(String group) {
		groupList.add(group);
	}

	public void addOrderList(String order) {
		orderList.add(order);
	}

	public void addMeasureList(String measure) {
		measureList.add(measure);
	}

	public List<String> getGroupList() {
		return groupList;
	}

	public List<String> getOrderList() {
		return orderList;
	}

	public List<String> getMeasureList() {
		return measureList;
	}
}
