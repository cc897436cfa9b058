/*
 * A multi-member picker control that opens a modal member-selection form and writes the chosen ids
 * back into a model field. click builds a close callback, serializes the preselected members as
 * number and range pairs, and passes the model, dimension and display options to the form. When no
 * callback class name is set, the action id is "f7_" plus the control key, and closedCallBack acts
 * only on action ids with that prefix, setting the field named by the rest. When a class name is
 * set, the callback carries that class with f7Name as its action id.
 */
package kd.epm.far.business.bcm.f7;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.epm.far.business.common.f7.base.IF7Operator;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;

/**
 * DynamicObjectCollection :
 * 0:id
 * 1:name
 * 2:number
 * 3:nameformat
 * 4:id
 * 5:range
 */
public class BasedataEditMultiMemberBCM extends MulBasedataEdit implements IF7Operator {

    /**
     * 自定义参数，可用于F7过滤
     */
    protected Map<String, Object> customData;

    protected String f7Name;

    protected String callBackClassName;

    private Long modelId;

    private DimensionInfo dimensionInfo;

    /**
     * 是否需要显示占比，默认不需要
     */
    private boolean isShowRange = false;

    /**
     * Starts as an empty list, so click can loop over it even when no selection was set.
     */
    private List<DimMemberInfo> selectedMembers = new ArrayList<>(100);

    public String getF7Name() {
        return f7Name;
    }

    public void setF7Name(String f7Name) {
        this.f7Name = f7Name;
    }

    public String getCallBackClassName() {
        return callBackClassName;
    }

    public void setCallBackClassName(String callBackClassName) {
        this.callBackClassName = callBackClassName;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public DimensionInfo getDimensionInfo() {
        return dimensionInfo;
    }

    public void setDimensionInfo(DimensionInfo dimensionInfo) {
        this.dimensionInfo = dimensionInfo;
    }

    public boolean isShowRange() {
        return isShowRange;
    }

    public void setShowRange(boolean showRange) {
        isShowRange = showRange;
    }

    public List<DimMemberInfo> getSelectedMembers() {
        return selectedMembers;
    }

    public void setSelectedMembers(List<DimMemberInfo> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    public void click() {
        CloseCallBack closeCallBack = new CloseCallBack();
        // The key-based action id is the form that closedCallBack recognises by its "f7_" prefix.
        if (StringUtils.isEmpty(callBackClassName)) {
            closeCallBack.setActionId("f7_" + this.getKey());
            closeCallBack.setControlKey(this.getKey());
        } else {
            closeCallBack.setClassName(callBackClassName);
            closeCallBack.setActionId(f7Name);
        }
        // Each preselected member is sent as an ordered number/range pair, and the whole list is
        // serialized to JSON for the form.
        List<Map<String, String>> memberNumbers = new ArrayList<>(selectedMembers.size());
        for (DimMemberInfo dimMemberInfo : selectedMembers) {
            Map<String, String> member = new LinkedHashMap<>(2);
            member.put("number", dimMemberInfo.getNumber());
            // The range is sent as text; for a member without a range it carries whatever getRange
            // returns.
            member.put("range", String.valueOf(dimMemberInfo.getRange()));
            memberNumbers.add(member);
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("bcm_mulmemberf7base_tem");
        formShowParameter.setCustomParam("IS_VISIBLE_RANGE", isShowRange ? Boolean.FALSE : Boolean.TRUE);
        // modelId and dimensionInfo are dereferenced here, so both must be set before click is
        // called.
        formShowParameter.setCustomParam("KEY_MODEL_ID", modelId.toString());
        formShowParameter.setCustomParam("dimensionid", dimensionInfo.getId());
        formShowParameter.setCustomParam("IS_VISIBLE_CUSTOM_PROPERTY", isShowRange ? Boolean.FALSE : Boolean.TRUE);
        formShowParameter.setCustomParam("SELECTED_MEMBER_NUMBER_EX", SerializationUtils.toJsonString(memberNumbers));

        formShowParameter.setCustomParam("isHiddenLocalradio", "true");  //隐藏本级单选按钮
        formShowParameter.setParentFormId("bcm_dataset_f7_query");
        formShowParameter.setCustomParam("sign", dimensionInfo.getEntityName());
        formShowParameter.setCustomParam("isFilterRateScheme", Boolean.TRUE);

        // 自定义参数
        formShowParameter.setCustomParam("customData", customData);
        // 自定义F7标题
        formShowParameter.setCaption(String.format(ResManager.loadKDString("%s - 成员选择",
            "F7Helper_0", "epm-far-business", new Object[0]), dimensionInfo.getName()));
        // The form opens modally with the close callback attached, so the selection comes back
        // through a closed-callback event.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(formShowParameter);
    }

    /**
     * The body is empty, so a filter passed here has no effect on the picker.
     */
    @Override
    public void setCustomFilter(QFilter customerFilter) {

    }

    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // A missing action id or missing return data leaves the model unchanged.
        if (Objects.isNull(actionId) || Objects.isNull(returnData)) {
            return;
        }
        if (actionId.startsWith("f7_")) {
            Object[] ids = null;
            // Two return shapes are handled: selected list rows give their primary key values, and
            // a member collection gives column 4, the id position also read by BCMF7Helper.
            if (returnData instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection listSelectedRowCollection = (ListSelectedRowCollection) returnData;
                ids = listSelectedRowCollection.stream().map(v -> v.getPrimaryKeyValue()).collect(Collectors.toList()).toArray();
            } else {
                DynamicObjectCollection memberList = (DynamicObjectCollection) returnData;
                ids = memberList.stream().map(v -> v.getLong(4)).collect(Collectors.toList()).toArray();
            }
            // Example: action id "f7_entity" sets field "entity" to the id array. replace removes
            // every "f7_" in the id, so a key such as "a_f7_b" becomes "a_b".
            getModel().setValue(actionId.replace("f7_", ""), ids);
        }
    }
}
