/*
 * Prepares the formula text of a dataset before subclasses wrap it into a FormulaBaseInputDto.
 * Variables written as $name$ are replaced from a parameter map or, when none is passed, from the
 * dataset's stored variables, and DatasetExpressionHelper.checkDimRepeatExpression runs before and
 * after each replacement. Brace groups holding member.range entries are expanded through the BCM
 * member service into ';'-joined member lists. Dimensions missing from a formula can be filled
 * from a default value, which yields a comma-separated list of dim.member pairs. Subclasses call
 * these steps in their own order and may override handleCur and filterFormulaStringForExModel.
 */
package kd.epm.far.business.common.dataset.calculate.input;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.epm.far.business.bcm.BCMDimensionHelper;
import kd.epm.far.business.bcm.BCMMsServiceHelper;
import kd.epm.far.business.common.dataset.calculate.cal.DataSetExtService;
import kd.epm.far.business.common.dataset.util.DatasetExpressionHelper;
import kd.epm.far.business.common.dataset.util.DatasetServiceHelper;
import kd.epm.far.business.common.dataset.util.DatasetUtil;
import kd.epm.far.common.common.enums.DimTypesEnum;
import kd.epm.far.common.common.enums.RangeEnum;

public class AbstractInput {

    /**
     * 检测带大括号的多个成员
     */
    protected static final Pattern EXPRESSION_CHECK_MULTI_MUMBER_REGEX = Pattern.compile("\\{(.*?)\\}");


    /**
     * Default substitution of dimension variables passes the flag true to DatasetUtil;
     * EbMutiLineInput replaces this with the EB helper.
     */
    protected String handleCur(String shownumber, String formulaExpression, Map<String, Set<String>> memberMap) {
        return DatasetUtil.replaceExpressionDimVar(shownumber, formulaExpression, memberMap, true);
    }

    /**
     * Expands every brace group that holds member.range entries into the concrete members returned
     * for that dimension, throwing when a group with a single entry resolves to nothing.
     */
    protected String handleRange(Long modelId, String formula) {
        if (StringUtils.isEmpty(formula)) {
            return formula;
        }
        // 1.匹配出所有{xxx}
        List<String> list = matchStr(formula, EXPRESSION_CHECK_MULTI_MUMBER_REGEX);
        if (list.isEmpty()) {
            return formula;
        }
        Map<String, String> needReplaceMap = Maps.newHashMap();
        // 2.遍历处理每个member
        for (String multiMumber : list) {
            // Only a group containing a dot can carry a range suffix, so plain member lists are
            // left as written.
            if (!multiMumber.contains(".")) {
                continue;
            }
            String[] split = multiMumber.split(";");
            // Locates the group's text after ';' or, when that is absent (-1 + 1 = 0), after '{',
            // so index points at the first character inside the braces.
            int index = getFirstIndex(formula, ";" + multiMumber) + 1;
            if (index == 0) {
                index = getFirstIndex(formula, "{" + multiMumber) + 1;
            }
            // The dimension name lies between the previous comma and the two characters before
            // index; for ",Entity.{M1.R}" the slice is "Entity", and quotes and spaces are then
            // removed.
            int firstIndex = formula.substring(0, index).lastIndexOf(",");
            String dim = formula.substring(firstIndex + 1, index - 2);
            dim = dim.replace('"', ' ').trim();
            String dimNumber = DimTypesEnum.getDimNumber(dim, modelId);
            for (String s : split) {
                // Entries without a dot, or ending in one, have no range suffix and are kept
                // verbatim.
                if (!s.contains(".") || s.endsWith(".")) {
                    continue;
                }
                String firstInfo = s.substring(0, s.lastIndexOf("."));
                String lastInfo = s.substring(s.lastIndexOf(".") + 1);
                // A suffix that RangeEnum does not know means the dot is part of the member
                // itself, so the entry is not expanded.
                RangeEnum rangeEnum = RangeEnum.getRangeByNumber(lastInfo);
                if (rangeEnum == null) {
                    continue;
                }
                // 调用接口
                Set<String> result = BCMMsServiceHelper.batchGetMemberNumbers(BCMDimensionHelper.findModelNumberById(modelId), dimNumber, firstInfo,
                        RangeEnum.getRangeByNumberOrName(lastInfo));
                String replaceStr = String.join(";", result);
                // 如果结果为空
                if (org.apache.commons.lang.StringUtils.isEmpty(replaceStr)) {
                    // 如果是单个成员，抛出提示信息
                    if (split.length == 1) {
                        throw new KDBizException(
                                ResManager.loadKDString("未找到符合条件的成员。", "DataSetTurnFormulaUtil_3", "epm-far-business", new Object[0]));
                    } else {
                        // 判断当前字符串的下一个字符是不是';'
                        char c = formula.charAt(getFirstIndex(formula, s) + s.length());
                        if (Objects.equals(Character.valueOf(c), Character.valueOf(';'))) {
                            needReplaceMap.put(s + ";", replaceStr);
                        } else {
                            needReplaceMap.put(s, replaceStr);
                        }
                    }
                } else {
                    needReplaceMap.put(s, replaceStr);
                }
            }
        }
        // Replacements run only after all groups are resolved, and String.replace rewrites every
        // occurrence of each key.
        for (Map.Entry<String, String> needReplace : needReplaceMap.entrySet()) {
            formula = formula.replace(needReplace.getKey(), needReplace.getValue());
        }
        return formula;
    }

