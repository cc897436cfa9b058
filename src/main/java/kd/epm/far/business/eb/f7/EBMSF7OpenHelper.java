/*
 * Opens a modal member picker for one dimension of an EB model. It first resolves the model and
 * the dimension, then packs the caller's flags and any preselected members into a string-keyed
 * map. It asks the remote "epm/eb" MemberF7Service which form to open and shows that form on the
 * given view with the caller's close callback. If the model, the dimension or the service reply is
 * missing, nothing is shown, so the callback never fires.
 */
package kd.epm.far.business.eb.f7;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.DimensionUtils;
import kd.epm.far.business.common.model.ModelStrategyEx;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfo;
import kd.epm.far.business.eb.EBDataReader;
import kd.epm.far.business.eb.f7.dto.EBF7Parameter;
import kd.epm.far.business.eb.f7.dto.EBSelectF7Range;

public class EBMSF7OpenHelper {


    /**
     * Each failure point returns quietly, and the close callback is registered only when a form is
     * actually shown.
     */
    public static void openF7(IFormView view, EBF7Parameter parameter, CloseCallBack closeCallBack){
        ModelDisplayInfo modelDisplayInfo = EBDataReader.getModelInfo(parameter.getModelId());
        if(modelDisplayInfo==null){
            return ;
        }

        ModelStrategyEx modelStrategyEx = new ModelStrategyEx(parameter.getModelId(), DisModelTypeEnum.EB.getType());
        List<DimensionInfo> allDims = modelStrategyEx.getDim().getDimList();
        DimensionInfo dimensionInfo = DimensionUtils.getDimById(allDims, parameter.getDimensionId());
        if(dimensionInfo==null){
            return ;
        }

        // Boolean flags are sent as the strings "true" or "false" rather than as Boolean objects,
        // so the remote service receives text values.
        Map<String,Object> params = new HashMap<>(16);
        params.put("databaseNumber",modelDisplayInfo.getNumber());
        params.put("dimensionNumber",dimensionInfo.getNumber());
        params.put("viewId",parameter.getViewId());
        params.put("canSelectRoot",parameter.isCanSelectRoot()?"true":"false");
        params.put("switchView",parameter.isEnableView()?"true":"false");
        params.put("showProperty",parameter.isShowCustomProperty()?"true":"false");
        params.put("multiSelect",parameter.isMultiSelect()?"true":"false");

        // Each preselected member becomes a row shaped {"dataMap": {"id": memberId, "scope":
        // "<scope>"}}. For example, member 1001 with scope 2 gives
        // {"dataMap":{"id":1001,"scope":"2"}}.
        List<Map<String,Object>> dataMap = new ArrayList<>(16);

        List<EBSelectF7Range> valList = parameter.getSelectRange();
        if(valList!=null){
            valList.forEach(e->{
                Map<String,Object> memberMap = new HashMap<>(2);
                memberMap.put("id",e.getMemberId());
                memberMap.put("scope",String.valueOf(e.getScope()));

                Map<String,Object> rowMap = new HashMap<>(1);
                rowMap.put("dataMap",memberMap);
                dataMap.add(rowMap);
            });
        }
        // The "selected" key is added only when at least one range entry exists. A null or empty
        // range leaves the key absent rather than sending an empty JSON array.
        if(!dataMap.isEmpty()){
            params.put("selected", SerializationUtils.toJsonString(dataMap));
        }

        // Multi-select builds a FormShowParameter and single select builds a ListShowParameter.
        // The code below handles both through FormShowParameter casts.
        Object showParam = parameter.isMultiSelect()? new FormShowParameter():new ListShowParameter();
        @SuppressWarnings("unchecked")
        Map<String,Object> f7Params = (Map<String,Object>) DispatchServiceHelper.invokeBizService("epm",
                "eb","MemberF7Service",
                parameter.isMultiSelect()?"openMultiF7":"openSingleF7",
                new Object[]{params});
        if(f7Params!=null) {
            // The service reply names one extra parameter by "paramKey" together with its value.
            // It is added to params before params is copied into the form's custom parameters, so
            // the opened form receives it as well.
            params.put((String)f7Params.get("paramKey"),f7Params.get("paramValue"));
            String formId = (String) f7Params.get("formId");

            ((FormShowParameter) showParam).setFormId(formId);
            ((FormShowParameter) showParam).getCustomParams().putAll(params);

            ((FormShowParameter) showParam).getOpenStyle().setShowType(ShowType.Modal);
            ((FormShowParameter) showParam).setCloseCallBack(closeCallBack);

            // A non-empty caller caption takes precedence over the one from the service. When both
            // are absent, no caption is set and the form keeps its own.
            String caption = (String) f7Params.get("caption");
            if(StringUtils.isNotEmpty(parameter.getCaption())){
                caption = parameter.getCaption();
            }
            if (caption != null) {
                ((FormShowParameter) showParam).setCaption(caption);
            }

            view.showForm((FormShowParameter) showParam);
        }

    }

}
