/*
 * Builds member-picker controls for a dimension and turns their returned data into member info
 * objects. On the multi-member path, creating the control stores the dimension as JSON and the
 * show-range flag in the page cache under fixed keys. getMutilF7MemberList reads those same keys
 * back, so it only finds a dimension on a page where createBasedataEditMultiMember ran first. The
 * single-member path sets up a single-selection control, and singleClosedCallBack reads id, number
 * and name from the returned object.
 */
package kd.epm.far.business.bcm.f7;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.f7.dto.F7QueryExtend;
import kd.epm.far.business.common.f7.dto.MutilF7MemberResult;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;

public class BCMF7Helper {

    /**
     * 没有权限的成员不过滤
     */
    public static final String NOT_PERM_FILTER = "isNotPermFilterF7";

    /**
     * Delegates to the full overload with no query extension, so no custom data reaches the
     * control.
     */
    public static BasedataEditMultiMemberBCM createBasedataEditMultiMember(IFormView view, Long modelId, DimensionInfo dim, String f7Key, String callBackClassName, List<DimMemberInfo> selectedMembers, boolean showRange, boolean isClick) {
        return createBasedataEditMultiMember(view, modelId, dim, f7Key, callBackClassName, selectedMembers, showRange, isClick, null);
    }

    /**
     * 创建多成员F7节点
     *
     * @param view
     * @param dim             维度信息
     * @param f7Key           F7的UI标识
     * @param callBackClassName
     * @param selectedMembers    选中的成员
     * @param showRange          是否显示占比
     * @param isClick            是否直接显示点击
     * @return
     */
    public static BasedataEditMultiMemberBCM createBasedataEditMultiMember(IFormView view, Long modelId, DimensionInfo dim, String f7Key, String callBackClassName, List<DimMemberInfo> selectedMembers, boolean showRange, boolean isClick, F7QueryExtend f7QueryExtend) {
        if (dim == null) {
            throw new KDBizException(ResManager.loadKDString("维度信息不存在。", "ModelStrategyEx_4",
                    "epm-far-business", new Object[0]));
        }
        // These two cache entries are the only source getMutilF7MemberList has for the dimension
        // and the flag; the flag is stored as "1" or "0" to match the "1" comparison made there.
        view.getPageCache().put("key_mutilf7_select_diminfo", JSON.toJSONString(dim));
        view.getPageCache().put("key_mutilf7_showrange", showRange?"1":"0");
        BasedataEditMultiMemberBCM bdEdit = new BasedataEditMultiMemberBCM();
        bdEdit.setKey(f7Key);
        bdEdit.setFieldKey(f7Key);
        bdEdit.setF7Name(f7Key);
        bdEdit.setView(view);
        bdEdit.setModel(view.getModel());
        bdEdit.setF7MultipleSelect(true);
        bdEdit.setModelId(modelId);
        bdEdit.setShowRange(showRange);
        bdEdit.setDimensionInfo(dim);
        bdEdit.setSelectedMembers(selectedMembers);
        // Custom data is passed on only when the map exists and is non-empty; otherwise the
        // control's customData is not set.
        if (f7QueryExtend != null && f7QueryExtend.getCustomData() != null && f7QueryExtend.getCustomData().size() > 0) {
            bdEdit.setCustomData(f7QueryExtend.getCustomData());
        }
        // With no callback class name, click falls back to an action id built from the control
        // key.
        if (StringUtils.isNotEmpty(callBackClassName)) {
            bdEdit.setCallBackClassName(callBackClassName);
        }
        // When isClick is true the picker opens at once. Otherwise the caller gets a configured
        // control to open later.
        if (isClick) {
            bdEdit.click();
        }
        return bdEdit;
    }


