/*
 * Defines the GL handler contract, a single getResult call, plus a shared default that resolves
 * assist-dimension values. getDimResMap turns assist-group ids into, per group, a map from
 * dimension number to a number and name pair. It reads each group's assvals JSON (flex field to
 * record id), keeps only flex fields of the wanted dimensions, finds each flex field's source
 * form, loads the referenced records once per form, and then rebuilds the per-group result.
 */
package kd.epm.far.business.common.dataset.calculate.cal.gl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.common.common.Pair;

public interface IGLHandler {

    /**
     * Concrete handlers decide the result shape; callers get either a value or a list of rows.
     */
    Object getResult();

    /**
     * Example: group 7 has assvals {"f1":5}, dimension "D1" maps to flex field f1, f1's source
     * form is X, and record 5 in X has number "N5" and name "Name5"; the result is 7 → {"D1" →
     * ("N5","Name5")}.
     */
    default Map<Long, Map<String, Pair<String, String>>> getDimResMap(Set<Long> assgrpIds, Set<String> dimFormId) {
        // get dim form relation
        if (CollectionUtils.isEmpty(dimFormId)) {
            return Collections.emptyMap();
        }
        // Loads each assist group's stored value JSON; groups not found are simply absent from the
        // result.
        DynamicObjectCollection query = QueryServiceHelper.query("gl_assist", "id,assvals", new QFilter[]{new QFilter("id", "in", assgrpIds)});
        if (CollectionUtils.isEmpty(query))
            return Collections.emptyMap();

        // Keyed by flex field to translate back to dimension numbers; Collectors.toMap throws
        // IllegalStateException if two dimension numbers share one flex field.
        Map<String, String> flexfieldMap = QueryServiceHelper.query("bos_flex_property", "number,flexfield", new QFilter[]{new QFilter("number", "in", dimFormId)}).stream().collect(Collectors.toMap(t -> t.getString("flexfield"), t -> t.getString("number")));


        Map<String, Set<Long>> map = Maps.newHashMapWithExpectedSize(16);
        Map<Long, Map<String, Long>> handleMap = Maps.newHashMapWithExpectedSize(assgrpIds.size());

        // Groups with blank assvals are skipped and get no entry at all.
        for (DynamicObject dynamicObject : query) {
            String value = dynamicObject.getString("assvals");
            if (StringUtils.isBlank(value)) continue;
            Long id = dynamicObject.getLong("id");
            // handleMap keeps the whole parsed map, including flex fields of unwanted dimensions,
            // which are dropped later when they have no source form.
            Map<String, Long> valueMap = JSON.parseObject(value, new TypeReference<Map<String, Long>>() {});
            for (Map.Entry<String, Long> entry : valueMap.entrySet()) {
                if (!flexfieldMap.containsKey(entry.getKey())) continue;
                // Gathers the record ids per wanted flex field across all groups so each source
                // form is queried once.
                Set<Long> idSet = map.getOrDefault(entry.getKey(), Sets.newHashSetWithExpectedSize(16));
                idSet.add(entry.getValue());
                map.put(entry.getKey(), idSet);
            }
            handleMap.put(id, valueMap);
        }

        // Finds the form each flex field draws its values from.
        DynamicObjectCollection asstDys = QueryServiceHelper.query("bd_asstacttype", "number,flexfield,valuesource", new QFilter[]{new QFilter("flexfield", "in", map.keySet())});


        Map<String, String> flexFieldValueMap = Maps.newHashMapWithExpectedSize(16);
        // Flex fields that share a source form are grouped so their ids go into one query.
        Map<String, List<DynamicObject>> valuesource = asstDys.stream().collect(Collectors.groupingBy(dy -> dy.getString("valuesource")));
        Map<String, Map<Long, DynamicObject>> dimDysMap = Maps.newHashMapWithExpectedSize(valuesource.size());

        for (Map.Entry<String, List<DynamicObject>> entry : valuesource.entrySet()) {
            Set<Long> ids = Sets.newHashSetWithExpectedSize(16);
            for (DynamicObject dy : entry.getValue()) {
                String key = dy.getString("flexfield");
                // Each flex field here came from the map's keys through the query filter, so its
                // id set is present.
                ids.addAll(map.get(key));
                flexFieldValueMap.put(key, entry.getKey());
            }
            // Skips querying a form when none of its flex fields reference any ids.
            if (CollectionUtils.isEmpty(ids)) continue;
            DynamicObjectCollection dys = QueryServiceHelper.query(entry.getKey(), "id,number,name", new QFilter[]{new QFilter("id", "in", ids)});
            dimDysMap.put(entry.getKey(), dys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity())));
        }

        Map<Long, Map<String, Pair<String, String>>> returnMap = Maps.newHashMapWithExpectedSize(handleMap.size());
        // Second pass: each group's flex fields are swapped for dimension numbers and their ids
        // for the loaded records.
        for (Map.Entry<Long, Map<String, Long>> entry : handleMap.entrySet()) {
            Map<String, Pair<String, String>> resMap = Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<String, Long> longEntry : entry.getValue().entrySet()) {
                String flexField = longEntry.getKey();
                String formId = flexFieldValueMap.get(flexField);
                Map<Long, DynamicObject> dynamicObjectMap = dimDysMap.get(formId);
                // No loaded form means the flex field was not wanted or has no source, so it is
                // left out of the result.
                if (Objects.isNull(dynamicObjectMap)) continue;
                DynamicObject dynamicObject = dynamicObjectMap.get(longEntry.getValue());
                // A wanted dimension whose record id was not found gets a null pair rather than no
                // key.
                if (Objects.isNull(dynamicObject)) {
                    resMap.put(flexfieldMap.get(flexField), null);
                    continue;
                }
                String value;
                // Multilingual names are read in the current locale; plain names are read as
                // strings.
                if (dynamicObject.get("name") instanceof ILocaleString) {
                    value = dynamicObject.getLocaleString("name").getLocaleValue();
                } else {
                    value = dynamicObject.getString("name");
                }
                resMap.put(flexfieldMap.get(flexField), new Pair(dynamicObject.getString("number"), value));
            }
            returnMap.put(entry.getKey(), resMap);
        }

        return returnMap;
    }


}
