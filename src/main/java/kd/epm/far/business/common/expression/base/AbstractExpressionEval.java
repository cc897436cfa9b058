/*
 * Base node of an expression evaluation tree. The parse fills the source text and children, and
 * evaluation then sets the result fields on the same object. Nothing here evaluates, so the result
 * fields stay null and valid stays false until a subclass or caller sets them.
 */
package kd.epm.far.business.common.expression.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 表达式求值树的节点：原文 source、子节点，以及求值后的结果（类型、值、文本、是否有效）
 */
public abstract class AbstractExpressionEval {

	private String source;
	/**
	 * Created empty with every node and has no setter. Children are added through the list that
	 * getChilds returns, and changes to that list change the node.
	 */
	private List<AbstractExpressionEval> childs = new ArrayList<>(4);
	private String resultType;
	private Object result;
	private String resultStr;
	/**
	 * Defaults to false, so a node that was never evaluated counts as invalid.
	 */
	private boolean valid;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<AbstractExpressionEval> getChilds() {
		return childs;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
