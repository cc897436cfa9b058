/*
 * Converts the report-info module between its middle-layer share form and the business
 * ReportInfoModule, handing the shared pieces to CommonConvertHelper. toModule builds the base
 * fields and then copies the prefix, info type, date format and year and month offsets from the
 * layout; toMiddle does the same in reverse.
 */
package kd.epm.far.business.epmclient.module.convert;

import java.util.ArrayList;
import java.util.List;

import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleConvert;
import kd.epm.far.business.common.module.middle.base.MiddleModuleInput;
import kd.epm.far.business.common.module.middle.dto.ReportInfoShareModule;
import kd.epm.far.business.epmclient.module.dto.BaseModule;
import kd.epm.far.business.epmclient.module.dto.ReportInfoModule;
import kd.epm.far.business.epmclient.module.dto.property.ReportInfoProperty;

/**
 * @Description 基本信息转换函数
 **/
public class ReportInfoModuleConvert implements IMiddleModuleConvert<ReportInfoShareModule, ReportInfoModule> {

    /**
     * No conversion tips are produced, so the result is always an empty list.
     */
    @Override
    public List<String> getTips() {
        return new ArrayList<>(0);
    }

    @Override
    public ReportInfoModule toModule(MiddleModuleInput input, ReportInfoShareModule source) {
        // 基础配置
        BaseModule baseModule = CommonConvertHelper.getBaseModule(ModuleEnum.REPORT_INFO, source.info, input);

        ReportInfoModule module = new ReportInfoModule(baseModule);

        // 报告信息属性
        ReportInfoProperty property = new ReportInfoProperty();
        // A missing layout leaves the property at its defaults instead of failing.
        if (source.layout != null) {

            property.setPrefix(source.layout.prefix);
            property.setReportInfoType(CommonConvertHelper.getReportInfoType(source.layout.type));

            // dateFormat must be non-null here, because the String overload switches on it.
            property.setDateFormat(CommonConvertHelper.getReportInfoDateFormat(source.layout.dateFormat));
            property.setYearOffset(source.layout.yearOffset);
            property.setMonthOffset(source.layout.monthOffset);
        }
        module.setProperty(property);

        return module;
    }

    @Override
    public ReportInfoShareModule toMiddle(MiddleModuleInput input, ReportInfoModule source) {
        ReportInfoShareModule middle = new ReportInfoShareModule();
        middle.info = CommonConvertHelper.getModuleInfoNode(source, input);

        middle.layout = new ReportInfoShareModule.LayoutNode();
        // getProperty() is read without a null check, so the source must carry a property;
        // toModule always sets one.
        middle.layout.prefix = source.getProperty().getPrefix();

        middle.layout.type = CommonConvertHelper.getReportInfoType(source.getProperty().getReportInfoType());
        middle.layout.dateFormat = CommonConvertHelper.getReportInfoDateFormat(source.getProperty().getDateFormat());
        middle.layout.yearOffset = source.getProperty().getYearOffset();
        middle.layout.monthOffset = source.getProperty().getMonthOffset();

        return middle;
    }
}
