/*
 * Holds a data set id, its type and multi-value id, its filter conditions with their variables,
 * and the current member or member list chosen for each dimension and text dimension. Every
 * collection starts as an empty instance, so getters return non-null until a setter stores null.
 * addFilters is the only member that recovers from a null list.
 */
package kd.epm.far.business.epmclient.module.dto.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSetProperty {

    /**
     * 数据集ID
     */
    private long id;

    /**
     * 类型
     */
    private int type = 1;

    /**
     * 多值数据集 ID
     */
    private long multiValueId;

    /**
     * 过滤器
     */
    private List<DataSetFilter> filters = new ArrayList<>(0);

    /**
     * 过滤器的变量
     */
    private Map<String, String> variables = new HashMap<>(0);

    /**
     * 记录数据集维度的当前成员
     */
    private Map<String, String> dimCurParams = new HashMap<>(0);

    /**
     * 记录数据集维度的当前成员列表
     */
    private Map<String, List<String>> dimCursParams = new HashMap<>(0);

    /**
     * 记录数据集文本维度的当前成员
     */
    private Map<String, String> textCurParams = new HashMap<>(0);

    /**
     * 记录数据集文本维度的当前成员列表
     */
    private Map<String, List<String>> textCursParams = new HashMap<>(0);

    /**
     * Appends to the filter list, creating a list first if setFilters stored null, so adding never
     * fails with a null pointer.
     */
    public void addFilters(DataSetFilter filter) {
        //判空，如果为空，则初始化空间
        if (filters == null) {
            filters = new ArrayList<>(1);
        }
        filters.add(filter);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getMultiValueId() {
        return multiValueId;
    }

    public void setMultiValueId(long multiValueId) {
        this.multiValueId = multiValueId;
    }

    public List<DataSetFilter> getFilters() {
        return filters;
    }

    /**
     * The caller's list reference is stored, not copied, so later changes to that list show up
     * here and addFilters appends into it.
     */
    public void setFilters(List<DataSetFilter> filters) {
        this.filters = filters;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    /**
     * Like the other map setters, this accepts null without a guard, and the matching getter then
     * returns null.
     */
    public void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    public Map<String, String> getDimCurParams() {
        return dimCurParams;
    }

    public void setDimCurParams(Map<String, String> dimCurParams) {
        this.dimCurParams = dimCurParams;
    }

    public Map<String, List<String>> getDimCursParams() {
        return dimCursParams;
    }

    public void setDimCursParams(Map<String, List<String>> dimCursParams) {
        this.dimCursParams = dimCursParams;
    }

    public Map<String, String> getTextCurParams() {
        return textCurParams;
    }

    public void setTextCurParams(Map<String, String> textCurParams) {
        this.textCurParams = textCurParams;
    }

    public Map<String, List<String>> getTextCursParams() {
        return textCursParams;
    }

    public void setTextCursParams(Map<String, List<String>> textCursParams) {
        this.textCursParams = textCursParams;
    }
}
