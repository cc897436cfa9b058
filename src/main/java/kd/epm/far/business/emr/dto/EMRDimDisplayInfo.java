/*
 * Describes one dimension of a management report model for display: id, number, name, the entity
 * its members live in, and a sequence number. dseq is an Integer, so it can be null, and code that
 * sorts by it must handle that case.
 */
package kd.epm.far.business.emr.dto;

/**
 * 管报体系的维度
 */
public class EMRDimDisplayInfo {
    private Long id;
    private String number;
    private String name;
    /** 成员所在实体 */
    private String membermodel;
    private Integer dseq;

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

    public String getMembermodel() {
        return membermodel;
    }

    public void setMembermodel(String membermodel) {
        this.membermodel = membermodel;
    }

    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }
}
