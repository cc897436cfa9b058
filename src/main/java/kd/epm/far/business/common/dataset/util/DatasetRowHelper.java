/*
 * Drops result rows of a multi-row dataset by the filters set on its measure columns. It reads the
 * column list from the dto's data JSON and keeps the measure columns that carry filters. It then
 * passes each row's money value to DatasetUtil.filterMoney. Whenever there is nothing to filter
 * by, the input list itself is returned rather than a copy.
 */
package kd.epm.far.business.common.dataset.util;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.common.common.enums.FacTabFieldDefEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 多行数据集的行处理：按度量列上的筛选条件去掉不满足的行
 */
public class DatasetRowHelper {

	/**
	 * Rows whose money value hits a measure filter of the dataset are dropped. Without measure
	 * filters the rows are returned as they are. The preview flag does not change the filtering.
	 */
	public static List<LinkedHashMap<String, Object>> rowTransferHandler(DatasetDto dto, List<LinkedHashMap<String, Object>> result, boolean fromPreview) {
		// With no rows or no stored data, the same list comes back without parsing.
		if (CollectionUtils.isEmpty(result) || StringUtils.isBlank(dto.getData())) {
			return result;
		}
		DatasetDataVo datasetDataVo = JSON.parseObject(dto.getData(), DatasetDataVo.class);
		if (datasetDataVo == null || CollectionUtils.isEmpty(datasetDataVo.getColumns())) {
			return result;
		}
		// Only columns of MEASURE type with at least one filter take part; all of them are checked
		// together against the money value.
		List<DatasetPropertyVo> measureFilters = datasetDataVo.getColumns().stream()
				.filter(t -> CollectionUtils.isNotEmpty(t.getFilters()) && Objects.equals(t.getType(), ColumnTypeEnum.MEASURE.getCode()))
				.collect(Collectors.toList());
		if (measureFilters.isEmpty()) {
			return result;
		}
		String money = FacTabFieldDefEnum.FIELD_MONEY.getField();
		// Kept rows go into a new list, so the caller's list is not changed when filtering
		// applies.
		List<LinkedHashMap<String, Object>> rows = new ArrayList<>(result.size());
		for (LinkedHashMap<String, Object> row : result) {
			Object value = row.get(money);
			// A non-blank string is parsed to BigDecimal, and non-numeric text throws
			// NumberFormatException. Blank strings, nulls and other types reach filterMoney
			// unchanged.
			if (value instanceof String && !((String) value).trim().isEmpty()) {
				value = new BigDecimal((String) value);
			}
			// A true result from filterMoney means the row is filtered out.
			if (!DatasetUtil.filterMoney(measureFilters, value)) {
				rows.add(row);
			}
		}
		return rows;
	}
}
