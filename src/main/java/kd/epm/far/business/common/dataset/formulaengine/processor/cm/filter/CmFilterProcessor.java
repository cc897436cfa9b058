/*
 * Fills the inherited filter column map for a plain CM dataset with one column per model
 * dimension, keyed by short number, and one fixed money measure column.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.cm.filter;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColTypeEnum;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.FilterProcessor;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;

public class CmFilterProcessor extends FilterProcessor {

    @Override
    public void initColsInfo(DatasetDto dto) {
        Long dataSrcId = dto.getDataSrcId();

        // modelStrategy
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dataSrcId, DisModelTypeEnum.CM.getType());
        // 维度
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        for (DimensionInfo dimInfo : dimList) {
            // Dimension columns are tagged with the literal type "1", not with a ColTypeEnum
            // constant.
            colsMapInfo.put(dimInfo.getShortNumber(), new ColumnInfoVo(dimInfo.getId(), dimInfo.getNumber(),
                dimInfo.getShortNumber(), dimInfo.getEntityName(), "1"));
        }
        // 指标
        colsMapInfo.put(ColTypeEnum.FMONEY.getNumber(),
            new ColumnInfoVo(0L, ColTypeEnum.FMONEY.getNumber(),
                ColTypeEnum.FMONEY.getNumber(), "", ColTypeEnum.FMONEY.getType()));
    }
}
