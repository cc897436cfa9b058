/*
 * Groups a management report model's business data models under one sub-domain, together with that
 * sub-domain's id, number and name. bizModelInfos has no default, so it stays null until set, and
 * code that iterates it must check for null.
 */
package kd.epm.far.business.emr.dto;

import java.util.List;

/**
 * 管报体系的子领域及其下的业务数据模型
 */
public class EMRModelDomainDisplayInfo {
    private Long id;
    private String number;
    private String name;
    private List<EMRBizModelInfo> bizModelInfos;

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

    public List<EMRBizModelInfo> getBizModelInfos() {
        return bizModelInfos;
    }

    public void setBizModelInfos(List<EMRBizModelInfo> bizModelInfos) {
        this.bizModelInfos = bizModelInfos;
    }
}