    /**
     * Knuth-Morris-Pratt search: returns the start of the first occurrence of childStr in oldStr,
     * 0 for an empty childStr and -1 when there is none.
     */
    protected int getFirstIndex(String oldStr, String childStr) {
        int oldLength = oldStr.length();
        int childLength = childStr.length();
        if (childLength == 0) {
            return 0;
        }
        // pi[i] holds the length of the longest proper prefix of childStr that is also a suffix of
        // childStr[0..i], letting the scan fall back without re-reading oldStr.
        int[] pi = new int[childLength];
        int j = 0;
        for (int i = 1; i < childLength; i++) {
            while ((j > 0) && (childStr.charAt(i) != childStr.charAt(j))) {
                j = pi[j - 1];
            }
            if (childStr.charAt(i) == childStr.charAt(j)) {
                j++;
            }
            pi[i] = j;
        }
        // 检查匹配
        j = 0;
        for (int i = 0; i < oldLength; i++) {
            while ((j > 0) && (oldStr.charAt(i) != childStr.charAt(j))) {
                j = pi[j - 1];
            }
            if (oldStr.charAt(i) == childStr.charAt(j)) {
                j++;
            }
            if (j == childLength) {
                return i - childLength + 1;
            }
        }
        return -1;
    }

    /**
     * Returns the text inside each match with its first and last characters (the braces) removed,
     * in the order found.
     */
    protected List<String> matchStr(String str, Pattern pattern) {
        Matcher matcher = pattern.matcher(str);
        List<String> list = new ArrayList<>(8);
        while (matcher.find()) {
            String findStr = matcher.group();
            list.add(findStr.substring(1, findStr.length() - 1));
        }
        return list;
    }

    protected String handleVars(String expression, Map<String, Object> params) {
        return handleAllVars(expression, params);
    }



    /**
     * Matches are found on the original expression while replacements build up in replacedFormula;
     * a variable missing from params stays in the text unchanged.
     */
    public static String handleAllVars(String expression, Map<String, Object> params) {
        Pattern VARIABLE_REGEX = Pattern.compile("\\$[a-zA-Z0-9_\\-]+\\$");
        Matcher m = VARIABLE_REGEX.matcher(expression);
        String replacedFormula = expression;

        // Runs once on the untouched formula and again after each successful replacement, passing
        // the variable token that was just substituted.
        DatasetExpressionHelper.checkDimRepeatExpression(replacedFormula, null);

        while (m.find()) {
            String replacedString = expression.substring(m.start(), m.end());
            String varNumber = expression.substring(m.start() + 1,m.end() - 1);

            boolean isReplace = false;
            if (params.containsKey(varNumber)) {
                replacedFormula = replacedFormula.replace(replacedString, params.get(varNumber).toString());
                isReplace = true;
            }
            //如果替换过
            if (isReplace){
                DatasetExpressionHelper.checkDimRepeatExpression(replacedFormula, "$" + varNumber + "$");
            }
        }

        return replacedFormula;
    }

