/*
 * Converts sort direction between formula text and the dataset. process stores "2" when the
 * parameter equals desc in any case and "1" for anything else, and toFormulaString writes desc for
 * a stored "2" and asc otherwise. Null or unknown values therefore fall back to ascending in both
 * directions.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;

public class AscProcessor implements IParamProcessor {
    @Override
    public void process(String param, DatasetDto dto) {

        String newParam = resolveParam(param);
        dto.setAsc(getAscType(newParam));
    }

    @Override
    public void toFormulaString(List<String> formulaParams,DatasetDto dto) {
        addFormulaParams(formulaParams,getAscTypeByValue(dto.getAsc()));
    }

    public String getAscTypeByValue(String param){
        if ("2".equalsIgnoreCase(param)){
            return "desc";
        }
        return "asc";
    }

    public String getAscType(String param){
        if ("desc".equalsIgnoreCase(param)){
            return "2";
        }
        return "1";
    }
}
