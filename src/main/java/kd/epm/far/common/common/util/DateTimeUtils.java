/*
 * Makes a new SimpleDateFormat per call, so no formatter is shared between threads; both methods
 * use the default time zone and locale.
 */
package kd.epm.far.common.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseDate(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}
}
