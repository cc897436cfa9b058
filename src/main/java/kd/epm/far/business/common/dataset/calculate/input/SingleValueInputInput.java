/*
 * Builds a SingleValue calculation input from a DatasetDto. The model's show number is loaded, and
 * the expression goes through variable, current-member and range substitution. fillMissedParams
 * then completes it from the dataset's default value. No group, order or money lists are set;
 * params[0] must be the variable map and params[1] the default-member map.
 */
package kd.epm.far.business.common.dataset.calculate.input;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.common.dataset.calculate.dto.FormulaBaseInputDto;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.enums.DataSetCalculateTypeEnum;
import kd.epm.far.business.common.enums.DisModelTypeEnum;

public class SingleValueInputInput extends AbstractInput {
    
    public FormulaBaseInputDto create(DatasetDto dto, Object... params) {
        Long modelId=(Long)dto.getDataSrcId();
        DynamicObject bcmModel = BCMDataReader.getModel(modelId);
        String showNumber = bcmModel.getString("shownumber");
        String expression=dto.getExpression();

        expression = handleVars(expression, (Map<String, Object>) params[0]);
        expression = handleCur(showNumber,expression, (Map<String, Set<String>>)params[1]);
        expression = handleRange(modelId,expression);
        String defValue=dto.getDefValue();
        // Runs after every other substitution, so it sees the fully resolved expression and fills
        // only what is still missing.
        expression = fillMissedParams(modelId, defValue, expression);
        String data=dto.getData();
        FormulaBaseInputDto input=new FormulaBaseInputDto(showNumber,modelId,expression, DataSetCalculateTypeEnum.SingleValue.getType());
        input.setDatasetId(dto.getId());
        input.setData(data);
        input.setModelType(DisModelTypeEnum.getModelType(dto.getDataSrcType(),modelId).getType());
        return input;
    }

}
