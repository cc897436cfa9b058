/*
 * Holds one entity-and-process pair from the consolidation service together with the currencies
 * that apply to it. It is a plain bean with no checks.
 */
package kd.epm.far.business.bcm.dto;

import java.util.List;

/**
 * 合并服务返回的组织、流程下的币别
 */
public class BCMCurrencyDto {
    private String entity;
    private String process;
    /**
     * Currency numbers as received; null when never set.
     */
    private List<String> currencyList;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public List<String> getCurrencyList() {
        return currencyList;
    }

    public void setCurrencyList(List<String> currencyList) {
        this.currencyList = currencyList;
    }
}
