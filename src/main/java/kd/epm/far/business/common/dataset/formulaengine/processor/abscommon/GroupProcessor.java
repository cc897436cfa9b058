/*
 * Copies the unquoted, unescaped group-by parameter into the dto and writes it back quoted, with
 * an empty string when the dto has none.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;

public class GroupProcessor implements IParamProcessor {
    @Override
    public void process(String param, DatasetDto dto) {
        dto.setGroupBy(resolveParam(param));
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        addFormulaParams(formulaParams, StringUtils.isEmpty(dto.getGroupBy()) ? "" : dto.getGroupBy());
    }
}
