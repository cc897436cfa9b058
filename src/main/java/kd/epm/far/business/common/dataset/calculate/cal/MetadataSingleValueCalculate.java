/*
 * Reduces the integration-metadata multi-row result to one BigDecimal; sumValue is shared with the
 * voucher single-value dataset.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.far.model.AnalysisDataHandler;

/**
 * Single-value dataset over integration metadata: the rows are read as for the multi-row
 * dataset, and the value field is summed over them.
 */
public class MetadataSingleValueCalculate extends MetadataCalculate {

	/**
	 * The dataset whose value field names the columns to sum.
	 */
	private final DatasetDto singleDto;

	public MetadataSingleValueCalculate(DatasetDto dto, boolean fromPreview) {
		super(dto, fromPreview);
		this.singleDto = dto;
	}

	@Override
	public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
		return sumValue((List<Map<String, Object>>) super.getResult(varParams, dimParams, handler, fillProperty), singleDto.getValue());
	}

	/**
	 * Sums the cells of the value fields (comma separated). Empty and non-numeric cells are
	 * skipped, so no rows give 0.
	 */
	static BigDecimal sumValue(List<Map<String, Object>> rows, String valueFields) {
		BigDecimal sum = BigDecimal.ZERO;
		if (rows == null || StringUtils.isEmpty(valueFields)) {
			return sum;
		}
		for (Map<String, Object> row : rows) {
			// Field names and cell text are trimmed. For example, value fields "amt, qty" over a
			// row {amt: 1.5, qty: " 2 "} add 3.5, and a cell abc adds nothing.
			for (String field : valueFields.split(",")) {
				Object value = row.get(field.trim());
				if (value == null) {
					continue;
				}
				try {
					sum = sum.add(new BigDecimal(value.toString().trim()));
				} catch (NumberFormatException e) {
					// 非数值跳过
				}
			}
		}
		return sum;
	}
}
