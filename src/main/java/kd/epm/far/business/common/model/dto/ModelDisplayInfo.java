/*
 * Serializable bean that carries the id, number, name and type of a source model for display; it
 * holds plain values and has no logic.
 */
package kd.epm.far.business.common.model.dto;

import java.io.Serializable;

/**
 * 来源体系（合并、预算、管报）的显示信息
 */
public class ModelDisplayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    /** DisModelTypeEnum 的类型 */
    private String modeltype;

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

    /**
     * Returns the type string exactly as set; nothing here checks it against the enum.
     */
    public String getModeltype() {
        return modeltype;
    }

    public void setModeltype(String modeltype) {
        this.modeltype = modeltype;
    }
}
