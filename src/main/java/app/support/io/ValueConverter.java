/*
 * Static helpers that convert loosely typed values such as strings, numbers, dates, byte arrays
 * and throwables into one another and into display text. Many of them return null or a default
 * instead of throwing on null input. The class has no instance state: its only mutable static is
 * the cached operating system name, and its date and number patterns are built from constant
 * pieces while the class loads. Date text is parsed in three steps: detectDatePattern guesses a
 * pattern, normalizeDateString fits the sample's separators and part order to it, and parseDate
 * reads the result. asString and compareValues pick a branch by runtime type and call back into
 * these formatters and converters, and formatter objects are created per call rather than kept in
 * fields.
 */
package app.support.io;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Converting and formatting functions for strings, numbers, dates and plain java objects.
 */
public class ValueConverter {
	/**
	 * Millisecond counts that the *Between methods divide by: a minute is 60000, an hour 3600000
	 * and a day 86400000.
	 */
	public static final long MILLIS_PER_MINUTE = 60 * 1000;
	public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
	public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;
	public static final long MILLIS_PER_SECOND = 1000;
	private static final char DAY_CHAR = 'd';
	private static final char MONTH_CHAR = 'M';
	private static final char YEAR_CHAR = 'y';
	private static final String COLON = ":";
	public static final String ZERO_PATTERN = "##0";
	public static final String GROUPED_PATTERN = "#,##0";
	public static final String GROUPED_DECIMAL_PATTERN = "#,##0.00";
	public static final String OS_WINDOWS = "windows";
	public static final String OS_LINUX = "linux";
	public static final String OS_OTHER = "other";
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final char SPACE = ' ';
	public static final char TAB = '\t';
	public static final char CARRIAGE_RETURN = '\r';
	public static final char LINE_FEED = '\n';
	/**
	 * Built by repeatChar while the class initializes, giving "dd", "MM" and "yy"; static
	 * initializers run in textual order, so these fields must stay below the char constants and
	 * above the patterns that concatenate them.
	 */
	public static final String DAY_OF_MONTH_PATTERN = repeatChar(2, DAY_CHAR);
	public static final String MONTH_PATTERN = repeatChar(2, MONTH_CHAR);
	private static final String SHORT_YEAR_PATTERN = repeatChar(2, YEAR_CHAR);
	/**
	 * Doubling "yy" gives "yyyy".
	 */
	public static final String YEAR_PATTERN = SHORT_YEAR_PATTERN + SHORT_YEAR_PATTERN;
	public static final String HOUR_PATTERN = "HH";
	public static final String MINUTE_PATTERN = "mm";
	public static final String SECOND_PATTERN = "ss";
	/**
	 * Gives "yyyyMMdd", the compact form used by formatDateIso and parseIsoDate.
	 */
	public static final String COMPACT_DATE_PATTERN = YEAR_PATTERN + MONTH_PATTERN + DAY_OF_MONTH_PATTERN;
	/**
	 * Gives "HH:mm:ss".
	 */
	private static final String TIME_PATTERN = HOUR_PATTERN + COLON + MINUTE_PATTERN + COLON + SECOND_PATTERN;
	/**
	 * Gives "yyyy-MM-dd".
	 */
	public static final String DATE_PATTERN = YEAR_PATTERN + "-" + MONTH_PATTERN + "-" + DAY_OF_MONTH_PATTERN;
	public static final String COMPACT_TIME_PATTERN = HOUR_PATTERN + MINUTE_PATTERN + SECOND_PATTERN;
	public static final String MILLIS_PATTERN = "SSS";
	private static final String DOT = ".";
	/**
	 * Gives "yyyyMMddHHmmssSSS", the pattern parseCompactDateTime reads.
	 */
	public static final String COMPACT_TIMESTAMP_PATTERN = COMPACT_DATE_PATTERN + COMPACT_TIME_PATTERN + MILLIS_PATTERN;
	/**
	 * Gives "dd.MM.yyyy", the base pattern that detectDatePattern always starts from.
	 */
	private static final String DOT_DATE_PATTERN = DAY_OF_MONTH_PATTERN + DOT + MONTH_PATTERN + DOT + YEAR_PATTERN;
	/**
	 * Appending the char SPACE to a String concatenates it, giving "dd.MM.yyyy HH:mm:ss".
	 */
	private static final String EUROPEAN_DATETIME_PATTERN_BASE = DOT_DATE_PATTERN + SPACE + TIME_PATTERN;
	/**
	 * Gives "dd.MM.yyyy HH:mm:ss.SSS", the pattern formatTimestamp uses.
	 */
	private static final String EUROPEAN_TIMESTAMP_PATTERN_BASE = EUROPEAN_DATETIME_PATTERN_BASE + DOT + MILLIS_PATTERN;

	/**
	 * Holds the os.name system property after the first getOsName call and is null before that
	 * call.
	 */
	private static String osName = null; // run once

	/**
	 * It's allowed to call this function with a string , number or date/time value.
	 * 
	 * @return the value formatted as a string.
	 */
	public static String asString(Object source) {
		// Order matters: Timestamp is tested before Date because it is a Date subclass, so
		// timestamps keep their milliseconds while plain dates use the seconds pattern.
		if (source == null)
			return null;
		if (source instanceof String) {
			return (String) source;
		} else if (source instanceof BigDecimal || source instanceof java.lang.Double || source instanceof Float) {
			// Decimal types get up to six fraction digits in the default locale, so 1.5 prints as
			// "1.5" under English rules and "1,5" under German ones; integral Number types fall
			// through to plain toString.
			return formatNumber((Number) source, 6);
		} else if (source instanceof Number) {
			return source.toString();
		} else if (source instanceof java.sql.Timestamp) {
			return formatTimestampTrimmed((java.sql.Timestamp) source);
		} else if (source instanceof Date) {
			return formatDateTimeTrimmed((Date) source);
		} else {
			// Any other type, byte arrays included, goes through toText, which describes a byte
			// array by its contents rather than its identity.
			return toText(source);
		}
	}

	/**
	 * Unlike asString, applies no number or date formatting; only null maps to null.
	 */
	public static String toStringOrNull(Object source) {
		if (source == null) {
			return null;
		} else if (source instanceof String) {
			return (String) source;
		} else {
			return source.toString();
		}
	}

	public static double round(double value) {
		return round(value, 2);
	}

	/**
	 * Rounds to the given count of decimal places.
	 */
	public static double round(double value, int in) {
		if (value == 0) {
			return value;
		}
		// Math.round rounds halves toward positive infinity, so round(-1.5, 0) gives -1.0, and
		// round(1.236, 2) scales to 123.6, rounds to 124 and divides back to 1.24.
		if (in == 0) {
			return Math.round(value);
		}
		// Precision 2 skips the Math.pow call; Math.round clamps a scaled value beyond the long
		// range to Long.MAX_VALUE or Long.MIN_VALUE.
		double op = in == 2 ? 100D : Math.pow(10, in);
		return Math.round(value * op) / op;
	}

