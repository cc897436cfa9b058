/*
 * Each build method stores one field and returns the same object, so an entry can be set up in one
 * chain and passed to AnalysisOpLogHelper.writeOperationLog. setResult stores the result without
 * returning the object.
 */
package kd.epm.far.common.common.log.oplog;

/**
 * One operation-log entry, filled step by step before it is written.
 */
public class AnalysisOpLogParam {

	private OperationCategory opCategory;
	private OperationName opName;
	private String formNumber;
	private String appId;
	/**
	 * Positional arguments for the category pattern: the first fills %1$s and the second %2$s,
	 * e.g. {"M01", "T01"} for TEMPLATE.
	 */
	private Object[] formatParams;
	/**
	 * Must be set before writing, because its name is appended to the description.
	 */
	private OperationResult result;

	public AnalysisOpLogParam buildOpCategory(OperationCategory opCategory) {
		this.opCategory = opCategory;
		return this;
	}

	public AnalysisOpLogParam buildOpName(OperationName opName) {
		this.opName = opName;
		return this;
	}

	public AnalysisOpLogParam buildFormNumber(String formNumber) {
		this.formNumber = formNumber;
		return this;
	}

	public AnalysisOpLogParam buildAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public AnalysisOpLogParam buildFormatParams(Object[] formatParams) {
		this.formatParams = formatParams;
		return this;
	}

	public AnalysisOpLogParam buildOpResult(OperationResult result) {
		this.result = result;
		return this;
	}

	public void setResult(OperationResult result) {
		this.result = result;
	}

	public OperationCategory getOpCategory() {
		return opCategory;
	}

	public OperationName getOpName() {
		return opName;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public String getAppId() {
		return appId;
	}

	public Object[] getFormatParams() {
		return formatParams;
	}

	public OperationResult getResult() {
		return result;
	}
}
