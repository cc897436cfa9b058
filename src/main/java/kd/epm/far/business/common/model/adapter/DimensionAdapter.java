/*
 * Builds the dimension list of one disclosure model and views derived from it, choosing the source
 * by model type. EMR models get their list from EMRFieldHelper. EB and BCM models read
 * epm_dimension or bcm_dimension rows of the model ordered by dseq, kept in ThreadCache under a
 * key made from the model id. getDimList copies that list unless told not to, and getDimDataMap
 * and getDimDataByIds filter and reorder the copy by id strings.
 */
package kd.epm.far.business.common.model.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMDimensionHelper;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.common.model.dto.ModelDisplayInfoEx;
import kd.epm.far.business.eb.EBDimensionHelper;
import kd.epm.far.business.emr.EMRFieldHelper;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.common.common.cache.CacheKey;

/**
 *  这个类的定位：主要获取维度列表
 */
public class DimensionAdapter extends AbstractAdapter {
    private Long modelId;
    private DisModelTypeEnum modelTypeEnum;
    private String dimEntityName;
    /**
     * Only the constructor taking ModelDisplayInfoEx sets this; after the other constructor it
     * stays null, and the EMR branch of getDimList passes it on as it is.
     */
    private ModelDisplayInfoEx modelDisplayInfoEx;

    /**
     * modelTypeEnum must not be null, because getDimEntity calls getType on it before this
     * constructor returns.
     */
    public DimensionAdapter(Long modelId, DisModelTypeEnum modelTypeEnum) {
        this.modelId = modelId;
        this.modelTypeEnum = modelTypeEnum;
        this.dimEntityName = getDimEntity();
    }

    public DimensionAdapter(ModelDisplayInfoEx modelDisplayInfoEx) {
        this.modelDisplayInfoEx = modelDisplayInfoEx;
        this.modelId = modelDisplayInfoEx.getModelDisplayInfo().getId();
        // getDimEntity below reads this enum, so it has to be assigned first; modelDisplayInfoEx
        // and its getModelDisplayInfo() must not be null.
        this.modelTypeEnum = DisModelTypeEnum.getEnumByType(modelDisplayInfoEx.getModelDisplayInfo().getModeltype());
        this.dimEntityName = getDimEntity();
    }

