/*
 * Looks up entries in a list of multi-select F7 dimension settings by dimension number or by
 * control sign, ignoring case and taking the first match. getMemberId turns the matched entry into
 * the ids of its members.
 */
package kd.epm.far.business.common.f7.base;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.epm.far.business.common.f7.dto.MutilF7DimsionInfo;

public class MutilF7DimsionUtils {

    /**
     * Returns an empty list when no entry matches; otherwise returns the ids of the matched
     * entry's members in their list order.
     */
    public static List<Long> getMemberId(List<MutilF7DimsionInfo> mutilF7DimsionInfos,String dimNumber){

        List<Long> ids = new ArrayList<>(100);

        MutilF7DimsionInfo dimsionInfo = getDimInfo(mutilF7DimsionInfos,dimNumber);
        if(dimsionInfo == null){
            return ids;
        }

        return dimsionInfo.getMemberInfos() .stream().map(m -> m.getId()).collect(Collectors.toList());
    }

    public static  MutilF7DimsionInfo getDimInfo(List<MutilF7DimsionInfo> mutilF7DimsionInfos,String dimNumber){

        // dimNumber is the receiver of equalsIgnoreCase, so it must not be null, and each entry
        // checked before a match needs a non-null dimension info.
        return mutilF7DimsionInfos.stream().filter(m -> dimNumber.equalsIgnoreCase(m.getDimensionInfo().getNumber())).findFirst().orElse(null);
    }

    /**
     * 根据维度编号找到对应多f7维度
     */
    public static  MutilF7DimsionInfo findMultiDimInfoByDimNumber(List<MutilF7DimsionInfo> mutilF7DimsionInfos,String dimNumber){

        MutilF7DimsionInfo find =  mutilF7DimsionInfos.stream().filter(m -> dimNumber.equalsIgnoreCase(m.getDimensionInfo().getNumber())).findFirst().orElse(null);
        return find;
    }



    public static  MutilF7DimsionInfo findMultiDimInfoByF7Sgin(List<MutilF7DimsionInfo> mutilF7DimsionInfos,String f7Sgin){

        MutilF7DimsionInfo find =  mutilF7DimsionInfos.stream().filter(m -> f7Sgin.equalsIgnoreCase(m.getF7Sgin())).findFirst().orElse(null);
        return find;
    }
}
