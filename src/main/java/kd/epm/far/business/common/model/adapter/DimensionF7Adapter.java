/*
 * Opens single and multi-select member pickers (F7) for dimensions of one model and reads their
 * results back, sending every call to EBF7Helper when the model type is EB and to BCMF7Helper for
 * any other type. openComMutilF7 turns members already selected on a form into DimMemberInfo keys,
 * by id when an EB data set is given and by number otherwise, and passes them to
 * createMultiMemberF7. The shorter overloads fill in a null query extension, and the callback
 * readers route the picker's return value by the same type test.
 */
package kd.epm.far.business.common.model.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.epm.far.business.bcm.f7.BCMF7Helper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.f7.dto.F7QueryExtend;
import kd.epm.far.business.common.f7.dto.MutilF7MemberResult;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.eb.f7.EBF7Helper;
import kd.epm.far.business.fidm.util.TypeUtils;

/**
 * bcm 和eb的数据集选择框适配
 */
public class DimensionF7Adapter extends AbstractAdapter {
    private Long modelId;
    /**
     * Must not be null: every routing method calls getType on it.
     */
    private DisModelTypeEnum modelTypeEnum;

    public DimensionF7Adapter(Long modelId, DisModelTypeEnum modelTypeEnum) {
        this.modelId = modelId;
        this.modelTypeEnum = modelTypeEnum;
    }


    /**
     * 按已选成员打开多选f7，有eb数据集时按id，否则按编码
     */
    public MulBasedataEdit openComMutilF7(IFormView view, DynamicObjectCollection selectedMembers, DimensionInfo dim, String ebDataSet, final BeforeF7SelectListener evt,
                                          String f7Key, String callBackClassName, boolean isClick) {
        // A null selection becomes an empty collection so the streams below can run.
        if (Objects.isNull(selectedMembers)) {
            selectedMembers = new DynamicObjectCollection();
        }
        List<DimMemberInfo> selectedMemberInfos = new ArrayList(1);
        // With an EB data set the members are keyed by the id in fbasedataid.id; ids that convert
        // to null or to zero or less are dropped, so "123" becomes id 123 while "0" adds nothing.
        if (StringUtils.isNotEmpty(ebDataSet)) { //eb取id
            List<String> selects = selectedMembers.stream().map(v -> v.getString("fbasedataid.id")).collect(Collectors.toList());
            for (String number : selects) {
                Long memberId = TypeUtils.convertValueToLong(number);
                if (memberId != null && memberId > 0) {
                    DimMemberInfo dimMemberInfo = new DimMemberInfo();
                    dimMemberInfo.setId(memberId);
                    selectedMemberInfos.add(dimMemberInfo);
                }
            }
        } else {
            // Without a data set the key is fbasedataid.number, and empty numbers are skipped.
            List<String> selects = selectedMembers.stream().map(v -> v.getString("fbasedataid.number")).collect(Collectors.toList());
            for (String number : selects) {
                if (StringUtils.isNotEmpty(number)) {
                    DimMemberInfo dimMemberInfo = new DimMemberInfo();
                    dimMemberInfo.setNumber(number);
                    selectedMemberInfos.add(dimMemberInfo);
                }
            }
        }
        // The range option is always true on this path; the data set goes along even for non-EB
        // models, whose branch does not use it.
        return createMultiMemberF7(view, dim, f7Key, callBackClassName, selectedMemberInfos, ebDataSet, true, isClick);
    }


    /**
     * 建立多选f7
     *
     * @param selectedMembers 已选成员
     */
    public MulBasedataEdit createMultiMemberF7(IFormView view, DimensionInfo dimensionInfo, String f7Key, String callBackClassName,
                                               List<DimMemberInfo> selectedMembers, String ebDataSet, boolean showRange, boolean isClick) {
        // Same as the overload below with no query extension.
        return createMultiMemberF7(view, dimensionInfo, f7Key, callBackClassName, selectedMembers, ebDataSet, showRange, isClick, null);
    }

    /**
     * 建立多选f7 带query扩展参数
     */
    public MulBasedataEdit createMultiMemberF7(IFormView view, DimensionInfo dimensionInfo, String f7Key, String callBackClassName,
                                               List<DimMemberInfo> selectedMembers, String ebDataSet, boolean showRange, boolean isClick, F7QueryExtend f7QueryExtend) {
        MulBasedataEdit basedataEdit = null;
        // The EB helper takes the data set but not showRange or the query extension; the other
        // helper takes showRange and the extension but not the data set.
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            basedataEdit = EBF7Helper.createBasedataEditMultiMember(view, modelId, dimensionInfo, f7Key, ebDataSet,
                    callBackClassName, selectedMembers, isClick);
        } else {
            basedataEdit = BCMF7Helper.createBasedataEditMultiMember(view, modelId, dimensionInfo, f7Key,
                    callBackClassName, selectedMembers, showRange, isClick, f7QueryExtend);
        }
        return basedataEdit;
    }

    /**
     * 建立单选f7
     */
    public BasedataEdit createSingleMemberF7(IFormView view, BeforeF7SelectListener beforeF7SelectListener, DimensionInfo dim,
                                             String f7Key, String callBackClassName, boolean isClick, String dataset) {

        // Passes a null query extension.
        return createSingleMemberF7(view,beforeF7SelectListener,dim,f7Key,callBackClassName,isClick,dataset,null);
    }

    /**
     * 扩展query参数
     */
    public BasedataEdit createSingleMemberF7(IFormView view, BeforeF7SelectListener beforeF7SelectListener, DimensionInfo dim,
                                             String f7Key, String callBackClassName, boolean isClick, String dataset, F7QueryExtend f7QueryExtend) {
        BasedataEdit basedataEdit = null;
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            // The EB call always passes null for the extension, so f7QueryExtend only reaches
            // BCMF7Helper and dataset only reaches EBF7Helper.
            basedataEdit = EBF7Helper.createSingleMemberF7(view, beforeF7SelectListener, modelId, dim, f7Key, callBackClassName, isClick, dataset,null);
        } else {
            basedataEdit = BCMF7Helper.createSingleMemberF7(view, beforeF7SelectListener, modelId, dim, f7Key,
                    callBackClassName, isClick,f7QueryExtend);
        }
        return basedataEdit;
    }

    /**
     * 单选后的回调
     */
    public DimMemberInfo singleClosedCallBack(Object returnData) {
        // A null return value gives null without calling either helper.
        if (returnData == null) {
            return null;
        }
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            return EBF7Helper.singleClosedCallBack(returnData);
        }
        return BCMF7Helper.singleClosedCallBack(returnData);
    }

    /**
     * 返回已选中成员列表
     *
     * @param returnData，弹出界面返回值
     */
    public MutilF7MemberResult getMutilF7MemberList(AbstractFormPlugin plugin, Object returnData) {
        // returnData goes to the helper as it is, null included; unlike singleClosedCallBack there
        // is no null check here.
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            return EBF7Helper.getMutilF7MemberList(plugin, returnData);
        }
        return BCMF7Helper.getMutilF7MemberList(plugin, returnData);
    }
}
