/*
 * Wraps the id of one voucher pool query, and it is null until set.
 */
package kd.epm.far.business.epbs.dto;

/**
 * 凭证池查询的查询id，按它分页取数
 */
public class EPMVoucherQueryVo {
    private Long queryId;

    public Long getQueryId() {
        return queryId;
    }

    public void setQueryId(Long queryId) {
        this.queryId = queryId;
    }
}
