/*
 * Sets the dto's plugin from the unquoted, unescaped parameter and writes it back quoted, or as an
 * empty quoted string when none is set.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.abscommon;

import java.util.List;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;

public class PluginProcessor implements IParamProcessor {
    @Override
    public void process(String param, DatasetDto dto) {
        String plugin = resolveParam(param);
        // An empty parameter leaves any plugin already on the dto unchanged.
        if (StringUtils.isEmpty(plugin)) {
            return;
        }
        dto.setPlugin(plugin);
    }

    @Override
    public void toFormulaString(List<String> formulaParams, DatasetDto dto) {
        addFormulaParams(formulaParams, StringUtils.isEmpty(dto.getPlugin()) ? "" : dto.getPlugin());
    }
}
