/*
 * Holds the variables and dimension short-number lists used for a dataset, a map from the current
 * dimension field's display name to its number, and a numberType flag whose comment gives 1 for
 * number and 2 for name.
 */
package kd.epm.far.business.common.dataset.dto;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据集变量维度
 */
public class DatasetVarAndDim {

    //1 编码， 2名称
    int numberType = 0;
    List<Map<String, Object>> variableList;

    List<String> curShortNumberList;

    List<String> cursShortNumberList;

    /**
     * 当前的维度字段中文和编码对应
     */
    private Map<String,String> curFieldNumberList;

    {
        // The initializer runs before either constructor body, so a no-arg instance starts with
        // empty collections instead of nulls.
        variableList = Lists.newArrayListWithCapacity(0);
        curShortNumberList = Lists.newArrayListWithCapacity(0);
        cursShortNumberList = Lists.newArrayListWithCapacity(0);
        curFieldNumberList=new HashMap<>(0);

    }

    /**
     * The given lists replace the empty defaults as passed, null included, and the field map is
     * recreated empty.
     */
    public DatasetVarAndDim(List<Map<String, Object>> variableList, List<String> curShortNumberList, List<String> cursShortNumberList) {
        this.variableList = variableList;
        this.curShortNumberList = curShortNumberList;
        this.cursShortNumberList = cursShortNumberList;
        curFieldNumberList=new HashMap<>(0);

    }

    public DatasetVarAndDim() {
    }

    public List<Map<String, Object>> getVariableList() {
        return variableList;
    }

    public void setVariableList(List<Map<String, Object>> variableList) {
        this.variableList = variableList;
    }

    public List<String> getCurShortNumberList() {
        return curShortNumberList;
    }

    public void setCurShortNumberList(List<String> curShortNumberList) {
        this.curShortNumberList = curShortNumberList;
    }

    public List<String> getCursShortNumberList() {
        return cursShortNumberList;
    }

    public void setCursShortNumberList(List<String> cursShortNumberList) {
        this.cursShortNumberList = cursShortNumberList;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public Map<String, String> getCurFieldNumberList() {
        return curFieldNumberList;
    }

    public void setCurFieldNumberList(Map<String, String> curFieldNumberList) {
        this.curFieldNumberList = curFieldNumberList;
    }
}
