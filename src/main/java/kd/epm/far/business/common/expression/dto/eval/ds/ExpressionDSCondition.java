/*
 * One column filter of a tag. A row passes when its cell equals any item ignoring case, or always
 * when an item is $All.
 */
package kd.epm.far.business.common.expression.dto.eval.ds;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集标签的一个列条件：列编码与可取的成员
 */
public class ExpressionDSCondition {

	private String columnNumber;
	/**
	 * May be empty, as from "Entity=", and then no row passes.
	 */
	private List<ExpressionDSConditionItem> items = new ArrayList<>(2);

	public String getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(String columnNumber) {
		this.columnNumber = columnNumber;
	}

	public List<ExpressionDSConditionItem> getItems() {
		return items;
	}

	public void setItems(List<ExpressionDSConditionItem> items) {
		this.items = items;
	}
}
