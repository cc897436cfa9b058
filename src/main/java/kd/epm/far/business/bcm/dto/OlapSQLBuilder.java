/*
 * Collects the parts of a cube query for other code to read back: cube catalog, optional model id,
 * selected dimensions, per-dimension filters, measures, a row limit and two exclusion flags.
 * Dimensions and measures reject repeats by throwing. Filters are appended without any check, so
 * one dimension can hold several filter entries. reset empties only the three lists and keeps the
 * catalog, model id, top and both flags.
 */
package kd.epm.far.business.bcm.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.epm.far.common.common.Pair;

public class OlapSQLBuilder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _cubecatalog;

    private Long modelId;
    /**
     * 维度
     */
    private List<String> selector = new LinkedList<>();
    /**
     * filter
     */
    private List<Pair<String, String[]>> filter = new ArrayList<>();
    /**
     * measures
     */
    private List<String> measures = new LinkedList<>();

    /**
     * Holds -1 until setTop is called; reset does not restore it.
     */
    private int top = -1;

    private boolean excludeDynaData = false;

    private boolean excludeNullData=false;

    public OlapSQLBuilder(String cubecatalog) {
        this._cubecatalog = cubecatalog;
    }

    public OlapSQLBuilder(String cubecatalog,Long modelId) {
        this._cubecatalog = cubecatalog;
        this.modelId=modelId;
    }

    public String getCubecatalog() {
        return _cubecatalog;
    }

    public void setCubecatalog(String cubecatalog) {
        _cubecatalog = cubecatalog;
    }

    /**
     * 添加查询维度
     *
     * @param dimKeys
     */
    public void addSelectField(String... dimKeys) {
        // Each key is checked as it is added. Passing ("a", "a") adds the first "a" and then
        // throws on the second, so the first one stays in the list.
        for (String f : dimKeys) {
            if (selector.contains(f)) {
                throw new KDBizException(String.format("set repeated field:%s", f));
            }
            selector.add(f);
        }
    }

    /**
     * 获取查询字段（维度）
     *
     * @return
     */
    public String[] getSelectField() {
        // Returns a new array, so changing it does not affect the builder.
        return selector.toArray(new String[]{});
    }

    /**
     * 添加filter
     *
     * @param dimKey
     * @param values
     */
    public void addFilter(String dimKey, String... values) {
        // There is no repeat check here: two calls for the same dimension store two separate
        // entries.
        filter.add(Pair.onePair(dimKey, values));
    }

    /**
     * 获取所有filter
     *
     * @return
     */
    public List<Pair<String, String[]>> getFilters() {
        // Returns the live list itself, so changes made by callers change the builder.
        return filter;
    }

    /**
     * 获取某个维度的filter
     *
     * @param dimNum
     * @return
     */
    public Pair<String, String[]> getFilter(String dimNum) {
        // Returns only the first entry whose key equals dimNum, or null when there is none. Later
        // entries for the same dimension are not seen here.
        return this.filter.stream().filter(f -> f.p1.equals(dimNum)).findFirst().orElse(null);
    }

    /**
     * 添加查询指标
     *
     * @param measures
     */
    public void addMeasures(String... measures) {
        for (String m : measures) {
            // As with dimensions, a repeat inside one call throws only after the earlier values in
            // that call have been added.
            if (this.measures.contains(m)) {
                throw new KDBizException(String.format("set repeated measure:%s", m));
            }
            this.measures.add(m);
        }
    }

    public void reset() {
        this.selector.clear();
        this.filter.clear();
        this.measures.clear();
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getMeasures() {
        return measures;
    }

    public boolean isExcludeDynaData() {
        return excludeDynaData;
    }

    public void setExcludeDynaData(boolean excludeDynaData) {
        this.excludeDynaData = excludeDynaData;
    }

    public boolean isExcludeNullData() {
        return excludeNullData;
    }

    public void setExcludeNullData(boolean excludeNullData) {
        this.excludeNullData = excludeNullData;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }
}
