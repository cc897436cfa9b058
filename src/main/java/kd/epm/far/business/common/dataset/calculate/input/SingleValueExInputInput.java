/*
 * Builds calculation inputs of the SingleValueEx type, either from an in-memory DatasetDto or from
 * a saved dataset record loaded by id. Both paths pass the expression, group-by and order-by
 * through filterFormulaStringForExModel, resolve placeholders in the expression, and attach the
 * extends model number and grouping lists. The DTO path resolves variables from params[0] and
 * current members from params[1], and it may take money columns from the parsed data. The saved
 * path resolves variables with the dataset and chapter ids and always takes money columns from the
 * stored value field.
 */
package kd.epm.far.business.common.dataset.calculate.input;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.dto.DatasetPropertyVo;
import kd.epm.far.business.common.dataset.util.DatasetDataReader;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.enums.DataSetCalculateTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;

import org.apache.commons.lang.StringUtils;

public class SingleValueExInputInput extends AbstractInput {


    /**
     * params[0] must be the variable map and params[1] the dimension default-member map; both
     * casts are unchecked.
     */
    public FormulaBaseInputDto create(DatasetDto dto, Object... params) {
        Long modelId=(Long) dto.getDataSrcId();
        DynamicObject bcmModel = BCMDataReader.getModel(modelId);
        String showNumber = bcmModel.getString("shownumber");

        String expression=filterFormulaStringForExModel(dto.getExpression());
        String groupby=filterFormulaStringForExModel(dto.getGroupBy());
        String orderby=filterFormulaStringForExModel(dto.getOrderBy());
        String extendsmodelnumber=dto.getExtendsModelNumber();

        // Substitution order here is vars, then cur, then range; the saved-dataset overload
        // applies range before cur.
        expression = handleVars(expression, (Map<String, Object>) params[0]);
        expression = handleCur(showNumber,expression, (Map<String, Set<String>>)params[1]);
        expression = handleRange(modelId,expression);

        FormulaBaseInputDto input = new FormulaBaseInputDto(showNumber, modelId, expression, DataSetCalculateTypeEnum.SingleValueEx.getType());
        input.setGroupList(DatasetExpressionHelper.stringToList(groupby));
        input.setOrderList(DatasetExpressionHelper.stringToList(orderby));

        //设置金额列表
        String value=dto.getValue();
        // Fmoney receives the raw value string, whichever money list is chosen below.
        input.setFmoney(value);
        String data = dto.getData();
        // Money list choice: when data is present, the ids of columns whose source is "extend"
        // win; for columns A (source extend) and B (another source) the list is [A]. With no such
        // column, or no data, the value string is split by stringToList.
        if (StringUtils.isNotEmpty(data)) {
            DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
            List<DatasetPropertyVo> datasetPropertyVoList = datasetDataVo.getColumns();
            List<String> columnList = datasetPropertyVoList.stream().filter(property -> "extend".equals(property.getSource())).map(datasetPropertyVo -> datasetPropertyVo.getId()).collect(Collectors.toList());
            if (columnList.size() > 0) {
                input.setMoneyList(columnList);
            } else {
                input.setMoneyList(DatasetExpressionHelper.stringToList(value));
            }
        } else {
            input.setMoneyList(DatasetExpressionHelper.stringToList(value));
        }

        input.setExtendsModelNumber(extendsmodelnumber);
        input.setDatasetId(dto.getId());
        input.setData(data);
        input.setModelType(DisModelTypeEnum.getModelType(dto.getDataSrcType(),modelId).getType());
        return input;
    }

    /**
     * 根据已保存的数据集构建计算输入
     */
    public FormulaBaseInputDto create(Long datasetId, Map<String, Object> params, Map<String, Set<String>> dimDefaultMembers, Long chapterId) {
        // Reads the stored dataset row; its datasrcid, expression, value, groupby, orderby and
        // extendsmodelnumber fields drive everything below.
        DynamicObject singleDyn = DatasetDataReader.getSingleDS(datasetId);
        Long modelId = singleDyn.getLong("datasrcid");
        DynamicObject bcmModel = BCMDataReader.getModel(modelId);
        String showNumber = bcmModel.getString("shownumber");

        String expression = filterFormulaStringForExModel(singleDyn.getString("expression"));
        String value=singleDyn.getString("value");
        String groupby=filterFormulaStringForExModel(singleDyn.getString("groupby"));
        String orderby=filterFormulaStringForExModel(singleDyn.getString("orderby"));
        String extendsmodelnumber=singleDyn.getString("extendsmodelnumber");

        // Variables are replaced through the dataset- and chapter-aware lookup, and range
        // expansion runs before current-member defaults, the reverse of the DTO overload.
        expression = getFormulaReplaceVars(datasetId, expression,params,chapterId);
        expression = handleRange(modelId,expression);
        expression = handleCur(showNumber,expression, dimDefaultMembers);


        FormulaBaseInputDto input=new FormulaBaseInputDto(showNumber,modelId,expression, DataSetCalculateTypeEnum.SingleValueEx.getType());
        input.setGroupList(DatasetExpressionHelper.stringToList(groupby));
        input.setOrderList(DatasetExpressionHelper.stringToList(orderby));
        // On this path the money list always comes from the value field, and data, model type and
        // fmoney are left unset.
        input.setMoneyList(DatasetExpressionHelper.stringToList(value));
        input.setExtendsModelNumber(extendsmodelnumber);
        input.setDatasetId(datasetId);
        return input;
    }



}
