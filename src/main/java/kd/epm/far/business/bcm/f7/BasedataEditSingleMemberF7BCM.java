/*
 * Extends the platform base data field so that clicking it opens a modal member list from a chosen
 * entity. Model, dimension, sort number and custom data are passed along as custom parameters.
 * Callers set entity, modelId, dimId and the other fields before click, because click reads them
 * as they are. The chosen member returns either to closedCallBack, which writes its id into the
 * field named f7Name, or to the class named by callBackClassName, with f7Name as the action id.
 */
package kd.epm.far.business.bcm.f7;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.f7.base.IF7Operator;

/**
 * 合并体系单成员F7：在维度的成员实体中选一个成员
 */
public class BasedataEditSingleMemberF7BCM extends BasedataEdit implements IF7Operator {

    /**
     * 自定义参数，可用于F7过滤
     */
    protected Map<String, Object> customData;

    /**
     * Serves both as the model field that receives the selected id and as the callback action id.
     */
    protected String f7Name;

    protected String callBackClassName;

    private Long modelId;

    private Long dimId;

    /** 维度排序号 */
    private Integer f7Value;

    /** 成员所在实体 */
    private String entity;

    /** 是否只返回成员id */
    private boolean onlyReturnId;

    public void setCustomData(Map<String, Object> customData) {
        this.customData = customData;
    }

    public void setF7Name(String f7Name) {
        this.f7Name = f7Name;
    }

    public void setCallBackClassName(String callBackClassName) {
        this.callBackClassName = callBackClassName;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public void setF7Value(Integer f7Value) {
        this.f7Value = f7Value;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setOnlyReturnId(boolean onlyReturnId) {
        this.onlyReturnId = onlyReturnId;
    }

    /**
     * 打开成员列表；任一监听取消则不打开。没有回调类时结果回到本控件，否则交给回调类（动作为 f7Name）
     */
    @Override
    public void click() {
        ListShowParameter parameter = new ListShowParameter();
        // Row index -1 and the field's current value are passed, so listeners see the present
        // selection. Listeners run in list order and may change the show parameter before it
        // opens.
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, -1, this.getModel().getValue(key));
        evt.setFormShowParameter(parameter);
        for (BeforeF7SelectListener l : beforeF7SelectListeners) {
            l.beforeF7Select(evt);
        }
        // Cancel is checked only after every listener has run.
        if (evt.isCancel()) {
            return;
        }

        CloseCallBack closeCallBack = new CloseCallBack();
        // With no callback class, the close callback targets this control by key, so
        // closedCallBack below receives the result. Otherwise the named class receives it instead.
        if (StringUtils.isEmpty(callBackClassName)) {
            closeCallBack.setControlKey(getKey());
        } else {
            closeCallBack.setClassName(callBackClassName);
            closeCallBack.setActionId(f7Name);
        }
        parameter.setFormId("bos_listf7");
        parameter.setCustomParam("billFormId", entity);
        // The model id is passed as a String, so a null modelId arrives as "null". The dimension
        // id and sort number are passed as objects.
        parameter.setCustomParam("KEY_MODEL_ID", String.valueOf(modelId));
        parameter.setCustomParam("dimensionid", dimId);
        parameter.setCustomParam("dseq", f7Value);
        parameter.setCustomParam("onlyReturnId", onlyReturnId);
        parameter.setCustomParam("customData", customData);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 选中的成员id写入 f7Name 字段；取消（无返回）时不变
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The return may be a DynamicObject, whose id field is used, or a row collection, whose
        // first row's primary key is used. Any other value is written as it is.
        Object value = e.getReturnData();
        if (Objects.isNull(value)) {
            return;
        }
        Object id = value;
        if (value instanceof DynamicObject) {
            id = ((DynamicObject) value).get("id");
        } else if (value instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) value;
            // An empty selection leaves the field unchanged, the same as a cancel.
            if (rows.isEmpty()) {
                return;
            }
            id = rows.get(0).getPrimaryKeyValue();
        }
        getModel().setValue(f7Name, id);
    }

    /**
     * Does nothing, so a filter passed here has no effect on the list.
     */
    @Override
    public void setCustomFilter(QFilter customerFilter) {

    }
}
