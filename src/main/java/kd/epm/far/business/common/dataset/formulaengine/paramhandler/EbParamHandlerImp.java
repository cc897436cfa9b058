/*
 * Sets up formula handling for datasets whose data source is an EB model. registerProcessors fills
 * the inherited processors list with a fixed chain of EB-specific and shared processors.
 * buildBaseData stamps the shared dto with the EB source type and with a single-valued or
 * multiple-row dataset type. Both constructors hand their input straight to AbsParamHandler, which
 * declares params, dto, processors and type.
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
import kd.epm.far.business.common.dataset.formulaengine.processor.eb.EbDataSetProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.eb.filter.EbFilterProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class EbParamHandlerImp extends AbsParamHandler {

    public EbParamHandlerImp(List<String> params){
        super(params);
    }

    public EbParamHandlerImp(DatasetDto datasetDto){
        super(datasetDto);
    }

    @Override
    void registerProcessors() {
        processors.add(new BaseDataProcessor());
        processors.add(new EbDataSetProcessor());
        // TotalValueProcessor is added only when the inherited type field equals 1, and it goes
        // right after the dataset processor; for any other value the chain runs straight from
        // EbDataSetProcessor to EbFilterProcessor.
        if (type==1)
            processors.add(new TotalValueProcessor());
        processors.add(new EbFilterProcessor());
        processors.add(new MetricValueProcessor());
        processors.add(new GroupProcessor());
        processors.add(new SortProcessor());
        processors.add(new AscProcessor());
        processors.add(new TopProcessor());
    }

    @Override
    public void buildBaseData() {
        dto.setDataSrcType(DataSrcTypeEnum.EB_MODEL.getType());
        // Only the first parameter decides the dataset type, through a case-sensitive substring
        // test on MUTI, so lower-case muti still yields single-valued; an empty params list makes
        // get(0) throw IndexOutOfBoundsException.
        dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());
    }
}
