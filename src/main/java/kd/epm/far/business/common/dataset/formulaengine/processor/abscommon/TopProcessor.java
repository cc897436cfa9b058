/*
 * Converts the formula's top argument into an integer row limit on the dataset and writes it back
 * when the formula is rebuilt. A blank argument means 0. Any argument that cannot be parsed is
 * reported as formula error 214, with the raw argument in the message.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;

public class TopProcessor implements IParamProcessor {  
    @Override  
    public void process(String param, DatasetDto dto) {  
        try {  
            // A blank resolved value, for example an empty argument, stores 0 instead of reaching
            // parseInt.
            if (StringUtils.isBlank(resolveParam(param))) {  
                dto.setTop(0);  
                return;  
            }  
            dto.setTop(Integer.parseInt(resolveParam(param)));  
        } catch (Exception e) {  
            throw new InvalidFormulaException(FormulaError.CODE_214.getCode(),
                String.format(FormulaError.CODE_214.getMsg(),param),e); 
        }  
    }  

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        // Only a null top becomes an empty argument, so a stored 0 is written back as "0".
        addFormulaParams(formulaParams, dto.getTop() == null ? "" : String.valueOf(dto.getTop()));
    }
  
}
