/*
 * Validates the EB dataset parameter of a formula. It loads the datasets of the DTO's data source
 * and requires that list to be non-empty and to contain the resolved code. It then stores the code
 * on the DTO, where toFormulaString reads it back into the formula.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.eb;

import java.util.List;
import java.util.stream.Collectors;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.IParamProcessor;
import kd.epm.far.business.eb.EbServiceHelper;
import kd.epm.far.business.eb.dto.EbDataset;

/**
 * EB 数据集参数：校验数据集编码是否存在于数据源中
 */
public class EbDataSetProcessor implements IParamProcessor {

    @Override
    public void process(String param, DatasetDto dto) {

        String resolveParam = resolveParam(param);
        List<EbDataset> datasets = EbServiceHelper.getDataset(dto.getDataSrcNumber());
        List<String> collect = datasets.stream().map(v -> v.getNumber()).collect(Collectors.toList());
        // An empty dataset list is reported as error 215 with the data source number. That check
        // comes first, so error 216 is raised only when the source has datasets but not this one.
        if (collect == null || collect.isEmpty()) {
            throw new InvalidFormulaException(FormulaError.CODE_215.getCode(),
                    String.format(FormulaError.CODE_215.getMsg(), dto.getDataSrcNumber()));
        }
        if (!collect.contains(resolveParam)) {
            throw new InvalidFormulaException(FormulaError.CODE_216.getCode(),
                    String.format(FormulaError.CODE_216.getMsg(), dto.getDataSrcNumber(), resolveParam));
        }
        // process must run before toFormulaString, because the formula string is rebuilt from this
        // stored value.
        dto.setEbDataset(resolveParam(param));
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        addFormulaParams(formulaParams, dto.getEbDataset());
    }

}
