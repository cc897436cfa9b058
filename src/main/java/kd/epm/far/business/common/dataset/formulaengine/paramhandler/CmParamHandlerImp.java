/*
 * Parameter handler for the MERGE_MODEL data source that uses the generic metric processor and has
 * no model step. The total-value processor is registered only when type is 1, so a single-valued
 * formula maps 1 base data, 2 total value, 3 filter, 4 metric, while a "MUTI" formula maps 1 base
 * data, 2 filter, 3 metric, and the remaining positions shift to match.
 */
package kd.epm.far.business.common.dataset.formulaengine.paramhandler;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.AscProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.BaseDataProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.GroupProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.MetricValueProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.SortProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.TopProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.TotalValueProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.cm.filter.CmFilterProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class CmParamHandlerImp extends AbsParamHandler {
    public CmParamHandlerImp(List<String> params) {
        super(params);
    }

    public CmParamHandlerImp(DatasetDto datasetDto) {
        super(datasetDto);
    }

    @Override
    void registerProcessors() {
        processors.add(new BaseDataProcessor());
        // On the DTO path, type comes from the DTO's own type string, so the same DTO type decides
        // whether the total-value parameter is written back out.
        if (type == 1) {
            processors.add(new TotalValueProcessor());
        }
        processors.add(new CmFilterProcessor());
        processors.add(new MetricValueProcessor());
        processors.add(new GroupProcessor()); // 分组Processor
        processors.add(new SortProcessor()); // 排序Processor
        processors.add(new AscProcessor());
        processors.add(new TopProcessor());
    }

    /**
     * Sets the same source type as the model-based handler; the two differ only in their processor
     * lists.
     */
    public void buildBaseData() {
        dto.setDataSrcType(DataSrcTypeEnum.MERGE_MODEL.getType());
        //根据 MUTI 判断多行或单值
        dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());
    }
}
