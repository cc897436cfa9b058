/*
 * Sets up formula handling for datasets built on a report model. registerProcessors puts the
 * shared base, filter, metric, grouping, sorting and top processors into the inherited list, and
 * buildBaseData gives the shared dto the report source type and a dataset type taken from the
 * first parameter. The constructors pass their input to AbsParamHandler, which holds params, dto,
 * processors and type.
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
import kd.epm.far.business.common.dataset.formulaengine.processor.rpt.filter.RptFilterProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class RptParamHandlerImp extends AbsParamHandler {

    public RptParamHandlerImp(List<String> params){
        super(params);
    }

    public RptParamHandlerImp(DatasetDto datasetDto){
        super(datasetDto);
    }

    @Override
    void registerProcessors() {
        processors.add(new BaseDataProcessor());
        // Unlike the EB handler, there is no dataset processor here, so when type equals 1
        // TotalValueProcessor sits directly after BaseDataProcessor.
        if (type==1)
            processors.add(new TotalValueProcessor());
        processors.add(new RptFilterProcessor());
        processors.add(new MetricValueProcessor());
        processors.add(new GroupProcessor());
        processors.add(new SortProcessor());
        processors.add(new AscProcessor());
        processors.add(new TopProcessor());
    }

    @Override
    public void buildBaseData() {
        dto.setDataSrcType(DataSrcTypeEnum.RPT_MODEL.getType());
        // A first parameter containing MUTI, matched case-sensitively, selects multiple-row and
        // anything else single-valued; an empty params list throws IndexOutOfBoundsException here.
        dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());
    }
}
