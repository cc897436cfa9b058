/*
 * Parameter handler for the BCM_ISC_METADATA data source, which replaces the model and total-value
 * steps with a table step. It has no type-dependent processor, so single-valued and "MUTI"
 * formulas use the same positions: 1 base data, 2 table, 3 filter, 4 metric, 5 group, 6 sort, 7
 * ascending flag, 8 top.
 */
package kd.epm.far.business.common.dataset.formulaengine.paramhandler;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.AscProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.BaseDataProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.GroupProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.SortProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.TopProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.isc.ISCTableProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.isc.filter.ISCFilterProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.isc.metric.ISCMetricValueProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class CmIscParamHandlerImp extends AbsParamHandler {

    public CmIscParamHandlerImp(DatasetDto datasetDto) {
        super(datasetDto);
    }

    public CmIscParamHandlerImp(List<String> params) {
        super(params);
    }


    @Override
    void registerProcessors() {
        // The table processor must come before the filter and metric processors, since it takes
        // parameter 2 and they take parameters 3 and 4.
        processors.add(new BaseDataProcessor());
        processors.add(new ISCTableProcessor());
        processors.add(new ISCFilterProcessor());
        processors.add(new ISCMetricValueProcessor());
        processors.add(new GroupProcessor()); // 分组Processor
        processors.add(new SortProcessor()); // 排序Processor
        processors.add(new AscProcessor());
        processors.add(new TopProcessor());
    }

    /**
     * Only the string constructor reaches this; the DTO path keeps whatever source type the
     * supplied DTO already carries.
     */
    public void buildBaseData() {
        dto.setDataSrcType(DataSrcTypeEnum.BCM_ISC_METADATA.getType());
        dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());
    }
}
