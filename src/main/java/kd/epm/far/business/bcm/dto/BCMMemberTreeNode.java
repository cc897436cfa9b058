/*
 * Holds one node of the consolidation member tree. A shared empty instance marks a member that was
 * not found.
 */
package kd.epm.far.business.bcm.dto;

/**
 * 合并维度成员树上的节点
 */
public class BCMMemberTreeNode {

    /**
     * 成员不存在时返回的节点，调用方按引用比较
     */
    public static final BCMMemberTreeNode NotFoundTreeNode = new BCMMemberTreeNode();

    /**
     * On NotFoundTreeNode the id, number and name are all null, because nothing ever sets them.
     */
    private Long id;
    private String number;
    private String name;
    /**
     * Primitive, so a node built without setdSeq reports 0; this includes NotFoundTreeNode.
     */
    private int dSeq;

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

    public int getdSeq() {
        return dSeq;
    }

    public void setdSeq(int dSeq) {
        this.dSeq = dSeq;
    }
}