	/**
	 * @return index of the first character among the first ten which is not a letter, digit, space or colon; -1 if none.
	 */
	private static int indexOfFirstSpecialChar(String dateStr) {
		// Scans at most the first ten characters, the length of a dd.MM.yyyy date, so separators
		// in a time part are not seen.
		final int N = 10;
		int length = length2(dateStr);
		if (length > N) {
			length = N;
		}
		char current;
		for (int i = 0; i < length; i++) {
			current = dateStr.charAt(i);
			// Anything outside ASCII digits and letters counts, such as '.', '-', '/' or any
			// non-ASCII character; space and colon are excluded on the next line.
			boolean isSpecial = current < '0' || current > '9' && current < 'A' || current > 'Z' && current < 'a' || current > 'z';
			if (isSpecial && current != ' ' && current != ':') {
				return i;
			}
		}
		return -1;
	}

	public static int sizeOf(List<?> objs) {
		return objs == null ? 0 : objs.size();
	}

	public static int lengthOf(String[] splitted) {
		return splitted == null ? 0 : splitted.length;
	}

	public static int indexOfString(String[] array, String target) {
		return indexOfString(array, target, false);
	}

	public static int indexOfString(String[] array, String target, boolean ignoreCase) {
		// Linear scan that returns the first match; a null element matches a null target because
		// isEqual treats two nulls as equal.
		int len = lengthOf(array);
		if (len == 0) {
			return -1;
		} else {
			String it;
			for (int i = 0; i < len; i++) {
				it = array[i];
				if (ignoreCase) {
					if (equalsIgnoreCase(it, target)) {
						return i;
					}
				} else {
					if (isEqual(it, target)) {
						return i;
					}
				}
			}
			return -1;
		}
	}

	public static int toInt(Object obj, int defaultValue) {
		// The long result is narrowed with a plain cast, so values beyond the int range wrap:
		// 4294967297L becomes 1.
		return (int) toLong(obj, defaultValue);
	}

	public static long minutesBetween(long start, long end) {
		// Integer division truncates toward zero, so a 90-second span gives 1 and the same span
		// reversed gives -1.
		return (end - start) / MILLIS_PER_MINUTE;
	}

