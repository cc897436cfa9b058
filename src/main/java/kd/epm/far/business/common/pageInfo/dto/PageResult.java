/*
 * Serializable outcome of paging: the total row count of the source list and the page file items,
 * one per page. The no-argument constructor leaves zero rows and an empty list until the setters
 * fill them.
 */
package kd.epm.far.business.common.pageInfo.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 返回的分页结果
 * 
 *
 */
public class PageResult implements Serializable {
	
	private static final long serialVersionUID = 1L;

	protected int rowsCount = 0;
	
	protected List<PageFileItem> itemList = new ArrayList<>(1);

	public PageResult() {
	}
	
	public PageResult(int rowsCount, List<PageFileItem> itemList) {
		this.rowsCount = rowsCount;
		this.itemList = itemList;
	}
	
	public int getRowsCount() {
		return rowsCount;
	}

	public void setRowsCount(int rowsCount) {
		this.rowsCount = rowsCount;
	}

	public List<PageFileItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<PageFileItem> itemList) {
		this.itemList = itemList;
	}


	
}
