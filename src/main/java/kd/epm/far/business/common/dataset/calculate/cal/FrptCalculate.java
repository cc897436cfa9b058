/*
 * Gets financial-report rows for a dataset through FRptService. For a single-valued dataset the
 * rows are reduced to the sum of one column; for any other type the rows are returned unchanged.
 * getResult ignores its parameters, and the other hooks do nothing or return null.
 */
package kd.epm.far.business.common.dataset.calculate.cal;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.epm.far.business.common.dataset.calculate.base.IDataSetCalculate;
import kd.epm.far.business.common.dataset.calculate.base.IHandlerData;
import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.far.enums.DataSetTypeEnum;
import kd.epm.far.business.far.model.AnalysisDataHandler;
import kd.epm.far.business.matesource.FRptService;

public class FrptCalculate implements IDataSetCalculate, IHandlerData {

    private DatasetDto dto;

    public FrptCalculate(DatasetDto dto, boolean fromPreview) {
        this.dto = dto;
    }

    @Override
    public Object getResult(Map<String, Object> varParams, Map<String, Set<String>> dimParams, AnalysisDataHandler handler, Map<String, String> fillProperty) {
        FRptService frptService = new FRptService(dto);
        List<LinkedHashMap<String, Object>> res = frptService.getRes();
        if (DataSetTypeEnum.SINGLE_VALUED.getType().equals(dto.getType())) {
            return sumData(res);
        }
        return res;
    }

    /**
     * Sums the column named by dto.getValue() over all rows, skipping null and non-numeric values;
     * no rows or no column name gives zero. Example: 1.5, "x" and 2 give 3.5.
     */
    protected Object sumData(List<LinkedHashMap<String, Object>> sourceData) {
        BigDecimal bg = new BigDecimal(0);
        if (sourceData == null || sourceData.isEmpty()) {
            return bg;
        }
        String value = dto.getValue();
        if (StringUtils.isEmpty(value)) {
            return bg;
        }
        for (LinkedHashMap<String, Object> sourceDatum : sourceData) {
            Object v = sourceDatum.get(value);
            try {
                if (v != null) {
                    BigDecimal bigDecimal = new BigDecimal(String.valueOf(v));
                    bg = bg.add(bigDecimal);
                }
            } catch (Exception e) {
                // 非数值跳过
            }
        }
        return bg;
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
