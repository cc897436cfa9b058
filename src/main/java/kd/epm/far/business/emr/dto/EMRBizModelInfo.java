/*
 * Describes one business data model of a management report model: its id, number, name, and the
 * sub-domain it belongs to. EMRModelDomainDisplayInfo holds lists of these under each sub-domain.
 */
package kd.epm.far.business.emr.dto;

/**
 * 管报业务数据模型（emr_bizmodel）
 */
public class EMRBizModelInfo {
    private Long id;
    private String number;
    private String name;
    /** 所属子领域 */
    private Long businessDomainId;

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

    public Long getBusinessDomainId() {
        return businessDomainId;
    }

    public void setBusinessDomainId(Long businessDomainId) {
        this.businessDomainId = businessDomainId;
    }
}
