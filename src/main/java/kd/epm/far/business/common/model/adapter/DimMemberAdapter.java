/*
 * Looks up and lists the dimension members of one model, branching on the model type: EB models go
 * through EB helpers, and all other types go through BCM readers, services and helpers.
 * Single-member lookups either rethrow or swallow KDBizException. getDefaultMembers uses the
 * swallowing form to attach each dimension's default member to the dimension list supplied by the
 * shared DimensionAdapter. The permission methods act only for CM model types, cache per thread
 * and place no restriction on administrators. List queries read the dimension's own entity,
 * filtered by model and dimension id.
 */
package kd.epm.far.business.common.model.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMDataReader;
import kd.epm.far.business.bcm.BCMMemberHelper;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.bcm.dto.BCMMember;
import kd.epm.far.business.bcm.dto.BcmPermService;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimMemberRange;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.eb.EBDimensionHelper;
import kd.epm.far.business.eb.EBMemberHelper;
import kd.epm.far.business.far.DimDefaultValueHelper;
import kd.epm.far.business.far.model.DimDefaultValueVo;
import kd.epm.far.common.common.cache.CacheKey;
import kd.epm.far.common.common.enums.RangeEnum;
import kd.epm.far.common.common.util.LongUtil;
import kd.epm.far.common.common.util.QFBuilder;

public class DimMemberAdapter extends AbstractAdapter {

    private Long modelId;
    /**
     * Compared by type string against EB to choose the EB or BCM path; isCM on it gates the
     * permission methods.
     */
    private DisModelTypeEnum modelTypeEnum;
    /**
     * Supplies the dimension list that getDefaultMembers fills with default members.
     */
    private DimensionAdapter dimensionAdapter;

    public DimMemberAdapter(Long modelId, DisModelTypeEnum modelTypeEnum, DimensionAdapter dimensionAdapter) {
        this.modelId = modelId;
        this.modelTypeEnum = modelTypeEnum;
        this.dimensionAdapter = dimensionAdapter;
    }

    public DimMemberInfo findMemberByNumber(String dimNumber, String memberNumber) {
        return this.findMemberByNumber(dimNumber, memberNumber, true);
    }

