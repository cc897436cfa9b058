/*
 * Null-tolerant converters, map readers, string helpers and number formatting that turn loosely
 * typed values (often parsed JSON or database fields) into typed results. The converters parse
 * through toString and return a caller-given or zero default instead of throwing when parsing
 * fails. The map readers build on these converters. Only countChineseChars, containsChinese and
 * splitString throw on a null string argument.
 */
package kd.epm.far.business.fidm.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.util.StringUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class TypeUtils {

    /**
     * A null or empty collection gives a new zero-length array rather than null, so callers can
     * iterate the result without a check.
     */
    public static Object[] convertToObject(Collection list) {
        if (list == null || list.size() == 0) {
            return new Object[0];
        }
        return list.toArray();
    }

    /**
     * Null stays null instead of becoming the text "null".
     */
    public static String convertToString(Object value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Any text BigDecimal rejects yields zero, including null, whose constructor call throws a
     * NullPointerException that is caught here; for example "12.50" keeps its scale as 12.50,
     * while "1,000" becomes 0.
     */
    public static BigDecimal convertValueToDecimal(String value) {
        BigDecimal val = new BigDecimal(0);
        try {
            val = new BigDecimal(value);
        }
        catch (Exception ex) {
            val = new BigDecimal(0);
        }
        return val;
    }

    /**
     * A BigDecimal is returned as the same instance, and other types go through their text form,
     * so Double 0.1 becomes exactly 0.1 rather than its binary expansion, and Integer 7 becomes 7.
     */
    public static BigDecimal convertToDecimal(Object value) {
        BigDecimal val = new BigDecimal(0);
        if (value == null) {
            return val;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        return convertValueToDecimal(value.toString());
    }

    public static Integer convertValueToInt(Object value) {
        return convertValueToInt(value, 0);
    }

    /**
     * Parsing uses Integer.valueOf on the text form, so only plain integer text in int range
     * succeeds; "12.5", " 12" and "3000000000" all give defaultVal, while a Long 5 gives 5.
     */
    public static Integer convertValueToInt(Object value, int defaultVal) {
        Integer val = defaultVal;
        if (value == null) {
            return val;
        }
        try {
            val = Integer.valueOf(value.toString());
        }
        catch (Exception ex) {
            val = defaultVal;
        }
        if (val == null) {
            val = defaultVal;
        }
        return val;
    }

    public static BigInteger convertToBigInteger(Object value) {
        return convertToBigInteger(value, new BigInteger("0"));
    }

    /**
     * Null returns defaultVal, not zero, and a BigInteger passes through unchanged; text such as
     * "12.0" fails the BigInteger parse and also returns defaultVal.
     */
    public static BigInteger convertToBigInteger(Object value, BigInteger defaultVal) {
        BigInteger val = new BigInteger("0");
        if (value == null) {
            return defaultVal;
        }
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        }
        try {
            val = new BigInteger(value.toString());
        }
        catch (Exception ex) {
            val = defaultVal;
        }
        return val;
    }

    public static Long convertValueToLong(Object value) {
        return convertValueToLong(value, 0L);
    }

    /**
     * Produces one Long per element, in order, with each null or unparsable element becoming 0; a
     * null array gives an empty list.
     */
    public static List<Long> convertValueToLongList(Object[] values) {
        if (null == values) {
            return new ArrayList(1);
        }
        List<Long> list = new ArrayList(values.length);
        for (Object value : values) {
            list.add(convertValueToLong(value, 0L));
        }
        return list;
    }

    /**
     * Works like the int version with the Long range, so a null defaultVal makes every failure
     * return null.
     */
    public static Long convertValueToLong(Object value, Long defaultVal) {
        Long val = defaultVal;
        if (value == null) {
            return val;
        }
        try {
            val = Long.valueOf(value.toString());
        }
        catch (Exception ex) {
            val = defaultVal;
        }
        if (val == null) {
            val = defaultVal;
        }
        return val;
    }

    /**
     * A Long passes through; other values are parsed as text with default 0, so Integer 5 gives 5L
     * but Double 5.0 becomes "5.0", fails Long.valueOf and gives 0.
     */
    public static Long convertToLong(Object value) {
        Long val = 0L;
        if (value == null) {
            return val;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        return convertValueToLong(value.toString());
    }


    /**
     * Null input, whose toString call throws, and unparsable text both yield 0.0; exponent text
     * such as "1e3" parses to 1000.0.
     */
    public static Double convertValueToDoule(Object input) {
        double foo;
        try {
            foo = Double.parseDouble(input.toString());
        } catch (Exception e) {
            foo = 0;
        }
        return foo;
    }


    /**
     * The checks run in a fixed order: Boolean as is, then numbers, then the fixed word sets, then
     * Boolean.parseBoolean on the text of any other type, so Character 'Y' gives false.
     */
    public static boolean convertValueToBool(Object value, boolean defaultVal) {
        boolean val = defaultVal;
        if (value == null) {
            return val;
        }
        try {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            // Numbers are truncated by intValue, so a value counts as true only when its integer
            // part is 1: 1.9 gives true, 2 and 0.5 give false.
            if (value instanceof BigDecimal) {
                return ((BigDecimal) value).intValue() == 1;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() == 1;
            }
            // Only true/Y/1 and false/N/0, ignoring case, are recognised; other text such as "yes"
            // returns defaultVal rather than false.
            if (value instanceof String) {
                String valStr = value.toString();
                if ("true".equalsIgnoreCase(valStr) || "Y".equalsIgnoreCase(valStr) || "1".equalsIgnoreCase(valStr)) {
                    return true;
                } else if ("false".equalsIgnoreCase(valStr) || "N".equalsIgnoreCase(valStr) || "0".equalsIgnoreCase(valStr)) {
                    return false;
                } else {
                    return defaultVal;
                }
            }
            val = Boolean.parseBoolean(value.toString());
        }
        catch (Exception ex) {
            val = defaultVal;
        }
        return val;
    }

    /**
     * A null map or empty key gives ""; a present value is rendered with toString, so Long 5 gives
     * "5".
     */
    @SuppressWarnings("unchecked")
    public static String getMapValueString(Map map, String key) {
        if (map == null || StringUtils.isEmpty(key)) {
            return "";
        }
        return (map.get(key) == null) ? "" : map.get(key).toString();
    }

    @SuppressWarnings("unchecked")
    public static String getMapValueString(Map map, String key, String defaultVal) {
        if (map == null || StringUtils.isEmpty(key)) {
            return defaultVal;
        }
        return (map.get(key) == null) ? defaultVal : map.get(key).toString();
    }

    @SuppressWarnings("unchecked")
    public static boolean getMapValueBool(Map map, String key, boolean defaultVal) {
        if (map == null || StringUtils.isEmpty(key)) {
            return defaultVal;
        }
        return (map.get(key) == null) ? defaultVal : convertValueToBool(map.get(key), defaultVal);
    }

    @SuppressWarnings("unchecked")
    public static Long getMapValueLong(Map map, String key) {
        return getMapValueLong(map, key, 0L);
    }

    @SuppressWarnings("unchecked")
    public static Long getMapValueLong(Map map, String key, Long defaultVal) {
        if (map == null || StringUtils.isEmpty(key)) {
            return defaultVal;
        }
        return map.get(key) == null ? defaultVal : convertValueToLong(map.get(key), defaultVal);
    }

    /**
     * Each character is converted separately, and every reading the library returns is appended in
     * turn, so a character with two readings contributes both.
     */
    public static String toPinYinString(String str) {
        if (StringUtils.isBlank(str)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String[] arr = null;
        for (int i = 0; i < str.length(); i++) {
            arr = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i));

            // A character for which the library returns an empty array is dropped, because neither
            // branch appends anything for it.
            if (arr != null && arr.length > 0) {
                for (String s : arr) {
                    sb.append(s);
                }
            } else if (null == arr) {
                // 非中文，默认添加
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }


    /**
     * Walks the string by code point, so a surrogate pair counts once; characters in U+4E00–U+9FA5
     * count 2 and all others count 1, e.g. "ab中" gives 4. The string must not be null.
     */
    public static int countChineseChars(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); ) {
            int codePoint = str.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint >= 0x4E00 && codePoint <= 0x9FA5) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    @SuppressWarnings("unchecked")
    public static boolean equalsIgnoreTrim(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        return o1.toString().trim().equalsIgnoreCase(o2.toString().trim());
    }

    /**
     * The Number check alone covers every listed type, so this is true for any Number instance and
     * false for null and for numeric text such as "12".
     */
    public static boolean isNumber(Object obj) {
        return (obj instanceof Byte || obj instanceof Short || obj instanceof Integer ||
                obj instanceof Long || obj instanceof Float || obj instanceof Double ||
                obj instanceof BigInteger || obj instanceof BigDecimal || obj instanceof Number ||
                obj instanceof AtomicInteger || obj instanceof AtomicLong);
    }


    /**
     * Both sides are trimmed and compared ignoring case; empty items are skipped, so a list of
     * "CASH " matches " cash".
     */
    public static boolean containsIgnore(Collection<String> list, String checkString) {
        if (list == null || list.size() == 0 || StringUtils.isEmpty(checkString)) {
            return false;
        }
        checkString = checkString.trim();
        for (String item : list) {
            if (StringUtils.isEmpty(item)) {
                continue;
            }
            if (checkString.equalsIgnoreCase(item.trim())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only checkString is trimmed and lowercased with Locale.ROOT before the substring test; "Cash
     * Flow" contains " flow ".
     */
    public static boolean containsIgnore(String source, String checkString) {
        if (StringUtils.isEmpty(source) || StringUtils.isEmpty(checkString)) {
            return false;
        }
        checkString = checkString.trim();
        if (source.toLowerCase(Locale.ROOT).contains(checkString.toLowerCase(Locale.ROOT))) {
            return true;
        }
        return false;
    }

    /**
     * checkString is trimmed and lowercased, but items are only lowercased, so an item with
     * trailing spaces never matches.
     */
    public static boolean endsWithIgnore(Collection<String> endStrs, String checkString) {
        if (endStrs == null || endStrs.size() == 0 || StringUtils.isEmpty(checkString)) {
            return false;
        }
        checkString = checkString.trim().toLowerCase(Locale.ENGLISH);
        for (String item : endStrs) {
            if (StringUtils.isEmpty(item)) {
                continue;
            }
            if (checkString.endsWith(item.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both strings are trimmed and lowercased, so "report.DOCX " ends with " .docx".
     */
    public static boolean endsWithIgnore(String endStr, String checkString) {
        if (StringUtils.isEmpty(endStr) || StringUtils.isEmpty(checkString)) {
            return false;
        }
        endStr = endStr.trim().toLowerCase(Locale.ENGLISH);
        checkString = checkString.trim().toLowerCase(Locale.ENGLISH);
        if (checkString.endsWith(endStr)) {
            return true;
        }
        return false;
    }

    /**
     * Splitting follows String.split, so regex metacharacters such as "|" must be escaped; pieces
     * are trimmed and blank ones dropped, so "a, ,b" with "," gives [a, b]. content must not be
     * null.
     */
    public static List<String> splitString(String content, String regex) {
        String[] arary = content.split(regex);
        List<String> list = new ArrayList<>(arary.length);
        for (String item : arary) {
            if (item == null || "".equals(item.trim())) {
                continue;
            }
            list.add(item.trim());
        }
        return list;
    }

    /**
     * The separator is used literally by String.join, not as a regex; a null or empty list gives
     * "".
     */
    public static String joinStr(List<String> content, String regex) {
        if (content == null || content.size() == 0) {
            return "";
        }

        String rst = String.join(regex,content);
        return rst;
    }

    /**
     * True when any character falls in U+4E00–U+9FA5; a null str throws from Pattern.matcher.
     */
    public static boolean containsChinese(String str) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    /**
     * Same result as joinStr: "" for a null or empty list, otherwise the names joined by joinStr.
     */
    public static String toLongString(List<String> memberNames, String joinStr) {
        String result = "";
        if (memberNames == null || memberNames.size() == 0) {
            return result;
        }

        result = String.join(joinStr, memberNames);
        return result;
    }

    /**
     * 按下标取 list 元素，列表为空或下标越界时返回 null
     */
    public static <T> T listIndexOf(List<T> list,int index) {

        if (list == null || list.size() == 0) {
            return null;
        }
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }


    /**
     * 获取 a*b 四舍五入 结果
     */
    public static String getDoubleSumString(double a, double b, int scale) {

        // The product is computed in double before rounding, e.g. 0.1 × 3 is 0.30000000000000004,
        // which scale 2 renders as "0.30".
        double result = a * b;

        if (scale < 0) {
            scale = 0;
        }

        return getDoubleSumString(result, scale);
    }


    /**
     * 获取数字 格式化四舍五入后的字符串
     */
    public static String getDoubleSumString(double result, int scale) {

        if (scale < 0) {
            scale = 0;
        }

        // With scale 2 this builds "%.2f"; String.format rounds half up and uses the default
        // locale, so the decimal separator can be a comma.
        String format = "%." + scale + "f";
        return String.format(format, result);
    }



}
