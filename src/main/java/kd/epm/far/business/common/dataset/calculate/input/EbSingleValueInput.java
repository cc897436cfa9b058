/*
 * Builds the calculation input for an EB single-value query. The expression gets its $var$ tokens
 * replaced from params[0] and its dimension variables from params[1]. Every dimension of the EB
 * dataset that the formula leaves out is then filled from the dataset's default value, so the
 * query names a member for each dimension. The rebuilt expression, model id and type, and any
 * extension data parsed from JSON are stored on the DTO.
 */
package kd.epm.far.business.common.dataset.calculate.input;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.DatasetDataVo;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.scene.eb.EBDatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetServiceHelper;
import kd.epm.far.business.common.enums.DataSetCalculateTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.eb.EBDataReader;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbDim;

/**
 *
 * 描述:企标单值查询
 *
 */
public class EbSingleValueInput extends AbstractInput {

    public FormulaBaseInputDto create(DatasetDto dto, Object... params){
        Long modelId = dto.getDataSrcId();
        DynamicObject model = EBDataReader.getModel(modelId);
        String showNumber = model.getString("shownumber");
        String expression =  dto.getExpression();
        expression = handleVars(expression, (Map<String,Object>)params[0]);
        // Dimension variables are replaced by calling the EB helper directly, without going
        // through handleCur.
        expression = EBDatasetExpressionHelper.replaceExpressionDimVar(showNumber,expression,(Map<String, Set<String>>)params[1]);

        String defValue = dto.getDefValue();
        // Must follow the variable replacement, since filling compares only dimensions already
        // written in the final formula.
        expression = fillMissedEbParams(modelId, dto.getEbDataset(), defValue, expression);

        FormulaBaseInputDto input = new FormulaBaseInputDto(showNumber,modelId,expression, DataSetCalculateTypeEnum.SingleValue.getType());

        input.setDatasetId(dto.getId());

        input.setModelType(DisModelTypeEnum.EB.getType());
        //扩展数据集的扩展属性设置
        String data = dto.getData();
        if (StringUtils.isNotEmpty(data)) {
            input.setData(data);
            DatasetDataVo datasetDataVo = JSON.parseObject(data, new TypeReference<DatasetDataVo>() {});
            input.setDatasetDataVo(datasetDataVo);
        }
        return input;
    }


    /**
     * EB counterpart of fillMissedParams: the candidate dimensions come from the EB dataset rather
     * than the BCM model, and each dimension's member model and id are read from its EbDim.
     */
    private String fillMissedEbParams(Long modelId,String ebDataset, String defValue, String expression) {
        Map<String, String> formulaDim2member = getDimMapbyFormula(expression);
        // 从公式获取到的维度短全名
        Set<String> dimKeys = formulaDim2member.keySet();
        // 该数据集下的所有维度
        List<EbDim> dim = EbServiceHelper.getDim(modelId, ebDataset);
        // 把此ebDim转为map,短全名作key
        Map<String, EbDim> ebDimMap = dim.stream().collect(Collectors.toMap(EbDim::getShortNumber, v->v, (k1,k2) ->k1));
        // When two EbDims share a short number the first one is kept; HashMap order decides the
        // order in which filled pairs are appended.
        for (Map.Entry<String, EbDim> ebDim : ebDimMap.entrySet()) {
            String shortnumber = ebDim.getKey();
            EbDim value = ebDim.getValue();
            if (!dimKeys.contains(shortnumber)) {
                // A blank default leaves the dimension out of the formula.
                String number = DatasetServiceHelper.getDefaultMemberNumber(modelId, defValue, shortnumber, value.getMemberModel(), value.getId());
                if (StringUtils.isNotEmpty(number)) {
                    formulaDim2member.put(shortnumber, number);
                }
            }
        }

        //  生成公式
        return formulaDim2member.entrySet().stream().map(s -> s.getKey() + '.' + s.getValue()).collect(Collectors.joining(","));
    }
}
