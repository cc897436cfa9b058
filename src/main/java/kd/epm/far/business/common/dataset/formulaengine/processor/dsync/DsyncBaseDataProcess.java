/*
 * Routes the base-data parameter to a Ds builder chosen by the data source type already stored on
 * dto. Only the FRPT type maps to a builder, FrptDataSource; with no builder, CODE_223 is thrown.
 * The parameter is unquoted before it is passed on. Nothing is contributed to the formula string.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.dsync;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.IParamProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.dsync.frpt.FrptDataSource;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;

public class DsyncBaseDataProcess implements IParamProcessor {
    /**
     * The field is kept across calls on the same instance and is only ever assigned for the FRPT
     * type.
     */
    private Ds ds;

    @Override
    public void process(String param, DatasetDto dto) {
        String dataSrcType = dto.getDataSrcType();
        if (DataSrcTypeEnum.FRPT.getType().equals(dataSrcType)) {
            ds = new FrptDataSource();
        }
        if (ds == null) {
            throw new InvalidFormulaException(FormulaError.CODE_223.getCode(),
                String.format(FormulaError.CODE_223.getMsg(), dataSrcType));
        }
        ds.build(removeDoubleQuotes(param), dto);
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {

    }
}
