/*
 * Hands general-ledger dataset calculation to the strategy GLStrategy picks for the dataset and
 * preview flag, and returns that strategy's result. getResult ignores its parameters, and the
 * other hooks do nothing or return null.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.util.Map;
import java.util.Set;

import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.calculate.cal.gl.GLStrategy;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.far.model.AnalysisDataHandler;

public class GLCalculate implements IDataSetCalculate, IHandlerData {

    private DatasetDto dto;
    private boolean fromPreview;

    public GLCalculate(DatasetDto dto, boolean fromPreview) {
        this.dto = dto;
        this.fromPreview = fromPreview;
    }


    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        // The strategy is chosen from the dto and preview flag fixed at construction.
        return GLStrategy.getStrategy(dto, fromPreview).getResult();
    }

    @Override
    public void beforeCalculate(Object... params) {

    }

    @Override
    public Object afterCalculate(Object... params) {
        return null;
    }

    @Override
    public Map<Long, String> getOriException() {
        // Returns null rather than an empty map, so callers must allow for null.
        return null;
    }

    @Override
    public void setHasAllDim(Set<String> hasAllDim) {

    }
}
