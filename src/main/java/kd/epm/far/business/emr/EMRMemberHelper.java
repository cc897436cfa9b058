/*
 * Builds per-dimension default values for an EMR business model and converts members between the
 * EMR and common DTO forms. getDefaultValues merges two sources for each dimension field: a row
 * saved through DimDefaultValueHelper comes first, and the service's default member is the
 * fallback. The remaining methods look up single members through EMRFieldHelper and
 * EMRMsServiceHelper, or render member lists as comma-joined text for display or as number.range
 * codes.
 */
package kd.epm.far.business.emr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.emr.api.EMRMsServiceHelper;
import kd.epm.far.business.emr.base.EMRRangeEnum;
import kd.epm.far.business.emr.dto.EMRBizModelInfo;
import kd.epm.far.business.emr.dto.EMRFieldDisplayInfo;
import kd.epm.far.business.emr.dto.EMRMemberDisplayInfo;
import kd.epm.far.business.emr.dto.EMRMemberPermInput;
import kd.epm.far.business.far.DimDefaultValueHelper;
import kd.epm.far.business.far.model.DimDefaultValueVo;
import kd.epm.far.common.common.util.LongUtil;

public class EMRMemberHelper {

    private static final Log logger = LogFactory.getLog(EMRMemberHelper.class);

    /**
     * The business model is read before the empty check, so its number is ready for the
     * saved-default query. The service default members and the saved rows are each fetched once
     * and then searched per field.
     */
    public static List<DimDefaultValueVo> getDefaultValues(Long modelId,Long bizModelId){
        List<DimDefaultValueVo> voList = new ArrayList<>(100);
        EMRBizModelInfo bizModelInfo = EMRDataReader.getBizModel(bizModelId);

        List<EMRFieldDisplayInfo> allFileds = EMRFieldHelper.getFieldBeans(modelId,bizModelId);

        if(allFileds == null || allFileds.size() == 0){
            return voList;
        }

        List<EMRMemberDisplayInfo> defaultMembers  = EMRMsServiceHelper.getDefaultMembers(modelId,bizModelId);

        List<DynamicObject> dimDefaultValues= DimDefaultValueHelper.queryDimDefaultValues(modelId,bizModelInfo.getNumber());

        for(EMRFieldDisplayInfo fieldBean : allFileds){
            // Only fields with a valid dimension id get an entry. Other fields produce no vo at
            // all.
            if(!LongUtil.isvalidLong(fieldBean.getDimensionId())){
                continue;
            }
            /**
             * 先取已保存的默认值
             */
            DimDefaultValueVo vo = new DimDefaultValueVo();
            vo.setDimId(fieldBean.getId());
            vo.setName(fieldBean.getName());
            vo.setNumber(fieldBean.getNumber());
            vo.setEntityName(fieldBean.getMembermodel());
            // Saved rows match the field number without regard to case. A field "Entity" therefore
            // picks up a row numbered "entity". A field with neither a saved row nor a service
            // default still gets a vo holding only its id, name, number and entity name.
            DynamicObject find = dimDefaultValues.stream().filter(m-> fieldBean.getNumber().equalsIgnoreCase(m.getString("number"))).findFirst().orElse(null);
            if(find != null){
                String cursJson = find.getString("defaultcurs");
                vo.setMemberId(find.getLong("memberid"));
                vo.setDefaultValue(find.getString("defaultvalue"));
                // The saved default members are stored as JSON for a list of DimMemberInfo. An
                // empty or null string leaves the default members null rather than an empty list.
                vo.setDefaultCurs(StringUtils.isNotEmpty(cursJson) ? JSON.parseObject(cursJson, new TypeReference<List<DimMemberInfo>>() {
                }) : null);

                vo.setModifyTime(find.getDate("modifytime"));
                vo.setModifiorName(find.getString("modifior.name"));
            }else{
                // The fallback matches the default member by field id, not by number. Its number
                // becomes the default value, and the member itself becomes the only entry of the
                // default member list.
                EMRMemberDisplayInfo memberDisplayInfo = defaultMembers.stream().filter(m-> fieldBean.getId().equals(m.getFieldId())).findFirst().orElse(null);
                if(memberDisplayInfo != null){
                    vo.setMemberId(memberDisplayInfo.getId());
                    vo.setDefaultValue(memberDisplayInfo.getNumber());
                    vo.setDefaultCurs(Collections.singletonList(EMRMemberHelper.memberDisplayInfoConvertTo(memberDisplayInfo)));
                }
            }
            voList.add(vo);
        }

        return voList;
    }


    /**
     * Converts element by element, keeping order and size. Null elements become null entries.
     */
    public static List<EMRMemberDisplayInfo> emrMemberDisplayInfoConvertTo(List<DimMemberInfo> memberBeans){
        List<EMRMemberDisplayInfo> list = new ArrayList<>(memberBeans.size());
        for(DimMemberInfo memberBean : memberBeans){
            list.add(emrMemberDisplayInfoConvertTo(memberBean));
        }
        return list;
    }

