/*
 * Collects what one query needs: a form id, filters, the ids involved and a set of selected field
 * names. The query result is kept in dys and can be looked up by id. Callers add filters and
 * selectors one at a time, and getSelectors joins the selectors into one string. Once dys is set,
 * getDynMap builds an id-keyed map of the results on first use and keeps it.
 */
package kd.epm.far.business.common.dataset.calculate.dto;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;

public class GlBaseDataVo {

    private Set<Long> ids = Sets.newHashSetWithExpectedSize(16);

    private String selectors;

    private String formId;

    private List<QFilter> filters = Lists.newArrayListWithExpectedSize(16);

    private Set<String> selectorSet = Sets.newHashSetWithExpectedSize(16);

    private boolean single;

    private DynamicObjectCollection dys;

    private Map<Long,DynamicObject> dynMap = Maps.newHashMapWithExpectedSize(16);

    public void addFilter(QFilter filter){
        this.filters.add(filter);
    }

    public void addSelector(String selector){
        this.selectorSet.add(selector);
    }

    public GlBaseDataVo(String formId, boolean single){
        this.formId = formId;
        this.single = single;
    }

    public Set<Long> getIds() {
        return ids;
    }

    public void setIds(Set<Long> ids) {
        this.ids = ids;
    }

    /**
     * Rebuilds the string from selectorSet on every call, overwriting anything given to
     * setSelectors; the set is unordered, so {id, name} may come out as "id,name" or "name,id".
     */
    public String getSelectors() {
        this.selectors = Joiner.on(",").join(selectorSet);
        return selectors;
    }

    public void setSelectors(String selectors) {
        this.selectors = selectors;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public Set<String> getSelectorSet() {
        return selectorSet;
    }

    public void setSelectorSet(Set<String> selectorSet) {
        this.selectorSet = selectorSet;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public DynamicObjectCollection getDys() {
        return dys;
    }

    public void setDys(DynamicObjectCollection dys) {
        this.dys = dys;
    }

    public Map<Long, DynamicObject> getDynMap() {
        // Returns the cached map once it has entries, and returns the empty map while dys is
        // empty; a map built from earlier rows is therefore not rebuilt after setDys.
        if (!dynMap.isEmpty() || CollectionUtils.isEmpty(this.dys)){
            return dynMap;
        }
        // Keys each row by its "id" value; Collectors.toMap throws IllegalStateException if two
        // rows share an id.
        this.dynMap = this.dys.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        return dynMap;
    }
}
