/*
 * Fills the inherited column map for report-model datasets. It adds one entry for each dimension
 * of the model found through the dataset's data source id, keyed by the dimension's short number,
 * and then one fmoney column.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.rpt.filter;

import java.util.Arrays;
import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColTypeEnum;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.FilterProcessor;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;

public class RptFilterProcessor extends FilterProcessor {

    public static final List<String> noDims = Arrays.asList("BP", "AT");

    @Override
    public void initColsInfo(DatasetDto dto) {
        Long dataSrcId = dto.getDataSrcId();
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dataSrcId, DisModelTypeEnum.RPT.getType());
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        // Entries are keyed by short number, so if two dimensions share a short number only the
        // last one is kept.
        for (DimensionInfo v : dimList) {
            colsMapInfo.put(v.getShortNumber(),new ColumnInfoVo(v.getId(), v.getNumber(), v.getShortNumber(), v.getEntityName(),ColTypeEnum.DIM.getType()));
        }
        // 增加fmoney
        colsMapInfo.put(ColTypeEnum.FMONEY.getNumber(), new ColumnInfoVo(0L,ColTypeEnum.FMONEY.getNumber(), ColTypeEnum.FMONEY.getNumber(), "", ColTypeEnum.FMONEY.getType()));
    }
}
