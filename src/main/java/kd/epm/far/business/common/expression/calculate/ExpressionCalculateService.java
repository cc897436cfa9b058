/*
 * Evaluates one expression text. The text is cut into plain pieces and dataset tags under a root
 * node, and each tag is computed against the input's model and chapter. Plain pieces take their
 * own text as their result. The root then either gets the first tag error or is handed to the
 * function calculator. Dataset results are kept in a map owned by the service object, so reusing
 * one object across calls reuses them.
 */
package kd.epm.far.business.common.expression.calculate;

import java.util.HashMap;
import java.util.Map;

import kd.epm.far.business.common.expression.base.AbstractExpressionEval;
import kd.epm.far.business.common.expression.base.ExpressionUtils;
import kd.epm.far.business.common.expression.calculate.ds.ExpressionDSHelper;
import kd.epm.far.business.common.expression.calculate.ds.ExpressionDSSplitHelper;
import kd.epm.far.business.common.expression.calculate.func.ExpressionFuncCalcHelper;
import kd.epm.far.business.common.expression.dto.ExpressionInput;
import kd.epm.far.business.common.expression.dto.ExpressionResult;
import kd.epm.far.business.common.expression.dto.eval.ExpressionDSEval;
import kd.epm.far.business.common.expression.dto.eval.ExpressionTextEval;

/**
 * 表达式计算：先算每个数据集标签，再把各片段结果拼起来，以 "=" 开头的再按电子表格公式计算
 */
public class ExpressionCalculateService {

	/**
	 * 同一服务对象内，同一数据集只计算一次
	 */
	private final Map<String, Object> datasetResults = new HashMap<>(8);

	/**
	 * The result is valid only when the text has a dataset tag and every tag was computed; the
	 * first failing tag's message is then the result. Text without tags comes back as it is,
	 * invalid.
	 */
	public ExpressionResult getResult(ExpressionInput input) {
		ExpressionTextEval root = new ExpressionTextEval(input.getSource());
		root.getChilds().addAll(ExpressionDSSplitHelper.splitDefault(input.getSource()));
		String error = null;
		for (AbstractExpressionEval child : root.getChilds()) {
			if (child instanceof ExpressionDSEval) {
				// The shared map is keyed by cache start key, a bar and dataset id, for example
				// "k1|1001". It is a plain HashMap, so one service object should not be shared
				// between threads.
				ExpressionDSHelper.calc(input, (ExpressionDSEval) child, datasetResults, input.getCacheStartKey());
				// Every tag is computed even after one fails, so each tag node carries its own
				// result; only the first error text reaches the root.
				if (!child.isValid() && error == null) {
					error = child.getResultStr();
				}
			} else {
				ExpressionUtils.setSourceResult(child);
			}
		}
		if (error != null) {
			ExpressionUtils.setErrorResult(root, error);
		} else {
			ExpressionFuncCalcHelper.calc(root);
		}
		// containDs looks only at the root's direct children, and here those are all the pieces.
		return new ExpressionResult(root, root.getResultStr(), ExpressionUtils.containDs(root) && root.isValid());
	}
}
