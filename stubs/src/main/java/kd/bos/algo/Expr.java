// Stand-in for the host platform: the expression language of the DataSet engine and its "expr as alias" select items.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Fields, 'text' or "text", numbers, null, true/false, = == != <> < <= > >=, is [not] null, and, or, not, parentheses.
final class Expr {

	interface Node {
		Object eval(Row row);

		default DataType type() {
			return DataType.AnyType;
		}
	}

	static final class Select {
		final String name;
		final Node node;

		Select(String name, Node node) {
			this.name = name;
			this.node = node;
		}
	}

	private static final Pattern ALIAS = Pattern.compile("^(.+?)\\s+as\\s+(\\S+)$", Pattern.CASE_INSENSITIVE);

	// An item that names a field as a whole is that field, whatever characters the name holds.
	static Select[] selects(String[] items, RowMeta meta) {
		Select[] result = new Select[items.length];
		for (int i = 0; i < items.length; i++) {
			String text = items[i].trim();
			String alias = null;
			Matcher m = ALIAS.matcher(text);
			if (meta.indexOf(text, false) < 0 && m.matches()) {
				text = m.group(1).trim();
				alias = m.group(2);
			}
			int index = meta.indexOf(text, false);
			Node node = index >= 0 ? field(meta, index) : parse(text, meta);
			result[i] = new Select(alias != null ? alias : index >= 0 ? meta.getField(index).getName() : text, node);
		}
		return result;
	}

	static Node parse(String text, RowMeta meta) {
		Expr parser = new Expr(text, meta);
		Node node = parser.or();
		if (parser.pos < parser.tokens.size()) {
			throw new IllegalArgumentException("Unexpected '" + parser.tokens.get(parser.pos)[1] + "' in: " + text);
		}
		return node;
	}

	private static Node field(RowMeta meta, int index) {
		DataType type = meta.getField(index).getDataType();
		return new Node() {
			@Override
			public Object eval(Row row) {
				return row == null ? null : row.values[index];
			}

			@Override
			public DataType type() {
				return type;
			}
		};
	}

	private static Node constant(Object value, DataType type) {
		return new Node() {
			@Override
			public Object eval(Row row) {
				return value;
			}

			@Override
			public DataType type() {
				return type;
			}
		};
	}

	private final String text;
	private final RowMeta meta;
	// Each token is {kind, text}: kind is "s" string, "n" number, "w" word, "o" operator.
	private final List<String[]> tokens = new ArrayList<>();
	private int pos;

