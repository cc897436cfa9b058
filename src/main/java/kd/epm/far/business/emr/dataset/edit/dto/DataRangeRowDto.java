/*
 * Describes one row of a dataset's data range: the field it filters, its display position, and the
 * members or period variables chosen for it. When dimVal is true, the members for this row arrive
 * at fetch time through DatasetCalcInput's map, keyed by this row's fieldId.
 */
package kd.epm.far.business.emr.dataset.edit.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import kd.epm.far.business.emr.dto.EMRSelectedMember;

/**
 * 数据范围的一行：一个字段及其选中的成员；dimVal 为真时取数时再传入参数成员
 */
public class DataRangeRowDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long fieldId;
    private String fieldNumber;
    private String fieldName;
    /** 行次 */
    private int seq;
    /** 是否维度参数 */
    private boolean dimVal;
    /**
     * Starts as an empty selection rather than null, so callers can read it at once unless a
     * setter later passes null.
     */
    private EMRSelectedMember selectedMember = new EMRSelectedMember();
    /**
     * Each entry's offset is counted from the parameter member, so offset 0 is the member itself.
     * The initial capacity of 1 only sizes the backing array, and the list still grows.
     */
    private List<SpecialVarInfoDto> selectedVarList = new ArrayList<>(1);

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isDimVal() {
        return dimVal;
    }

    public void setDimVal(boolean dimVal) {
        this.dimVal = dimVal;
    }

    public EMRSelectedMember getSelectedMember() {
        return selectedMember;
    }

    public void setSelectedMember(EMRSelectedMember selectedMember) {
        this.selectedMember = selectedMember;
    }

    public List<SpecialVarInfoDto> getSelectedVarList() {
        return selectedVarList;
    }

    public void setSelectedVarList(List<SpecialVarInfoDto> selectedVarList) {
        this.selectedVarList = selectedVarList;
    }
}
