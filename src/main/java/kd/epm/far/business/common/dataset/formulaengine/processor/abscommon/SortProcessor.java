/*
 * Parses the sort argument of a formula into the dataset's order-by text and writes that text back
 * out as a formula argument when the formula is rebuilt.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;

public class SortProcessor implements IParamProcessor {  
    @Override  
    public void process(String param, DatasetDto dto) {  
        dto.setOrderBy(resolveParam(param));  
    }  

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        // A null or empty order-by is written as an empty argument, so the argument keeps its
        // position in the rebuilt formula.
        addFormulaParams(formulaParams, StringUtils.isEmpty(dto.getOrderBy()) ? "" : dto.getOrderBy());
    }
  
}
