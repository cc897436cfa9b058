/*
 * Extends the base metric-value handling for integration-object datasets. It lets the base class
 * handle the parameter first, then reads the dataset's stored data JSON. Each referenced value
 * that is a field of the dataset's metadata but not yet a column is added as a column with source
 * "metadata". The JSON is then written back into the dto, so the dto's data changes whenever this
 * runs.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.isc.metric;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.MetricValueProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.isc.filter.ISCFilterProcessor;

/**
 * 集成对象指标字段：记下取值字段，并把还不是列的元数据字段补为列
 */
public class ISCMetricValueProcessor extends MetricValueProcessor {

	@Override
	public void process(String param, DatasetDto dto) {
		super.process(param, dto);
		// The quotes are removed before resolveValue turns the parameter into the list of value
		// names.
		List<String> values = resolveValue(removeDoubleQuotes(param));
		Set<String> fields = ISCFilterProcessor.getFieldTypeEnum(dto.getMetadataId()).keySet();
		DatasetDataVo datasetDataVo = new DatasetDataVo();
		// With no stored data, a fresh DatasetDataVo is used, so the result holds only the added
		// columns.
		if (!StringUtils.isEmpty(dto.getData())) {
			datasetDataVo = JSONObject.parseObject(dto.getData(), DatasetDataVo.class);
		}
		List<DatasetPropertyVo> columns = datasetDataVo.getColumns() == null ? new ArrayList<>(12) : datasetDataVo.getColumns();
		List<String> numbers = columns.stream().map(DatasetPropertyVo::getNumber).collect(Collectors.toList());
		for (String v : values) {
			// A value is added only if the metadata has that field and no column has that number.
			// For example, values [a, a, x] with fields {a} and no columns add one column a.
			if (!numbers.contains(v) && fields.contains(v)) {
				DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
				datasetPropertyVo.setId(v);
				datasetPropertyVo.setName(v);
				datasetPropertyVo.setNumber(v);
				datasetPropertyVo.setSource("metadata");
				columns.add(datasetPropertyVo);
				// The number is recorded so that a repeated value in the list is not added a
				// second time.
				numbers.add(v);
			}
		}
		datasetDataVo.setColumns(columns);
		dto.setData(JSONObject.toJSONString(datasetDataVo));
	}
}
