/*
 * Plain bean for a disclosure model and the id of the source model it points to; unlike the
 * display beans beside it, it is not serializable.
 */
package kd.epm.far.business.common.model.dto;

/**
 * 披露体系（fidm_model）信息
 */
public class ModelInfo {
    private Long id;
    private String number;
    private String name;
    private String modelType;
    /** 来源体系id */
    private Long modelId;
    private boolean status;
    private int appType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    /**
     * status and appType can only be written: the class has no getters for them, so nothing shown
     * here reads them back.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
