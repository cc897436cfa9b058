/*
 * Handles the entry-name parameter of an EPBS formula. It checks that the voucher fields for the
 * DTO's voucher id can be loaded, then stores the resolved parameter as the voucher number, which
 * toFormulaString writes back.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.epbs;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.IParamProcessor;
import kd.epm.far.business.epbs.EPMServiceHelper;

/**
 * 分录名称
 *  凭证模型
 */
public class EPMVoucherProcessor implements IParamProcessor {

    @Override
    public void process(String param, DatasetDto dto) {
        String resolveParam = resolveParam(param);
        try {
            // Only success matters here and the result is discarded. The lookup uses the voucher
            // id already on the DTO, not the parsed name, and any failure becomes error 220 naming
            // the parameter.
            EPMServiceHelper.getField(dto.getVoucherId());
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new InvalidFormulaException(FormulaError.CODE_220.getCode(), String.format(FormulaError.CODE_220.getMsg(), resolveParam), e);
        }
        dto.setVoucherNumber(resolveParam);
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        addFormulaParams(formulaParams, dto.getVoucherNumber());
    }

}
