/*
 * Fills the filter column map inherited from FilterProcessor for an EB model. Each dimension of
 * the model loaded by data source id is keyed by its short number as a DIM column. One extra
 * metric column is keyed by the FMONEY number, with id 0 and an empty entity name.
 */
package kd.epm.far.business.common.dataset.formulaengine.processor.eb.filter;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColTypeEnum;
import kd.epm.far.business.common.dataset.formulaengine.dto.ColumnInfoVo;
import kd.epm.far.business.common.dataset.formulaengine.exception.FormulaError;
import kd.epm.far.business.common.dataset.formulaengine.exception.InvalidFormulaException;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.FilterProcessor;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * 过滤条件
 * 可用列为模型的维度（按短编码）和指标值 fmoney
 */
public class EbFilterProcessor extends FilterProcessor {

    @Override
    public void initColsInfo(DatasetDto dto) {
        Long dataSrcId = dto.getDataSrcId();
        // Loading the model happens outside the try, so a failure here propagates unchanged rather
        // than as error 213.
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dataSrcId, DisModelTypeEnum.EB.getType());
        List<DimensionInfo> dimList = modelStrategyEx.getDim().getDimList();
        try {
            for (DimensionInfo v : dimList) {
                colsMapInfo.put(v.getShortNumber(),
                        new ColumnInfoVo(v.getId(), v.getNumber(), v.getShortNumber(), v.getEntityName(), ColTypeEnum.DIM.getType()));
            }

            // 指标
            colsMapInfo.put(ColTypeEnum.FMONEY.getNumber(),new ColumnInfoVo(0L, ColTypeEnum.FMONEY.getNumber(),
                    ColTypeEnum.FMONEY.getNumber(), "", ColTypeEnum.FMONEY.getType()));
        } catch (Exception e) {
            // Only failures while reading dimensions and filling the map are wrapped as error 213,
            // with the original exception kept as the cause.
            throw new InvalidFormulaException(FormulaError.CODE_213.getCode(), FormulaError.CODE_213.getMsg(), e);
        }
    }


}
