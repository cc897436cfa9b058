/*
 * Holds one parsed dataset tag and, after calculation, its result. The split helper fills the
 * number, flag, value columns and conditions; ExpressionDSHelper reads them and writes the result.
 */
package kd.epm.far.business.common.expression.dto.eval;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.expression.base.AbstractExpressionEval;
import kd.epm.far.business.common.expression.dto.eval.ds.ExpressionDSCondition;

/**
 * 数据集标签：DS 取单个值，FDS 为浮动绑定（取多行，结果为列表）。
 * A tag without a dataset number is a default one that takes its dataset from the table's
 * main cell.
 */
public class ExpressionDSEval extends AbstractExpressionEval {

	public static final String FLAG_DS = "DS";
	public static final String FLAG_FLOAT_DS = "FDS";

	/**
	 * An unset flag counts as DS. The split helper stores the flag uppercased, and isFloat ignores
	 * case anyway.
	 */
	private String dsFlagType = FLAG_DS;
	private String dsNumber;
	/**
	 * Ordered; when empty, the dataset's own value columns are used, and a DS tag sums only the
	 * first one.
	 */
	private List<String> moneySet = new ArrayList<>(2);
	private List<ExpressionDSCondition> conditions = new ArrayList<>(4);
	/**
	 * Stays empty until an FDS tag is computed.
	 */
	private List<Map<String, Object>> listResult = new ArrayList<>(0);

	public String getDsFlagType() {
		return dsFlagType;
	}

	public void setDsFlagType(String dsFlagType) {
		this.dsFlagType = dsFlagType;
	}

	public boolean isFloat() {
		return FLAG_FLOAT_DS.equalsIgnoreCase(dsFlagType);
	}

	public String getDsNumber() {
		return dsNumber;
	}

	public void setDsNumber(String dsNumber) {
		this.dsNumber = dsNumber;
	}

	public boolean isDefault() {
		return StringUtils.isEmpty(dsNumber);
	}

	public List<String> getMoneySet() {
		return moneySet;
	}

	public void setMoneySet(List<String> moneySet) {
		this.moneySet = moneySet;
	}

	public List<ExpressionDSCondition> getConditions() {
		return conditions;
	}

	public List<Map<String, Object>> getListResult() {
		return listResult;
	}

	public void setListResult(List<Map<String, Object>> listResult) {
		this.listResult = listResult;
	}
}
