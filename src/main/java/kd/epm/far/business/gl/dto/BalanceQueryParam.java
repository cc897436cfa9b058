/*
 * Holds the filters, selected fields and group-by fields of a ledger balance query, and serialises
 * itself to JSON through toString, which GLServiceHelper sends as the service argument. The ids
 * are primitive longs, so an id that was never set reads as 0. accountAssgrp keys each account id
 * to the list of value combinations requested for it.
 */
package kd.epm.far.business.gl.dto;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

public class BalanceQueryParam {
    private List<String> selectors = Lists.newArrayList();//需求字段
    private long orgId;//组织主键
    private long[] orgIds;
    private long accountTableId;//科目表主键
    private long bookTypeId;//账簿类型主键
    private long periodId;//期间主键
    private long currencyId;//币别主键

    /**
     * Each account maps to a list of combinations, each being a map from String keys to Long ids.
     * An empty list records the account with no combinations.
     */
    private Map<Long, List<Map<String, Long>>> accountAssgrp = new HashMap<>();
    /**
     * Starts as account, assgrp and currency; addGroupBy appends without checking for duplicates.
     */
    private List<String> groupBys = Lists.newArrayList("account", "assgrp", "currency");
    private boolean isSubstractPL = false;
    private boolean isSpecialAccount = true;

    /**
     * Returns the live list, so changes made through it alter this query.
     */
    public List<String> getSelector() {
        return selectors;
    }

    public void addSelector(String selector) {
        this.selectors.add(selector);
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public Map<Long, List<Map<String, Long>>> getAccountAssgrp() {
        return accountAssgrp;
    }

    /**
     * Adds the combination unless an equal map is already in the account's list. For a new
     * account, adding {} stores [], while adding {"k":1} stores [{"k":1}]. Adding {} to an account
     * that already has combinations appends {} as one more entry.
     */
    public void addAccountAssgrp(Long accountId, Map<String, Long> asstTypeValue) {
        List<Map<String, Long>> list = accountAssgrp.getOrDefault(accountId, new ArrayList<>());

        if (list.isEmpty() && asstTypeValue.isEmpty()) {
            accountAssgrp.put(accountId, list);
        } else {
            boolean hasExit = hasExit(list, asstTypeValue);
            if (!hasExit) {
                list.add(asstTypeValue);
            }
            accountAssgrp.put(accountId, list);
        }
    }

    /**
     * Matches by Map.equals, so maps with the same entries match regardless of their order or map
     * class.
     */
    private boolean hasExit(List<Map<String, Long>> list, Map<String, Long> asstTypeValue) {

        for (Map<String, Long> map : list) {
            if (map.equals(asstTypeValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the account's whole list as given, without the duplicate check that
     * addAccountAssgrp does.
     */
    public void setAccountAssgrp(Long accountId, List<Map<String, Long>> asstTypeValues) {
        accountAssgrp.put(accountId, asstTypeValues);
    }

    public List<String> getGroupBy() {
        return groupBys;
    }

    public void addGroupBy(String groupBy) {
        groupBys.add(groupBy);
    }

    @Override
    public String toString() {
        // A serialisation failure surfaces as a system-error KDException instead of a checked
        // exception.
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, e);
        }
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public long[] getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(long[] orgIds) {
        this.orgIds = orgIds;
    }

    public boolean isSubstractPL() {
        return isSubstractPL;
    }

    public void setSubstractPL(boolean substractPL) {
        isSubstractPL = substractPL;
    }

    public boolean isSpecialAccount() {
        return isSpecialAccount;
    }

    public void setSpecialAccount(boolean specialAccount) {
        isSpecialAccount = specialAccount;
    }
}
