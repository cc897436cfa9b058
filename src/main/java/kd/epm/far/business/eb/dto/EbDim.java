/*
 * Plain bean for one budget dimension. EBModel keys its dimension map by shortNumber and builds
 * the value from number, name and id.
 */
package kd.epm.far.business.eb.dto;

/**
 * 预算维度
 */
public class EbDim {
    private Long id;
    private String number;
    private String name;
    /**
     * Used as the map key in EBModel.getDimensionNumber2nameMap.
     */
    private String shortNumber;
    /** 成员所在实体 */
    private String memberModel;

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

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }
}
