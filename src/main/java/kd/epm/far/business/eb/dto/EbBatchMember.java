/*
 * Result of a batch member request to the budget service, holding either a message or grouped
 * members.
 */
package kd.epm.far.business.eb.dto;

import java.util.List;

/**
 * 预算服务批量取成员的结果：每个请求成员一组范围内的成员；message 非空表示校验失败
 */
public class EbBatchMember {
    private String message;
    private List<List<EbMember>> result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<List<EbMember>> getResult() {
        return result;
    }

    public void setResult(List<List<EbMember>> result) {
        this.result = result;
    }
}
