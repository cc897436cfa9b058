/*
 * Turns a variable module's configured data into display text, font colour and a validation
 * outcome. Expressions that use the $RS placeholder are evaluated as Excel formulas in a throwaway
 * POI workbook, with the variable's value placed in A1. getVar combines number formatting or
 * formula recomputation, colour rules and a stored validation result into a VarResult.
 * getModuleDataNode wraps that result under "result", and createWordNode reads it back from
 * data.result to build a Word text node. getValidationCheckResult checks a value against
 * configured conditions, using the expression service first and the Excel evaluation as a
 * fallback.
 */
package kd.epm.far.business.fidm.module.calculate.var;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.epm.far.business.common.enums.ModuleEnum;
import kd.epm.far.business.common.expression.calculate.ExpressionCalculateService;
import kd.epm.far.business.common.expression.dto.ExpressionInput;
import kd.epm.far.business.common.expression.dto.ExpressionResult;
import kd.epm.far.business.fidm.base.DisclosureJsonHelper;
import kd.epm.far.business.fidm.module.calculate.CalculateHelper;
import kd.epm.far.business.fidm.module.calculate.dto.ModuleCommonInput;
import kd.epm.far.business.fidm.module.calculate.var.dto.ValidationCheckResult;
import kd.epm.far.business.fidm.module.calculate.var.dto.VarResult;
import kd.epm.far.business.fidm.util.TypeUtils;
import kd.epm.far.business.fidm.word.dto.WordTextNode;
import kd.epm.far.common.common.log.BcmLogFactory;
import kd.epm.far.common.common.log.WatchLogger;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class VarHelper {

    private static WatchLogger logger = BcmLogFactory.getWatchLogInstance(VarHelper.class);

    /**
     * Placeholder for the variable's own value; calculate rewrites every occurrence, in any letter
     * case, to the cell reference A1.
     */
    private static final String CurrentVarName = "$RS";
    /**
     * Rejected outright by calculate. The check runs before the $RS replacement because that
     * replacement would otherwise turn $$RS into $A1.
     */
    private static final String NotCurrentVarName = "$$RS";

    /**
     * 检查表达式是否正确
     * @param itemObject
     */
    public static void checkExpression(JSONObject itemObject) {
        if(itemObject == null) {
            return;
        }

        // 只校验变量模块
        String moduleType = itemObject.getString("type");
        if(!ModuleEnum.VAR.getType().equalsIgnoreCase(moduleType)) {
            return;
        }

        // 读取数据点中的前缀
        String prefix =  DisclosureJsonHelper.getValue(itemObject, "dataPoint", "prefix", "");
        // Prefix and suffix are checked independently, and an empty one is not evaluated at all.
        if(!StringUtils.isEmpty(prefix)) {
            checkExpression(prefix);
        }

        // 读取数据点中的后缀
        String suffix =  DisclosureJsonHelper.getValue(itemObject, "dataPoint", "suffix", "");
        if(!StringUtils.isEmpty(suffix)) {
            checkExpression(suffix);
        }
    }

    /**
     * Evaluates with no value and with showKDBizException false, so a $$RS or an unparsable
     * formula returns quietly. The only exception comes from an evaluation error other than the
     * allowed division-by-zero code, which calculate throws whenever no value is given.
     */
    public static void checkExpression(String expression) {
        calculate(expression,null, false);
    }

    /**
     * 计算excel 表达式,里面的$RS 替换成A1单元格的值(为空时为0)
     * @param expression
     * @return
     */
    public static String calculate(String expression, Object varValue, boolean showKDBizException) {

        // An empty or null expression yields an empty string without building a workbook.
        if(StringUtils.isEmpty(expression)) {
            return "";
        }

        // Each call builds a fresh single-sheet workbook holding the value in A1 and the formula
        // next to it, so nothing is shared between calls.
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet sheet = wb.createSheet("calulate");
        XSSFRow row = sheet.getRow(0);
        if (row == null) {
            row = sheet.createRow(0);
        }
        // A1单元格表达$RS
        XSSFCell cell = row.getCell(0);
        if (cell == null) {
            cell = row.createCell(0, CellType.NUMERIC);
        }

        // With no value, A1 is 0.0. Numbers go in as doubles and anything else as text, so a
        // formula like $RS*2 over a text value evaluates to an Excel error rather than failing
        // here.
        if(varValue == null) {
            cell.setCellValue(0.0);
        } else if(TypeUtils.isNumber(varValue)) {
            cell.setCellValue(TypeUtils.convertValueToDoule(varValue).doubleValue());
        } else {
            cell.setCellValue(varValue.toString());
        }

        // B1单元表达式
        XSSFRow expressionRow = sheet.getRow(1);
        if (expressionRow == null) {
            expressionRow = sheet.createRow(1);
        }
        XSSFCell expressioncell = expressionRow.getCell(1);
        if (expressioncell == null) {
            // The formula cell is created on the first row, so it sits at B1 beside the value in
            // A1.
            expressioncell = row.createCell(1, CellType.FORMULA);
        }

        // 表达式不能包含$$RS
        if(expression.toUpperCase().contains(NotCurrentVarName)) {
            // The match is case-insensitive, so $$rs is rejected too. Without the exception flag,
            // the raw expression text is returned as if it were the result.
            if(showKDBizException) {
                throw new KDBizException(String.format(ResManager.loadKDString("表达式[%1$s]设置有误,不能包含$$RS，请检查。",
                        "VarHelper_2", "epm-far-business", new Object[0]),
                        expression));
            }
            return expression;
        }

        // 设置表达式,忽略大小写
        try{
            // replace $RS => A1
            String realExpresstion =  expression.replaceAll("(?i)" + Pattern.quote(CurrentVarName), "A1");
            // For example, "$rs*100+5" becomes "A1*100+5". POI parses the formula here, so syntax
            // errors land in the catch below.
            expressioncell.setCellFormula(realExpresstion);
        } catch (Exception ex) {
            if(showKDBizException) {
                throw new KDBizException(String.format(ResManager.loadKDString("表达式[%1$s]设置有误，请检查。",
                        "VarHelper_0", "epm-far-business", new Object[0]),
                        expression));
            }

            return expression;
        }

        String result = "";
        // Evaluation runs against the in-memory workbook; with A1 = 0.25, the formula A1*100
        // yields the number 25.
        CellValue cellVal = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator().evaluate(expressioncell);
        if(cellVal == null) {
            result = "";
        } else if (cellVal.getCellType() == CellType.NUMERIC) {
            // A numeric result is written as a plain number with no trailing zeros and no
            // exponent, so 25 comes back as "25" and 12345500 as "12345500".
            result = BigDecimal.valueOf(cellVal.getNumberValue()).stripTrailingZeros().toPlainString();
        } else if (cellVal.getCellType() == CellType.ERROR) {
            // Only a missing value turns an Excel error into an exception, and it does so
            // regardless of showKDBizException. When a value was given, the error text such as
            // #VALUE! becomes the result instead.
            if(varValue == null){
                // 错误码7为#DIV/0!,$RS为0时允许出现
                if(Objects.equals(cellVal.getErrorValue(), (byte) 7)){
                    result = "";
                } else{
                    throw new KDBizException(String.format(ResManager.loadKDString("表达式[%1$s]设置有误:%2$s。",
                            "VarHelper_1", "epm-far-business", new Object[0]),
                            expression, cellVal.formatAsString()));
                }
            } else{
                result = cellVal.formatAsString();
            }
        } else if (cellVal.getCellType() == CellType.BOOLEAN) {
            // Boolean results, such as from 1>0, are turned into text through TypeUtils.
            result = TypeUtils.convertToString(cellVal.getBooleanValue());
        } else {
            result = cellVal.getStringValue();
        }
        return result;
    }



    /**
     * 根据数据获取填充结果
     * @param itemObject
     * @param varDataObject
     * @return
     */
    public static VarResult getVar(JSONObject itemObject, Map varDataObject) {
        String result = "";
        String color = "";
        ValidationCheckResult validationCheckResult = null;
        // With no data map, every part stays empty and the VarResult carries no validation result.
        if(varDataObject != null) {
            // 获取值
            Object singleValue = varDataObject.get("singleValue");
            // A missing value is shown as the text 0, and the formula path below feeds 0 to the
            // formula in its place.
            String singleValueStr = singleValue == null ? "0" : singleValue.toString();
            // 重新计算值
            String specialFormula = DisclosureJsonHelper.getValue(itemObject, "dataPoint", "specialFormula", "");
            // Without a special formula, only numeric values are reformatted through the item's
            // dataFormat; other values are shown as their toString.
            if(StringUtils.isEmpty(specialFormula)) {

                // 是数字则进行格式化
                if (TypeUtils.isNumber(singleValue)) {
                    // 数据格式化
                    JSONObject dataFormat = CalculateHelper.getDataFormart(itemObject, "dataFormat", "dataPoint");
                    singleValue = CalculateHelper.convertValueToDecimal(singleValueStr, dataFormat);
                    DecimalFormat df = new DecimalFormat(CalculateHelper.getNumberFormatCode(dataFormat));
                    singleValueStr = df.format(singleValue);
                }
            } else {
                // With a special formula, the raw value becomes $RS and the formula's result
                // replaces the display text. $$RS or bad syntax throws KDBizException, while
                // evaluation errors come back as text because a value is always passed here.
                singleValueStr = calculate(specialFormula, singleValue == null ? new BigDecimal(0) : singleValue, true);
            }

            // 颜色
            color = getColor(itemObject, varDataObject);

            // 拼接前缀和后缀
            String prefixValue = varDataObject.get("singleValue_prefix") == null ? "" : varDataObject.get("singleValue_prefix").toString();
            String suffixValue = varDataObject.get("singleValue_suffix") == null ? "" :  varDataObject.get("singleValue_suffix").toString();
            // Prefix and suffix come from the data map rather than the item and wrap the value;
            // for example, prefix "about ", value "12.5" and suffix "%" give "about 12.5%".
            result = prefixValue + singleValueStr + suffixValue;

            // 取出校验结果
            Object validationCheckResultObject = varDataObject.get("validationCheckResult");
            if(validationCheckResultObject != null) {
                // A stored validation result is only converted back to its DTO here, never
                // recomputed.
                validationCheckResult = DisclosureJsonHelper.convert(validationCheckResultObject, ValidationCheckResult.class);
            }
        }

        return new VarResult(result, color, validationCheckResult);
    }

    /**
     * 根据条件设置颜色
     * @param itemObject
     * @param varDataObject
     * @return
     */
    private static String getColor(JSONObject itemObject, Map varDataObject) {

        String fontColor = "";
        // An empty string means no colour; it is returned on every early exit and when no
        // condition matches.
        if(itemObject == null || varDataObject == null) {
            return fontColor;
        }

        JSONObject dataPoint = itemObject.getJSONObject("dataPoint");
        if(dataPoint == null) {
            return fontColor;
        }

        // 条件数组
        JSONArray conditions = dataPoint.getJSONArray("conditions");
        if(conditions == null || conditions.size() == 0) {
            return fontColor;
        }

        // 拿到当前值
        Object singleValue = varDataObject.get("singleValue");
        // Colour rules apply only to numeric values, so text values get no colour.
        if(!TypeUtils.isNumber(singleValue)) {
            return fontColor;
        }

        BigDecimal nowVal = TypeUtils.convertToDecimal(singleValue);
        for (Object c : conditions) {
            JSONObject cObject = (JSONObject)c;
            if(cObject == null) {
                continue;
            }

            String color = cObject.getString("color");
            String value = cObject.getString("value");
            String value2 = cObject.getString("value2");
            String condition = cObject.getString("condition");
            // Conditions missing a colour, a value or an operator are skipped; value2 is read only
            // by between.
            if(StringUtils.isEmpty(color)||StringUtils.isEmpty(value)||StringUtils.isEmpty(condition)){
                continue;
            }
            
            BigDecimal conditionVal = TypeUtils.convertToDecimal(value);
            BigDecimal conditionVal2 = TypeUtils.convertToDecimal(value2);
            // Operators are trimmed before matching, so " >= " works, and an unknown operator
            // matches nothing.
            condition= condition.trim();
            // All operators use compareTo, which ignores scale, so 1.0 and 1 count as equal.
            if("==".equalsIgnoreCase(condition) && conditionVal.compareTo(nowVal) == 0) {
                fontColor = color;
            } else if("!=".equalsIgnoreCase(condition) && conditionVal.compareTo(nowVal) != 0) {
                fontColor = color;
            } else if(">".equalsIgnoreCase(condition) && nowVal.compareTo(conditionVal) > 0) {
                fontColor = color;
            } else if(">=".equalsIgnoreCase(condition) && nowVal.compareTo(conditionVal) >= 0) {
                fontColor = color;
            } else if("<".equalsIgnoreCase(condition) && nowVal.compareTo(conditionVal) < 0) {
                fontColor = color;
            } else if("<=".equalsIgnoreCase(condition) && nowVal.compareTo(conditionVal) <= 0) {
                fontColor = color;
            } else if("between".equalsIgnoreCase(condition) && nowVal.compareTo(conditionVal) >= 0 && nowVal.compareTo(conditionVal2) <= 0) {
                // between is inclusive at both ends: with value 10 and value2 20, the values 10,
                // 15 and 20 all take the colour.
                fontColor = color;
            }

            // The first matching condition in array order wins, and later ones are not consulted.
            if(!StringUtils.isEmpty(fontColor)) {
                break;
            }
        }

        return fontColor;
    }

    /**
     * 根据条件设置数据的校验
     * @param itemObject
     * @return
     */
    public static ValidationCheckResult getValidationCheckResult(ModuleCommonInput moduleCommonInput, JSONObject itemObject, Object varValue) {

        // 取当前值
        BigDecimal val = TypeUtils.convertToDecimal(varValue);

        // 给对象赋值
        ValidationCheckResult validationCheckResult = null;
        // 数据点中的条件
        JSONObject validationCheck = DisclosureJsonHelper.getJsonObject(itemObject,"dataPoint", "validationCheck");
        // Returns null when the item has no validationCheck block, when it has no conditions, or
        // when every condition is skipped, so callers must handle null.
        if(validationCheck == null){
            return validationCheckResult;
        }
        // 条件数组
        JSONArray conditions = validationCheck.getJSONArray("conditions");
        if(conditions == null || conditions.size() == 0) {
            return validationCheckResult;
        }

        String title = DisclosureJsonHelper.getValue(itemObject, "name", "moduleName");
        String actualValue = val.toString();
        // Holds one standard-value entry per evaluated condition, in array order, later joined
        // into a single sentence.
        List<String> standardValueList = new ArrayList<>(conditions.size());
        boolean success = true;

        // 未确定,暂时认为为空
        String reason = "";
        // reason stays empty and generateComment stays true; only reasonEnabled comes from
        // configuration.
        boolean generateComment = true;

        // 是否开启原因配置
        boolean reasonEnabled = DisclosureJsonHelper.getValue(validationCheck,"reasonEnabled", false);

        // 循环子条件
        for (Object c : conditions) {
            JSONObject cObject = (JSONObject)c;
            if(cObject == null) {
                continue;
            }

            String formula = cObject.getString("formula");
            String condition = cObject.getString("condition");

            // Conditions without a formula or an operator are skipped and add nothing to the
            // standard-value text.
            if(StringUtils.isEmpty(formula) || StringUtils.isEmpty(condition)) {
                continue;
            }

            boolean formularResult = true;
            String formularResultData = "";

            // Each formula is resolved in the caller's model, chapter and dimension context, using
            // a fresh service per condition.
            ExpressionInput expressionInput = new ExpressionInput();
            expressionInput.setDmModelId(moduleCommonInput.getDmModelId());
            expressionInput.setChapterId(moduleCommonInput.getChapterId());
            expressionInput.setDimensionInfos(moduleCommonInput.getDimensionInfos());
            expressionInput.setSource(formula);
            expressionInput.setCacheStartKey(moduleCommonInput.getCacheStartKey());

            ExpressionCalculateService expressionCalculateService = new ExpressionCalculateService();
            ExpressionResult expressionResult = expressionCalculateService.getResult(expressionInput);
            // 结果与公式相同且无效时,按excel表达式计算
            if(formula.equalsIgnoreCase(expressionResult.getResult()) && !expressionResult.isValiad()) {
                // In this fallback, the formula is evaluated with $RS set to the current value;
                // for example, "$RS*0.8" with value 100 gives 80. A KDBizException message becomes
                // the standard-value text and fails the check, and any other exception fails it
                // with empty text.
                try {
                    formularResultData = calculate(formula, val, true);
                } catch(KDBizException kdBizException) {
                    formularResultData = kdBizException.getMessage();
                    formularResult = false;
                } catch (Exception e) {
                    formularResult = false;
                }
            } else if(expressionResult.isValiad()) {
                formularResultData = expressionResult.getResult();
            } else {
                // An invalid result that differs from the formula is shown as returned and marks
                // the check as failed.
                formularResultData = expressionResult.getResult();
                formularResult = false;
            }

            if(formularResult) {
                // Evaluated entries read as the localized operator label followed by the value;
                // for example, >= with 100 gives the label for "greater than or equal" then 100.
                // Failed evaluations show only their message.
                standardValueList.add(getConditionMsg(condition) + formularResultData);
            } else {
                standardValueList.add(formularResultData);
            }

            // 已校验失败时,后面的条件只收集标准值,不再比较
            if(!formularResult) {
                success = false;
            }

            if(!success) {
                continue;
            }

            // Each operator fails the check when its relation does not hold. For > with value 80
            // and standard 100, 80.compareTo(100) is negative, so success turns false. Operators
            // outside these six leave success unchanged.
            BigDecimal formularResultNumber = TypeUtils.convertToDecimal(formularResultData);
            if ("==".equalsIgnoreCase(condition) && val.compareTo(formularResultNumber) != 0) {
                success = false;
            } else if ("!=".equalsIgnoreCase(condition) && val.compareTo(formularResultNumber) == 0) {
                success = false;
            } else if (">".equalsIgnoreCase(condition) && val.compareTo(formularResultNumber) <= 0) {
                success = false;
            } else if (">=".equalsIgnoreCase(condition) && val.compareTo(formularResultNumber) < 0) {
                success = false;
            } else if ("<".equalsIgnoreCase(condition) && val.compareTo(formularResultNumber) >= 0) {
                success = false;
            } else if ("<=".equalsIgnoreCase(condition) && val.compareTo(formularResultNumber) > 0) {
                success = false;
            }

        }

        // When no condition could be used, the method returns null rather than a passing result.
        if(standardValueList.size() == 0) {
            return validationCheckResult;
        }

        // 拼接标准值
        StringBuilder linkStr = new StringBuilder();
        // The entries are joined with the localized word for "and", padded with a space on each
        // side.
        linkStr.append(" ");
        linkStr.append(ResManager.loadKDString("并且", "VarHelper_9", "epm-far-business", new Object[0]));
        linkStr.append(" ");

        // 构建返回参数
        validationCheckResult = new ValidationCheckResult();
        validationCheckResult.setItemId(itemObject.getString("id"));
        validationCheckResult.setTitle(title);
        validationCheckResult.setActualValue(actualValue);
        validationCheckResult.setStandardValue(String.join(linkStr.toString(), standardValueList));
        // success is false if any formula failed or any compared relation did not hold.
        validationCheckResult.setSuccess(success);
        validationCheckResult.setReason(reason);
        validationCheckResult.setReasonEnabled(reasonEnabled);
        validationCheckResult.setGenerateComment(generateComment);

        return validationCheckResult;
    }

    private static String getConditionMsg(String condition) {

        // Unknown operators, including between, fall through and are shown as the raw operator
        // text.
        String msg = condition;
        if ("==".equalsIgnoreCase(condition)) {
            msg = ResManager.loadKDString("等于", "VarHelper_3", "epm-far-business", new Object[0]);
        } else if ("!=".equalsIgnoreCase(condition)) {
            msg = ResManager.loadKDString("不等于", "VarHelper_4", "epm-far-business", new Object[0]);
        } else if (">".equalsIgnoreCase(condition)) {
            msg = ResManager.loadKDString("大于", "VarHelper_5", "epm-far-business", new Object[0]);
        } else if (">=".equalsIgnoreCase(condition)) {
            msg = ResManager.loadKDString("大于等于", "VarHelper_6", "epm-far-business", new Object[0]);
        } else if ("<".equalsIgnoreCase(condition)) {
            msg = ResManager.loadKDString("小于", "VarHelper_7", "epm-far-business", new Object[0]);
        } else if ("<=".equalsIgnoreCase(condition)) {
            msg = ResManager.loadKDString("小于等于", "VarHelper_8", "epm-far-business", new Object[0]);
        }
        return msg;
    }

    /**
     * 获取模块层面的数据节点
     * @param itemObject
     * @param dataObject
     * @return
     */
    public static JSONObject getModuleDataNode(JSONObject itemObject, JSONObject dataObject) {

        JSONObject result = new JSONObject();
        // The data object serves as the Map from which getVar reads singleValue, the prefix, the
        // suffix and validationCheckResult.
        VarResult varResult = getVar(itemObject, dataObject);
        result.put("result", varResult);

        return result;
    }

    public static WordTextNode createWordNode(JSONObject dataResult) {

        // Expects the node built by getModuleDataNode stored under "data", so data.result holds
        // the VarResult object itself, which the cast depends on.
        VarResult varResult = (VarResult) DisclosureJsonHelper.getValueObject(dataResult, "data", "result");

        WordTextNode textNode = new WordTextNode();
        textNode.setContent(varResult.getResult());
        // The font colour is set only when a colour rule matched.
        if (StringUtils.isNotEmpty(varResult.getColor())) {
            textNode.setFontColor(varResult.getColor());
        }

        return textNode;
    }

}
