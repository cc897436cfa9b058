/*
 * Computes the displayed result of an expression node. A node with zero or one child takes the
 * source result directly. A node with more children concatenates its children's result strings.
 * When the node has a binding and its source carries an expression flag, the flag is replaced and
 * the text is evaluated as a formula by Apache POI in a throwaway workbook. The value is written
 * back through ExpressionUtils as a number, boolean or string; if no evaluation is needed, or POI
 * rejects the formula or returns an error, the concatenated text is stored instead.
 */
package kd.epm.far.business.common.expression.calculate.func;

import java.math.BigDecimal;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.expression.base.AbstractExpressionEval;
import kd.epm.far.business.common.expression.base.ExpressionUtils;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Expression ds 标签计算
 *
 */
public class ExpressionFuncCalcHelper {
    private static final WatchLogger logger = BcmLogFactory.getWatchLogInstance(ExpressionFuncCalcHelper.class);

    /**
     * Returns false only for a null node; every other path stores a source, error or success
     * result on the node and returns true, so the return value does not tell success from error.
     */
    public static boolean calc(AbstractExpressionEval dsEval) {

        String tips = "";

        if (dsEval == null) {
            return false;
        }

        // 整个表达式无绑定 子节点也不存在绑定
        if (dsEval.getChilds().size() == 0) {
            ExpressionUtils.setSourceResult(dsEval);
            return true;
        }

        //单一结构刷新前边的数据源、值
        if(dsEval.getChilds().size() == 1) {
            ExpressionUtils.setSourceResult(dsEval, dsEval.getChilds().get(0));
            return true;
        }

        //整个表达存在绑定且包含要计算的标识（PIVOT就不能计算）
        boolean isNeedCalc = ExpressionUtils.containDs(dsEval)
                && ExpressionFuncSplitFlagHelper.containExpressionFlag(dsEval.getSource());

        // 存在子节点、子节点存在绑定、存在其他标签 （检查其他无效场景）
        if (dsEval.getChilds().size() > 0 && isNeedCalc
                && ExpressionUtils.containFloatDs(dsEval)) {
            // The error text is stored on the node and true is returned, so the concatenation and
            // evaluation below never run for this case.
            tips = ResManager.loadKDString("浮动绑定公式单元格内不支持存在其他内容。", "ExpressionDSHelper_10",
                    "epm-far-business", new Object[0]);

            ExpressionUtils.setErrorResult(dsEval, tips);
            return true;
        }

        // 拼接所有子数据源的结果
        StringBuilder expressionStr = new StringBuilder();
        // Child results are appended in list order with no separator, e.g. "1", "+", "2" give
        // "1+2", which serves both as the formula text and as the fallback result.
        for (AbstractExpressionEval expressionEval : dsEval.getChilds()) {
            expressionStr.append(expressionEval.getResultStr());
        }

        StringBuilder expressionResult = new StringBuilder(expressionStr);
        if (isNeedCalc) {

            // 底层使用POI计算引擎计算结果
            String expressionLast = ExpressionFuncSplitFlagHelper.replaceExpressionFlag(expressionStr.toString());
            // A null from calculate (empty text, or a formula POI cannot set or evaluate) skips
            // every branch below and falls through to the concatenated text.
            CellValue cellVal = calculate(expressionLast);

            // 保存计算结果
            if (cellVal != null) {

                if (cellVal.getCellType() == CellType.NUMERIC) {

                    BigDecimal cellResultE = TypeUtils.convertValueToDecimal(String.valueOf(cellVal.getNumberValue()));
                    // Double.toString uses exponent form for magnitudes of 10^7 and above or below
                    // 10^-3, e.g. 12345678.0 prints as "1.2345678E7", so those values are written
                    // as the BigDecimal's plain string instead.
                    if (String.valueOf(cellVal.getNumberValue()).toLowerCase().contains("e")) {

                        // 科学计数法转为普通数字字符串
                        ExpressionUtils.setSuccessResult(dsEval, cellResultE, cellResultE.toPlainString());
                        return true;
                    }

                    ExpressionUtils.setSuccessResult(dsEval, cellResultE,
                            getNumberValue(expressionLast, String.valueOf(cellVal.getNumberValue())));
                    return true;
                } else if (cellVal.getCellType() == CellType.ERROR) {
                    // 计算出错时使用原表达式结果
                } else if (cellVal.getCellType() == CellType.BOOLEAN) {
                    ExpressionUtils.setSuccessResult(dsEval, TypeUtils.convertToString(cellVal.getBooleanValue()));
                    return true;
                } else {
                    ExpressionUtils.setSuccessResult(dsEval, cellVal.getStringValue());
                    return true;
                }
            }
        }

        // 不需要计算 或 计算失败
        ExpressionUtils.setSuccessResult(dsEval, expressionResult.toString());
        return true;
    }

    /**
     * Strips the ".0" Double.toString adds to whole numbers, e.g. "3.0" becomes "3" while "2.5"
     * stays; if the expression mentions ROUND in any case the text is kept, so ROUND(3,1) still
     * shows "3.0".
     */
    private static String getNumberValue(String expression, String numberValue) {

        //未使用ROUND的去掉末尾小数0
        if (expression == null) {
            return numberValue;
        }

        if (expression.toUpperCase(Locale.ENGLISH).contains("ROUND")) {
            return numberValue;
        }

        if(numberValue.endsWith(".0")) {
            return numberValue.substring(0, numberValue.length() - 2);
        }

        return numberValue;
    }

    /**
     * Builds a new workbook on each call, so evaluations share no state; returns null for empty
     * input or when POI throws while setting or evaluating the formula, after logging the
     * exception.
     */
    private static CellValue calculate(String expression) {

        if (StringUtils.isEmpty(expression)) {
            return null;
        }

        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet("calulate");
        XSSFRow row = sheet.getRow(0);

        if (row == null) {
            row = sheet.createRow(0);
        }

        XSSFRow expressionRow = sheet.getRow(1);

        if (expressionRow == null) {
            expressionRow = sheet.createRow(1);
        }

        XSSFCell expressioncell = expressionRow.getCell(1);
        if (expressioncell == null) {
            // Row 1 was just created and has no cells, so this branch always runs and the formula
            // cell is placed in row 0, column 1.
            expressioncell = row.createCell(1, CellType.FORMULA);
        }

        String realExpresstion = expression;

        try {
            expressioncell.setCellFormula(realExpresstion);
        } catch (Exception ex) {
            logger.error("dm calculate poi setCellFormula error", ex);
            return null;
        }

        // 返回计算的结果
        try {
            FormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper()
                    .createFormulaEvaluator();
            CellValue cellVal = evaluator.evaluate(expressioncell);
            return cellVal;
        } catch (Exception ex) {
            logger.error("dm calculate poi evaluate error", ex);
            return null;
        }
    }
}
