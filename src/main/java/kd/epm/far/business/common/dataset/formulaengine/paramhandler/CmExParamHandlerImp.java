/*
 * Parameter handler for the MERGE_MODEL data source that adds a model step after base data. Its
 * processors run in this order: base data, model, total value (single-valued only), filter,
 * metric, group, sort, ascending flag and top. Because the total-value step is optional, later
 * parameters shift by one between the two modes.
 */
package kd.epm.far.business.common.dataset.formulaengine.paramhandler;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.AscProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.BaseDataProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.GroupProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.SortProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.TopProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.TotalValueProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.cm.CmExModelProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.cm.filter.CmExFilterProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.cm.metric.CmEXMetricValueProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class CmExParamHandlerImp extends AbsParamHandler {
    public CmExParamHandlerImp(List<String> params) {
        super(params);
    }

    public CmExParamHandlerImp(DatasetDto datasetDto) {
        super(datasetDto);
    }

    @Override
    void registerProcessors() {
        processors.add(new BaseDataProcessor());
        processors.add(new CmExModelProcessor());
        // For a single-valued formula, parameter 3 goes to TotalValueProcessor and parameter 4 to
        // the filter; for a "MUTI" formula, parameter 3 goes straight to the filter.
        if (type == 1) {
            processors.add(new TotalValueProcessor());
        }
        processors.add(new CmExFilterProcessor());
        processors.add(new CmEXMetricValueProcessor());
        processors.add(new GroupProcessor());
        processors.add(new SortProcessor());
        processors.add(new AscProcessor());
        processors.add(new TopProcessor());
    }

    /**
     * Runs from the superclass constructor before processors are registered, fixing the source
     * type and deriving the dataset type from the first parameter.
     */
    public void buildBaseData() {
       dto.setDataSrcType(DataSrcTypeEnum.MERGE_MODEL.getType());
        //根据 MUTI 判断多行或单值
       dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());
    }
}
