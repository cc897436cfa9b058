/*
 * Builds the input for an extended multi-line dataset on a BCM model. When either the dimension
 * map or the variable map holds entries, columns in the dataset's extension JSON marked as source
 * "extend" receive "=" filters built from those values or from the variable's stored default, and
 * the rewritten JSON replaces the original data. The expression then goes through variable
 * replacement, dimension-variable replacement and range expansion in that order. Group-by,
 * order-by, value columns, sort and top settings are added to a MultiLineEx DTO.
 */
package kd.epm.far.business.common.dataset.calculate.input;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetFilterVo;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.enums.DataSetCalculateTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 *
 * 描述:扩展多行
 *
 */
public class MutiLineExInputInput extends AbstractInput {

    public FormulaBaseInputDto create(DatasetDto dto, Object... params){
        Long modelId = dto.getDataSrcId();
        DynamicObject bcmModel = BCMDataReader.getModel(modelId);
        String showNumber = bcmModel.getString("shownumber");
        String expression =  filterFormulaStringForExModel(dto.getExpression());
        String value = dto.getValue();
        String groupby = filterFormulaStringForExModel(dto.getGroupBy());
        String orderby = filterFormulaStringForExModel(dto.getOrderBy());
        String OneOrZero = dto.getAsc();
        Integer top = dto.getTop();
        String extendsmodelnumber = dto.getExtendsModelNumber();
        String data = dto.getData();

        // params[0] is read here as a String-valued map and below as an Object-valued one; both
        // casts refer to the same map.
        Map<String, String> varParams = (Map<String, String>) params[0];
        Map<String, Set<String>> dimParams = (Map<String, Set<String>>) params[1];

        // An empty rewrite result keeps the original data.
        if ((Objects.nonNull(dimParams) && dimParams.size() > 0) || (Objects.nonNull(varParams) && varParams.size() > 0)) {
            String exntendData = setExtendParamData(dto, dimParams, varParams);
            if (StringUtils.isNotEmpty(exntendData)) {
                data = exntendData;
            }
        }

        // Range expansion comes last so that it works on member text already produced by the two
        // substitutions.
        expression = handleVars(expression, (Map<String,Object>)params[0]);
        expression = handleCur(showNumber, expression, (Map<String, Set<String>>)params[1]);
        expression = handleRange(modelId,expression);

        FormulaBaseInputDto input = new FormulaBaseInputDto(showNumber,modelId,expression, DataSetCalculateTypeEnum.MultiLineEx.getType());
        input.setGroupList(DatasetExpressionHelper.stringToList(groupby));
        input.setOrderList(DatasetExpressionHelper.stringToList(orderby));
        // The value field lists the money columns to aggregate.
        input.setMoneyList(DatasetExpressionHelper.stringToList(value));
        input.setIsAsc("1".equalsIgnoreCase(OneOrZero));
        input.setTop(TypeUtils.convertValueToInt(top));

        //针对扩展多行的公式特殊处理
        input.setDatasetId(dto.getId());
        input.setExtendsModelNumber(extendsmodelnumber);
        //扩展数据集的扩展属性设置
        input.setData(data);

        // The model type depends on the data source type and the model, unlike the EB inputs,
        // which always use EB.
        input.setModelType(DisModelTypeEnum.getModelType(dto.getDataSrcType(),modelId).getType());

        return input;
    }

    /**
     * Returns the data JSON with filters added to the extension columns, or an empty string when
     * data is blank or has no columns.
     */
    private String  setExtendParamData(DatasetDto dto, Map<String, Set<String>> dimParams, Map<String, String> varParams) {
        DatasetDataVo datasetDataVo = null;
        String data = dto.getData();
        if (StringUtils.isNotEmpty(data)) {
            try {
                // A parse failure is rethrown as a KDBizException carrying the parser's message.
                datasetDataVo = JSON.parseObject(dto.getData(), new TypeReference<DatasetDataVo>() {
                });  //将data的json字符串转为对象
            } catch (Exception exception) {
                throw new KDBizException(exception.getMessage());
            }
            List<DatasetPropertyVo> datasetPropertyVoList = datasetDataVo.getColumns(); //获取columns属性
            if (datasetPropertyVoList.size() > 0) {
                for (DatasetPropertyVo datasetPropertyVo : datasetPropertyVoList) {
                    String number = datasetPropertyVo.getNumber();
                    String source = datasetPropertyVo.getSource();
                    if ("extend".equals(source)) {  //如果是数据集上扩展字段
                        Integer paramType = datasetPropertyVo.getParamType(); //参数类型(3为全局参数)
                        // Columns with no parameter type receive no filters at all.
                        if(Objects.isNull(paramType)){
                            continue;
                        }
                        List<DatasetFilterVo> filters = datasetPropertyVo.getFilters();
                        Boolean filterIsEmpty = Boolean.FALSE;
                        // A newly created list is attached only at the end, while an existing list
                        // is modified in place.
                        if (Objects.isNull(filters)) {
                            filters = Lists.newArrayListWithCapacity(1);
                            filterIsEmpty = Boolean.TRUE;
                        }
                        // Each non-blank member passed for a dimension whose key equals the column
                        // number adds an "=" filter.
                        if(Objects.nonNull(dimParams) && dimParams.get(number) != null && dimParams.containsKey(number)){

                                for(String dimValue : dimParams.get(number)){
                                    if(StringUtils.isNotEmpty(dimValue)){
                                        setDatasetFilter(filters, dimValue);
                                    }
                                }
                        }
                        // For a global parameter (type 3), a passed value replaces every filter on
                        // the column; otherwise the variable's stored default is added as a
                        // filter.
                        if(3 == paramType){
                            Long datasetSrcId = dto.getId();
                            String varNum = datasetPropertyVo.getVarNum();
                            if(varParams.containsKey(varNum)){
                                String varValue = varParams.get(varNum);
                                String numberAndVal = number + '.';
                                // Strips a leading "number." prefix, so for column Entity the
                                // value "Entity.M1" becomes "M1".
                                if(varValue.indexOf(numberAndVal) != -1){
                                    varValue = varValue.substring(numberAndVal.length());
                                }
                                // A fresh list replaces the filters, discarding any added from
                                // dimension parameters above.
                                filters = Lists.newArrayListWithCapacity(1);
                                setDatasetFilter(filters, varValue);
                                datasetPropertyVo.setFilters(filters);
                            }else {
                                // Looks up the variable linked to this dataset by its number to
                                // read its default value.
                                QFilter qFilter = new QFilter("dataset", "=", datasetSrcId).and("variable.number", "in", varNum);
                                DynamicObject dyn = QueryServiceHelper.queryOne("fidm_dataset_variable", "variable.number,variable.defaultvalue", new QFilter[]{qFilter});
                                String defaultValue = dyn.getString("variable.defaultvalue");

                                // Drops the column number and the character after it, so
                                // "Entity.M1" becomes "M1".
                                String varValue = defaultValue.substring(number.length() + 1);
                                setDatasetFilter(filters, varValue);
                            }
                        }
                        if (filterIsEmpty) {
                            datasetPropertyVo.setFilters(filters);
                        }
                    }
                }
                return JSON.toJSONString(datasetDataVo); //把对象转换为json字符串
            }
        }
        return "";
    }

    /**
     * Appends one equality filter for the given value.
     */
    private void setDatasetFilter(List<DatasetFilterVo> filters, String value){
        DatasetFilterVo datasetFilterVo = new DatasetFilterVo();
        datasetFilterVo.setCondition("=");
        datasetFilterVo.setValue(value);
        filters.add(datasetFilterVo);
    }


}
