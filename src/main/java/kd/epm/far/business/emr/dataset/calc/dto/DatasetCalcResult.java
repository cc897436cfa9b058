/*
 * Pairs a fetch's input with its outcome, so a caller can tell which request a result answers.
 */
package kd.epm.far.business.emr.dataset.calc.dto;

/**
 * 数据集取数的结果：resultType 为 DatasetResultTypeEnum 的类型，出错时 data 是错误信息
 */
public class DatasetCalcResult {
    private DatasetCalcInput input;
    private String resultType;
    /**
     * This is Object because what it holds depends on resultType, and it holds an error message
     * when the fetch failed.
     */
    private Object data;

    public DatasetCalcInput getInput() {
        return input;
    }

    public void setInput(DatasetCalcInput input) {
        this.input = input;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
