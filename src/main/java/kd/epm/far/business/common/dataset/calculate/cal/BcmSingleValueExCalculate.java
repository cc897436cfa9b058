/*
 * Runs one single-value dataset over an extends model. beforeCalculate builds the input and
 * narrows its orgs, and getExResult queries the extends model and passes the rows to exFillBack.
 * exFillBack drops unreadable orgs and sums the numeric value fields into a BigDecimal, which
 * afterCalculate returns unchanged.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.dto.ExtendsResultSet;
import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.input.SingleValueExInputInput;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.far.model.AnalysisDataHandler;

/**
 * Single-value dataset over an extends model: the value fields of the rows the user may read
 * are summed.
 */
public class BcmSingleValueExCalculate extends BcmCalculate implements IHandlerData {
	/**
	 * Built by beforeCalculate and read by exFillBack for its org filter and money list, so
	 * beforeCalculate must run first.
	 */
	private FormulaBaseInputDto input;

	public BcmSingleValueExCalculate(DatasetDto dto) {
		this.dto = dto;
	}

	@Override
	public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams,
							AnalysisDataHandler handler, Map<String, String> fillProperty) {
		beforeCalculate(varParams, dimParams, handler);
		this.fillPropertyMap = fillProperty;
		Object calculate = getExResult(input);
		return afterCalculate(calculate);
	}

	@Override
	public void beforeCalculate(Object... params) {
		input = new SingleValueExInputInput().create(dto, params);
		handlerData(dto, input, params[1], params[2]);
		beforeSelectPermFilter(input);
	}

	/**
	 * Sums, over the permitted rows, the value fields that are numeric ("cal") fields. A value
	 * field that is not numeric adds nothing.
	 */
	@Override
	protected Object exFillBack(ExtendsResultSet edResultSet, Map<String, String> selectMap, Map<String, String> fieldcals) {
		// Only map rows are copied, into new LinkedHashMaps, so the permission filter works on a
		// typed list; other row shapes are dropped.
		List<LinkedHashMap<String, Object>> rows = new ArrayList<>(edResultSet.getRows().size());
		for (Object row : edResultSet.getRows()) {
			if (row instanceof Map) {
				rows.add(new LinkedHashMap<>((Map<String, Object>) row));
			}
		}
		// afterSelectPermFilter returns a new list without the rows of unreadable orgs.
		rows = (List<LinkedHashMap<String, Object>>) afterSelectPermFilter(input, rows);
		BigDecimal sum = BigDecimal.ZERO;
		for (LinkedHashMap<String, Object> row : rows) {
			// A money field counts only if it is a cal field. For example, money fields f1 (cal,
			// 2.5) and f2 (text, 7) in one row add 2.5. A cal value that isn't numeric text throws
			// NumberFormatException.
			for (String field : input.getMoneyList()) {
				Object value = row.get(field);
				if (fieldcals.containsKey(field) && value != null && StringUtils.isNotEmpty(value.toString())) {
					sum = sum.add(new BigDecimal(value.toString()));
				}
			}
		}
		return sum;
	}

	@Override
	public Object afterCalculate(Object... params) {
		// exFillBack already returned the sum.
		return params[0];
	}

	@Override
	public Map<Long, String> getOriException() {
		HashMap<Long, String> returnMap = Maps.newHashMap();
		returnMap.put(dto.getId(), getSingleException(dto));
		return returnMap;
	}

	@Override
	public void setHasAllDim(Set<String> hasAllDim) {
		this.hasAllDim = hasAllDim;
	}

	@Override
	public void setHasSourceOrg(boolean hasOrg) {
		this.hasSourceOrg = hasOrg;
	}
}
