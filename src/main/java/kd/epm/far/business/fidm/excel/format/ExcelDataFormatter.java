/*
 * Turns a value into display text through POI's DataFormatter, then scans the format string for
 * bracketed colors and marks the result as colored when any are found.
 */
package kd.epm.far.business.fidm.excel.format;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.DataFormatter;

/**
 * 按Excel数字格式把数值格式化为显示文本,并取出格式分段里的颜色
 */
public class ExcelDataFormatter {
	/**
	 * Matches the eight named colors or "color N" inside brackets, in any case. For example,
	 * "[Red]0;[Blue]-0" yields "red" and then "blue".
	 */
	private static final Pattern ColorPattern = Pattern.compile("\\[(black|blue|cyan|green|magenta|red|white|yellow|color\\s*\\d+)\\]", Pattern.CASE_INSENSITIVE);

	/**
	 * Locale.ROOT keeps the formatted text the same whatever the server locale is.
	 */
	private final DataFormatter dataFormatter = new DataFormatter(Locale.ROOT);

	public ExcelCellData format(BigDecimal value, int formatIndex, String formatString) {
		// value must not be null; it is formatted as a double, while data keeps the original
		// BigDecimal.
		String text = dataFormatter.formatRawCellContents(value.doubleValue(), formatIndex, formatString);
		ExcelCellData cellData = new ExcelCellData(value, text, 0);
		// With no format string there is nothing to scan, so the result stays type 0 with no
		// colors.
		if (formatString == null) {
			return cellData;
		}
		Matcher matcher = ColorPattern.matcher(formatString);
		while (matcher.find()) {
			cellData.getColorList().add(matcher.group(1).toLowerCase(Locale.ROOT));
		}
		// Any color found switches the type to 1; the list keeps the order of the format's
		// sections.
		if (cellData.getColorList().size() > 0) {
			cellData.setType(1);
		}
		return cellData;
	}
}
