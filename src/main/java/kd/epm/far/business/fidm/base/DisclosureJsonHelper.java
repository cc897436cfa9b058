/*
 * Null-tolerant helpers for reading, writing, converting and copying fastjson trees. The getters
 * walk one to three nested JSONObject keys down from a root and return null or the caller's
 * default as soon as the root is null, a node name is empty or a node is missing, so callers never
 * have to chain getJSONObject and check each step themselves. The setters only write into nodes
 * that already exist and never create missing levels. The remaining methods move between JSONArray
 * and lists, deep-copy or retype objects by serializing them to a JSON string and parsing it back,
 * and turn Long values into strings in place.
 */
package kd.epm.far.business.fidm.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.util.StringUtils;

public class DisclosureJsonHelper {

    /**
     * Returns the raw value under firstNodeName.secondNodeName with whatever type it is stored as,
     * or null when the root or first node is missing or the first name is empty; secondNodeName
     * itself is not checked, so an absent key also comes back as null.
     */
    public static Object getValueObject(JSONObject itemProperty, String firstNodeName, String secondNodeName) {
        Object defaultVal = null;
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        defaultVal = itemProperty.getJSONObject(firstNodeName).get(secondNodeName);
        return defaultVal;
    }


    /**
     * Empty strings count as absent, so a stored "" gives defaultVal just like a missing key does.
     * Non-string values come back in string form through getString, so a stored number 12 is
     * returned as "12".
     */
    public static String getValue(JSONObject itemProperty, String propertyName, String defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        String propertyVal = itemProperty.getString(propertyName);
        if (StringUtils.isEmpty(propertyVal)) {
            return defaultVal;
        }
        return propertyVal;
    }

    /**
     * Same rule one level down: for {"font":{"size":""}} with firstNodeName "font" and
     * propertyName "size" the result is defaultVal, and it is also defaultVal when "font" is
     * missing or is not an object.
     */
    public static String getValue(JSONObject itemProperty, String firstNodeName, String propertyName, String defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        String propertyVal = itemProperty.getJSONObject(firstNodeName).getString(propertyName);
        if (StringUtils.isEmpty(propertyVal)) {
            return defaultVal;
        }
        return propertyVal;
    }