    public DimMemberInfo findMemberByNumber(String dimNumber, String memberNumber, boolean isShowKdBizException) {
        // A model id that fails LongUtil.isvalidLong yields null before any lookup is made.
        if (!LongUtil.isvalidLong(this.modelId)) {
            return null;
        } else {
            DimMemberInfo memberInfo = null;

            try {
                if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(this.modelTypeEnum.getType())) {
                    memberInfo = EBDimensionHelper.findMemberByNumber(this.modelId, dimNumber, memberNumber);
                    return memberInfo;
                } else {
                    // The BCM service is keyed by model number, so the id is resolved to a number
                    // first.
                    String modelNumber = BCMDataReader.findModelNumberById(this.modelId);
                    BCMMember bcmMember = BCMMsServiceHelper.findMemberByNumber(modelNumber, dimNumber, memberNumber);
                    // A missing member, or one whose id fails the validity check, returns null
                    // rather than a partly filled DimMemberInfo.
                    if (bcmMember != null && LongUtil.isvalidLong(bcmMember.getMemberId())) {
                        memberInfo = new DimMemberInfo();
                        memberInfo.setId(bcmMember.getMemberId());
                        memberInfo.setNumber(bcmMember.getNumber());
                        memberInfo.setName(bcmMember.getName());
                        return memberInfo;
                    } else {
                        return null;
                    }
                }
            } catch (KDBizException kdBizException) {
                // Only KDBizException is governed by the flag; any other exception propagates
                // regardless of it.
                if (isShowKdBizException) {
                    throw kdBizException;
                } else {
                    return null;
                }
            }
        }
    }

    public DimMemberInfo findMemberById(String entityNumber, Long memberId) {
        return this.findMemberById(entityNumber, memberId, true);
    }

    public DimMemberInfo findMemberById(String entityNumber, Long memberId, boolean isShowKdBizException) {
        if (!LongUtil.isvalidLong(this.modelId)) {
            return null;
        } else {
            DimMemberInfo memberInfo = null;

            try {
                if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(this.modelTypeEnum.getType())) {
                    memberInfo = EBDimensionHelper.getDimMemberById(this.modelId, entityNumber, memberId);
                    return memberInfo;
                } else {
                    // Unlike the number lookup, this BCM call takes the model id directly, with no
                    // number resolution.
                    BCMMember bcmMember = BCMMsServiceHelper.findMemberById(this.modelId, entityNumber, memberId);
                    if (bcmMember != null && LongUtil.isvalidLong(bcmMember.getMemberId())) {
                        memberInfo = new DimMemberInfo();
                        memberInfo.setId(bcmMember.getMemberId());
                        memberInfo.setNumber(bcmMember.getNumber());
                        memberInfo.setName(bcmMember.getName());
                        return memberInfo;
                    } else {
                        return null;
                    }
                }
            } catch (KDBizException kdBizException) {
                if (isShowKdBizException) {
                    throw kdBizException;
                } else {
                    return null;
                }
            }
        }
    }

    /* 获取维度成员 */
    public List<DimMemberInfo> getMemberIdsByNumber(DimensionInfo dimension, List<String> memberNumbers) {
        List<DimMemberInfo> memberInfos = new ArrayList<>(1);
        // A null dimension, or a null or empty number list, returns an empty list without
        // querying.
        if (dimension != null && (memberNumbers != null && memberNumbers.size() != 0)) {
            QFBuilder qf = new QFBuilder("number", "in", memberNumbers);
            qf.and("dimension", "=", dimension.getId());
            qf.and("model", "=", this.modelId);
            // Rows are read from the dimension's entity name, filtered to the given numbers within
            // this dimension and model.
            DynamicObjectCollection allmembers = QueryServiceHelper.query(dimension.getEntityName(),
                    "id,number,name,longnumber",
                    qf.toArray());
            // Numbers with no matching row are simply absent, so callers can't assume one entry
            // per input number.
            memberInfos = new ArrayList<>(allmembers.size());
            for (DynamicObject item : allmembers) {
                DimMemberInfo memberInfo = new DimMemberInfo();
                memberInfo.setId(item.getLong("id"));
                memberInfo.setNumber(item.getString("number"));
                memberInfo.setName(item.getString("name"));
                memberInfos.add(memberInfo);
            }

            return memberInfos;
        }

        return memberInfos;
    }

    public List<DimMemberRange> getMemberRanges(DimensionInfo dim, List<DimMemberInfo> sourceMembers, String ebDatasetNumber) {
        List<DimMemberRange> memberRanges = new ArrayList<>(100);
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(this.modelTypeEnum.getType())) {
            // ebDatasetNumber is only passed on the EB path; the BCM helper receives model,
            // dimension and members alone.
            memberRanges = EBMemberHelper.getMemberRangeDetails(this.modelId, ebDatasetNumber, dim, sourceMembers);
        } else {
            memberRanges = BCMMemberHelper.getMemberRangeDetails(this.modelId, dim, sourceMembers);
        }

        return memberRanges;
    }

    public DimMemberRange getMemberRange(DimensionInfo dim, DimMemberInfo source, String ebDatasetNumber) {
        List<DimMemberRange> memberRanges = new ArrayList<>(100);
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(this.modelTypeEnum.getType())) {
            memberRanges = EBMemberHelper.getMemberRangeDetails(this.modelId, ebDatasetNumber, dim, Collections.singletonList(source));
        } else {
            memberRanges = BCMMemberHelper.getMemberRangeDetails(this.modelId, dim, Collections.singletonList(source));
        }

        // The single source member is wrapped in a singleton list, and the first range comes back,
        // or null when the helper returns none.
        return memberRanges.size() == 0 ? null : memberRanges.get(0);
    }

    public String getRangeName(DimMemberInfo memberInfo) {
        if (memberInfo == null) {
            return "";
        } else {
            String name = memberInfo.getName();
            if (name == null) {
                name = "";
            }

            // Range VALUE_10 shows the bare name. Any other range appends the localized connector
            // and the range's name, so name "A" becomes "A" + "的" + that range name.
            if (memberInfo.getRange() == RangeEnum.VALUE_10.getValue()) {
                return name;
            } else {
                String tips = ResManager.loadKDString("的", "ModelStrategyEx_5", "epm-far-business", new Object[0]);
                RangeEnum rangeEnum = RangeEnum.getRangeByVal(memberInfo.getRange());
                StringBuilder sb = new StringBuilder();
                sb.append(name);
                sb.append(tips);
                sb.append(rangeEnum.getName());
                return sb.toString();
            }
        }
    }

    public QFilter getPerm(final String columName, final Long dimsionId) {
        if (DisModelTypeEnum.isCM(this.modelTypeEnum.getType())) {
            // The cache key holds model and dimension but not columName, so a filter cached for
            // one column can be served for another. The return below therefore rebuilds it on the
            // caller's column, using the cached operator and value.
            QFilter qFilter = (QFilter) ThreadCache.get(CacheKey.BasePrefixString + this.modelId + dimsionId + "getPerm", () -> {
                // Administrators get null, which reaches the caller as no filter at all.
                if (BCMDataReader.isAdmin(modelId)) {
                    return null;
                } else {
                    BcmPermService bcmPermService = new BcmPermService(modelId, dimsionId);
                    return bcmPermService.getPermQFilter(columName);
                }
            });
            if (qFilter != null) {
                return new QFilter(columName, qFilter.getCP(), qFilter.getValue());
            }
        }

        return null;
    }

    public List<Long> filterPerm(final Long dimsionId, final List<Long> memberIds) {
        List<Long> realMembers = new ArrayList<>(1);
        if (DisModelTypeEnum.isCM(this.modelTypeEnum.getType())) {
            // The key embeds memberIds through its toString, so [1, 2] gives a key ending
            // "filterPerm[1, 2]" and differently ordered lists cache separately.
            realMembers = (List) ThreadCache.get(CacheKey.BasePrefixString + this.modelId + dimsionId + "filterPerm" + memberIds, () -> {
                // Administrators get the input list back unfiltered.
                if (BCMDataReader.isAdmin(modelId)) {
                    return memberIds;
                } else {
                    BcmPermService bcmPermService = new BcmPermService(modelId, dimsionId);
                    return bcmPermService.filterPerm(memberIds);
                }
            });
        } else {
            // Non-CM models skip permission filtering and return the same list that was passed in.
            realMembers = memberIds;
        }

        return realMembers;
    }

    /* 获取维度的缺省值 */
    public List<DimensionInfo> getDefaultMembers(String defaultDataSet) {
        // A null dataset becomes the empty string before the default-value lookup.
        if (defaultDataSet == null) {
            defaultDataSet = "";
        }

        List<DimensionInfo> dimList = this.dimensionAdapter.getDimList();

        for (DimensionInfo dimensionInfo : dimList) {
            // The default is looked up by the dimension's short number, but the member is then
            // found by its full number.
            DimDefaultValueVo vo = DimDefaultValueHelper.getDefaultValue(dimensionInfo.getShortNumber(), this.modelId, this.modelTypeEnum, defaultDataSet);
            if (vo != null) {
                // Passing false swallows KDBizException, so a default that no longer resolves is
                // skipped instead of failing the whole list.
                DimMemberInfo memberInfo = findMemberByNumber(dimensionInfo.getNumber(), vo.getDefaultValue(), false);
                if (memberInfo != null) {
                    // Adds to the DimensionInfo objects returned by the dimension adapter; a
                    // dimension with no default, or with an unresolvable one, keeps its members
                    // unchanged.
                    dimensionInfo.getMembers().add(memberInfo);

                }
            }
        }

        return dimList;
    }


    /* 获取维度成员列表 */
    public List<DimMemberInfo> getMemberList(DimensionInfo dimension, String keyword,int top) {
        List<DimMemberInfo> memberInfos = new ArrayList<>(1);
        QFBuilder qf = new QFBuilder("model", "=", this.modelId);
        qf.and("dimension", "=", dimension.getId());
        // A null or blank keyword adds no number filter; otherwise " 10 " becomes "%10%", a
        // contains match on number.
        keyword = keyword == null ? "" : keyword.trim();
        if (StringUtils.isNotEmpty(keyword)) {
            keyword = "%" + keyword + "%";
            qf.and("number", "like", keyword);
        }
        // Results are ordered by number and capped at top rows.
        DynamicObjectCollection allmembers = QueryServiceHelper.query(dimension.getEntityName(),
                "id,number,name,longnumber",
                qf.toArray(),"number",top);
        memberInfos = new ArrayList<>(allmembers.size());
        for (DynamicObject item : allmembers) {
            DimMemberInfo memberInfo = new DimMemberInfo();
            memberInfo.setId(item.getLong("id"));
            memberInfo.setNumber(item.getString("number"));
            memberInfo.setName(item.getString("name"));
            memberInfos.add(memberInfo);
        }
        return memberInfos;
    }
}