	private Expr(String text, RowMeta meta) {
		this.text = text;
		this.meta = meta;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder();
				int j = i + 1;
				while (true) {
					if (j >= text.length()) {
						throw new IllegalArgumentException("Unclosed string in: " + text);
					}
					if (text.charAt(j) == c) {
						if (j + 1 < text.length() && text.charAt(j + 1) == c) {
							sb.append(c);
							j += 2;
							continue;
						}
						break;
					}
					sb.append(text.charAt(j++));
				}
				tokens.add(new String[] {"s", sb.toString()});
				i = j + 1;
			} else if (Character.isDigit(c)) {
				int j = i;
				while (j < text.length() && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) {
					j++;
				}
				tokens.add(new String[] {"n", text.substring(i, j)});
				i = j;
			} else if (isWordChar(c)) {
				int j = i;
				while (j < text.length() && isWordChar(text.charAt(j))) {
					j++;
				}
				tokens.add(new String[] {"w", text.substring(i, j)});
				i = j;
			} else {
				String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
				String op = "<=".equals(two) || ">=".equals(two) || "<>".equals(two) || "!=".equals(two) || "==".equals(two)
						? two : String.valueOf(c);
				// Any other single character, such as + * / or a comma, is rejected, so arithmetic
				// and function calls fail in this stub, though the platform's DataSet expressions
				// accept arithmetic.
				if ("=<>()-".indexOf(op.charAt(0)) < 0 && op.length() == 1) {
					throw new IllegalArgumentException("Unexpected '" + op + "' in: " + text);
				}
				tokens.add(new String[] {"o", op});
				i += op.length();
			}
		}
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$';
	}

	private boolean word(String w) {
		if (pos < tokens.size() && "w".equals(tokens.get(pos)[0]) && tokens.get(pos)[1].equalsIgnoreCase(w)) {
			pos++;
			return true;
		}
		return false;
	}

	private boolean op(String o) {
		if (pos < tokens.size() && "o".equals(tokens.get(pos)[0]) && tokens.get(pos)[1].equals(o)) {
			pos++;
			return true;
		}
		return false;
	}

	private Node or() {
		Node left = and();
		while (word("or")) {
			Node a = left, b = and();
			left = row -> isTrue(a.eval(row)) || isTrue(b.eval(row));
		}
		return left;
	}

	private Node and() {
		Node left = not();
		while (word("and")) {
			Node a = left, b = not();
			left = row -> isTrue(a.eval(row)) && isTrue(b.eval(row));
		}
		return left;
	}

	private Node not() {
		if (word("not")) {
			Node a = not();
			return row -> !isTrue(a.eval(row));
		}
		return comparison();
	}

	// A comparison with a null side is false, as in SQL.
	private Node comparison() {
		Node a = primary();
		if (word("is")) {
			boolean negate = word("not");
			if (!word("null")) {
				throw new IllegalArgumentException("Expected null in: " + text);
			}
			return row -> (a.eval(row) == null) != negate;
		}
		for (String o : new String[] {"=", "==", "!=", "<>", "<", "<=", ">", ">="}) {
			if (op(o)) {
				Node b = primary();
				return row -> {
					Object x = a.eval(row), y = b.eval(row);
					if (x == null || y == null) {
						return false;
					}
					int c = compare(x, y);
					switch (o) {
						case "<":
							return c < 0;
						case "<=":
							return c <= 0;
						case ">":
							return c > 0;
						case ">=":
							return c >= 0;
						case "!=":
						case "<>":
							return c != 0;
						default:
							return c == 0;
					}
				};
			}
		}
		return a;
	}

	private Node primary() {
		if (pos >= tokens.size()) {
			throw new IllegalArgumentException("Unexpected end of: " + text);
		}
		if (op("(")) {
			Node a = or();
			if (!op(")")) {
				throw new IllegalArgumentException("Expected ) in: " + text);
			}
			return a;
		}
		boolean minus = op("-");
		String[] t = tokens.get(pos++);
		if ("n".equals(t[0])) {
			BigDecimal n = new BigDecimal(t[1]);
			return constant(minus ? n.negate() : n, DataType.BigDecimalType);
		}
		if (minus) {
			throw new IllegalArgumentException("Expected a number after - in: " + text);
		}
		if ("s".equals(t[0])) {
			return constant(t[1], DataType.StringType);
		}
		if ("w".equals(t[0])) {
			if ("null".equalsIgnoreCase(t[1])) {
				return constant(null, DataType.AnyType);
			}
			if ("true".equalsIgnoreCase(t[1]) || "false".equalsIgnoreCase(t[1])) {
				return constant(Boolean.valueOf(t[1]), DataType.AnyType);
			}
			return field(meta, meta.indexOf(t[1], true));
		}
		throw new IllegalArgumentException("Unexpected '" + t[1] + "' in: " + text);
	}

	static boolean isTrue(Object value) {
		return Boolean.TRUE.equals(value);
	}

	// Null sorts first. Numbers, or a number and text that reads as one, compare by value; other
	// values of one class by their own order, and anything else by text.
	@SuppressWarnings({"unchecked", "rawtypes"})
	static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number || b instanceof Number) {
			BigDecimal x = number(a), y = number(b);
			if (x != null && y != null) {
				return x.compareTo(y);
			}
		}
		if (a.getClass() == b.getClass() && a instanceof Comparable) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}

	private static BigDecimal number(Object value) {
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// Grouping and join key of a value: numbers that are equal in value give the same key.
	static Object key(Object value) {
		if (value instanceof Number) {
			BigDecimal n = number(value);
			return n == null ? value : n.stripTrailingZeros();
		}
		return value;
	}

	static List<Object> keys(Object[] values) {
		List<Object> result = new ArrayList<>(values.length);
		for (Object value : values) {
			result.add(key(value));
		}
		return result;
	}
}