    /**
     * Copies id, number, name, viewId and range, the same five properties that
     * memberDisplayInfoConvertTo copies back.
     */
    public static EMRMemberDisplayInfo emrMemberDisplayInfoConvertTo(DimMemberInfo memberBean){
        if(memberBean == null){
            return null;
        }

        EMRMemberDisplayInfo dimMemberInfo = new EMRMemberDisplayInfo();
        dimMemberInfo.setId(memberBean.getId());
        dimMemberInfo.setNumber(memberBean.getNumber());
        dimMemberInfo.setName(memberBean.getName());
        dimMemberInfo.setViewId(memberBean.getViewId());
        dimMemberInfo.setRange(memberBean.getRange());

        return dimMemberInfo;
    }

    public static List<DimMemberInfo> memberDisplayInfoConvertTo(List<EMRMemberDisplayInfo> memberBeans){
        List<DimMemberInfo> list = new ArrayList<>(memberBeans.size());
        for(EMRMemberDisplayInfo memberBean : memberBeans){
            list.add(memberDisplayInfoConvertTo(memberBean));
        }
        return list;
    }

    /**
     * Reverse of emrMemberDisplayInfoConvertTo. A null input gives null, which lets getMemberById
     * and getMemberByNumber pass through a missing member.
     */
    public static DimMemberInfo memberDisplayInfoConvertTo(EMRMemberDisplayInfo memberBean){
        if(memberBean == null){
            return null;
        }

        DimMemberInfo dimMemberInfo = new DimMemberInfo();
        dimMemberInfo.setId(memberBean.getId());
        dimMemberInfo.setNumber(memberBean.getNumber());
        dimMemberInfo.setName(memberBean.getName());
        dimMemberInfo.setViewId(memberBean.getViewId());
        dimMemberInfo.setRange(memberBean.getRange());

        return dimMemberInfo;
    }

    /**
     * Resolves the field through the throwing overload, so an unknown fieldId raises a
     * KDBizException. The member is then fetched by the field's dimension id. When that id is not
     * valid, the result is null.
     */
    public static DimMemberInfo getMemberById(ModelDisplayInfoEx displayInfo,Long fieldId,Long memberId){
        DimMemberInfo memberInfo = null;
        EMRFieldDisplayInfo fieldDisplayInfo = EMRFieldHelper.getFieldBean(displayInfo.getModelDisplayInfo().getId(),displayInfo.getEmrBizModel(),fieldId);
        if(fieldDisplayInfo != null && LongUtil.isvalidLong(fieldDisplayInfo.getDimensionId())){
            memberInfo =  memberDisplayInfoConvertTo(EMRMsServiceHelper.getMemeber(displayInfo.getModelDisplayInfo().getId(), fieldDisplayInfo.getDimensionId(), memberId));
        }
        return memberInfo;
    }

    /**
     * Unlike getMemberById, this passes the field id straight to the service without resolving the
     * field first.
     */
    public static DimMemberInfo getMemberByNumber(Long modelId,Long bizModelId,Long fieldId,String memberNumber){
        DimMemberInfo memberInfo =  memberDisplayInfoConvertTo(EMRMsServiceHelper.getMemberByNumber(modelId, bizModelId, fieldId, memberNumber));
        return memberInfo;
    }

    /**
     * Any range other than ONLY is appended through the localized two-placeholder pattern: first
     * the member name, then the range name. An ONLY member shows just its name, and a null member
     * shows "".
     */
    public static String getDisplayString(DimMemberInfo member){
        if(member == null){
            return "";
        }
        EMRRangeEnum rangeEnum = EMRRangeEnum.getRangeByVal(member.getRange());
        if(rangeEnum != EMRRangeEnum.ONLY){
            return String.format(ResManager.loadKDString("%1$s的%2$s", "EMR_03", "epm-far-business"),member.getName(),rangeEnum.getName());
        }else{
            return member.getName();
        }
    }

    /**
     * A null list is treated as empty and yields "". Null elements render as empty text, so a list
     * holding "A" and null gives "A,".
     */
    public static String getDisplayString(List<DimMemberInfo> memberInfos){
        if(memberInfos == null){
            memberInfos = new ArrayList<>(1);
        }

        List<String> stringList = new ArrayList<>(memberInfos.size());
        for(int i = 0; i < memberInfos.size(); i++){
            stringList.add(getDisplayString(memberInfos.get(i)));
        }
        return String.join(",",stringList);
    }

    /**
     * Each member becomes its number, a dot and its range code. A member 1001 becomes "1001."
     * followed by its range number, and the entries are joined by commas.
     */
    public static String getDisplayText(List<DimMemberInfo> dimMemberInfos){
        if (dimMemberInfos == null || dimMemberInfos.isEmpty()) {
            return "";
        }

        List<String> list = new ArrayList<>(dimMemberInfos.size());
        for (int i = 0; i < dimMemberInfos.size(); i++) {
            DimMemberInfo dimMemberInfo = dimMemberInfos.get(i);
            list.add(dimMemberInfo.getNumber() + "." + EMRRangeEnum.getRangeByVal(dimMemberInfo.getRange()).getNumber());
        }
        return String.join(",", list);
    }

    public static List<Long> getDimSimpleItemByIds(EMRMemberPermInput input){
        return EMRMsServiceHelper.getDimSimpleItemByIds(input);
    }
}
