/*
 * Expands the source members of one dimension into the concrete members their ranges cover, and
 * renders member lists as display text. getMemberRangeDetails resolves the model number once and
 * asks the consolidation service for the member numbers in each range. It then looks those numbers
 * up through getMembersByNumber in the dimension's member entity to get ids and names. The result
 * holds one DimMemberRange per source member, in source order.
 */
package kd.epm.far.business.bcm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimMemberRange;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.util.QFBuilder;

/**
 * 合并体系的成员范围与显示
 */
public class BCMMemberHelper {

    /**
     * 每个源成员按它的范围展开：范围是本身时只有它自己，否则由合并服务算出范围内的成员编码，
     * 再在维度成员实体中取出 id 与名称（本体系不存在的成员略去）
     */
    public static List<DimMemberRange> getMemberRangeDetails(Long modelId, DimensionInfo dim, List<DimMemberInfo> sourceMembers) {
        // There is one entry per source even when its range yields no members, so result index i
        // always matches sourceMembers index i.
        List<DimMemberRange> memberRanges = new ArrayList<>(sourceMembers.size());
        // Resolved once before the loop, because the service takes the model number while the
        // member query takes the model id.
        String modelNumber = BCMDataReader.findModelNumberById(modelId);
        for (DimMemberInfo source : sourceMembers) {
            DimMemberRange rangeDim = new DimMemberRange();
            rangeDim.setSource(source);
            // The entry is added before its members are filled. The later addAll fills the same
            // list object, so memberRanges sees the members.
            memberRanges.add(rangeDim);
            // For this range value the source object itself is the only member. No service call or
            // lookup is made, so its id and name stay exactly as the caller gave them.
            if (source.getRange() == RangeEnum.VALUE_10.getValue()) {
                rangeDim.setMemberInfos(Collections.singletonList(source));
                continue;
            }
            rangeDim.setMemberInfos(new ArrayList<>(100));
            Set<String> numbers = BCMMsServiceHelper.batchGetMemberNumbers(modelNumber, dim.getNumber(), source.getNumber(),
                    RangeEnum.getRangeByVal(source.getRange()));
            // A null or empty set leaves the entry with an empty member list, and skips running an
            // "in" query over no values.
            if (numbers != null && !numbers.isEmpty()) {
                rangeDim.getMemberInfos().addAll(getMembersByNumber(modelId, dim, numbers));
            }
        }
        return memberRanges;
    }

    private static List<DimMemberInfo> getMembersByNumber(Long modelId, DimensionInfo dim, Set<String> numbers) {
        QFBuilder qf = new QFBuilder("number", "in", numbers);
        qf.and("dimension", "=", dim.getId());
        qf.and("model", "=", modelId);
        List<DimMemberInfo> members = new ArrayList<>(numbers.size());
        // Numbers that don't exist in this model and dimension just don't come back, so the result
        // can be shorter than numbers. Rows come back in dseq order, not in set order.
        for (DynamicObject item : QueryServiceHelper.query(dim.getEntityName(), "id,number,name", qf.toArray(), "dseq")) {
            DimMemberInfo member = new DimMemberInfo();
            member.setId(item.getLong("id"));
            member.setNumber(item.getString("number"));
            member.setName(item.getString("name"));
            members.add(member);
        }
        return members;
    }

    /**
     * 成员写成 "编码.范围编码"，以逗号连接；没有编码的成员略去
     */
    public static String getDisplayText(List<DimMemberInfo> dimMemberInfos) {
        if (dimMemberInfos == null || dimMemberInfos.isEmpty()) {
            return "";
        }
        List<String> list = new ArrayList<>(dimMemberInfos.size());
        for (DimMemberInfo dimMemberInfo : dimMemberInfos) {
            // Members with an empty number are skipped. Each remaining range must resolve through
            // RangeEnum.getRangeByVal. For example, member A with range number X and member B with
            // range number Y give "A.X,B.Y".
            if (StringUtils.isEmpty(dimMemberInfo.getNumber())) {
                continue;
            }
            list.add(dimMemberInfo.getNumber() + "." + RangeEnum.getRangeByVal(dimMemberInfo.getRange()).getNumber());
        }
        return String.join(",", list);
    }
}