    /**
     * Compares type strings case-insensitively and falls back to bcm_dimension for every type
     * other than EB and EMR, so an EB model gets epm_dimension.
     */
    public final String getDimEntity() {
        String dimEntity = "bcm_dimension";
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            dimEntity = "epm_dimension";
        } else if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            dimEntity = "emr_dimension";
        }
        return dimEntity;
    }

    public List<DimensionInfo> getDimList() {
        return getDimList(true);
    }




    /**
     * 获取维度列表 加缓存 从缓存中取深复制，规避多人调用
     *
     * @param needCopy 是否返回复制后的列表
     * @return 维度列表
     */
    public List<DimensionInfo> getDimList(boolean needCopy) {
        List<DimensionInfo> allDim = new ArrayList(1);
        //EMR使用的维度实体和BCM、EB不是共用一个
        if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            allDim = EMRFieldHelper.getDimList(modelDisplayInfoEx);
        } else {
            // The key holds only the prefix and the model id, so two adapters for the same model
            // in one thread share one list; the lambda builds it only when that key has nothing
            // yet.
            allDim = (List) ThreadCache.get(CacheKey.BasePrefixString + modelId + "DMDimensionList", () -> {
                QFilter dimFilter = new QFilter("model", "=", modelId);
                String selectField = "id,name,number,shortnumber,dseq,membermodel";
                //维度数据
                DynamicObject[] dimDseq = (DynamicObject[]) BusinessDataServiceHelper
                        .loadFromCache(dimEntityName, selectField, dimFilter.toArray(), "dseq").values().toArray(new DynamicObject[]{});
                List<DimensionInfo> list = new ArrayList(16);
                for (DynamicObject dim : dimDseq) {
                    String dimNum = dim.getString("number");
                    DimensionInfo item = new DimensionInfo();
                    item.setId(dim.getLong("id"));
                    item.setNumber(dimNum);
                    item.setShortNumber(dim.getString("shortnumber"));
                    item.setName(dim.getString("name"));
                    item.setEntityName(dim.getString("membermodel"));
                    item.setDseq(dim.getInt("dseq"));
                    list.add(item);
                }
                return list;
            });
        }
        // Without copying, an EB or BCM caller holds the very list stored in ThreadCache, so its
        // changes are seen by later calls in the same thread; getDimSortKey passes false because
        // it only reads.
        if (needCopy) {
            return DisclosureJsonHelper.copyList(allDim,DimensionInfo.class);
        }
        return allDim;
    }

    /**
     * 获取维度设置对象
     */
    @Deprecated
    public Map<Object, DynamicObject> getDimMap() {
        QFilter qFilter = new QFilter("model", "=", this.modelId);
        // Reads the entity on every call without the thread cache and also selects issysdimension;
        // the map keys are those returned by loadFromCache.
        Map<Object, DynamicObject> bcmDims = BusinessDataServiceHelper.loadFromCache(this.dimEntityName,
                "id, number, name, membermodel, issysdimension", qFilter.toArray(), "dseq");
        return bcmDims;
    }


    /**
     * 获取体系中排序信息
     */
    public Map<Integer, String> getDimSortKey() {
        // A LinkedHashMap keeps entries in insertion order. For EMR each dseq maps to its number
        // and a repeated dseq keeps the later one, so dseq 3 for ACCOUNT then 3 for ENTITY leaves
        // 3 mapped to ENTITY.
        Map<Integer, String> desqList = new LinkedHashMap(16);
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            desqList.putAll(EBDimensionHelper.getDimSortKey(modelId));
        } else if (DisModelTypeEnum.EMR.getType().equalsIgnoreCase(modelTypeEnum.getType())) {
            List<DimensionInfo> allDim = getDimList(false);
            for (DimensionInfo field : allDim) {
                desqList.put(field.getDseq(), field.getNumber());
            }
        } else {
            desqList.putAll(BCMDimensionHelper.getDimSortKey(modelId));
        }
        return desqList;

    }



    /**
     * 获取维度列表
     *
     * @param filterDimIdList 维度id过滤列表，为空时取全部维度
     */
    @Deprecated
    public Map<String, Set<Long>> getDimDataMap(List<String> filterDimIdList) {
        List<DimensionInfo> dimList = getDimList();
        Map<String, Set<Long>> dimMap = new HashMap(16);
        for (DimensionInfo dimInfo : dimList) {
            // Ids are compared as strings, so filter entry "10" matches the dimension whose id is
            // 10.
            if (filterDimIdList != null && filterDimIdList.size() > 0) { //如果未传参数，取全部维度
                if (!filterDimIdList.contains(dimInfo.getId().toString())) { //不在过滤范围的维度跳过
                    continue;
                }
            }
            // Builds a slash-joined key: id 10, number Entity, name Org, entity name E1 and short
            // number EN give "10/entity/Org/E1/EN". A null number throws here.
            String dimKey = dimInfo.getId() + "/" + dimInfo.getNumber().toLowerCase()
                    + "/" + dimInfo.getName() + "/" + dimInfo.getEntityName()
                    + "/" + dimInfo.getShortNumber();
            Set<Long> allMemberIds = new HashSet<>(1);
            if (dimMap.get(dimKey) == null) {
                dimMap.put(dimKey, allMemberIds);
            } else {
                Set<Long> hasMemberIds = dimMap.get(dimKey);
                hasMemberIds.addAll(allMemberIds);
            }
        }

        // Rebuilds the map in filter order: each id finds the key whose part before the first
        // slash equals it, ids with no dimension are dropped, and a repeated id puts the same key
        // again without adding an entry.
        if (filterDimIdList != null && filterDimIdList.size() > 0) {
            Map<String, Set<Long>> dimOrderMap = new LinkedHashMap(16);
            for (String id : filterDimIdList) {
                String findKey = dimMap.keySet().stream().filter(x -> x.split("/")[0].equals(id)).findAny().orElse(null);
                if (!StringUtils.isEmpty(findKey)) {
                    dimOrderMap.put(findKey, dimMap.get(findKey));
                }
            }
            dimMap = dimOrderMap;
        }
        return dimMap;
    }

    /**
     * 获取维度列表
     *
     * @param filterDimIdList 维度id过滤列表，为空时取全部维度
     */
    public List<DimensionInfo> getDimDataByIds(List<String> filterDimIdList) {
        // Works on a copied list; a non-empty filter picks dimensions in filter order by
        // case-insensitive match on the id string, skips ids that match nothing, and adds the same
        // object twice for an id listed twice.
        List<DimensionInfo> dimList = getDimList();
        if (filterDimIdList != null && filterDimIdList.size() > 0) {
            List<DimensionInfo> newDimList = new ArrayList<>(dimList.size());
            for (String id : filterDimIdList) {
                DimensionInfo findKey = dimList.stream().filter(x -> x.getId().toString().equalsIgnoreCase(id)).findAny().orElse(null);
                if (findKey != null) {
                    newDimList.add(findKey);
                }
            }
            dimList = newDimList;
        }
        return dimList;
    }
}
