/*
 * Runs one cube single-value dataset. beforeCalculate builds the formula input and narrows its
 * orgs to readable ones, the inherited cube query returns the rows, and afterCalculate filters
 * them and reduces them to one BigDecimal.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.calculate.input.SingleValueInputInput;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetRowHelper;
import kd.epm.far.business.far.model.AnalysisDataHandler;

/**
 * Single-value dataset over a consolidation cube: the formula is completed with default members
 * for the dimensions it leaves out, and the money of the matching rows is summed.
 */
public class BcmSingleValueCalculate extends BcmCalculate implements IHandlerData {
	/**
	 * Built by beforeCalculate and read by getResult, so it must exist before the query runs.
	 */
	private FormulaBaseInputDto input;

	public BcmSingleValueCalculate(Long calcId, DatasetDto dto) {
		this.calcId = calcId;
		this.dto = dto;
	}

	@Override
	public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams,
							AnalysisDataHandler handler, Map<String, String> fillProperty) {
		// beforeCalculate receives varParams, dimParams and handler as params[0..2]; dimParams and
		// handler are passed on to handlerData.
		beforeCalculate(varParams, dimParams, handler);
		this.fillPropertyMap = fillProperty;
		Object calculate = getResult(input, this.dto);
		return afterCalculate(calculate);
	}

	@Override
	public void beforeCalculate(Object... params) {
		input = new SingleValueInputInput().create(dto, params);
		handlerData(dto, input, params[1], params[2]);
		beforeSelectPermFilter(input);
	}

	/**
	 * Rows hit by a measure filter of the dataset are left out of the sum. No rows give 0.
	 */
	@Override
	public Object afterCalculate(Object... params) {
		// The rows come from fillBack, which this class leaves as the query rows.
		List<LinkedHashMap<String, Object>> result = (List<LinkedHashMap<String, Object>>) params[0];
		result = DatasetRowHelper.rowTransferHandler(dto, result, false);
		return sumMoney(result);
	}

	@Override
	public Map<Long, String> getOriException() {
		HashMap<Long, String> returnMap = Maps.newHashMap();
		// One entry, mapping this dataset's id to the expression text returned by
		// getSingleException.
		returnMap.put(dto.getId(), getSingleException(dto));
		return returnMap;
	}

	@Override
	public void setHasAllDim(Set<String> hasAllDim) {
		this.hasAllDim = hasAllDim;
	}
}
