// Stand-in for the host platform: a query condition (field path, operator, value) with and/or chains; tested against rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter implements Serializable {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<Object[]> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp == null ? "=" : cp.trim().toLowerCase();
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	public QFilter and(QFilter filter) {
		nests.add(new Object[]{"and", filter});
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter or(QFilter filter) {
		nests.add(new Object[]{"or", filter});
		return this;
	}

	public QFilter[] toArray() {
		return new QFilter[]{this};
	}

	/** Whether a row matches; values gives the values a field path has on the row (several through entry rows). */
	public boolean test(Function<String, List<Object>> values) {
		boolean result = testSelf(values);
		for (Object[] nest : nests) {
			boolean next = ((QFilter) nest[1]).test(values);
			result = "and".equals(nest[0]) ? result && next : result || next;
		}
		return result;
	}

	private boolean testSelf(Function<String, List<Object>> values) {
		// a numeric property is a constant, as in the always-true filter "1 = 1"
		List<Object> vs = property.matches("\\d+") ? java.util.Collections.singletonList(property) : values.apply(property);
		switch (cp) {
			case "is null":
				return vs.isEmpty() || vs.stream().anyMatch(v -> plain(v) == null);
			case "is not null":
				return vs.stream().anyMatch(v -> plain(v) != null);
			case "not in":
				return vs.stream().noneMatch(v -> in(v, value));
			case "!=":
			case "<>":
				return vs.stream().noneMatch(v -> equal(v, value));
			default:
				break;
		}
		for (Object v : vs) {
			if (testValue(v)) {
				return true;
			}
		}
		return false;
	}

	private boolean testValue(Object v) {
		switch (cp) {
			case "=":
			case "==":
				return equal(v, value);
			case "in":
				return in(v, value);
			case "like":
				return like(v, value);
			case "not like":
				return !like(v, value);
			case ">":
				return compare(v, value) > 0;
			case ">=":
				return compare(v, value) >= 0;
			case "<":
				return compare(v, value) < 0 && plain(v) != null;
			case "<=":
				return compare(v, value) <= 0 && plain(v) != null;
			default:
				throw new IllegalArgumentException("operator " + cp);
		}
	}

	/** The value as compared: ids for rows, the current text for texts per language, "1"/"0" for booleans. */
	public static Object plain(Object v) {
		if (v instanceof DynamicObject) {
			return ((DynamicObject) v).getPkValue();
		}
		if (v instanceof ILocaleString) {
			return ((ILocaleString) v).getLocaleValue();
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? "1" : "0";
		}
		if (v instanceof Character) {
			return v.toString();
		}
		return v;
	}

	private static BigDecimal number(Object v) {
		if (v instanceof Number) {
			return new BigDecimal(v.toString());
		}
		if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
			return new BigDecimal(((String) v).trim());
		}
		return null;
	}

	private static Long time(Object v) {
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			try {
				return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static boolean equal(Object a, Object b) {
		a = plain(a);
		b = plain(b);
		if ("true".equals(a) || "false".equals(a)) {
			a = "true".equals(a) ? "1" : "0";
		}
		if ("true".equals(b) || "false".equals(b)) {
			b = "true".equals(b) ? "1" : "0";
		}
		if (a == null || b == null) {
			// an unset field reads as the database default: 0 for numbers and ids, "0" for check boxes, blank for texts
			Object other = a == null ? b : a;
			return other == null || other instanceof Number && ((Number) other).doubleValue() == 0
					|| other instanceof String && (((String) other).trim().isEmpty() || "0".equals(other));
		}
		return compare(a, b) == 0;
	}

	/** Compares two values loosely (numbers, dates, then text); null sorts first. */
	public static int compare(Object a, Object b) {
		a = plain(a);
		b = plain(b);
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Date || b instanceof Date) {
			Long x = time(a);
			Long y = time(b);
			if (x != null && y != null) {
				return x.compareTo(y);
			}
		}
		BigDecimal x = number(a);
		BigDecimal y = number(b);
		if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
			return x.compareTo(y);
		}
		return a.toString().compareTo(b.toString());
	}

	private static boolean in(Object v, Object set) {
		for (Object o : items(set)) {
			if (equal(v, o)) {
				return true;
			}
		}
		return false;
	}

	private static List<Object> items(Object set) {
		List<Object> list = new ArrayList<>();
		if (set instanceof Collection) {
			list.addAll((Collection<?>) set);
		} else if (set != null && set.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(set); i++) {
				list.add(Array.get(set, i));
			}
		} else {
			list.add(set);
		}
		return list;
	}

	private static boolean like(Object v, Object pattern) {
		v = plain(v);
		if (v == null || pattern == null) {
			return false;
		}
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toString().toCharArray()) {
			if (ch == '%') {
				re.append(".*");
			} else if (ch == '_') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(v.toString()).matches();
	}

	private static String sqlValue(Object v) {
		v = plain(v);
		if (v == null) {
			return "null";
		}
		if (v instanceof Number) {
			return v.toString();
		}
		if (v instanceof Date) {
			return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
		}
		return "'" + v.toString().replace("'", "''") + "'";
	}

	/** The condition as SQL text. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (cp.equals("is null") || cp.equals("is not null")) {
			sb.append(property).append(' ').append(cp);
		} else if (cp.equals("in") || cp.equals("not in")) {
			List<String> vs = new ArrayList<>();
			for (Object o : items(value)) {
				vs.add(sqlValue(o));
			}
			sb.append(property).append(' ').append(cp).append(" (").append(vs.isEmpty() ? "null" : String.join(",", vs)).append(')');
		} else {
			sb.append(property).append(' ').append(cp).append(' ').append(sqlValue(value));
		}
		for (Object[] nest : nests) {
			sb.insert(0, '(').append(") ").append(nest[0]).append(" (").append(nest[1]).append(')');
		}
		return sb.toString();
	}

	public String toSerializedString() {
		return toJson().toJSONString();
	}

	private JSONObject toJson() {
		JSONObject o = new JSONObject();
		o.put("property", property);
		o.put("cp", cp);
		Object v = value;
		if (v != null && v.getClass().isArray()) {
			v = items(v);
		}
		o.put("value", v);
		JSONArray arr = new JSONArray();
		for (Object[] nest : nests) {
			JSONObject n = new JSONObject();
			n.put("op", nest[0]);
			n.put("filter", ((QFilter) nest[1]).toJson());
			arr.add(n);
		}
		o.put("nests", arr);
		return o;
	}

	public static QFilter fromSerializedString(String text) {
		return fromJson(JSON.parseObject(text));
	}

	private static QFilter fromJson(JSONObject o) {
		QFilter f = new QFilter(o.getString("property"), o.getString("cp"), o.get("value"));
		JSONArray arr = o.getJSONArray("nests");
		for (int i = 0; arr != null && i < arr.size(); i++) {
			JSONObject n = arr.getJSONObject(i);
			f.nests.add(new Object[]{n.getString("op"), fromJson(n.getJSONObject("filter"))});
		}
		return f;
	}
}
