/*
 * Takes the data-source type parameter, strips its quotes and records it on dto as the data source
 * number. Only the FRPT type is accepted, and it also sets dto's data source type; any other
 * non-empty value throws CODE_224. An empty parameter leaves dto unchanged. Nothing is contributed
 * to the formula string.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.dsync;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.IParamProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;

public class DataSourceTypeProcess implements IParamProcessor {
    @Override
    public void process(String param, DatasetDto dto) {
        String newParam = removeDoubleQuotes(param);
        if (StringUtils.isEmpty(newParam)) {
            return;
        }
        // The number is stored before validation, so a rejected value remains on dto when the
        // exception is thrown.
        dto.setDataSrcNumber(newParam);
        //目前仅支持frpt类型
        if (DataSrcTypeEnum.FRPT.toString().equals(newParam)) {
            dto.setDataSrcType(DataSrcTypeEnum.FRPT.getType());
        } else {
            throw new InvalidFormulaException(FormulaError.CODE_224.getCode(),
                String.format(FormulaError.CODE_224.getMsg(), newParam));
        }
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {

    }
}
