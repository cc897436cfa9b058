/*
 * Gives calculation inputs a default step that copies a report's dimension parameter keys onto the
 * input as its row and column dimensions.
 */
package kd.epm.far.business.common.dataset.calculate.base;

import java.util.HashSet;
import java.util.Map;

import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.DatasetDto;

/**
 * 分析报表取数时，把报表传入的行列维度带给计算输入
 */
public interface IHandlerData {

	/**
	 * Only runs for an analysis report (a handler is given): the dimensions the report passes
	 * members for become the input's row/column dimensions.
	 */
	default void handlerData(DatasetDto dto, FormulaBaseInputDto input, Object dimParams, Object handler) {
		if (handler == null || input == null || !(dimParams instanceof Map)) {
			return;
		}
		// Only the keys are used, copied into a new set. For example, a map with keys Entity and
		// Account gives {Entity, Account}. The dto argument is not read.
		input.setRowColDim(new HashSet<>(((Map<String, ?>) dimParams).keySet()));
	}
}
