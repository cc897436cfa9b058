/*
 * Sets up formula handling for datasets read from ISC metadata. registerProcessors builds the
 * processor chain in the inherited processors list, and buildBaseData marks the shared dto with
 * the ISC metadata source type and a dataset type. The constructors defer to AbsParamHandler,
 * which declares the params, dto and processors used here.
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

public class ISCParamHandlerImp extends AbsParamHandler {


    public ISCParamHandlerImp(List<String> params){
        super(params);
    }

    public ISCParamHandlerImp(DatasetDto datasetDto){
        super(datasetDto);
    }


    @Override
    void registerProcessors() {
        processors.add(new BaseDataProcessor());
        // Unlike the EB and report handlers, this chain never adds TotalValueProcessor, whatever
        // the type field holds, and it uses ISC-specific table, filter and metric processors in
        // place of the shared metric one.
        processors.add(new ISCTableProcessor());
        processors.add(new ISCFilterProcessor());
        processors.add(new ISCMetricValueProcessor());
        processors.add(new GroupProcessor());
        processors.add(new SortProcessor());
        processors.add(new AscProcessor());
        processors.add(new TopProcessor());
    }



    @Override
    public void buildBaseData() {


        dto.setDataSrcType(DataSrcTypeEnum.ISC_METADATA.getType());
        // The dataset type comes from a case-sensitive MUTI substring test on the first parameter;
        // with no parameters get(0) throws IndexOutOfBoundsException.
        dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());

    }
}
