/*
 * Gathers what saving a dataset needs: the disclosure model, the dataset id, number, name,
 * category id, and the full edit state. Unlike EditInfoDto, which builds its parts up front, every
 * field here stays null until set, so editInfoDto must be filled before it is read.
 */
package kd.epm.far.business.emr.dataset.edit.dto;

import java.io.Serializable;

/**
 * 管报数据集的保存信息
 */
public class EMRDatasetSaveInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long dmModelId;
    private Long dsId;
    private String number;
    private String name;
    /** 数据集分类 */
    private Long catelog;
    /**
     * The full edit state is not created by default here.
     */
    private EditInfoDto editInfoDto;

    public Long getDmModelId() {
        return dmModelId;
    }

    public void setDmModelId(Long dmModelId) {
        this.dmModelId = dmModelId;
    }

    public Long getDsId() {
        return dsId;
    }

    public void setDsId(Long dsId) {
        this.dsId = dsId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCatelog() {
        return catelog;
    }

    public void setCatelog(Long catelog) {
        this.catelog = catelog;
    }

    public EditInfoDto getEditInfoDto() {
        return editInfoDto;
    }

    public void setEditInfoDto(EditInfoDto editInfoDto) {
        this.editInfoDto = editInfoDto;
    }
}
