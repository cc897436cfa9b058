/*
 * Stores the data-source parameter as dto's metadata number for an FRPT source; a null or empty
 * parameter leaves the current value unchanged.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.dsync.frpt;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.processor.dsync.Ds;

public class FrptDataSource implements Ds {
    @Override
    public void build(String param, DatasetDto dto) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        dto.setMatedataNumber(param);
    }
}
