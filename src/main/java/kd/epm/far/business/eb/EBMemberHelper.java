/*
 * Resolves budget dimension members to local member records. getMemberRangeDetails walks the given
 * source members and asks EbServiceHelper.getMember for the member numbers in each member's range.
 * It then maps those numbers back to id, number and name through getMemberIdsByNumber, which
 * queries the dimension's own entity. getRangeByVal turns the stored int range into a RangeEnum
 * for the remote call.
 */
package kd.epm.far.business.eb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimMemberRange;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.eb.dto.EbMember;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.util.QFBuilder;

public class EBMemberHelper {
    /**
     * 获取成员的信息
     *
     * @param modelId 体系id
     * @param dimension 维度eb
     * @param memberNumbers 维度成员编码集合
     * @return  List<DimMemberInfo>
     */
    public static List<DimMemberInfo> getMemberIdsByNumber(Long modelId, DimensionInfo dimension, List<String> memberNumbers) {
        // 查询成员编码对应的ID值信息
        List<DimMemberInfo> memberInfos = new ArrayList<DimMemberInfo>(1);
        // A null dimension or a null or empty number list returns an empty list without querying.
        if (dimension == null || memberNumbers == null || memberNumbers.size() == 0) {
            return memberInfos;
        }
        // All three filters apply together, so a number that exists only in another dimension or
        // model is left out.
        QFBuilder qf = new QFBuilder("number", "in", memberNumbers);
        qf.and("dimension", "=", dimension.getId());
        qf.and("model", "=", modelId);
        DynamicObjectCollection allmembers = QueryServiceHelper.query(dimension.getEntityName(), "id,number,name,longnumber",
                qf.toArray());
        memberInfos = new ArrayList<DimMemberInfo>(allmembers.size());
        for (DynamicObject item : allmembers) {
            DimMemberInfo memberInfo = new DimMemberInfo();
            memberInfo.setId(item.getLong("id"));
            memberInfo.setNumber(item.getString("number"));
            memberInfo.setName(item.getString("name"));
            memberInfos.add(memberInfo);
        }
        return memberInfos;
    }

    /**
     * 根据成员以及范围获取下属的详细信息
     * @param modelId 模型id
     * @param dataSetNumber 数据集
     * @param dim 维度
     * @param sourceMembers 成员信息
     * @return  List<DimMemberRange>
     */
    public static List<DimMemberRange> getMemberRangeDetails(Long modelId, String dataSetNumber,DimensionInfo dim,
                                                              List<DimMemberInfo> sourceMembers) {
        List<DimMemberRange> memberRanges = new ArrayList<DimMemberRange>(100);
        // showException is true, so a valid model id with no record throws here before any member
        // is processed.
        DynamicObject model = EBDataReader.getModel(modelId, true);
        String modelNumber = model.getString("shownumber");
        //目标成员是本级时;获取明细成员时;目标维度默认为本级和所有下级,需要将下级加载出来并到本级的列表中
        for (DimMemberInfo source: sourceMembers) {
            int range = source.getRange();
            DimMemberRange rangeDim = new DimMemberRange();
            // The range object is added to the result right away; later setMemberInfos and addAll
            // calls change the same object, so they still show in the returned list.
            rangeDim.setSource(source);
            rangeDim.setMemberInfos(Collections.singletonList(source));
            memberRanges.add(rangeDim);
            // 具体一个成员时,不需要获取下级
            if(range == 10) {
                rangeDim.setMemberInfos(Collections.singletonList(source));
                continue;
            }
            // singletonList cannot be added to, so it is swapped for an ArrayList before child
            // members are appended.
            rangeDim.setMemberInfos(new ArrayList<DimMemberInfo>(100));
            // 获取成员范围值
            List<EbMember> childMembers = EbServiceHelper.getMember(modelNumber, dataSetNumber, dim.getNumber(), source.getNumber(), getRangeByVal(source.getRange()));
            List<String> memberNumber = new ArrayList<String>(childMembers.size());
            for (EbMember ebMember : childMembers) {
                memberNumber.add(ebMember.getNumber());
            }
            // 获取下级的成员信息
            if (memberNumber.size() > 0) {
                // Numbers the service returns that have no matching record in the local entity are
                // dropped here.
                List<DimMemberInfo> memberInfos = EBMemberHelper.getMemberIdsByNumber(modelId, dim, memberNumber);
                if (memberInfos.size() > 0) {
                    rangeDim.getMemberInfos().addAll(memberInfos);
                }
            }
        }
        return memberRanges;
    }
    private static RangeEnum getRangeByVal(int val){
        // VALUE_20000 is tested before VALUE_10000, so a value meeting both thresholds maps to
        // VALUE_20000; below both, only an exact match counts, and a value matching no constant
        // falls back to VALUE_10.
        if(val >= RangeEnum.VALUE_20000.getValue()){
            return RangeEnum.VALUE_20000;
        }
        if(val >= RangeEnum.VALUE_10000.getValue()){
            return RangeEnum.VALUE_10000;
        }
        for(RangeEnum r:RangeEnum.values()){
            if(r.getValue() == val){
                return r;
            }
        }
        return RangeEnum.VALUE_10;
    }
}
