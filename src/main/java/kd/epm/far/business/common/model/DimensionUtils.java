/*
 * Helpers for dimension and member data: they look dimensions up in a list by number, entity name
 * or id, turn dimensions and members into string-keyed maps, build member objects from a
 * DynamicObject or a map, and reorder a model's dimensions. Lookups by number and entity name
 * ignore case and return the first match or null. sortDimList reuses the number lookup twice: once
 * to pull the fixed dimensions to the front, and once to skip those already placed.
 */
package kd.epm.far.business.common.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.DisModelTypeEnum;
import kd.epm.far.business.common.model.dto.DimMemberInfo;
import kd.epm.far.business.common.model.dto.DimensionInfo;
import kd.epm.far.business.fidm.util.TypeUtils;

public class DimensionUtils {

    /**
     * Numbers of the dimensions sortDimList puts first, in this order, for any model type other
     * than EB; lookups ignore case, so the stored casing of a dimension does not matter.
     */
    public static final List<String> BCM_FIXEDDIM = Arrays.asList("Scenario".toLowerCase(Locale.ENGLISH), "Year".toLowerCase(Locale.ENGLISH), "Period".toLowerCase(Locale.ENGLISH), "Entity".toLowerCase(Locale.ENGLISH));
    /**
     * Leading dimensions for EB models, placed in the order Entity, BudgetPeriod, Version.
     */
    public static final List<String> EPM_FIXEDDIM = Arrays.asList("Entity".toLowerCase(Locale.ENGLISH), "BudgetPeriod".toLowerCase(Locale.ENGLISH), "Version".toLowerCase(Locale.ENGLISH));

    /**
     * Returns null for a null or empty list or an empty number; otherwise the first dimension
     * whose number equals dimNumber ignoring case, so "entity" finds "Entity".
     */
    public static DimensionInfo getDimByNumber(List<DimensionInfo> dimList, String dimNumber) {
        if (dimList == null || dimList.size() == 0) {
            return null;
        }
        if (StringUtils.isEmpty(dimNumber)) {
            return null;
        }
        DimensionInfo find = dimList.stream().filter(m -> (dimNumber.equalsIgnoreCase(m.getNumber()))).findFirst().orElse(null);
        return find;
    }

    /**
     * Same rules as getDimByNumber, but matched on the entity name.
     */
    public static DimensionInfo getDimByEntity(List<DimensionInfo> dimList, String entityNumber) {
        if (dimList == null || dimList.size() == 0) {
            return null;
        }
        if (StringUtils.isEmpty(entityNumber)) {
            return null;
        }
        DimensionInfo find = dimList.stream().filter(m -> (entityNumber.equalsIgnoreCase(m.getEntityName()))).findFirst().orElse(null);
        return find;
    }

    /**
     * The id is matched with Long.equals, so a null dimId finds nothing and the result is null.
     */
    public static DimensionInfo getDimById(List<DimensionInfo> dimList, Long dimId) {
        if (dimList == null || dimList.size() == 0) {
            return null;
        }
        DimensionInfo find = dimList.stream().filter(m -> (m.getId().equals(dimId))).findFirst().orElse(null);
        return find;
    }

    /**
     * Converts the dimensions in order; a null entry yields a null map in the result rather than
     * being skipped.
     */
    public static List<Map<String, Object>> dimConvertToMap(List<DimensionInfo> dimList) {
        List<Map<String, Object>> result = new ArrayList<>(dimList.size());
        for (DimensionInfo item : dimList) {
            result.add(dimConvertToMap(item));
        }
        return result;
    }

    public static Map<String, Object> dimConvertToMap(DimensionInfo dim) {
        if (dim == null) {
            return null;
        }
        Map<String, Object> item = new HashMap<>(16);
        item.put("id", dim.getId().toString());
        item.put("number", dim.getNumber());
        item.put("shortNumber", dim.getShortNumber());
        item.put("name", dim.getName());
        item.put("entityName", dim.getEntityName());
        return item;
    }


    public static DimMemberInfo convertToMemberInfo(DynamicObject memberDy) {
        if (memberDy == null) {
            return null;
        }
        DimMemberInfo memberInfo = new DimMemberInfo();
        memberInfo.setId(memberDy.getLong("id"));
        memberInfo.setName(memberDy.getString("name"));
        memberInfo.setNumber(memberDy.getString("number"));
        return memberInfo;
    }

    /**
     * Reads the same three keys, id, name and number, through TypeUtils helpers instead of typed
     * DynamicObject getters.
     */
    public static DimMemberInfo convertToMemberInfo(Map memberDy) {
        if (memberDy == null) {
            return null;
        }
        DimMemberInfo memberInfo = new DimMemberInfo();
        memberInfo.setId(TypeUtils.getMapValueLong(memberDy, "id"));
        memberInfo.setName(TypeUtils.getMapValueString(memberDy, "name"));
        memberInfo.setNumber(TypeUtils.getMapValueString(memberDy, "number"));
        return memberInfo;
    }

    public static List<Map<String, Object>> dimMemberConvertToMap(List<DimMemberInfo> members) {
        List<Map<String, Object>> result = new ArrayList<>(members.size());
        for (DimMemberInfo member : members) {
            result.add(dimMemberConvertToMap(member));
        }
        return result;
    }

    public static Map<String, Object> dimMemberConvertToMap(DimMemberInfo member) {
        if (member == null) {
            return null;
        }
        Map<String, Object> item = new HashMap<>(16);
        item.put("id", member.getId().toString());
        item.put("number", member.getNumber());
        item.put("name", member.getName());
        // A missing view id is written as "0", so viewId is never null in the map.
        item.put("viewId", member.getViewId() == null ? "0" : member.getViewId().toString());
        item.put("range", member.getRange());
        return item;
    }


    /**
     * Returns a new list with the fixed dimensions for the model type first, then the rest in
     * their original order; null or empty input is returned as is. Example for EB with [Account,
     * Version, Entity]: the fixed pass adds Entity then Version, skipping the absent BudgetPeriod,
     * and the second pass adds Account, giving [Entity, Version, Account].
     */
    public static List<DimensionInfo> sortDimList(String modelType, List<DimensionInfo> allDims) {
        if (allDims == null || allDims.size() == 0) {
            return allDims;
        }
        List<DimensionInfo> list = new ArrayList<>(allDims.size());
        // Any model type other than EB, null included, uses the BCM fixed list.
        if (DisModelTypeEnum.EB.getType().equalsIgnoreCase(modelType)) {
            for (String fixedDimNumber : EPM_FIXEDDIM) {
                DimensionInfo find = getDimByNumber(allDims, fixedDimNumber);
                if (find != null) {
                    list.add(find);
                }
            }
        } else {
            for (String fixedDimNumber : BCM_FIXEDDIM) {
                DimensionInfo find = getDimByNumber(allDims, fixedDimNumber);
                if (find != null) {
                    list.add(find);
                }
            }
        }
        // Skipping numbers already in the result keeps fixed dimensions from being added twice and
        // also drops a later dimension whose number repeats an earlier one ignoring case; a
        // dimension with an empty number is never found, so it is always appended.
        for (DimensionInfo dimensionInfo : allDims) {
            DimensionInfo find = getDimByNumber(list, dimensionInfo.getNumber());
            if (find == null) {
                list.add(dimensionInfo);
            }
        }
        return list;
    }
}
