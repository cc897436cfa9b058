/*
 * Builds the calculation input for an EB multi-line dataset. The expression first has its $var$
 * tokens replaced from params[0] and then its dimension variables from params[1] through the
 * overridden handleCur; after that, the group-by, order-by, ascending flag, top count and any
 * extension data JSON are copied onto the DTO.
 */
package kd.epm.far.business.common.dataset.calculate.input;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.scene.eb.EBDatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.enums.DataSetCalculateTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.eb.EBDataReader;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 *
 * 描述: 企标 多行构建
 *
 */
public class EbMutiLineInput extends AbstractInput {

    public FormulaBaseInputDto create(DatasetDto dto, Object... params){
        Long modelId = dto.getDataSrcId();
        DynamicObject model = EBDataReader.getModel(modelId);
        String showNumber = model.getString("shownumber");
        String expression =  dto.getExpression();
        // params[0] must be the variable map and params[1] the dimension-member map; callers must
        // pass both in this order.
        expression = handleVars(expression, (Map<String,Object>)params[0]);
        expression = handleCur(showNumber, expression, (Map<String, Set<String>>)params[1]);


        String groupby = dto.getGroupBy();
        String orderBy = dto.getOrderBy();
        String OneOrZero = dto.getAsc();
        Integer top = dto.getTop();
        // The DTO's calculation type is set to SingleValue here as well.
        FormulaBaseInputDto input = new FormulaBaseInputDto(showNumber,modelId,expression, DataSetCalculateTypeEnum.SingleValue.getType());
        input.setGroupList(DatasetExpressionHelper.stringToList(groupby));
        input.setOrderList(DatasetExpressionHelper.stringToList(orderBy));
        // Only "1" (case-insensitive) means ascending; any other value, including null, gives
        // descending.
        input.setIsAsc("1".equalsIgnoreCase(OneOrZero));
        input.setTop(TypeUtils.convertValueToInt(top));

        input.setDatasetId(dto.getId());

        input.setModelType(DisModelTypeEnum.EB.getType());
        //扩展数据集的扩展属性设置
        String data = dto.getData();
        // When data is present, it is stored both as raw JSON and parsed into a DatasetDataVo.
        if (StringUtils.isNotEmpty(data)) {
            input.setData(data);
            DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
            input.setDatasetDataVo(datasetDataVo);
        }
        return input;
    }

    @Override
    protected String handleCur(String shownumber, String formulaExpression, Map<String, Set<String>> memberMap) {
        return EBDatasetExpressionHelper.replaceExpressionDimVar(shownumber,formulaExpression,memberMap);
    }


}
