/*
 * Mutable request bean carrying what a dataset calculation needs: the model and business model
 * ids, a row limit, the metric fields to compute, the chosen members for each dimension id and an
 * optional filter string. The collections start empty and non-null while the filter starts null,
 * so callers set only the parts they use.
 */
package kd.epm.far.business.emr.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 数据集计算输入，用于后台数据集计算接口的调用
 */
public class EMRDatasetCalcInput implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * modelId
     */
    private Long modelId;

    /**
     * 业务模型Id(即数据集包Id）
     */
    private Long bizModelId;

    /**
     * 需返回的头部行数
     */
    private int top;

    /**
     * 需计算的指标字段
     */
    private List<String> fieldNumbers = new ArrayList<>(1);

    /**
     * 需计算的维度成员，key维度Id，value成员
     */
    private LinkedHashMap<Long, List<EMRMemberDisplayInfo>> dimMemberMap = new LinkedHashMap<>(1);


    /**
     * 结果过滤条件，sql条件语句，不含where,如DB_TINTYINT0='1'，不带参数，只能是常量
     */
    private String customFilterStr = null;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public int getTop() {
        return top;
    }

    /**
     * The limit is stored as given; nothing here keeps it positive or bounded.
     */
    public void setTop(int top) {
        this.top = top;
    }

    public List<String> getFieldNumbers() {
        return fieldNumbers;
    }

    public void setFieldNumbers(List<String> fieldNumbers) {
        this.fieldNumbers = fieldNumbers;
    }

    /**
     * Returns the live map, so callers may add dimensions in place; as a LinkedHashMap it keeps
     * the insertion order of dimension ids when iterated.
     */
    public LinkedHashMap<Long, List<EMRMemberDisplayInfo>> getDimMemberMap() {
        return dimMemberMap;
    }

    public void setDimMemberMap(LinkedHashMap<Long, List<EMRMemberDisplayInfo>> dimMemberMap) {
        this.dimMemberMap = dimMemberMap;
    }

    public String getCustomFilterStr() {
        return customFilterStr;
    }

    public void setCustomFilterStr(String customFilterStr) {
        this.customFilterStr = customFilterStr;
    }
}
