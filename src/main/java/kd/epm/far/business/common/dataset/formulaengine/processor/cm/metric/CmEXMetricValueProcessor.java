/*
 * Adds extend-model fields named in a metric formula parameter as measure columns of the dataset's
 * JSON data. process first runs the parent processing, then splits the unquoted parameter into
 * values and parses dto's data. It loads the extend model's field numbers through getExCols and
 * appends a column for each value that is an extend field and not yet a column. It then writes the
 * whole data object back to dto. toFormulaString only contributes dto's value.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.cm.metric;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.far.business.common.dataset.dto.ColumnTypeEnum;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.MetricValueProcessor;

public class CmEXMetricValueProcessor extends MetricValueProcessor {

    @Override
    public void process(final String param, final DatasetDto dto) {
        // The parent runs before dto's data is read, so whatever it leaves in the data is the base
        // that columns are appended to.
        super.process(param, dto);

        //[NUM].[DES]
        final List<String> values = resolveValue(removeDoubleQuotes(param));
        final String data = dto.getData();
        // This queries the database on every call and throws before any data is changed if the
        // load returns null.
        final List<String> exCols = getExCols(dto);
        DatasetDataVo datasetDataVo = new DatasetDataVo();
        // Null or empty data keeps a fresh DatasetDataVo that has no columns.
        if (!StringUtils.isEmpty(data)) {
            datasetDataVo = JSONObject.parseObject(data, DatasetDataVo.class);
        }

        // The existing column list is reused, so columns appended below land in the object that is
        // serialized at the end.
        final List<DatasetPropertyVo> columnPs = datasetDataVo != null && datasetDataVo.getColumns() != null ? datasetDataVo.getColumns() :
                new ArrayList<>(12);
        // The new list is attached to the data object, so that additions to it are included in the
        // written JSON.
        if (datasetDataVo != null && datasetDataVo.getColumns() == null) {
            datasetDataVo.setColumns(columnPs);
        }

        List<String> columns = new ArrayList<>(12);
        if (!columnPs.isEmpty()) {
            final List<String> collect = columnPs.stream().map(v -> v.getNumber()).collect(Collectors.toList());
            columns.addAll(collect);
        }

        for (final String value : values) {
            // For values [A,B], existing column A and extend fields [B,C], only B is added: A is
            // already a column and C was not requested.
            if (!columns.contains(value) && exCols.contains(value)) {
                final DatasetPropertyVo datasetPropertyVo = new DatasetPropertyVo();
                datasetPropertyVo.setId(value);
                datasetPropertyVo.setNumber(value);
                // New columns are typed as measures and marked with source "extend", with id and
                // number both set to the field number.
                datasetPropertyVo.setType(ColumnTypeEnum.MEASURE.getCode());
                datasetPropertyVo.setSource("extend");
                columnPs.add(datasetPropertyVo);
            }
        }

        dto.setData(JSONObject.toJSONString(datasetDataVo));

    }

    @Override
    public void toFormulaString(final List<String> formulaParams, final DatasetDto dto) {
        addFormulaParams(formulaParams, dto.getValue());
    }

    /**
     * get all extendModelField
     */
    public List<String> getExCols(final DatasetDto dto) {
        final List<String> exCols = new ArrayList<>(12);
        // Loads the fields of the model whose id is on dto, ordered by sequence and then field
        // number; the returned list keeps that order.
        final DynamicObject[] extModelField = BusinessDataServiceHelper.load("bcm_extmodelfield",
                "id,extmodelid,extfield,sequence,isnecessary,uniquecheck",
                new QFilter[]{new QFilter("extmodelid", "=", dto.getExtendsModelId())},
                "sequence,extfield.number");
        if (extModelField == null) {
            throw new InvalidFormulaException(FormulaError.CODE_208.getCode(), String.format(FormulaError.CODE_208.getMsg(), dto.getExtendsModelNumber()));
        }

        Arrays.stream(extModelField).forEach(v -> {
            exCols.add(v.getString("extfield.number"));
        });
        return exCols;
    }
}
