/*
 * Parameter handler whose first processor reads the data source type from parameter 1, so
 * buildBaseData sets only the dataset type and not the source type. With five processors,
 * parameters beyond index 5 are ignored, and there are no group, sort or top steps. It can be
 * built only from a parameter list.
 */
package kd.epm.far.business.common.dataset.formulaengine.paramhandler;

import java.util.List;

import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.MetricValueProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.PluginProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.dsync.DataSourceTypeProcess;
import kd.epm.far.business.common.dataset.formulaengine.processor.dsync.DsyncBaseDataProcess;
import kd.epm.far.business.common.dataset.formulaengine.processor.dsync.DsyncFilterProcess;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class DsyncParmaHandlerImp extends AbsParamHandler {
    public DsyncParmaHandlerImp(List<String> params) {
        super(params);
    }

    @Override
    void registerProcessors() {
        // Comes first because the data source type carried in parameter 1 precedes the base data
        // in parameter 2.
        processors.add(new DataSourceTypeProcess());
        processors.add(new DsyncBaseDataProcess());
        processors.add(new DsyncFilterProcess());
        processors.add(new MetricValueProcessor());
        processors.add(new PluginProcessor());
    }

    public void buildBaseData() {
        //根据 MUTI 判断多行或单值
        dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());
    }
}
