/*
 * Validates a Variable's fields, throwing a KDBizException with a localized message at the first
 * rule broken. valid checks lengths and the code format for every variable, then the type code
 * against DmVariableTypeEnum, then type-specific rules for the default value: no "$" in text, a
 * bounded number pattern for numeric, a real calendar day for dates, and for enum variables a
 * non-empty, duplicate-free item list whose codes include the default. Nothing is returned;
 * returning normally means every applicable rule held.
 */
package kd.epm.far.business.common.variable.util;

import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.epm.far.business.common.dataset.util.DatasetSpecialVarHelper;
import kd.epm.far.business.common.enums.DmVariableTypeEnum;
import kd.epm.far.business.common.util.FarNumberRule;
import kd.epm.far.business.common.variable.dto.Variable;
import kd.epm.far.business.common.variable.dto.VariableEnum;

public class VariableCheckUtil {

    /**
     * Throws with msg when s is null, empty or whitespace only.
     */
    private static void checkNotBlank(String s, String msg) {
        if (StringUtils.isBlank(s)) {
            throw new KDBizException(msg);
        }
    }

    /**
     * Throws with msg when s has more than len characters; s must be non-null, since length() on
     * null throws NullPointerException.
     */
    private static void checkLengthLimit(int len, String s, String msg) {
        if (s.length() > len) {
            throw new KDBizException(msg);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure; fidmModel may be null and is only
     * read for enum variables.
     */
    public static void valid(Variable var, DynamicObject fidmModel) {

        // Number, name, description and default value must all be non-null here, as the length
        // check calls length() on each.
        checkLengthLimit(25, var.getNumber(), ResManager.loadKDString("编码字符过长，需控制在25个字符以内。", "VariableCheckUtil_1", "epm-far-business",new Object[]{}));
        checkLengthLimit(50, var.getName(), ResManager.loadKDString("名称长度不可超过50个字符。", "VariableCheckUtil_2", "epm-far-business",new Object[]{}));
        checkLengthLimit(250, var.getDescribe(), ResManager.loadKDString("描述字符过长，需控制在250个字符以内。", "VariableCheckUtil_3", "epm-far-business",new Object[]{}));
        checkLengthLimit(250,var.getDefaultValue(), ResManager.loadKDString("默认值不可超过250个字符。", "VariableCheckUtil_13", "epm-far-business", new Object[]{}));
        if (!FarNumberRule.checkNumber(var.getNumber())) {
            throw new KDBizException(ResManager.loadKDString("变量编码不可包含半角数字、半角字母、半角小数点、半角横线和半角下划线以外的字符，不可以半角小数点、半角横线和半角下划线开头，小数点之间必须有其他字符，请修改后重试。","VariableService_3", "epm-far-business",new Object[]{}));
        }

        // Dimension type is a known enum value but is refused outright, before the general type
        // lookup.
        if (DmVariableTypeEnum.DIM.getIndex().equals(var.getType())) {
            throw new KDBizException(ResManager.loadKDString("暂不支持维度类型导入。", "VariableCheckUtil_4", "epm-far-business",new Object[]{}));
        }
        // Linear search over all enum constants; a type code matching none of them is rejected.
        DmVariableTypeEnum[] variableTypes = DmVariableTypeEnum.values();
        boolean wrongType = true;
        for (DmVariableTypeEnum typeEnum : variableTypes) {
            if(typeEnum.getIndex().equals(var.getType())) {
                wrongType = false;
                break;
            }
        }
        if (wrongType) {
            throw new KDBizException(ResManager.loadKDString("变量类型不存在或设置错误。", "VariableCheckUtil_5", "epm-far-business",new Object[]{}));
        }
        // Only enum variables may carry enum items; a null or empty list is accepted for other
        // types.
        if (!DmVariableTypeEnum.ENUM.getIndex().equals(var.getType())) {
            List<VariableEnum> enumList = var.getEnums();
            if (Objects.nonNull(enumList) && enumList.size() != 0) {
                throw new KDBizException(ResManager.loadKDString("非枚举类型变量不能填写枚举项。", "VariableCheckUtil_17", "epm-far-business", new Object[]{}));
            }
        }

        if (DmVariableTypeEnum.TEXT.getIndex().equals(var.getType())) {
            // 文本类型的默认值的内容不能包含$符号
            if (DatasetSpecialVarHelper.isContainSpecialChar(var.getDefaultValue())) {
                throw new KDBizException(ResManager.loadKDString("文本类型变量的默认值不能包含“$”字符。", "VariableService_18", "epm-far-business", new Object[]{}));
            }
        }else if (DmVariableTypeEnum.NUM.getIndex().equals(var.getType())) {
            String numValue = var.getDefaultValue();
            // First pass allows an optional leading minus, then digits, dots and commas in any
            // order; e.g. "-1,234.5" passes and "1e5" fails.
            String regEx="^(-)?[0-9.,]+$";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher1 = pattern.matcher(numValue);
            if (!matcher1.matches()){
                throw new KDBizException(ResManager.loadKDString("数值类型默认值仅支持阿拉伯数字，小数点，负数符号和千分位逗号。", "VariableCheckUtil_6", "epm-far-business",new Object[]{}));
            }
            String cleanNumValue = numValue.replaceAll(",", "");
            // After commas are removed, the integer part must have 1 to 13 digits with at most one
            // fractional part; "-1234.5" passes, while "12345678901234" (14 digits) or "1..2"
            // fails.
            String regex = "^(-)?(\\d{1,13})(\\.\\d+)?$";
            pattern = Pattern.compile(regex);
            Matcher matcher2 = pattern.matcher(cleanNumValue);
            if (!matcher2.matches()){
                throw new KDBizException(ResManager.loadKDString("请检查数值类型的默认值是否正常，小数点前的数值限制13位，小数点后保留限制10位，超出将自动保留10位。", "VariableCheckUtil_7", "epm-far-business",new Object[]{}));
            }
        }
        else if (DmVariableTypeEnum.DATE.getIndex().equals(var.getType())) {
            if (!var.getDefaultValue().matches("^\\d{4}-\\d{2}-\\d{2}$")) {
                throw new KDBizException(ResManager.loadKDString("请检查日期类型的默认值是否有效，日期格式要求为“YYYY-MM-DD”。", "VariableCheckUtil_8", "epm-far-business",new Object[]{}));
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Strict parsing rejects strings that fit the pattern but name no real day, such as
            // month 13 or day 30 in February; a lenient parser would roll them over.
            sdf.setLenient(false);
            try {
                sdf.parse(var.getDefaultValue());
            } catch (ParseException e) {
                throw new KDBizException(ResManager.loadKDString("请检查日期类型的默认值是否有效，日期格式要求为“YYYY-MM-DD”。", "VariableCheckUtil_8", "epm-far-business",new Object[]{}));
            }

        }

        else if (DmVariableTypeEnum.ENUM.getIndex().equals(var.getType())) {

            // The model reference is read from fidmModel's "model" property; when its entity type
            // is epm_model, enum variables are refused.
            if(fidmModel!=null && Objects.equals("epm_model",fidmModel.getDynamicObject("model").getDataEntityType().getName())) {
                throw new KDBizException(ResManager.loadKDString("目前预算体系不支持枚举类型变量。", "VariableCheckUtil_15", "epm-far-business",new Object[]{}));
            }
            List<VariableEnum> enumList = var.getEnums();
            if (Objects.isNull(enumList) || enumList.size() == 0) {
                throw new KDBizException(ResManager.loadKDString("枚举类型变量的枚举项不能为空。", "VariableCheckUtil_16", "epm-far-business",new Object[]{}));
            }
            // numSet gathers item codes both to detect duplicates and to validate the default
            // value afterwards.
            Set<String> numSet = Sets.newHashSet();
            for (VariableEnum enumObject : enumList) {
                // Each item is checked for blank, length and format before its code is added, so
                // the first bad item stops the loop.
                checkNotBlank(enumObject.getNumber(), ResManager.loadKDString("枚举项编码不能为空。", "VariableCheckUtil_9", "epm-far-business",new Object[]{}));
                checkNotBlank(enumObject.getName(), ResManager.loadKDString("枚举项名称不能为空。", "VariableCheckUtil_10", "epm-far-business",new Object[]{}));
                checkLengthLimit(50, enumObject.getNumber(), ResManager.loadKDString("枚举项编码字符过长，需控制在50个字符以内。", "VariableCheckUtil_11", "epm-far-business",new Object[]{}));
                checkLengthLimit(50, enumObject.getName(), ResManager.loadKDString("枚举项名称字符过长，需控制在50个字符以内。", "VariableCheckUtil_12", "epm-far-business",new Object[]{}));
                if (!FarNumberRule.checkNumber(enumObject.getNumber())) {
                    throw new KDBizException(ResManager.loadKDString("变量编码不可包含半角数字、半角字母、半角小数点、半角横线和半角下划线以外的字符，不可以半角小数点、半角横线和半角下划线开头，小数点之间必须有其他字符，请修改后重试。","VariableService_3", "epm-far-business",new Object[]{}));
                }
                if (Objects.nonNull(enumObject.getNumber()) && !numSet.add(enumObject.getNumber())) {
                    throw new KDBizException(ResManager.loadKDString("枚举项编码不能重复。","VariableService_13", "epm-far-business",new Object[]{}));
                }
            }
            // 枚举类型变量默认值仅支持设置为枚举项中的编码
            if (!numSet.contains(var.getDefaultValue())) {
                throw new KDBizException(ResManager.loadKDString("枚举类型变量默认值仅支持设置为枚举项中的编码。", "VariableCheckUtil_14", "epm-far-business", new Object[]{}));
            }
        }
    }

}