    public static BasedataEditSingleMemberF7BCM createSingleMemberF7(IFormView view,
                                                                        BeforeF7SelectListener beforeF7SelectListener,
                                                                        Long modelId,
                                                                         DimensionInfo dim,
                                                                         String f7Key,
                                                                         String callBackClassName,
                                                                         boolean isClick,
                                                                         F7QueryExtend f7QueryExtend) {
        if (dim == null) {
            throw new KDBizException(ResManager.loadKDString("维度信息不存在。", "ModelStrategyEx_4",
                    "epm-far-business", new Object[0]));
        }


        BasedataEditSingleMemberF7BCM bdEdit = new BasedataEditSingleMemberF7BCM();
        bdEdit.setKey(f7Key);
        bdEdit.setFieldKey(f7Key);
        bdEdit.setModelId(modelId);
        bdEdit.setDimId(dim.getId());
        bdEdit.setF7Name(f7Key);
        bdEdit.setF7Value(dim.getDseq());
        bdEdit.setEntity(dim.getEntityName());

        bdEdit.setView(view);
        bdEdit.setOnlyReturnId(false);
        bdEdit.setModel(view.getModel());
        bdEdit.setDisplayProp("name");
        // The listener is optional and is registered only when one is given.
        if(beforeF7SelectListener!=null){
            bdEdit.addBeforeF7SelectListener(beforeF7SelectListener);
        }
        // Same rule as the multi-member path: only non-empty custom data is passed on.
        if (f7QueryExtend != null && f7QueryExtend.getCustomData() != null && f7QueryExtend.getCustomData().size() > 0) {
            bdEdit.setCustomData(f7QueryExtend.getCustomData());
        }
        if (StringUtils.isNotEmpty(callBackClassName)) {
            bdEdit.setCallBackClassName(callBackClassName);
        }

        if (isClick) {
            bdEdit.click();
        }
        return bdEdit;
    }

    /**
     * 单成员选择关闭回调处理
     *
     * @param returnData
     * @return
     */
    public static DimMemberInfo singleClosedCallBack(Object returnData) {
        // Null input, or any object that is not a DynamicObject, yields null instead of a member.
        if (returnData == null) {
            return null;
        }
        if (!(returnData instanceof DynamicObject)) {
            return null;
        }
        DynamicObject dy = (DynamicObject) returnData;

        if (dy == null) {
            return null;
        }

        // Only id, number and name are filled; other member fields keep their defaults.
        DimMemberInfo memberInfo = new DimMemberInfo();
        memberInfo.setId(dy.getLong("id"));
        memberInfo.setNumber(dy.getString("number"));
        memberInfo.setName(dy.getString("name"));

        return memberInfo;
    }

    /**
     * 多成员返回值解析
     *
     * @param plugin 当前插件
     * @param returnData
     * @return 返回值结构
     */
    public static MutilF7MemberResult  getMutilF7MemberList(AbstractFormPlugin plugin, Object returnData){
        MutilF7MemberResult mutilF7MemberResult = new MutilF7MemberResult();
        DimensionInfo dim = null;

        String isShowRangeStr = (String) plugin.getPageCache().get("key_mutilf7_showrange");
        String dimStr = plugin.getPageCache().get("key_mutilf7_select_diminfo");
        // Any value other than "1" (case ignored), including a missing cache entry, means ranges
        // are not shown.
        boolean isShowRange = "1".equalsIgnoreCase(isShowRangeStr)?true:false;
        if (!StringUtils.isEmpty(dimStr)) {
            dim = JSON.parseObject(dimStr, DimensionInfo.class);
        }
        // Throws when nothing was cached or the JSON did not yield a dimension.
        if(dim == null){
            throw new KDBizException(ResManager.loadKDString("维度信息不存在。", "ModelStrategyEx_4",
                    "epm-far-business", new Object[0]));
        }
        mutilF7MemberResult.setShowRange(isShowRange);
        mutilF7MemberResult.setDimensionInfo(dim);

        List<DimMemberInfo> memberInfos = new ArrayList<>(100);
        //清空数据
        if (ObjectUtils.isEmpty(returnData)) {
            mutilF7MemberResult.setMemberInfos(memberInfos);
            return mutilF7MemberResult;
        }
        // The id is read from index 4, not 0, matching the column that
        // BasedataEditMultiMemberBCM.closedCallBack also reads for ids.
        int idIndex = 4,numberIndex=2,nameIndex=3,rangeIndex=5; // id,name,number,nameShadow,id, range
        // Non-empty return data is expected to be a DynamicObjectCollection; any other type fails
        // this cast.
        DynamicObjectCollection newdoc = (DynamicObjectCollection) returnData;
        if (newdoc.size() == 0) {
            mutilF7MemberResult.setMemberInfos(memberInfos);
            return mutilF7MemberResult;
        }
        for (DynamicObject item : newdoc) {
            // The range is read for every row but stored only when ranges are shown; otherwise the
            // member's range keeps its default.
            int range = (int) item.getInt(rangeIndex);
            DimMemberInfo memberInfo = new DimMemberInfo();
            memberInfo.setId(item.getLong(idIndex));
            memberInfo.setNumber(item.getString(numberIndex));
            memberInfo.setName(item.getString(nameIndex));
            if(isShowRange){
                memberInfo.setRange(range);
            }
            memberInfos.add(memberInfo);
        }
        mutilF7MemberResult.setMemberInfos(memberInfos);
        return mutilF7MemberResult;
    }


}
