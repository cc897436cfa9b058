/*
 * Turns the voucher multi-row result into a single BigDecimal by summing the dataset's value
 * fields with MetadataSingleValueCalculate.sumValue.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.far.model.AnalysisDataHandler;

/**
 * Single-value dataset over the voucher pool: the voucher rows are read as for the multi-row
 * dataset and the value field is summed. The rows are always read in preview form, because
 * the display form doubles every value ("5" becomes "5;5").
 */
public class EPMVoucherSingleCalculate extends EPMVoucherCalculate {

	public EPMVoucherSingleCalculate(DatasetDto dto, boolean fromPreview) {
		super(dto, true);
	}

	@Override
	public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
		// sumValue skips non-numeric cells and returns 0 for a null row list or an empty value
		// field.
		return MetadataSingleValueCalculate.sumValue((List<Map<String, Object>>) super.getResult(varParams, dimParams, handler, fillProperty), dto.getValue());
	}
}
