/*
 * Contract for a builder that applies a data-source parameter to dto.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.dsync;

import kd.epm.far.business.common.dataset.dto.DatasetDto;

public interface Ds {
    void build(String param, DatasetDto dto);
}
