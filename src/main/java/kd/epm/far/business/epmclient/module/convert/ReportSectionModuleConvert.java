/*
 * Converts a report section module in both directions between the client-side ReportSectionModule
 * and the shared BCMSectionShareModule middle form. toModule copies the template id, name and area
 * from the layout node. It then turns each dimension member number into a member id through a
 * ModelStrategyEx built from the input's model id. toMiddle does the reverse, turning ids back
 * into numbers. The format style node carries the money unit, the decimal flag and the decimal
 * places. getTips returns an empty list because this module needs no special conversion notes.
 */
package kd.epm.far.business.epmclient.module.convert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.module.middle.base.IMiddleModuleConvert;
import kd.epm.far.business.common.module.middle.base.MiddleModuleInput;
import kd.epm.far.business.common.module.middle.dto.BCMSectionShareModule;
import kd.epm.far.business.epmclient.module.dto.BaseModule;
import kd.epm.far.business.epmclient.module.dto.ReportSectionModule;
import kd.epm.far.business.epmclient.module.dto.property.ReportSectionProperty;

public class ReportSectionModuleConvert implements IMiddleModuleConvert<BCMSectionShareModule, ReportSectionModule> {
    @Override
    public List<String> getTips() {
        //不需要特殊转换的tips
        return new ArrayList<>(0);
    }

    @Override
    public ReportSectionModule toModule(MiddleModuleInput input, BCMSectionShareModule source) {
        // The base module is built under ModuleEnum.REPORT_SECTION from the source's info node and
        // the input, so the module type always matches this converter.
        BaseModule baseModule = CommonConvertHelper.getBaseModule(ModuleEnum.REPORT_SECTION, source.info, input);
        ReportSectionModule module = new ReportSectionModule(baseModule);
        ReportSectionProperty property = new ReportSectionProperty();
        // When layout is null, the component id, report name and range keep their defaults and
        // dimMembers stays an empty map.
        if (source.layout != null) {
            property.setComponentId(source.layout.bcmTemplateId);
            property.setReportName(source.layout.bcmTemplateName);
            property.setReportRange(source.layout.area);

            // The model strategy is created on each call from the input's model id, and the
            // dimension list is fetched once and reused for every map entry.
            ModelStrategyEx modelStrategyEx = new ModelStrategyEx(input.getDmModelId());
            List<DimensionInfo> allDimensions = modelStrategyEx.getDim().getDimList(false);
            Map<String, Long> dimMembers = new HashMap<>(source.layout.dimMemberMap.size());
            source.layout.dimMemberMap.forEach((k, v) -> {
                // The id stays 0 if either the dimension or the member is not found, and the key
                // is still written. For example, {"Entity": "E01"} with no E01 member gives
                // {"Entity": 0}.
                long memberId = 0;

                DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(allDimensions, k);
                if (dimensionInfo != null) {
                    // Lookup here is by dimension number and member number.
                    DimMemberInfo memberInfo = modelStrategyEx.getDimMember().findMemberByNumber(
                            dimensionInfo.getNumber(), v, false);
                    if (memberInfo != null) {
                        memberId = memberInfo.getId();
                    }
                }
                dimMembers.put(k, memberId);
            });
            property.setDimMembers(dimMembers);
        }
        // Both format and styleNode must be present, otherwise the property defaults remain: unit
        // 0, decimals disabled, count 2.
        if (source.format != null && source.format.styleNode != null) {
            property.setMoneyUnit(CommonConvertHelper.getMoneyUnit(source.format.styleNode.unit));
            property.setDecimalEnable(source.format.styleNode.decimalEnable);
            property.setDecimalCount(source.format.styleNode.decimalPlaces);
        }
        module.setProperty(property);
        return module;
    }

    @Override
    public BCMSectionShareModule toMiddle(MiddleModuleInput input, ReportSectionModule source) {
        BCMSectionShareModule middle = new BCMSectionShareModule();
        middle.info = CommonConvertHelper.getModuleInfoNode(source, input);
        // Unlike toModule, this direction always builds the layout and format nodes, even when the
        // property holds only defaults.
        middle.layout = new BCMSectionShareModule.LayoutNode();
        middle.layout.bcmTemplateId = source.getProperty().getComponentId();
        middle.layout.bcmTemplateName = source.getProperty().getReportName();
        middle.layout.area = source.getProperty().getReportRange();

        // getDimMembers() must not be null here, or size() throws before any entry is converted.
        middle.layout.dimMemberMap = new HashMap<>(source.getProperty().getDimMembers().size());
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(input.getDmModelId());
        List<DimensionInfo> allDimensions = modelStrategyEx.getDim().getDimList(false);
        source.getProperty().getDimMembers().forEach((k, v) -> {
            // An unresolved dimension or id yields an empty member number, and the key is still
            // kept.
            String memberNumber = StringUtils.getEmpty();
            DimensionInfo dimensionInfo = DimensionUtils.getDimByNumber(allDimensions, k);
            if (dimensionInfo != null) {
                // The reverse lookup uses the dimension's entity name with the member id, whereas
                // toModule looks members up by dimension number.
                DimMemberInfo memberInfo = modelStrategyEx.getDimMember().findMemberById(
                        dimensionInfo.getEntityName(), v, false);
                if (memberInfo != null) {
                    memberNumber = memberInfo.getNumber();
                }
            }
            middle.layout.dimMemberMap.put(k, memberNumber);
        });

        middle.format = new BCMSectionShareModule.FormatNode();
        middle.format.styleNode = new BCMSectionShareModule.StyleNode();
        // The unit passes through CommonConvertHelper.getMoneyUnit, the counterpart of the call in
        // toModule.
        middle.format.styleNode.unit = CommonConvertHelper.getMoneyUnit(source.getProperty().getMoneyUnit());
        middle.format.styleNode.decimalEnable = source.getProperty().isDecimalEnable();
        middle.format.styleNode.decimalPlaces = source.getProperty().getDecimalCount();
        return middle;
    }
}