    /**
     * Like handleAllVars, but when params is null or empty the dataset's own variables for this
     * chapter are loaded and used as the replacement source.
     */
    protected String getFormulaReplaceVars(Long datasetId , String formulaExpression, Map<String,Object> params, Long chapterId) {
        Pattern VARIABLE_REGEX = Pattern.compile("\\$[a-zA-Z0-9_\\-]+\\$");

        boolean replaceFlag = !CollectionUtils.isEmpty(params);
        Map<String, Object> dsVars = null;
        if (CollectionUtils.isEmpty(params)) {
            DataSetExtService dataSetExtService = new DataSetExtService();
            dsVars = dataSetExtService.getDataSetVars(Collections.singletonList(datasetId), chapterId);
        }else{
            dsVars = params;
        }

        Matcher m = VARIABLE_REGEX.matcher(formulaExpression);
        String replacedFormula = formulaExpression;

        DatasetExpressionHelper.checkDimRepeatExpression(replacedFormula, null);

        while (m.find()) {
            String replacedString = formulaExpression.substring(m.start(), m.end());
            String varNumber = formulaExpression.substring(m.start() + 1,m.end() - 1);

            boolean isReplace = false;
            // Caller-supplied params win; otherwise dsVars is tried, so an unknown variable is
            // left in place and its check is skipped.
            if (replaceFlag && params.containsKey(varNumber)) {

                replacedFormula = replacedFormula.replace(replacedString, params.get(varNumber).toString());
                isReplace = true;
            } else if (dsVars.containsKey(varNumber)){
                replacedFormula = replacedFormula.replace(replacedString, dsVars.get(varNumber).toString());
                isReplace = true;
            }
            //如果替换过
            if (isReplace){
                DatasetExpressionHelper.checkDimRepeatExpression(replacedFormula, "$" + varNumber + "$");
            }
        }

        return replacedFormula;
    }

    /**
     * 根据默认值，补全没有填写的维度，按 维度.成员 的模式拼接
     * @param modelId
     * @param defValue
     * @param expression
     * @return
     */
    protected String fillMissedParams(Long modelId, String defValue, String expression) {
        // Keys are the dimension short numbers already written in the formula; their members are
        // kept as given.
        Map<String, String> formulaDim2member = getDimMapbyFormula(expression);
        // 从公式获取到的维度短编码
        Set<String> dimKeys = formulaDim2member.keySet();

        String cube = BCMDimensionHelper.findModelNumberById(modelId);
        // 该模型下的维度 短号码 与 维度全名
        Map<String, String> shortNumber2Num = BCMDimensionHelper.getDimensionShortNumber2NumberMap(cube);
        // For every model dimension absent from the formula, the default member is looked up from
        // defValue; a blank result leaves that dimension out.
        for (Map.Entry<String, String> num : shortNumber2Num.entrySet()) {
            String shortnumber = num.getKey();
            if (!dimKeys.contains(shortnumber)){
                String entity = BCMDimensionHelper.getDimMembEntityNumByDimNum(num.getValue());
                DynamicObject dim = BCMDimensionHelper.getDimByNumber(num.getValue(),modelId,"bcm_dimension");
                // 从默认值中找到补全未传的维度成员
                String number = DatasetServiceHelper.getDefaultMemberNumber(modelId, defValue, shortnumber, entity, dim.getLong("id"));
                if (StringUtils.isNotEmpty(number)) {
                    formulaDim2member.put(shortnumber, number);
                }
            }
        }

        //  生成公式
        return formulaDim2member.entrySet().stream().map(s -> s.getKey() + '.' + s.getValue()).collect(Collectors.joining(","));
    }

    /**
     * 将公式按 维度#成员的 模式解析到map中
     * @param formulatext
     * @return
     */
    protected Map<String, String> getDimMapbyFormula(String formulatext) {
        // LinkedHashMap keeps the formula's dimension order, so the rebuilt formula lists the
        // original pairs first and then the filled-in ones.
        Map<String,String> formulaDim2member = new LinkedHashMap<String, String>(16);
        // Only items that split into exactly two parts are kept; any exception while splitting
        // discards everything and returns an empty map.
        String[] dim2MemArr = formulatext.split(",");
        try {
            for(String item : dim2MemArr){
                String[] splitArr = DatasetExpressionHelper.splitDimAndMemb(item);
                if (splitArr.length == 2) {
                    formulaDim2member.put(splitArr[0],splitArr[1]);
                }
            }
        } catch (Exception e) {
            formulaDim2member = new HashMap<String, String>(0);
        }
        return formulaDim2member;
    }

    /**
     * 针对扩展模型转入转出的过滤
     *
     * @param expression
     * @return
     */
    protected String filterFormulaStringForExModel(String expression) {
        // Returns the text unchanged; MutiLineExInputInput passes its expression, group-by and
        // order-by through this hook.
        return expression;
    }
}
