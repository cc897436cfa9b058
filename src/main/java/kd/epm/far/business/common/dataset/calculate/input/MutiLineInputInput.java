/*
 * Builds the calculation input for a multi-line dataset from a DatasetDto. It loads the source
 * model to get its show number and rewrites the expression through variable, current-member and
 * range substitution, in that order. It then copies grouping, ordering, the ascending flag, the
 * top count and the saved data onto a FormulaBaseInputDto of the MultiLine type. The params array
 * must hold the variable map at index 0 and the dimension default-member map at index 1, because
 * both are cast without checks.
 */
package kd.epm.far.business.common.dataset.calculate.input;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.enums.DataSetCalculateTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.fidm.util.TypeUtils;

public class MutiLineInputInput extends AbstractInput {

    public FormulaBaseInputDto create(DatasetDto dto, Object... params) {
        Long modelId=(Long)dto.getDataSrcId();
        DynamicObject bcmModel = BCMDataReader.getModel(modelId);
        String showNumber = bcmModel.getString("shownumber");
        String expression=dto.getExpression();
        expression = handleVars(expression, (Map<String, Object>) params[0]);
        expression = handleCur(showNumber,expression, (Map<String, Set<String>>)params[1]);
        expression = handleRange(modelId,expression);
        String groupby=dto.getGroupBy();
        String orderBy=dto.getOrderBy();
        String OneOrZero=dto.getAsc();
        Integer top=dto.getTop();
        String data=dto.getData();
        FormulaBaseInputDto input=new FormulaBaseInputDto(showNumber,modelId,expression, DataSetCalculateTypeEnum.MultiLine.getType());
        input.setGroupList(DatasetExpressionHelper.stringToList(groupby));
        input.setOrderList(DatasetExpressionHelper.stringToList(orderBy));
        // Only the text "1", in any case, turns ascending on; "0", null or any other value sets it
        // false.
        input.setIsAsc("1".equalsIgnoreCase(OneOrZero));
        input.setTop(TypeUtils.convertValueToInt(top));
        input.setDatasetId(dto.getId());
        input.setData(data);
        // The data string is parsed into a DatasetDataVo only when it is not blank; otherwise the
        // VO stays unset, although the raw string has already been stored above.
        if(StringUtils.isNotBlank(data)){
            DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
            input.setDatasetDataVo(datasetDataVo);
        }
        input.setModelType(DisModelTypeEnum.getModelType(dto.getDataSrcType(),modelId).getType());
        input.setComponentId(dto.getComponentId());
        // The money column list is always the single column FMONEY here, whatever the dataset
        // holds.
        input.setMoneyList(Lists.newArrayList("FMONEY"));
        return input;
    }


}
