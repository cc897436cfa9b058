/*
 * Connects disclosure reports to their EMR model context and opens the EMR report preview form.
 * getModelDisplayInfoEx reads a report's model and data set number and resolves the business
 * model. It returns a display info stamped with that business-model id, which the field and
 * dimension lookups then use. getReportDims pairs each saved report dimension row with its field
 * and chosen member. The preview methods build the same context from ids given directly, including
 * the F7 selector input.
 */
package kd.epm.far.business.emr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.common.model.extend.base.F7StyleEnum;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.emr.f7.dto.ModelExtendF7Input;
import kd.epm.far.business.emr.f7.dto.ModelExtendF7ItemInput;
import kd.epm.far.business.emr.f7.dto.ModelExtendInfo;
import kd.epm.far.business.fidm.base.DisclosureFormHelper;
import kd.epm.far.business.fidm.design.dto.PreviewFormParam;
import kd.epm.far.business.fidm.report.DisclosureReportHelper;
import kd.epm.far.common.common.util.LongUtil;

public class EMRReportHelper {

    /**
     * Opens fidm_report_preview_emr as a modal child of the current page. The form id doubles as
     * the close-callback key, so the plugin can tell this form's close apart from others.
     */
    public static void openWindow(IFormPlugin pugin, IFormView formView, PreviewFormParam formParam ){
        String formId = "fidm_report_preview_emr";
        FormShowParameter formShowParameter = DisclosureFormHelper.createFormParam(formParam);
        formShowParameter.setFormId(formId);
        formShowParameter.setParentPageId(formView.getPageId());
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCaption(ResManager.loadKDString("预览", "AbstractDesignPlugin_9", "epm-far-business"));

        CloseCallBack closeCallBack = new CloseCallBack(pugin, formId);
        formShowParameter.setCloseCallBack(closeCallBack);
        formView.showForm(formShowParameter);
    }

    /**
     * Returns null for an invalid report id. The business model is looked up by the report's
     * ebdataset number within its model.
     */
    public static ModelDisplayInfoEx getModelDisplayInfoEx(Long reportId){
        if(!LongUtil.isvalidLong(reportId)){
            return null;
        }
        DynamicObject report = DisclosureReportHelper.getReport(reportId);
        Long modelId = report.getLong("model.id");
        String ebdataset = report.getString("ebdataset");
        EMRBizModelInfo bizModelInfo = EMRDataReader.getBizModelByNumber(modelId,ebdataset,true);

        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(modelId);
        ModelDisplayInfoEx displayInfo = modelStrategyEx.getDisplayInfoEx();
        displayInfo.setEmrBizModel(bizModelInfo.getId());
        return displayInfo;
    }

    /**
     * Returns only the dimension fields, via getDimFields. An invalid report id, or a null model
     * context, gives an empty list.
     */
    public static List<EMRFieldDisplayInfo> getFieldBeans(Long reportId){
        if(!LongUtil.isvalidLong(reportId)){
            return new ArrayList<>(1);
        }
        ModelDisplayInfoEx displayInfo = getModelDisplayInfoEx(reportId);
        if(displayInfo == null){
            return new ArrayList<>(1);
        }
        List<EMRFieldDisplayInfo> fields = EMRFieldHelper.getDimFields(displayInfo.getModelDisplayInfo().getId(), displayInfo.getEmrBizModel());
        return fields;
    }

    /**
     * Report dimension rows whose dimid matches no field of the business model are skipped. A
     * matched dimension is added before its member is resolved, so it still appears with no
     * members when the member lookup returns null.
     */
    public static List<DimensionInfo> getReportDims(Long reportId){
        List<DimensionInfo> dimensions = new ArrayList<>(10);

        ModelDisplayInfoEx displayInfo = getModelDisplayInfoEx(reportId);
        if(displayInfo == null){
            return dimensions;
        }

        List<EMRFieldDisplayInfo> fields = EMRFieldHelper.getFieldBeans(displayInfo.getModelDisplayInfo().getId(), displayInfo.getEmrBizModel());
        DynamicObjectCollection reportDims = DisclosureReportHelper.getReportDims(reportId);
        for (DynamicObject dimDy : reportDims){
            EMRFieldDisplayInfo find = EMRFieldHelper.getFieldBean(fields,dimDy.getLong("dimid"));
            if(find == null){
                continue;
            }

            DimensionInfo dimInfo = EMRFieldHelper.convertToDimensionInfo(find);
            dimensions.add(dimInfo);

            Long memberId = dimDy.getLong("dimmemberid");
            DimMemberInfo memberInfo = EMRMemberHelper.getMemberById(displayInfo,find.getId(),memberId);
            if(memberInfo != null){
                dimInfo.getMembers().add(memberInfo);
            }
        }
        return dimensions;
    }

    /**
     * Builds the same context as getModelDisplayInfoEx, but from ids the caller supplies, with no
     * report to read.
     */
    public static ModelDisplayInfoEx getPreviewModelInfoEx(Long dmModelId, Long bizModelId) {
        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(dmModelId);
        ModelDisplayInfoEx displayInfo = modelStrategyEx.getDisplayInfoEx();
        displayInfo.setEmrBizModel(bizModelId);
        return displayInfo;
    }

    /**
     * Only main fields with a valid dimension id become F7 items. Each item starts with an empty
     * member list and uses the PreviewParam style index.
     */
    public static ModelExtendF7Input getPreviewF7Input(Long dmModelId, Long bizModelId) {
        ModelExtendInfo modelExtendInfo = new ModelExtendInfo(dmModelId,bizModelId);
        List<EMRFieldDisplayInfo> fieldDisplayInfos = EMRFieldHelper.getMainFieldBeans(modelExtendInfo.getModelId(), modelExtendInfo.getEmrBizModel());
        List<ModelExtendF7ItemInput> f7SingleItems = new ArrayList<>(fieldDisplayInfos.size());
        for (EMRFieldDisplayInfo field : fieldDisplayInfos){
            if(!LongUtil.isvalidLong(field.getDimensionId())){
                continue;
            }
            f7SingleItems.add(new ModelExtendF7ItemInput(field.getId(),field.getName(),false,true,new ArrayList<>(1), F7StyleEnum.PreviewParam.getIndex()));
        }
        return new ModelExtendF7Input(modelExtendInfo,f7SingleItems);
    }
}
