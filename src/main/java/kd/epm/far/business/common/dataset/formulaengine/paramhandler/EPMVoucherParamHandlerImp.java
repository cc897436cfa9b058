/*
 * Parameter handler for the EPM_VOUCHER data source with seven processors and no total-value step,
 * so positions are the same in both modes: 1 base data, 2 filter, 3 value, 4 group, 5 sort, 6
 * ascending flag, 7 top. A formula with fewer parameters leaves the later processors unrun.
 */
package kd.epm.far.business.common.dataset.formulaengine.paramhandler;

import java.util.List;

import kd.epm.far.business.common.dataset.dto.DatasetDto;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.AscProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.BaseDataProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.GroupProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.SortProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.abscommon.TopProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.epbs.EPMFilterProcessor;
import kd.epm.far.business.common.dataset.formulaengine.processor.epbs.EPMValueProcessor;
import kd.epm.far.business.common.enums.DataSrcTypeEnum;
import kd.epm.far.business.far.enums.DataSetTypeEnum;

public class EPMVoucherParamHandlerImp extends AbsParamHandler {
    public EPMVoucherParamHandlerImp(List<String> params) {
        super(params);
    }

    public EPMVoucherParamHandlerImp(DatasetDto datasetDto) {
        super(datasetDto);
    }

    @Override
    void registerProcessors() {
        processors.add(new BaseDataProcessor());
        processors.add(new EPMFilterProcessor());
        // Uses the EPM-specific value processor in the slot where other handlers use a metric
        // processor.
        processors.add(new EPMValueProcessor());
        processors.add(new GroupProcessor()); // 分组Processor
        processors.add(new SortProcessor()); // 排序Processor
        processors.add(new AscProcessor());
        processors.add(new TopProcessor());
    }

    /**
     * Fixes the source type to EPM_VOUCHER on the string path; a DTO passed to the other
     * constructor is used as given.
     */
    public void buildBaseData() {
        dto.setDataSrcType(DataSrcTypeEnum.EPM_VOUCHER.getType());
        //根据 MUTI 判断多行或单值
        dto.setType(params.get(0).contains("MUTI") ? DataSetTypeEnum.MULTIPLE_ROW.getType() : DataSetTypeEnum.SINGLE_VALUED.getType());
    }
}
