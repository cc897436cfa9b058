/*
 * Carries one request to fetch a dataset's data: the disclosure model, the dataset, and for each
 * field id the parameter members to use. It holds no logic, and every field stays null until it is
 * set.
 */
package kd.epm.far.business.emr.dataset.calc.dto;

import java.util.List;
import java.util.Map;
import kd.epm.far.business.common.model.dto.DimMemberInfo;

/**
 * 数据集取数的输入
 */
public class DatasetCalcInput {
    private Long dmModelId;
    private Long datasetId;
    /** 字段id -> 参数化成员 */
    private Map<Long, List<DimMemberInfo>> memberListMap;

    public Long getDmModelId() {
        return dmModelId;
    }

    public void setDmModelId(Long dmModelId) {
        this.dmModelId = dmModelId;
    }

    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public Map<Long, List<DimMemberInfo>> getMemberListMap() {
        return memberListMap;
    }

    /**
     * The map is stored by reference, so later changes the caller makes to it show through here.
     */
    public void setMemberListMap(Map<Long, List<DimMemberInfo>> memberListMap) {
        this.memberListMap = memberListMap;
    }
}
