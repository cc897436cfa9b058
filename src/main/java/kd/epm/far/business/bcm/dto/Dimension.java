/*
 * Holds one consolidation model dimension with its id, number, name, short number and sort order.
 * BCMDimensionHelper.getDimensions fills one of these per bcm_dimension row.
 */
package kd.epm.far.business.bcm.dto;

/**
 * 合并体系的维度
 */
public class Dimension {
    private Long id;
    private String number;
    private String name;
    private String shortNumber;
    /**
     * Boxed, so it is null until set. getDimSortKey uses it as a map key.
     */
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

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public Integer getDseq() {
        return dseq;
    }

    public void setDseq(Integer dseq) {
        this.dseq = dseq;
    }
}