	public static long toLong(Object obj, long defaultValue) {
		if (obj == null) {
			return defaultValue;
		}
		try {
			if (obj instanceof Number) {
				return ((Number) obj).longValue();
			} else if (obj instanceof String) {
				// Long.parseLong rejects decimals, so "1.5" yields defaultValue here, whereas
				// toLong(Object) reads it as 1.
				return Long.parseLong((String) obj);
			} else {
				return Long.parseLong(obj.toString());
			}
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static Byte toByte(Object obj, Byte byDefault) {
		// A null obj returns null, not byDefault, because toByte(Object) passes null through; only
		// NumberFormatException, such as for "abc", maps to byDefault.
		try {
			return toByte(obj);
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}

	public static int daysBetween(Date start, Date end) {
		// Dividing as a double and then casting truncates toward zero, so 36 hours give 1 day;
		// through millisBetween, a null date stands for the current time.
		return (int) (millisBetween(start, end) / (double) MILLIS_PER_DAY);
	}

	public static Double toDouble(Object obj, Double byDefault) {
		// A null obj returns null rather than byDefault; only NumberFormatException from
		// unreadable text maps to byDefault.
		try {
			return toDouble(obj);
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}

	public static Integer toInteger(Object obj, Integer byDefault) {
		try {
			return toInteger(obj);
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}

	public static Short toShort(Object obj, Short byDefault) {
		// Null passes through as null; byDefault covers only NumberFormatException.
		try {
			return toShort(obj);
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}

	public static String lineSeparators(int max) {
		StringBuilder sb = new StringBuilder();
		// Returns null, not an empty string, when max is zero or negative.
		if (max <= 0) {
			return null;
		}
		for (int i = 0; i < max; i++) {
			sb.append(LINE_SEPARATOR);
		}
		return sb.toString();
	}

	public static String repeatChar(int n, char ch) {
		// A count of zero or less gives an empty string, which lets padRight pass a negative
		// width.
		if (n <= 0) {
			return "";
		}
		if (n == 1) {
			return String.valueOf(ch);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(ch);
		}
		return sb.toString();
	}

	public static String getEuropeanDatePattern() {
		return DOT_DATE_PATTERN;
	}

	public static String formatNumber(Number number, int decimals) {
		return formatNumberWithLocale(number, decimals, Locale.getDefault());
	}

	private static String formatNumberWithLocale(Number number, int decimals, Locale locale) {
		// The pattern keeps the locale's symbols and has no grouping; decimals 2 gives "##0.##",
		// so 3.14159 prints "3.14" and 2.0 prints "2" because '#' digits are optional.
		String pattern = ZERO_PATTERN;
		if (decimals > 0) {
			pattern += DOT + repeatChar(decimals, '#');
		}

		return createNumberFormat(locale, pattern).format(number);
	}

	public static String truncate(String value, int max) {
		// When value is longer than max, max must not be negative or substring throws.
		if (length2(value) > max) {
			value = value.substring(0, max);
		}
		return value;
	}

	public static String padRight(String value, int max, char withChar) {
		// A value already longer than max is returned whole, not cut; padRight("ab", 5, '.') gives
		// "ab...", and null is treated as empty.
		return nullToEmpty(value) + repeatChar(max - length2(value), withChar);
	}

	public static String safeSubstring(String value, int startIndex, int endIndex) {
		// Null or empty input is returned as is, a start at or past the end gives "", and an end
		// past the length is clamped; a negative start or a start beyond the end is caught and
		// gives "".
		int len = length2(value);
		if (len <= 0) {
			return value;
		}
		if (startIndex >= len) {
			return "";
		}
		if (endIndex > len) {
			endIndex = len;
		}
		try {
			return value.substring(startIndex, endIndex);
		} catch (Exception e) {
			return "";
		}

	}

	public static String joinWithComma(String head, String tail) {
		return joinWithSeparator(head, ",", tail);
	}

	public static String joinWithSeparator(String accumulator, String separator, String tail) {
		// An empty accumulator returns tail itself, even a null one, and a null tail leaves the
		// accumulator unchanged, so joinWithComma("a", "b") gives "a,b" and joinWithComma("a",
		// null) gives "a".
		if (isEmpty(accumulator)) {
			return tail;
		}
		if (tail != null) {
			if (separator != null) {
				accumulator += separator;
			}
			accumulator += tail;
		}
		return accumulator;
	}

	public static String describeBytes(String description, byte[] bytes, int maxlen) {
		int len = bytes == null ? 0 : bytes.length;
		// Null or empty arrays give null rather than a description.
		if (len == 0) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		if (description != null) {
			// The decorated description counts toward maxlen: "[BLOB]" with three bytes becomes
			// "[BLOB]Len:3/", twelve characters, before any byte is added.
			description += "Len:" + len + "/";
			sb.append(description);
		}
		String str;
		// curlen is only an estimate that stops the loop once it passes maxlen; the final truncate
		// enforces the exact limit, so the last number can be cut partway.
		for (int i = 0, curlen = length2(description); i < len && curlen <= maxlen; i++) {
			str = Byte.toString(bytes[i]);
			if (i > 0) {
				sb.append(",");
			}
			sb.append(str);
			curlen += length2(str) + 1;
		}
		return truncate(sb.toString(), maxlen);
	}

	public static String describeThrowable(Throwable e) {
		// No class name, stack lines or causes: only the message, except for the two tagged types,
		// which always get a stack.
		return describeThrowable(e, false, 0, 0);
	}

	public static String describeThrowable(Throwable e, int l) {
		// Adds the class name and follows up to l nested causes, with no stack frames.
		return describeThrowable(e, true, 0, l);
	}

	/**
	 * NullPointerException and IndexOutOfBoundsException get a short tag and at least ten stack
	 * lines and return at once, skipping the class name and causes. Otherwise stackLines counts stack
	 * lines and causeLen counts nested causes, one level per recursion.
	 */
	public static String describeThrowable(Throwable e, boolean showClass, int stackLines, int causeLen) {
		if (e == null) {
			return null;
		}
		String msg = null;
		// These two types take the tagged path below: "NPE" or "IOB", a comma, then at least ten
		// frames from describeStack.
		if (e instanceof NullPointerException) {
			msg = "NPE";
		} else if (e instanceof IndexOutOfBoundsException) {
			msg = "IOB";
		}
		if (msg != null) {
			int maxLinesPerStack = 10;
			if (stackLines < maxLinesPerStack) {
				stackLines = maxLinesPerStack;
			}
			msg += ", " + describeStack(e, stackLines);
			return msg;
		} else {
			// For other types the message may be null; with showClass it is replaced by an empty
			// string through nullToEmpty.
			msg = e.getMessage();
		}
		if (showClass) {
			msg = "(" + e.getClass().getSimpleName() + ") " + nullToEmpty(msg);
		}
		if (stackLines > 0) {
			msg += describeStack(e, stackLines);
		}
		// Each recursion lowers causeLen by one, so at most causeLen causes follow, each on its
		// own line with the same showClass and stackLines; the check against e stops a throwable
		// that names itself as its cause.
		if (causeLen > 0) {
			Throwable cause = e.getCause();
			if (cause != null && cause != e) { // getCause here returns first cause it has, not the real last head cause!!!
				msg += LINE_SEPARATOR + describeThrowable(cause, showClass, stackLines, causeLen - 1);
			}
		}
		return msg;
	}

	public static String formatTimestamp(java.sql.Timestamp time) {
		String format = EUROPEAN_TIMESTAMP_PATTERN_BASE;
		return formatDate(time, format);
	}

	public static String formatDate(Date date, String pattern) {
		if (date == null)
			return null;
		try {
			// A new SimpleDateFormat per call uses the default locale and time zone, and no
			// formatter is shared between callers; an invalid pattern's IllegalArgumentException
			// is rethrown wrapped in a RuntimeException.
			return createDateFormat(pattern).format(date);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String describeBlob(byte[] bytes, int maxlen) {
		// A maxlen of zero or less becomes 100 characters, so toText still bounds byte array
		// descriptions.
		if (maxlen <= 0) {
			maxlen = 100;
		}
		return describeBytes("[BLOB]", bytes, maxlen);
	}

	public static BigDecimal toBigDecimal(Object source) {
		return toBigDecimal(source, (BigDecimal) null);
	}

	public static BigDecimal toBigDecimal(Object source, BigDecimal defaultValue) {
		if (source == null) {
			return defaultValue;
		}
		if (source instanceof BigDecimal) {
			return (BigDecimal) source;
		} else if (source instanceof Double || source instanceof Float) {
			// BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1 stays 0.1
			// and becomes 0.1000000000 after setScale; compareTo ignores that scale, but equals
			// does not.
			int scale = 10; // keeps more precise value
			java.math.RoundingMode mode = java.math.RoundingMode.HALF_UP;
			return BigDecimal.valueOf(((Number) source).doubleValue()).setScale(scale, mode);
		} else if (source instanceof Number) {
			return BigDecimal.valueOf(((Number) source).longValue());
		} else {
			// Other types, strings included, go through the BigDecimal string constructor, which
			// throws NumberFormatException for text like "1,5"; the three-argument overload turns
			// that into byDefault.
			return new BigDecimal(source.toString());
		}
	}

	/**
	 * defaultValue answers a null source, and byDefault answers text that cannot be parsed.
	 */
	public static BigDecimal toBigDecimal(Object source, BigDecimal defaultValue, BigDecimal byDefault) {
		try {
			return toBigDecimal(source, defaultValue);
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}

	public static Timestamp timestampOf(long mils) {
		return new java.sql.Timestamp(mils);
	}

	public static NumberFormat getNumberFormat(Locale loc) {
		return createNumberFormat(loc, null);
	}

	private static NumberFormat createNumberFormat(Locale loc, String pattern) {
		NumberFormat nf = NumberFormat.getInstance(loc);
		// applyPattern replaces the locale's default pattern but keeps its decimal and grouping
		// symbols; a null or empty pattern, as from getNumberFormat, keeps the locale default.
		if (isNotEmpty(pattern)) {
			((DecimalFormat) nf).applyPattern(pattern);
		}
		return nf;
	}

	public static Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		// A new calendar in the default time zone and locale, so the add methods can mutate it
		// without touching the caller's Date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	public static java.util.Date toUtilDate(java.sql.Date date) {
		return date == null ? null : new java.util.Date(date.getTime());
	}

	public static Date toDate(Calendar cal) {
		return cal == null ? null : cal.getTime();
	}

	public static Date addDays(Calendar cal, int days) {
		if (cal == null) {
			return null;
		}
		// Mutates the passed calendar and returns its new time, so a caller that passes its own
		// calendar sees it changed.
		cal.add(Calendar.DATE, days);
		return toDate(cal);
	}

	public static Date addDays(Date date, int days) {
		return addDays(toCalendar(date), days);
	}

	public static boolean isByteArrayEqual(Object o1, Object o2) {
		// Two nulls are equal and a non-array on either side is unequal; otherwise the lengths and
		// every byte must match.
		if (o1 == null && o2 == null) {
			return true;
		} else if (o1 == null || o2 == null) {
			return false;
		}
		if (!(o1 instanceof byte[])) {
			return false;
		}
		if (!(o2 instanceof byte[])) {
			return false;
		}
		byte[] b1 = (byte[]) o1;
		byte[] b2 = (byte[]) o2;
		int len = b1.length;
		if (len != b2.length) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEqual(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		}
		if (obj1 != null && obj2 != null) {
			return obj1.equals(obj2);
		}
		return false;
	}

	/**
	 * Under Turkish default rules "i" would become a dotted capital I, whereas English rules give
	 * a plain "I".
	 */
	public static String toUpperCase(String value) {
		if (isEmpty(value)) {
			return value;
		}
		return value.toUpperCase(Locale.ENGLISH); // We must not use local dependent transformations.
	}

	public static int roundToInt(double value) {
		return (int) roundToLong(value);
	}

	/**
	 * @return 0 if the values are equal, negative if o1 < o2, positive if o1 > o2
	 */
	public static int compareValues(Object o1, Object o2) {
		// Nulls sort first: null against any non-null value gives -1.
		if (o1 == null && o2 == null) {
			return 0;
		} else if (o1 == null && o2 != null) {
			return -1;
		} else if (o1 != null && o2 == null) {
			return 1;
		}

		// If either side is a Date, both sides go through toDate(Object), so a String is parsed
		// with parseDateAuto and a Number is read as epoch milliseconds.
		if (o1 instanceof Date || o2 instanceof Date) {
			Date fo1 = toDate(o1);
			Date fo2 = toDate(o2);
			if (fo2 == null) { // o2 should be Date type at least.
				throw new RuntimeException(singleQuote(asString(o1)) + " and " + singleQuote(asString(o2)) + " date objects comparison used wrongly!");
			}
			long in1 = fo1.getTime();
			long in2 = fo2.getTime();
			if (in1 == in2) {
				return 0;
			} else if (in1 < in2) {
				return -1;
			} else {
				return 1;
			}
		}

		else if (o1 instanceof Number || o2 instanceof Number) {
			int ret;
			// Matching boxed integer types compare directly; mixed integral types such as Integer
			// and Long compare as long values.
			if (o1 instanceof Integer && o2 instanceof Integer) {
				ret = ((Integer) o1).compareTo((Integer) o2);
			} else if (o1 instanceof Short && o2 instanceof Short) {
				ret = ((Short) o1).compareTo((Short) o2);
			} else if (o1 instanceof Byte && o2 instanceof Byte) {
				ret = ((Byte) o1).compareTo((Byte) o2);
			} else if (isIntegral(o1) && isIntegral(o2)) {
				Long lo1 = toLong(o1);
				Long lo2 = toLong(o2);
				if (lo1 == null || lo2 == null) {
					if (o1 instanceof String || o2 instanceof String) {
						ret = asString(o1).compareTo(asString(o2));
					} else {
						throw new RuntimeException(singleQuote(o1.toString()) + " and " + singleQuote(o2.toString()) + " number objects comparison used wrongly!");
					}
				} else {
					return lo1.compareTo(lo2);
				}
			} else if (o1 instanceof BigDecimal || o2 instanceof BigDecimal) {
				BigDecimal bo1 = toBigDecimal(o1);
				BigDecimal bo2 = toBigDecimal(o2);
				if (bo1 == null || bo2 == null) {
					if (o1 instanceof String || o2 instanceof String) {
						ret = asString(o1).compareTo(asString(o2));
					} else {
						throw new RuntimeException(singleQuote(o1.toString()) + " and " + singleQuote(o2.toString()) + " bigdecimal objects comparison used wrongly!");
					}
				} else {
					return bo1.compareTo(bo2);
				}
			} else {
				Double do1 = toDouble(o1);
				Double do2 = toDouble(o2);
				if (do1 == null || do2 == null) {
					if (o1 instanceof String || o2 instanceof String) {
						ret = asString(o1).compareTo(asString(o2));
					} else {
						throw new RuntimeException(singleQuote(o1.toString()) + " and " + singleQuote(o2.toString()) + " double objects comparison used wrongly!");
					}
				} else {
					return do1.compareTo(do2);
				}
			}
			return ret;
		}

		else if (o1 instanceof Boolean && o2 instanceof Boolean) {
			Boolean bo1 = (Boolean) o1;
			Boolean bo2 = (Boolean) o2;
			if (bo1.equals(bo2)) {
				return 0;
			} else if (bo1) { // bo1 true, bo2 false
				return 1;
			} else { // bo1 false, bo2 true
				return -1;
			}
		}

		else if (o1 instanceof byte[] || o2 instanceof byte[]) {
			// Byte arrays are only tested for equality, so two unequal arrays give -1 in either
			// order.
			return isByteArrayEqual(o1, o2) ? 0 : -1;
		}

		else if (o1 instanceof InputStream || o2 instanceof InputStream) {
			throw new RuntimeException(asString(o1) + " and " + asString(o2) + " objects comparison is not supported!");
		}

		else { // string other types go through here.
			// Strings, and other types such as a Boolean against a String, compare by their
			// asString text, with the sign reduced to -1, 0 or 1.
			String fo1 = asString(o1);
			String fo2 = asString(o2);
			if (fo1.equals(fo2)) {
				return 0;
			} else if (fo1.compareTo(fo2) > 0) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	public static int indexOfSplit(String value, String splitter, String search) {
		// splitter is a regular expression, so '.' or '|' must be escaped; pieces are trimmed
		// before the case-sensitive search.
		return indexOfString(splitTrimmed(value, splitter), search);
	}

	public static int hoursBetween(Date start, Date end) {
		return (int) (millisBetween(start, end) / (double) MILLIS_PER_HOUR);
	}

	public static Boolean toBoolean(Object source) {
		// Boolean.valueOf is true only for "true" in any case, so "1" or "yes" give false.
		return source == null || source instanceof Boolean ? (Boolean) source : Boolean.valueOf(source.toString());
	}

	public static String getOsName() {
		// The cache has no locking; concurrent first calls each read the same property and store
		// the same value.
		if (osName == null) { // runs once
			osName = System.getProperty("os.name");
		}
		return osName;
	}

	/**
	 * Works for String and byte[] types.
	 */
	public static String toTruncatedString(Object source, int maxlen) {
		if (source == null) {
			return null;
		}
		if (source instanceof String) {
			String value = (String) source;
			// A maxlen of zero or less returns the string whole, while describeBlob turns it into
			// 100 for byte arrays.
			if (maxlen <= 0) {
				return value;
			}
			return truncate(value, maxlen);
		} else if (source instanceof byte[]) {
			return describeBlob((byte[]) source, maxlen);
		} else if (source instanceof InputStream) {
			return "[INPUTSTREAM]" + source.toString();
		} else {
			return source.toString();
		}
	}

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Detects separator as backslash, or else slash.
	 * 
	 * @return null if a separator cant be guessed, backslash or slash otherwise.
	 */
	public static String detectSeparator(String path) {
		if (isEmpty(path)) {
			return null;
		}
		// Backslash is checked first, so a path containing both a backslash and a slash yields the
		// backslash.
		if (path.indexOf("\\") >= 0) {
			return "\\";
		}
		if (path.indexOf("/") >= 0) {
			return "/";
		}
		return null;
	}

	public static String abbreviate(String text, int maxWidth) {
		// Keeps maxWidth - 2 characters and adds "..", so the result is exactly maxWidth long:
		// abbreviate("abcdefgh", 5) gives "abc..". Widths of 2 or less return text unchanged.
		if (!(maxWidth > 2 && length2(text) > maxWidth)) {
			return text;
		}

		return text.substring(0, maxWidth - 2) + "..";
	}

	public static String joinWithAnd(String head, String tail) {
		return joinWithSeparator(head, " and ", tail);
	}

	public static String describeStack(Throwable e) {
		// Goes through describeThrowable(e, 5), giving the class name, the message and up to five
		// nested causes, with no frames unless the throwable takes the tagged path.
		return describeThrowable(e, 5);
	}

	public static String describeStack(Throwable e, int maxlen) {
		// maxlen counts frames, not characters; the output starts with a line separator and
		// "ExceptionDesc:", then toString, then one " at " line per frame.
		if (e == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		StackTraceElement[] stackTrace = e.getStackTrace();
		int frameCount = stackTrace == null ? 0 : stackTrace.length;
		if (frameCount > maxlen) {
			frameCount = maxlen;
		}
		sb.append(LINE_SEPARATOR + "ExceptionDesc:" + LINE_SEPARATOR + e.toString());
		for (int i = 0; i < frameCount; i++) {
			sb.append(LINE_SEPARATOR + " at " + stackTrace[i]);
		}
		return sb.toString();
	}

	public static String formatTimestampTrimmed(Timestamp time) {
		// A timestamp at midnight prints as its date alone, and zero milliseconds are dropped at
		// any other time.
		return stripZeroTime(formatTimestamp(time));
	}

	public static Timestamp toTimestamp(Date date) {
		if (date == null) {
			return null;
		} else if (date instanceof java.sql.Timestamp) {
			return (java.sql.Timestamp) date;
		} else {
			return new java.sql.Timestamp(date.getTime()); // sql Date, Time turned to Timestamp.
		}
	}

	/**
	 * Mutates and returns the same calendar, leaving the date fields alone, so the result is local
	 * midnight of that day.
	 */
	private static Calendar clearTime(Calendar cal) {
		if (cal == null) {
			return null;
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static Date daysFromNow(int days) {
		// Keeps the current time of day, whereas daysFromToday and monthsFromToday start from
		// local midnight.
		return addDays(Calendar.getInstance(), days);
	}

	public static Date dateOf(long milliseconds) {
		return new java.util.Date(milliseconds);
	}

	public static Date addMonths(Calendar cal, int months) {
		if (cal == null) {
			return null;
		}
		// Calendar clamps the day to the target month's length, so the 31st plus one month lands
		// on the last day of a shorter month.
		cal.add(Calendar.MONTH, months);
		return toDate(cal);
	}

	public static Date addMonths(Date date, int months) {
		return addMonths(toCalendar(date), months);
	}

	public static List<String> sortIgnoreCase(List<String> list) {
		int count = sizeOf(list);
		// Null, empty and single-element lists come back as the same object; longer lists come
		// back as a new list.
		if (count <= 1) {
			return list;
		}

		// Insertion sort with quadratic cost: each element goes before the first kept element that
		// is strictly greater ignoring case, so elements equal ignoring case keep their input
		// order.
		List<String> newList = new ArrayList<String>();
		String current;
		int equalIndex = -1;
		for (int i = 0; i < count; i++) {
			current = list.get(i);
			equalIndex = -1;
			for (int j = 0; j < newList.size(); j++) {
				if (current.compareToIgnoreCase(newList.get(j)) < 0) {
					equalIndex = j;
					break;
				}
			}
			if (equalIndex < 0) {
				newList.add(current);
			} else {
				newList.add(equalIndex, current);
			}
		}

		return newList;
	}

	public static long roundToLong(double source) {
		return Math.round(source);
	}

	public static long millisBetween(Date start, Date end) {
		// A null end defaults to the current time, read separately for each argument, so two nulls
		// can give a small nonzero result.
		start = (start == null) ? now() : start;
		end = (end == null) ? now() : end;

		return end.getTime() - start.getTime();
	}

	public static Byte toByte(Object obj) {
		if (obj == null || obj instanceof Byte) {
			return (Byte) obj;
		} else if (obj instanceof Number) {
			// Other Number types narrow through byteValue, wrapping values out of range.
			return ((Number) obj).byteValue();
		} else {
			// Text is first read as a byte and then, on failure, as a double that is narrowed, so
			// "300" becomes 44 and "2.7" becomes 2, while "abc" throws NumberFormatException.
			try {
				// first try for byte
				return Byte.valueOf(obj.toString());
			} catch (NumberFormatException e) {
				// then try for float
				return Double.valueOf(obj.toString()).byteValue();
			}
		}
	}

	public static String parentPath(String source) {
		if (isEmpty(source)) {
			return null;
		}
		String separator = detectSeparator(source);
		if (separator == null) {
			return null;
		}
		// Cuts at the last separator: "a/b/c.txt" gives "a/b", a path whose only separator is its
		// first character gives "", and no separator gives null.
		int last = source.lastIndexOf(separator);
		if (last < 0) {
			return null;
		}
		return safeSubstring(source, 0, last);
	}

	public static String padRight(String value, int max) {
		return padRight(value, max, ' ');
	}

	public static String extractParam(String source, String key, String separators) {
		if (isEmpty(source) || isEmpty(key)) {
			return null;
		}
		// Each character of separators acts as a separator; a key at index 0 is accepted without
		// checking what precedes it.
		int keyLast = key.length();
		int keyIndex = source.indexOf(key + "=");
		if (keyIndex < 0) {
			return null;
		}
		// The key must follow a separator, a line feed or a space; otherwise the search goes on behind it.
		if (keyIndex >= 1) {
			char lastLetter = source.charAt(keyIndex - 1);
			if (separators.indexOf(lastLetter) < 0 && lastLetter != '\n' && lastLetter != ' ') {
				// The recursion drops everything up to one character past the rejected match, so
				// "ab=1;b=2" with key "b" continues on "=1;b=2" and returns "2".
				return extractParam(source.substring(keyIndex + 1), key, separators);
			}
		}
		// The value runs from just after '=' to the next separator or the end: "a=1;b=2" with key
		// "a" gives "1", and a separator right after '=' gives an empty string.
		int startIndex = keyIndex + keyLast + 1;
		int sourceLength = source.length();
		int endIndex = startIndex;
		for (; endIndex < sourceLength; endIndex++) {
			if (separators.indexOf(source.charAt(endIndex)) >= 0) {
				break;
			}
		}
		return source.substring(startIndex, endIndex);
	}

	public static String formatDateIso(Date date) {
		return formatDate(date, COMPACT_DATE_PATTERN);
	}

	public static Timestamp timestampFromMillis(long millis) {
		return new Timestamp(millis);
	}

	public static Date monthsFromNow(int months) {
		return addMonths(Calendar.getInstance(), months);
	}

	public static boolean isLinux() {
		String osName = getOsName();
		// Matches on the lowercased os.name prefix, so "Linux" qualifies; isWindows works the same
		// way, and isOtherOs is true when neither prefix matches.
		return isNotEmpty(osName) && toLowerCase(osName).startsWith(OS_LINUX);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}
		if (str1 != null && str2 != null) {
			return str1.equalsIgnoreCase(str2);
		}
		return false;
	}

	public static long minutesBetween(Date start, Date end) {
		return millisBetween(start, end) / MILLIS_PER_MINUTE;
	}

	public static Double toDouble(Object obj) {
		if (obj == null || obj instanceof Double) {
			return (Double) obj;
		} else if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		} else {
			// Double.valueOf accepts only a dot as decimal point, so "1,5" throws
			// NumberFormatException.
			return Double.valueOf(obj.toString());
		}
	}

	public static String fileExtension(String fileName) {
		// Returns the text after the last dot: "archive.tar.gz" gives "gz" and "name." gives "",
		// no dot gives null, and null or empty input is returned as is.
		if (isEmpty(fileName)) {
			return fileName;
		}
		int pos = fileName.lastIndexOf(DOT);
		if (pos < 0) {
			return null;
		} else {
			return substringFrom(fileName, fileName.lastIndexOf(DOT) + 1);
		}
	}

	public static String substringFrom(String value, int startIndex) {
		// Null or empty input is returned as is, a start at or past the end gives "", and a
		// negative start is caught and gives "".
		int len = length2(value);
		if (len <= 0) {
			return value;
		}
		if (startIndex >= len) {
			return "";
		}
		try {
			return value.substring(startIndex);
		} catch (Exception e) {
			return "";
		}
	}

	/** Whole beginning part is excluded. */
	public static String substringAfterLast(String fileName, String pattern) {
		// With pattern "." the name "a.b.c" gives "c"; a missing or empty argument, or a pattern
		// not found, gives null.
		if (isEmpty(fileName) || isEmpty(pattern)) {
			return null;
		}
		int ndx = fileName.lastIndexOf(pattern);
		if (ndx < 0) {
			return null;
		}
		return substringFrom(fileName, ndx + length2(pattern));
	}

	/**
	 * Matches literally, not as a regular expression. Searching resumes after the inserted text,
	 * so a replacement containing find can't loop, and at most Short.MAX_VALUE replacements are
	 * made. A null replacement leaves source unchanged, and an empty one deletes matches.
	 */
	public static String replaceAll(String source, String find, String replacement) {
		if (isEmpty(source) || isEmpty(find) || replacement == null) {
			return source;
		}
		int nextIndex = 0;
		for (int i = 0; i < Short.MAX_VALUE; i++) {
			int foundIndex = source.indexOf(find, nextIndex);
			if (foundIndex < 0) {
				break;
			}
			// Replacing "a" with "ba" in "aaa" goes through "baaa" and "babaa" to "bababa", each
			// search starting after the text just inserted.
			source = safeSubstring(source, 0, foundIndex) + replacement + substringFrom(source, foundIndex + find.length());
			nextIndex = foundIndex + replacement.length(); // continue behind the replacement
		}
		return source;
	}

	public static String formatEuropeanDateTime(Date date) {
		String defFormat = EUROPEAN_DATETIME_PATTERN_BASE;
		return formatDate(date, defFormat);
	}

	public static Date daysFromToday(int days) {
		return addDays(todayCalendar(), days);
	}

	public static Date dateFromMillis(long millis) {
		return new Date(millis);
	}

	public static boolean isOtherOs() {
		return !isWindows() && !isLinux();
	}

	public static boolean isNotEqual(Object obj1, Object obj2) {
		return !isEqual(obj1, obj2);
	}

	public static int toIntOrZero(Object obj) {
		return toInt(obj, 0);
	}

	public static long secondsBetween(Date start, Date end) {
		return millisBetween(start, end) / MILLIS_PER_SECOND;
	}

	public static String baseFileName(String path) {
		// Drops the directories, then everything from the last dot: "dir/report.v2.pdf" gives
		// "report.v2".
		String fileName = fileName(path);
		int dot = fileName == null ? -1 : fileName.lastIndexOf(DOT);
		if (dot >= 0) {
			fileName = safeSubstring(fileName, 0, dot);
		}
		return fileName;
	}

	/**
	 * Calls extractParam with separator characters as semicolon and ampersand.
	 */
	public static String extractParamValue(String source, String key) {
		return extractParam(source, key, ";&");
	}

	public static String replaceFirst(String source, String find, String replacement) {
		if (isEmpty(source)) {
			return source;
		}
		// The match is literal, unlike String.replaceFirst, which takes a regular expression.
		int index = source.indexOf(find);
		if (index < 0) {
			return source;
		}

		return safeSubstring(source, 0, index) + replacement + substringFrom(source, index + find.length());
	}

	public static Date monthsFromToday(int months) {
		return addMonths(todayCalendar(), months);
	}

	public static boolean isWindows() {
		String osName = getOsName();
		return isNotEmpty(osName) && toLowerCase(osName).startsWith(OS_WINDOWS);
	}

	public static String formatDateTimeTrimmed(Date date) {
		// Seconds-precision counterpart of formatTimestampTrimmed: a midnight date prints as its
		// date alone.
		return stripZeroTime(formatEuropeanDateTime(date));
	}

	public static String formatTime(Date time) {
		// Time of day as "HHmmss", without separators.
		return formatDate(time, COMPACT_TIME_PATTERN);
	}

	public static Integer toInteger(Object obj) {
		if (obj == null || obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj instanceof Number) {
			return ((Number) obj).intValue();
		} else {
			// Text is read as a double and then cast, so "12.9" gives 12, and values beyond the
			// int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
			return (int) Double.parseDouble(obj.toString());
		}
	}

	public static String fileName(String path) {
		if (isEmpty(path)) {
			return path;
		}
		String parent = parentPath(path);
		if (isEmpty(parent)) {
			return path;
		} else {
			// Skips the parent and its separator: the parent "a/b" of "a/b/c.txt" has length 3, so
			// the name starts at index 4 and is "c.txt".
			return substringFrom(path, length2(parent) + 1);
		}
	}

	public static String substringBefore(String value, String pat) {
		if (isEmpty(value) || isEmpty(pat)) {
			return null;
		}
		// Uses the first occurrence, and gives null when the pattern is absent.
		int index = value.indexOf(pat);
		if (index < 0) {
			return null;
		}
		return safeSubstring(value, 0, index);
	}

	public static Date now() {
		return new Date();
	}

	public static long toLongOrZero(Object obj) {
		return toLong(obj, 0);
	}

	public static String keyOf(String keyValue) {
		// Splits at the first '=': "k=v=w" gives the key "k", afterEquals gives "v=w", and text
		// without '=' gives null from both.
		return substringBefore(keyValue, "=");
	}

	public static String substringAfter(String value, String pat) {
		if (isEmpty(value) || isEmpty(pat)) {
			return null;
		}
		int index = value.indexOf(pat);
		if (index < 0) {
			return null;
		}

		return substringFrom(value, index + length2(pat));
	}

	public static Calendar todayCalendar() {
		// The current day at local midnight in the default time zone.
		Calendar today = Calendar.getInstance();
		return clearTime(today);
	}

	public static Long toLong(Object obj) {
		if (obj == null || obj instanceof Long) {
			return (Long) obj;
		} else if (obj instanceof Number) {
			return ((Number) obj).longValue();
		} else {
			// Unlike toLong(Object, long), text is read as a double and truncated, so "1.9" gives
			// 1.
			return (long) Double.parseDouble(obj.toString());
		}
	}

	/**
	 * Guesses a date pattern for the sample: the dotted date pattern, followed by a time part, milliseconds and a zone when the sample has them.
	 */
	public static String detectDatePattern(String sample) {
		// The dotted date is assumed for the first ten characters whatever separators the sample
		// uses; normalizeDateString later rewrites the sample to match.
		String defPattern = getEuropeanDatePattern();

		int length = length2(sample);
		int dateLength = length2(defPattern);
		// A sample no longer than the date plus one character gets the date pattern alone.
		if (length <= dateLength + 1) {
			return defPattern;
		}

		// A 'T' at index 10 becomes the quoted literal 'T'; any other character there is taken as
		// a space.
		boolean noSpace = sample.charAt(dateLength) == 'T';
		String pattern = defPattern + (noSpace ? singleQuote("T") : " ");

		//-----leading date-------

		String rem = sample.substring(dateLength + 1);
		int remLen = rem.length();
		boolean hasColon = rem.indexOf(":") >= 0;

		String timePattern = HOUR_PATTERN;
		// The time pattern grows with the remaining length: three or more characters add minutes
		// and six or more add seconds, with colons only when the remainder has one, so "2300"
		// gives "HHmm".
		if (remLen >= 3) {
			timePattern += hasColon ? COLON : "";
			timePattern += MINUTE_PATTERN;
		}
		if (remLen >= 6) {
			timePattern += hasColon ? COLON : "";
			timePattern += SECOND_PATTERN;
		}
		pattern += timePattern;

		//-----ending part--------

		int millIndex = dateLength + length2(timePattern) + 1;
		// For "31.03.2013 23:00:00.000" the time pattern is "HH:mm:ss", so index 19 is checked for
		// the dot and the result is "dd.MM.yyyy HH:mm:ss.SSS".
		if (length > millIndex && sample.charAt(millIndex) == '.') {
			pattern += DOT + MILLIS_PATTERN;
			millIndex += 4;
			if (length > millIndex) {
				// A '+' adds the zone letter Z, which SimpleDateFormat reads as an RFC 822 offset
				// such as +0100, while a 'Z' suffix is quoted so it is matched as literal text.
				if (sample.charAt(millIndex) == '+') {
					pattern += "Z";
				} else if (sample.charAt(millIndex) == 'Z') {
					pattern += singleQuote("Z");
				} else {
					return pattern;
				}
			}
		}
		return pattern;
	}

	/**
	 * @return current time as timestamp.
	 */
	public static Timestamp nowTimestamp() {
		return timestampFromMillis(System.currentTimeMillis());
	}

	public static boolean isNotEqualIgnoreCase(String str1, String str2) {
		return !equalsIgnoreCase(str1, str2);
	}

	/**
	 * Text out of range also wraps: "40000" fails Short.valueOf and is narrowed from 40000.0 to
	 * -25536.
	 */
	public static Short toShort(Object obj) {
		if (obj == null || obj instanceof Short) {
			return (Short) obj;
		} else if (obj instanceof Number) {
			return ((Number) obj).shortValue();
		} else {
			try { // first try for short
				return Short.valueOf(obj.toString());
			} catch (NumberFormatException e) { // then try for float
				return Double.valueOf(obj.toString()).shortValue();
			}
		}
	}

	public static String nowDateString() {
		return formatDateIso(now());
	}

	public static String afterEquals(String keyValue) {
		return substringAfter(keyValue, "=");
	}

	public static String[] splitTrimmed(String source, String splitter) {
		if (source == null || isEmpty(splitter)) {
			return null;
		}
		// String.split takes a regular expression and drops trailing empty pieces, so "a, b,,"
		// split by "," gives "a" and "b"; an empty source gives one empty piece.
		String[] list = source.split(splitter);
		int len = list == null ? 0 : list.length;
		if (len == 0) {
			return list;
		}

		String current;
		for (int i = 0; i < len; i++) {
			current = list[i];
			list[i] = trimSafe(current);
		}
		return list;
	}

	public static String nowTimeString() {
		return formatTime(now());
	}

	public static Timestamp toTimestamp(Object obj) {
		if (obj == null || obj instanceof Timestamp) {
			return (Timestamp) obj;
		} else if (obj instanceof String) {
			return parseTimestampAuto((String) obj);
		} else {
			// Other types are read as epoch milliseconds through toLongOrZero, and anything it
			// cannot read becomes 0, the epoch.
			return timestampFromMillis(toLongOrZero(obj));
		}
	}

	public static Timestamp parseTimestamp(String stampStr, String pattern) {
		return toTimestamp(parseDate(stampStr, pattern));
	}

	public static Date todayDate() {
		return toDate(todayCalendar());
	}

	public static Date toDate(Object obj) {
		if (obj == null || obj instanceof Date) {
			return (Date) obj;
		} else if (obj instanceof String) {
			return parseDateAuto((String) obj);
		} else {
			// As in toTimestamp(Object), other types are read as epoch milliseconds, and anything
			// unreadable becomes the epoch.
			return dateFromMillis(toLongOrZero(obj));
		}
	}

	public static Date parseDate(String dateStr, String format) {
		if (isEmpty(dateStr) || isEmpty(format)) {
			return null;
		}
		try {
			// SimpleDateFormat parses leniently by default, so an out-of-range day rolls into the
			// next month, and text after a successful match is ignored; a ParseException is
			// rethrown wrapped.
			return createDateFormat(format).parse(dateStr);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Fits a date string to formatStr: it finds the first separator of each within their first ten
	 * characters, reverses the parts of a date whose first part has four characters when the
	 * format's first part has two, and swaps the date's separator for the format's.
	 */
	protected static String normalizeDateString(String dateStr, String formatStr) {
		String baseSpecialChar = null;
		String baseDestChar = null;

		int index = indexOfFirstSpecialChar(dateStr);
		// With no separator in the sample, or none in the format, the sample is returned
		// untouched.
		if (index < 0) {
			return dateStr;
		}
		baseSpecialChar = Character.toString(dateStr.charAt(index));

		int formatIndex = indexOfFirstSpecialChar(formatStr);
		if (formatIndex < 0) {
			return dateStr;
		}
		baseDestChar = Character.toString(formatStr.charAt(formatIndex));

		// Reorders a year-first date such as '2013.03.31 23:00:00' when the format starts with a two-letter part.
		int length = length2(dateStr);
		// firstDot marks the end of the date part: index 10 by default, or the first space after
		// the last separator within the first ten characters.
		int firstDot = 10;
		int lastDot = dateStr.lastIndexOf(baseSpecialChar, firstDot - 1);
		if (lastDot > 0) {
			int valEnd = dateStr.indexOf(SPACE, lastDot + 1);
			if (valEnd > 0) {
				firstDot = valEnd;
			}
			// For '2013-03-31 23:00:00' against "dd.MM.yyyy HH:mm:ss", index is 4, formatIndex 2,
			// lastDot 7 and firstDot 10, so "2013", "03" and "31" are reassembled as "31-03-2013"
			// and the time is appended unchanged.
			if (index == 4 && formatIndex == 2 && lastDot < firstDot) {
				String month = dateStr.substring(0, index);
				String day = dateStr.substring(index + 1, lastDot);
				String year = dateStr.substring(lastDot + 1, Math.min(firstDot, length));
				String finalDate = year + baseSpecialChar + day + baseSpecialChar + month;
				if (length > firstDot) {
					String timePart = dateStr.substring(firstDot);
					finalDate += timePart;
				}
				dateStr = finalDate;
			}
		}

		if (isEqual(baseSpecialChar, baseDestChar)) {
			return dateStr;
		}

		// Only the date part before firstDot has its separator replaced, so "31-03-2013 23:00:00"
		// becomes "31.03.2013 23:00:00" and the colons stay; when nothing follows the date, the
		// whole string is replaced.
		boolean isSpaceAtEnd = length <= firstDot;
		if (isSpaceAtEnd) {
			return replaceAll(dateStr, baseSpecialChar, baseDestChar);
		} else {
			String datePart = dateStr.substring(0, firstDot);
			String datePart2 = replaceAll(datePart, baseSpecialChar, baseDestChar);
			String rem = dateStr.substring(firstDot);
			return datePart2 + rem;
		}
	}

	public static boolean isEmptyValue(Object value) {
		// Only null and "" count as empty; blank strings and every other type, including 0, do
		// not.
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			return ((String) value).length() == 0;
		}
		return false;
	}

	public static int length2(String value) { // length
		if (isEmpty(value)) {
			return 0;
		}
		return value.length();
	}

	public static boolean isNotEmptyValue(Object value) {
		return !isEmptyValue(value);
	}

	/**
	 * converts "abc" to 'abc'
	 */
	public static String singleQuote(String value) {
		// A null value becomes 'null'; detectDatePattern uses this to quote literal text in
		// SimpleDateFormat patterns.
		return "'" + value + "'";
	}

	public static boolean isBigDecimal(Object value) {
		return value instanceof BigDecimal;
	}

	public static String doubleQuote(String value) {
		return "\"" + value + "\"";
	}

	public static boolean isByte(Object value) {
		return value instanceof Byte;
	}

	public static String toLowerCase(String value) {
		if (isEmpty(value)) {
			return value;
		}
		return value.toLowerCase(Locale.ENGLISH); // We must not use local dependent transformations.
	}

	public static boolean isDouble(Object value) {
		return value instanceof Double;
	}

	public static SimpleDateFormat createDateFormat(String pattern) {
		// Uses the default locale and time zone; each call returns its own instance, owned by the
		// caller.
		return new SimpleDateFormat(pattern);
	}

	public static boolean isDecimal(Object value) {
		// Only Double and Float count; BigDecimal is reported by isBigDecimal.
		return isDouble(value) || isFloat(value);
	}

	public static Timestamp parseTimestampAuto(String stampStr) {
		return toTimestamp(parseDateAuto(stampStr));
	}

	public static boolean isFloat(Object value) {
		return value instanceof Float;
	}

	public static boolean isSmallInteger(Object value) {
		return isInteger(value) || isShort(value) || isByte(value);
	}

	public static Date parseDateAuto(String dateStr) {
		// Order matters: the pattern is detected on the raw text, the text is then normalized to
		// that pattern, and only then parsed; an empty string gives null.
		String detected = detectDatePattern(dateStr);
		String normalized = normalizeDateString(dateStr, detected);
		return parseDate(normalized, detected);
	}

	public static boolean isInteger(Object value) {
		return value instanceof Integer;
	}

	public static Date parseIsoDate(String dateStr) {
		return parseDate(dateStr, COMPACT_DATE_PATTERN);
	}

	public static boolean isLong(Object value) {
		return value instanceof Long;
	}

	public static Date parseCompactDateTime(String dateStr) {
		return parseDate(dateStr, COMPACT_TIMESTAMP_PATTERN);
	}

	public static boolean isIntegral(Object value) {
		// Long, Integer, Short or Byte only; BigDecimal and other Number types fail this test,
		// which sends them to other branches in compareValues.
		return isLong(value) || isSmallInteger(value);
	}

	public static String trimSafe(String value) {
		if (isEmpty(value)) {
			return value;
		}
		// String.trim removes every character up to U+0020 from both ends, a wider set than
		// trimWhitespace.
		return value.trim();
	}

	public static boolean isNumber(Object value) {
		return value instanceof Number;
	}

	/**
	 * Removes a trailing zero time or zero milliseconds part.
	 */
	public static String stripZeroTime(String timestampStr) {
		if (isEmpty(timestampStr)) {
			return timestampStr;
		}
		int index = -1;
		// A midnight ending is cut at the first " 00:00", so a value ending in " 00:00:00.000"
		// keeps only its date; otherwise only a trailing ".000" is cut, leaving the seconds.
		if (timestampStr.endsWith(" 00:00:00.000") || timestampStr.endsWith(" 00:00:00") || timestampStr.endsWith(" 00:00")) {
			index = timestampStr.indexOf(" 00:00");
			if (index <= 0) {
				return timestampStr;
			}
		} else if (timestampStr.endsWith(".000")) {
			index = timestampStr.lastIndexOf(".000");
			if (index <= 0) {
				return timestampStr;
			}
		} else {
			return timestampStr;
		}

		return timestampStr.substring(0, index);
	}

	public static boolean isShort(Object value) {
		return value instanceof Short;
	}

	/**
	 * Trims spaces, tabs and line breaks from both ends.
	 */
	public static String trimWhitespace(String src) {
		int len = length2(src);
		if (len == 0) {
			return src;
		}

		int pos = 0;
		char current = 0;
		// Only space, tab, line feed and carriage return are removed, so other control characters
		// that String.trim would drop stay in place.
		for (int i = 0; i < len; i++) {
			current = src.charAt(i);
			if (current == SPACE || current == TAB || current == LINE_FEED || current == CARRIAGE_RETURN) {
				pos++;
			} else {
				break;
			}
		}

		int lastStart = len;
		// The backward scan stops before pos, so an all-whitespace string ends with pos equal to
		// len and yields "" through substring(len, len).
		for (int i = len - 1; i > pos; i--) {
			current = src.charAt(i);
			if (current == SPACE || current == TAB || current == LINE_FEED || current == CARRIAGE_RETURN) {
				lastStart--;
			} else {
				break;
			}
		}

		// The original object comes back when nothing was trimmed.
		if (pos == 0 && lastStart == len) {
			return src;
		}

		return src.substring(pos, lastStart);
	}

	public static boolean isString(Object value) {
		return value instanceof String;
	}

	/**
	 * With maxlen 0, strings come back whole, byte arrays are described up to 100 characters, and
	 * other objects go through toString.
	 */
	public static String toText(Object source) {
		return toTruncatedString(source, 0);
	}

}
