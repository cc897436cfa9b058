/*
 * Extends the base metric value processing for EPBS. After super.process, each value from the
 * parameter is checked against the voucher's field numbers. A value that is a field and not yet a
 * column is appended to the dataset JSON as a metadata column, and the JSON is written back to the
 * DTO.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.epbs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.MetricValueProcessor;

/**
 * 指标字段
 */
public class EPMValueProcessor extends MetricValueProcessor {

    @Override
    public void process(String param, DatasetDto dto) {

        super.process(param, dto);
        // The parameter is parsed again here after its double quotes are removed.
        List<String> values = resolveValue(removeDoubleQuotes(param));

        // 处理非指标
        String data = dto.getData();
        List<String> fields = getFields(dto);

        DatasetDataVo datasetDataVo = new DatasetDataVo();

        // With no existing data, a fresh DatasetDataVo is used, so the column list starts empty.
        if (!StringUtils.isEmpty(data)) {
            datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
        }

        // A null parse result or a missing columns list falls back to a new empty list.
        List<DatasetPropertyVo> columnPs = datasetDataVo == null || datasetDataVo.getColumns() == null ?
                new ArrayList<>(12) : datasetDataVo.getColumns();
        List<String> columns = new ArrayList<>(12);
        if (!columnPs.isEmpty()) {
            List<String> collect = columnPs.stream().map(v -> v.getNumber()).collect(Collectors.toList());
            columns.addAll(collect);
        }
        for (String v : values) {
            // 不存在 && 包含
            if (!columns.contains(v) && fields.contains(v)) {
                DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
                datasetPropertyVo.setId(v);
                datasetPropertyVo.setName(v);
                datasetPropertyVo.setNumber(v);
                datasetPropertyVo.setSource("metadata");
                columnPs.add(datasetPropertyVo);
            }
        }
        if (datasetDataVo != null) {
            datasetDataVo.setColumns(columnPs);
        }
        dto.setData(JSONObject.toJSONString(datasetDataVo));
    }

    /**
     * Field numbers come from EPMFilterProcessor.getFieldTypeEnum, so each call asks the voucher
     * field service again.
     */
    public List<String> getFields(DatasetDto dto) {
        return new ArrayList<>(EPMFilterProcessor.getFieldTypeEnum(dto).keySet());
    }

}