    /**
     * Each level is guarded in turn, and the tree is looked up again from the root at every step
     * rather than being kept in locals; any null level or empty node name short-circuits to
     * defaultVal.
     */
    public static String getValue(JSONObject itemProperty, String firstNodeName, String secondNodeName, String propertyName, String defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return defaultVal;
        }
        String propertyVal = itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getString(propertyName);
        if (StringUtils.isEmpty(propertyVal)) {
            return defaultVal;
        }
        return propertyVal;
    }


    /**
     * Unlike the string getValue, a present empty string counts here: {"a":{"b":{"c":""}}} gives
     * true. A key that is absent or holds JSON null gives false, and so does any missing or empty
     * intermediate node name.
     */
    public static boolean existValue(JSONObject itemProperty, String firstNodeName, String secondNodeName, String propertyName) {
        if (itemProperty == null) {
            return false;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return false;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return false;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return false;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return false;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getString(propertyName) == null) {
            return false;
        }

        return true;
    }


    /**
     * Conversion of the stored value is left to fastjson's getInteger; only a null result falls
     * back to defaultVal, with no special handling of empty strings as in the String overloads.
     */
    public static int getValue(JSONObject itemProperty, String propertyName, int defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        Integer propertyVal = itemProperty.getInteger(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.intValue();
    }

    /**
     * One-level int lookup: the root and first node are guarded, then the Integer from the child
     * node is unboxed, or defaultVal is used when it is null.
     */
    public static int getValue(JSONObject itemProperty, String firstNodeName, String propertyName, int defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        Integer propertyVal = itemProperty.getJSONObject(firstNodeName).getInteger(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.intValue();
    }

    /**
     * Two-level int lookup with the same chain of guards as the two-level String getter, but only
     * a null Integer, not an empty string, falls back to defaultVal.
     */
    public static int getValue(JSONObject itemProperty, String firstNodeName, String secondNodeName, String propertyName, int defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return defaultVal;
        }
        Integer propertyVal = itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getInteger(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.intValue();
    }


    /**
     * Long counterpart of the int getters: a missing key or JSON null gives defaultVal, and any
     * other value is converted by getLong.
     */
    public static long getValue(JSONObject itemProperty, String propertyName, long defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        Long propertyVal = itemProperty.getLong(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.longValue();
    }

    /**
     * One-level long lookup under firstNodeName, with defaultVal for a null root, an empty name, a
     * missing node or a null value.
     */
    public static long getValue(JSONObject itemProperty, String firstNodeName, String propertyName, long defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        Long propertyVal = itemProperty.getJSONObject(firstNodeName).getLong(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.longValue();
    }

    /**
     * Two-level long lookup; each missing level or empty node name returns defaultVal before the
     * final getLong is reached.
     */
    public static long getValue(JSONObject itemProperty, String firstNodeName, String secondNodeName, String propertyName, long defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return defaultVal;
        }
        Long propertyVal = itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getLong(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.longValue();
    }


    /**
     * This top-level boolean overload is the only getter that rejects an empty propertyName up
     * front; the other overloads pass propertyName straight to the lookup.
     */
    public static boolean getValue(JSONObject itemProperty, String propertyName, boolean defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(propertyName)) {
            return defaultVal;
        }
        Boolean propertyVal = itemProperty.getBoolean(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.booleanValue();
    }


    /**
     * One-level boolean lookup; the value is converted by getBoolean, and defaultVal is used only
     * when that yields null.
     */
    public static boolean getValue(JSONObject itemProperty, String firstNodeName, String propertyName, boolean defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        Boolean propertyVal = itemProperty.getJSONObject(firstNodeName).getBoolean(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.booleanValue();
    }

    /**
     * Two-level boolean lookup following the same guard order as the other two-level getters.
     */
    public static boolean getValue(JSONObject itemProperty, String firstNodeName, String secondNodeName, String propertyName, boolean defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return defaultVal;
        }
        Boolean propertyVal = itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getBoolean(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.booleanValue();
    }

    /**
     * Double counterpart of the top-level getters: defaultVal for a null root or a null result
     * from getDouble.
     */
    public static double getValue(JSONObject itemProperty, String propertyName, double defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        Double propertyVal = itemProperty.getDouble(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.doubleValue();
    }

    /**
     * One-level double lookup under firstNodeName with the usual guards.
     */
    public static double getValue(JSONObject itemProperty, String firstNodeName, String propertyName, double defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        Double propertyVal = itemProperty.getJSONObject(firstNodeName).getDouble(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.doubleValue();
    }

    /**
     * Two-level double lookup; like the other numeric getters it falls back only on null, not on
     * empty strings.
     */
    public static double getValue(JSONObject itemProperty, String firstNodeName, String secondNodeName, String propertyName, double defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return defaultVal;
        }
        Double propertyVal = itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getDouble(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal.doubleValue();
    }

    /**
     * The only BigDecimal getter, one level deep; the result of getBigDecimal is returned as it
     * is, or defaultVal when it is null.
     */
    public static BigDecimal getValue(JSONObject itemProperty, String firstNodeName, String propertyName, BigDecimal defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        BigDecimal propertyVal = itemProperty.getJSONObject(firstNodeName).getBigDecimal(propertyName);
        if (propertyVal == null) {
            return defaultVal;
        }
        return propertyVal;
    }


    /**
     * Walks the tree in place, recursing into every nested object and array, and replaces each
     * Long held as an object value with its decimal string, so 9000000000L becomes "9000000000"
     * while an Integer 5 stays numeric; anything that is neither JSONObject nor JSONArray is left
     * untouched.
     */
    public static void convertLongToStringFromJson(Object object) {
        if (object instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) object;
            Iterator iter = jsonObject.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object o = entry.getValue();
                if (o instanceof Long) {
                    // Writes back through the entry, so the key keeps its place and no entry is
                    // added or removed while iterating.
                    entry.setValue(entry.getValue().toString());
                } else {
                    // Non-Long values are passed to the recursive call, which descends into
                    // objects and arrays and does nothing for strings, Integers or other scalars.
                    convertLongToStringFromJson(o);
                }

            }
        } else if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) object;
            for (int i = 0; i < jsonArray.size(); i++) {
                // Array elements are only recursed into, so a Long sitting directly in an array,
                // as in [9000000000], stays a Long; only Long values held under object keys are
                // converted.
                convertLongToStringFromJson(jsonArray.get(i));
            }
        }

    }

    /**
     * Returns null, not an empty object, for a null root, an empty name or an absent first node.
     */
    public static JSONObject getJsonObject(JSONObject itemProperty, String firstNodeName) {
        if (itemProperty == null) {
            return null;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return null;
        }
        return itemProperty.getJSONObject(firstNodeName);
    }

    /**
     * Two levels down; every null level or empty node name yields null.
     */
    public static JSONObject getJsonObject(JSONObject itemProperty, String firstNodeName, String secondNodeName) {
        if (itemProperty == null) {
            return null;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return null;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return null;
        }
        return itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName);
    }

    /**
     * Three levels down, checking each node name and each level in order before the final lookup.
     */
    public static JSONObject getJsonObject(JSONObject itemProperty, String firstNodeName, String secondNodeName, String thirdNodeName) {
        if (itemProperty == null) {
            return null;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return null;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return null;
        }
        if (StringUtils.isEmpty(thirdNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getJSONObject(thirdNodeName) == null) {
            return null;
        }
        return itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getJSONObject(thirdNodeName);
    }

    /**
     * Same walk as the two-level getJsonObject, but every failure returns the supplied defaultVal
     * instead of null.
     */
    public static JSONObject getJsonObject(JSONObject itemProperty, String firstNodeName, String secondNodeName, JSONObject defaultVal) {
        if (itemProperty == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return defaultVal;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return defaultVal;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return defaultVal;
        }
        return itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName);
    }


    /**
     * Returns the array stored directly under firstNodeName, or null when the root is null, the
     * name is empty or the key holds no array.
     */
    public static JSONArray getJSONArray(JSONObject itemProperty, String firstNodeName) {
        if (itemProperty == null) {
            return null;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return null;
        }
        if (itemProperty.getJSONArray(firstNodeName) == null) {
            return null;
        }
        return itemProperty.getJSONArray(firstNodeName);

    }

    /**
     * The first node must be an object; the array is read from it under secondNodeName.
     */
    public static JSONArray getJSONArray(JSONObject itemProperty, String firstNodeName, String secondNodeName) {
        if (itemProperty == null) {
            return null;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return null;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONArray(secondNodeName) == null) {
            return null;
        }
        return itemProperty.getJSONObject(firstNodeName).getJSONArray(secondNodeName);

    }

    /**
     * Walks two object levels, then reads the array under thirdNodeName, returning null at the
     * first missing step.
     */
    public static JSONArray getJSONArray(JSONObject itemProperty, String firstNodeName, String secondNodeName, String thirdNodeName) {
        if (itemProperty == null) {
            return null;
        }
        if (StringUtils.isEmpty(firstNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return null;
        }
        if (StringUtils.isEmpty(secondNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName) == null) {
            return null;
        }
        if (StringUtils.isEmpty(thirdNodeName)) {
            return null;
        }
        if (itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getJSONArray(thirdNodeName) == null) {
            return null;
        }
        return itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName).getJSONArray(thirdNodeName);

    }


    /**
     * Keeps only the JSONObject elements of the array. Null or empty input gives an empty list,
     * never null.
     */
    public static List<JSONObject> getJSONObjectList(JSONArray array) {
        List<JSONObject> itemList = new ArrayList<JSONObject>(1);
        if (array == null || array.size() == 0) {
            return itemList;
        }
        // Sized to the whole array, so the list never grows even though some elements may be
        // skipped.
        itemList = new ArrayList<JSONObject>(array.size());
        for (Object itemObject : array) {
            // Elements that are not JSONObject, such as strings, numbers, nested arrays or nulls,
            // are dropped: [{"a":1},"x",null] gives a one-element list.
            if (itemObject instanceof JSONObject) {
                itemList.add((JSONObject) itemObject);
            }
        }
        return itemList;
    }

    /**
     * Builds a new array from the list; null or empty input gives an empty array, never null.
     */
    public static JSONArray getJSONArray(List<JSONObject> itemList) {
        JSONArray array = new JSONArray();
        if (itemList == null || itemList.size() == 0) {
            return array;
        }
        for (JSONObject itemObject : itemList) {
            // Each object is added as the same reference, and null entries are added as they are.
            array.add(itemObject);
        }
        return array;
    }


    /**
     * Maps each element onto clazz by serializing the whole list to a JSON string and parsing it
     * back, so properties are matched by name and each element becomes a new clazz instance. Null
     * or empty input gives a new mutable empty list, never null.
     */
    public static <T> List<T> convertList(List sources, Class<T> clazz) {
        if (sources == null || sources.size() == 0) {
            return new ArrayList<T>(100);
        }
        return JSONArray.parseArray(JSON.toJSONString(sources), clazz);
    }

    /**
     * Same JSON round trip used as a deep copy: the result holds new instances, so changing them
     * does not reach sources.
     */
    public static <T> List<T> copyList(List<T> sources, Class<T> clazz) {
        if (sources == null || sources.size() == 0) {
            return new ArrayList<T>(100);
        }
        return JSONArray.parseArray(JSON.toJSONString(sources), clazz);
    }

    /**
     * Null input gives null rather than the text "null".
     */
    public static String toJSONString(Object object) {
        if (object == null) {
            return null;
        }
        return JSON.toJSONString(object);
    }

    /**
     * Deep copy through JSON text; only what fastjson serializes for the object carries over to
     * the copy.
     */
    public static <T> T copyEntity(T object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        return JSONObject.parseObject(JSON.toJSONString(object), clazz);
    }

    /**
     * Untyped deep copy: nested objects and arrays in the result are newly parsed, not shared with
     * the input.
     */
    public static JSONObject copyEntity(JSONObject object) {
        if (object == null) {
            return null;
        }
        return JSONObject.parseObject(JSON.toJSONString(object));
    }

    /**
     * Malformed text is caught and yields null, the same as empty input, so callers cannot tell
     * the two cases apart.
     */
    public static JSONObject convert(String itemPropertyStr) {
        if (StringUtils.isEmpty(itemPropertyStr)) {
            return null;
        }
        try {
            return JSON.parseObject(itemPropertyStr);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Unlike the single-argument convert, parse errors here are not caught and reach the caller.
     */
    public static <T> T convert(String objectStr, Class<T> clazz) {
        if (StringUtils.isEmpty(objectStr)) {
            return null;
        }
        return JSON.parseObject(objectStr, clazz);
    }

    /**
     * Chooses the cheapest route to clazz: a JSONObject is re-read from its own JSON text, an
     * object already of exactly clazz is returned as it is, a String is parsed as JSON, and
     * anything else takes the serialize-and-parse round trip.
     */
    public static <T> T convert(Object object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        if (object instanceof JSONObject) {
            return JSON.parseObject(((JSONObject) object).toJSONString(), clazz);
        } else {
            // Only an exact class match is returned uncopied; a subclass of clazz fails this test
            // and goes through the JSON round trip.
            if (object.getClass().equals(clazz)) {
                return (T) object;
            }
            // A String is read as JSON text rather than serialized first, so "{\"a\":1}" is parsed
            // into clazz instead of being treated as a quoted string.
            if (object instanceof String) {
                return JSON.parseObject(object.toString(), clazz);
            }
            return JSON.parseObject(JSON.toJSONString(object), clazz);
        }
    }

    /**
     * 设置JSONObject 元素值
     *
     * @param itemProperty   item属性对象
     * @param firstNodeName  第一个元素属性名称
     * @param secondNodeName 第二个元素属性名称
     * @param propertyName   设置值属性名称
     * @param value          值
     * @param defaultVal     默认值
     */
    public static void setValue(JSONObject itemProperty, String firstNodeName, String secondNodeName, String propertyName, Object value, Object defaultVal) {
        // Nothing is created: if any name is empty or either parent node is missing, the call
        // returns without writing anything.
        if (itemProperty == null || StringUtils.isEmpty(firstNodeName) || StringUtils.isEmpty(secondNodeName)
                    || StringUtils.isEmpty(propertyName)) {
            return;
        }
        if (itemProperty.getJSONObject(firstNodeName) == null) {
            return;
        }
        JSONObject jsonObject = itemProperty.getJSONObject(firstNodeName).getJSONObject(secondNodeName);

        if (jsonObject != null) {

            // A value that is not empty by ObjectUtils.isEmpty always overwrites. An empty value
            // only writes defaultVal when the key is absent or already empty, so with {"w":"10"}
            // an empty value keeps "10", while with no "w" key defaultVal is written.
            if (!ObjectUtils.isEmpty(value)) {
                jsonObject.put(propertyName, value);
            } else if (!jsonObject.containsKey(propertyName) || ObjectUtils.isEmpty(jsonObject.get(propertyName))) {
                jsonObject.put(propertyName, defaultVal);
            }
        }

    }

    /**
     * 设置JSONObject 元素值
     *
     * @param itemProperty  item属性对象
     * @param firstNodeName 第一个元素属性名称
     * @param propertyName  设置值属性名称
     * @param value         值
     * @param defaultVal    默认值
     */
    public static void setValue(JSONObject itemProperty, String firstNodeName, String propertyName, Object value, Object defaultVal) {
        // Same write rules one level down; a missing first node means nothing is written.
        if (itemProperty == null || StringUtils.isEmpty(firstNodeName) || StringUtils.isEmpty(propertyName)) {
            return;
        }
        JSONObject jsonObject = itemProperty.getJSONObject(firstNodeName);
        if (jsonObject != null) {
            if (!ObjectUtils.isEmpty(value)) {
                jsonObject.put(propertyName, value);
            } else if (!jsonObject.containsKey(propertyName) || ObjectUtils.isEmpty(jsonObject.get(propertyName))) {
                jsonObject.put(propertyName, defaultVal);
            }
        }

    }


    /**
     * 设置JSONObject 元素值
     *
     * @param itemProperty item属性对象
     * @param propertyName 设置值属性名称
     * @param value        值
     * @param defaultVal   默认值
     */
    public static void setValue(JSONObject itemProperty, String propertyName, Object value, Object defaultVal) {
        // Same write rules applied directly on the root, where a non-empty value replaces any
        // existing entry and an empty one only fills a missing or empty key.
        if (itemProperty == null || StringUtils.isEmpty(propertyName)) {
            return;
        }
        if (!ObjectUtils.isEmpty(value)) {
            itemProperty.put(propertyName, value);
        } else if (!itemProperty.containsKey(propertyName) || ObjectUtils.isEmpty(itemProperty.get(propertyName))) {
            itemProperty.put(propertyName, defaultVal);
        }

    }

}
