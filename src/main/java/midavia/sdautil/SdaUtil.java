/*
 * Static helpers used across the program for turning loosely typed values (numbers, dates,
 * strings, byte arrays) into one another, formatting them for the current locale, scanning strings
 * and simple tags, handling paths and file names, and sending one blocking object request over a
 * socket. Many conversion methods catch their own failures and return a caller-supplied default or
 * null instead of throwing. Date text goes through defaultDatePattern and defaultDateTimePattern,
 * which build their patterns once in initDatePatterns and keep them in static fields until
 * resetCaches clears them. Storage, base, configuration and web-resource paths are cached the same
 * way but resetCaches leaves them alone.
 */
package midavia.sdautil;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import midavia.common.FilteredObjectInputStream;

/**
 * Genel yardımcı metotlar sınıfı.
 */
public class SdaUtil {

	/**
	 * Compact time and millisecond pattern fragments: currentFileStamp joins TIME_PATTERN to the
	 * compact date, and defaultTimestampPattern appends MILLIS_PATTERN after a dot.
	 */
	private static final String TIME_PATTERN = "HHmmss";
	private static final String MILLIS_PATTERN = "SSS";
	private static final String DOT = ".";

	/**
	 * isPlainText and isHtmlType compare a MIME type with these values using exact, case-sensitive
	 * equality, so a value with a charset suffix or different case does not match.
	 */
	public static final String MIME_TEXT_PLAIN = "text/plain";
	public static final String MIME_TEXT_HTML = "text/html";
	public static final String MIME_EXCEL = "application/vnd.ms-excel";
	public static final String MIME_WORD = "application/msword";
	public static final String MIME_PDF = "application/pdf";

	/**
	 * Millisecond sizes used to turn differences from millisBetween into whole seconds, minutes,
	 * hours and days.
	 */
	public static final long MILLIS_PER_SECOND = 1000L;
	public static final long MILLIS_PER_MINUTE = 60000L;
	public static final long MILLIS_PER_HOUR = 3600000L;
	public static final long MILLIS_PER_DAY = 86400000L;

	/**
	 * Platform line separator, read once when the class loads; newlines, describeThrowable and
	 * stackTraceText join their lines with it.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final char LETTER_A = 0x61; // 'a'

	protected static byte DEFAULT_BYTE = 0x01;

	//for Application data
	private static final String CONF_DIR_NAME = "confSSql";

	/**
	 * Names placed under the base directory: confFilePath builds base/confSSql/ssqlDbAdmin.ini and
	 * webResourceDir builds base/SDA_WebRes, each using the separator the base path already
	 * contains.
	 */
	private static final String ADMIN_DIR_NAME = "ssqlDbAdmin";
	private static final String ADMIN_INI_NAME = ADMIN_DIR_NAME + ".ini";
	private static final String WEB_RES_DIR_NAME = "SDA_WebRes";

	/**
	 * siteUrl hands out this value through its cache, and setupUrl appends SETUP_PATH to it.
	 */
	private static final String SITE_URL = "https://app-vendor.example";
	private static final String SETUP_PATH = "/setup";
	/**
	 * appBaseDir appends this folder name to the storage directory, since shouldAppendAppName
	 * returns true.
	 */
	private static final String APP_NAME = "MidaVia"; // the engine's folder (ValueUtil), which holds the databases

	/**
	 * DecimalFormat patterns: ZERO_INT_PATTERN prints no grouping and gets optional decimals
	 * appended by formatDecimals, while GROUP_DECIMAL_PATTERN always prints grouping and exactly
	 * two decimals, as formatMoney needs.
	 */
	private static final String ZERO_INT_PATTERN = "##0";
	private static final String GROUP_INT_PATTERN = "#,##0";
	private static final String GROUP_DECIMAL_PATTERN = "#,##0.00";

	/**
	 * Pattern letters for SimpleDateFormat; the composite patterns below are built from them with
	 * repeatChar.
	 */
	private static final char DAY_CHAR = 'd';
	private static final char MONTH_CHAR = 'M';
	private static final char YEAR_CHAR = 'y';

	private static final String HOUR_PATTERN = "HH";
	private static final String MINUTE_PATTERN = "mm";
	private static final String SECOND_PATTERN = "ss";

	private static final String COLON = ":";
	private static final String TIME_PATTERN_FULL = HOUR_PATTERN + COLON + MINUTE_PATTERN + COLON + SECOND_PATTERN;
	/**
	 * These fields are set during class initialization in textual order, so each must stay below
	 * the fields it reads, or it would see null; they yield dd, MM, yy, yyyy, yyyyMMdd, dd.MM.yyyy
	 * and dd.MM.yyyy HH:mm:ss.
	 */
	private static final String DAY_PATTERN = repeatChar(2, DAY_CHAR);
	private static final String MONTH_PATTERN = repeatChar(2, MONTH_CHAR);
	private static final String YEAR_PATTERN = repeatChar(2, YEAR_CHAR);
	private static final String YEAR4_PATTERN = YEAR_PATTERN + YEAR_PATTERN;
	private static final String DATE_COMPACT_PATTERN = YEAR4_PATTERN + MONTH_PATTERN + DAY_PATTERN;
	private static final String DATE_DOTTED_PATTERN = DAY_PATTERN + DOT + MONTH_PATTERN + DOT + YEAR4_PATTERN;
	private static final String DATETIME_DOTTED_PATTERN = DATE_DOTTED_PATTERN + " " + TIME_PATTERN_FULL;

	/**
	 * Lower-case extensions; isImageFile lower-cases the file's extension first because the lookup
	 * is case-sensitive.
	 */
	private static final String[] IMAGE_EXTENSIONS = { "png", "jpg", "bmp", "gif", "ico" };

	/**
	 * Lazily filled on first use. resetCaches clears only the date pattern, date-time pattern and
	 * separator caches; the path caches keep their first value for the life of the process.
	 */
	private static String cachedSiteUrl = null;
	private static String cachedAppDir = null;
	private static String cachedBaseDir = null;
	private static String cachedConfPath = null;
	private static String cachedWebResDir = null;
	private static String cachedDatePattern = null;
	private static String cachedDateTimePattern = null;
	private static String cachedSeparator = null;

	private static int counter = 0;

	/**
	 * Shared zero values; toDecimalDefault uses ZERO_DECIMAL as its fallback.
	 */
	public static final BigDecimal ZERO_DECIMAL = new BigDecimal(0);

	public static final Long ZERO_LONG = new Long(0);

	public static Timestamp currentTimestamp() {

		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * True for Integer, Short and Byte only; Long, BigInteger and the floating types return false.
	 */
	public static boolean isIntegerType(Object obj) {

		return (SdaUtil.isInteger(obj) || isShort(obj) || isByte(obj));
	}

	public static boolean isPlainText(String mimeType) {
		return equalsNullSafe(mimeType, MIME_TEXT_PLAIN);
	}

	/**
	 * Today's date in the locale-derived default date pattern, without a time part.
	 */
	public static String currentDateString() {
		Date now = now();
		return formatDateDefault(now);
	}

	public static String nullToEmpty(String s) {

		return (s == null ? "" : s);
	}

	public static boolean isInteger(Object object) {

		return (object instanceof Integer);
	}

	/**
	 * Digits-only stamp of the form yyyyMMdd_HHmmss, built from the compact date and time
	 * patterns.
	 */
	public static String currentFileStamp() {
		Date now = now();
		String pattern = DATE_COMPACT_PATTERN + "_" + TIME_PATTERN;
		return formatDateWith(now, pattern);
	}

	public static boolean isLong(Object object) {

		return (object instanceof Long);
	}

	/**
	 * Checks the characters with isDecimalString, then parses with the JVM default locale rather
	 * than LocaleUtils, so the meaning of ',' and '.' follows that locale. NumberFormat.parse
	 * returns a Long for integral values and a Double otherwise; with an English default, "1,234"
	 * gives Long 1234.
	 */
	public static Number parseNumber(String str) throws Exception {
		Number num = null;
		if (isDecimalString(str) == false) {

			throw new NumberFormatException(str + " is invalid number!");
		}

		NumberFormat nf = defaultNumberFormat();
		num = nf.parse(str);

		return num;
	}

	/**
	 * Cheap character filter before parsing: accepts digits, '.', ',' and a leading sign. It does
	 * not check how many separators there are or where they sit; the parser decides that.
	 */
	private static boolean isDecimalString(String str) {
		int length = StringUtil.length(str);
		if (length == 0) {

			return false;
		}

		for (int i = 0; i < length; i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= '9') {

			} else if (c == '.' || c == ',') {
				// A lone separator such as "." is rejected because the text has nothing else to
				// parse.
				if (length < 2) {

					return false;
				}

			} else if (c == '-' || c == '+') {
				// A sign passes only as the first character and only when more text follows, so
				// "-" and "5-" are rejected while "+5" passes.
				if (i == 0 && length >= 2) {

				} else {

					return false;
				}

			} else {

				return false;
			}
		}

		return true;
	}

	/**
	 * Current date in the default date pattern followed by a space and HH:mm from the same
	 * Calendar instance, so both parts describe the same moment.
	 */
	public static String currentDateHourMinute() {
		Calendar cal = Calendar.getInstance();
		String date = formatCalendarDate(cal);
		String time = hourMinuteText(cal);
		return date + " " + time;
	}

	public static boolean isNumber(Object object) {

		return (object instanceof Number);
	}

	public static String currentDateTimeHms() {
		Calendar cal = Calendar.getInstance();
		String date = formatCalendarDate(cal);
		String time = formatHms(cal);
		return date + " " + time;
	}

	public static String quoteSingle(String content) {

		return "'" + content + "'";
	}

	public static boolean isShort(Object object) {

		return (object instanceof Short);
	}

	/**
	 * lastDayOfMonth with offset 0 moves this new Calendar to the first of next month and steps
	 * back one day.
	 */
	public static String lastDayOfCurrentMonth() {
		Calendar cal = Calendar.getInstance();

		return lastDayOfMonth(cal, 0);
	}

	/**
	 * Left-pads with zeros to two characters: "5" becomes "05"; text already two or more
	 * characters long is returned unchanged.
	 */
	public static String padTwoDigits(Object value) {
		return padLeftZeros(value, 2);
	}

	public static String quoteDouble(String content) {

		return "\"" + content + "\"";
	}

	/**
	 * Non-numbers give 0; numbers are narrowed by byteValue without a range check, so 300 becomes
	 * 44.
	 */
	public static byte toByte(Object obj) {
		byte value = 0;
		if (SdaUtil.isNumber(obj)) {
			Number num = (Number) obj;
			value = num.byteValue();
		}

		return value;
	}

	public static String firstDayOfCurrentMonth() {
		Calendar cal = Calendar.getInstance();
		return firstDayOfMonthText(cal);
	}

	/**
	 * Splits on a literal ";", keeping empty pieces between adjacent marks; null or empty input
	 * gives null.
	 */
	public static List<String> splitSemicolon(String text) {

		return splitByString(text, ";");
	}

	public static String tomorrow() {
		return nowPlusDaysText(1);
	}

	/**
	 * Strings come back whole; byte arrays are still cut to 100 characters, because
	 * bytesToTextLimited turns the zero limit into 100.
	 */
	public static String toText(Object value) {

		return toTruncatedText(value, 0);
	}

	/**
	 * Splits on a comma and trims each piece; see splitTrimmed for the regex and
	 * trailing-empty-piece behaviour.
	 */
	public static String[] splitComma(String s) {

		return splitTrimmed(s, ",");
	}

	/**
	 * Current date as yyyyMMdd.
	 */
	public static String currentDateCompact() {
		Date now = now();
		return formatDateWith(now, DATE_COMPACT_PATTERN);
	}

	/**
	 * Removes a zero time part from formatted date text: a value ending in " 00:00:00.000", "
	 * 00:00:00" or " 00:00" is cut at the first " 00:00", leaving the date only, while a value
	 * ending in ".000" with a non-zero time loses just the ".000".
	 */
	public static String stripZeroTime(String dateTime) {
		if (StringUtil.isEmpty(dateTime) == true) {

			return dateTime;
		}

		int cutIndex = 0;
		if (dateTime.endsWith(" 00:00:00.000") == true) {
			cutIndex = dateTime.indexOf(" 00:00");
		} else if (dateTime.endsWith(" 00:00:00") == true) {
			cutIndex = dateTime.indexOf(" 00:00");
		} else if (dateTime.endsWith(" 00:00") == true) {
			cutIndex = dateTime.indexOf(" 00:00");
		} else if (dateTime.endsWith(".000") == true) {
			cutIndex = dateTime.lastIndexOf(".000");
		}

		// cutIndex stays 0 when nothing matched, and a match at position 0 would leave empty text,
		// so only a positive index cuts.
		if (cutIndex > 0) {
			dateTime = dateTime.substring(0, cutIndex);
		}

		return dateTime;
	}

	public static String yesterday() {
		return nowPlusDaysText(-1);
	}

	/**
	 * Drops a trailing all-zero fraction such as the one formatMoney prints: in the Turkish locale
	 * "1.234,00" becomes "1.234", elsewhere "1,234.00" becomes "1,234". A fraction like ",50" is
	 * kept.
	 */
	public static String stripDecimalZeros(String text) {
		int textLen = StringUtil.length(text);
		if (textLen <= 0) {

			return text;
		}

		String mark = ".";
		// The Turkish locale writes ',' as the decimal mark, so the fraction to remove is ",00"
		// there.
		if (LocaleUtils.isTurkish() == true) {
			mark = ",";
		}

		String result = text;
		String zeroFraction = mark + "00";
		if (text.endsWith(zeroFraction) == true) {
			int removeCount = StringUtil.length(zeroFraction);
			int newEnd = textLen - removeCount;
			result = text.substring(0, newEnd);
		}

		return result;
	}

	public static String currentDayOfMonthText() {
		Calendar cal = Calendar.getInstance();
		return dayOfMonthText(cal);
	}

	/**
	 * Removes a single "0" right after the decimal mark at the end, so "12.0" and "12,0" become
	 * "12", while "12.50" stays as is. The mark is '.' if one appears after position 0, otherwise
	 * ','.
	 */
	public static String stripTrailingZeros(String text) {
		int textLen = StringUtil.length(text);
		if (textLen <= 0) {

			return text;
		}

		String mark = ".";
		int dotIndex = text.indexOf(mark);
		// A mark at index 0 counts as absent, so ".0" and ",0" are returned unchanged.
		if (dotIndex <= 0) {
			mark = ",";
			int commaIndex = text.indexOf(mark);
			if (commaIndex <= 0) {

				return text;
			}
		}

		String result = text;
		String zeroFraction = mark + "0";
		if (text.endsWith(zeroFraction) == true) {
			int removeCount = StringUtil.length(zeroFraction);
			int newEnd = textLen - removeCount;
			result = text.substring(0, newEnd);
		}

		return result;
	}

	public static String currentHourText() {
		Calendar cal = Calendar.getInstance();
		return hourText(cal);
	}

	public static String closingTag(String name) {
		return "</" + name + ">";
	}

	public static String currentHourMinute() {
		Calendar cal = Calendar.getInstance();
		return hourMinuteText(cal);
	}

	public static String openingTag(String name) {
		return "<" + name + ">";
	}

	public static String currentTimeHms() {
		Calendar cal = Calendar.getInstance();
		return formatHms(cal);
	}

	/**
	 * The millisecond value is not zero-padded, so 7 ms gives "7", not "007".
	 */
	public static String currentMillisText() {
		Calendar cal = Calendar.getInstance();
		return millisecondText(cal);
	}

	public static String currentMinuteText() {
		Calendar cal = Calendar.getInstance();
		return minuteText(cal);
	}

	public static String currentMonthText() {
		Calendar cal = Calendar.getInstance();
		return monthText(cal);
	}

	public static String currentSecondText() {
		Calendar cal = Calendar.getInstance();
		return secondText(cal);
	}

	public static String currentYearText() {
		Calendar cal = Calendar.getInstance();
		return yearText(cal);
	}

	/**
	 * Today at 00:00:00.000 in the default time zone.
	 */
	public static Date startOfToday() {
		Calendar startOfDay = todayMidnight();
		return calendarToDate(startOfDay);
	}

	/**
	 * Always true; appBaseDir reads this to decide whether to append the application folder.
	 */
	public static boolean shouldAppendAppName() {
		return true;
	}

	/**
	 * Uses Locale.getDefault() of the JVM, which can differ from LocaleUtils.getLocale() used by
	 * most formatting methods here.
	 */
	public static NumberFormat defaultNumberFormat() {
		return numberFormatOf(Locale.getDefault());
	}

	public static Date now() {

		return new Date();
	}

	/**
	 * Clears the locale, message bundle and date pattern caches so the next defaultDatePattern or
	 * defaultDateTimePattern call reruns initDatePatterns with the current locale; call it after
	 * changing the locale. Path caches are not touched.
	 */
	public static void resetCaches() {
		LocaleUtils.currentLocale = null;
		Messages.bundle = null;

		cachedDatePattern = null;
		cachedDateTimePattern = null;
		cachedSeparator = null;

		onCachesReset();
	}

	/**
	 * Empty hook called at the end of resetCaches.
	 */
	public static void onCachesReset() {
	}

	/**
	 * Goes through toLongOr and then narrows, so "300" becomes 44 without using the default; text
	 * that is not a plain integer, such as "1.5", gives the default.
	 */
	public static byte toByteOr(Object obj, byte defaultValue) {
		long baseValue = defaultValue;
		return (byte) toLongOr(obj, baseValue);
	}

	/**
	 * Rounds half up with Math.round on a scaled value: roundTo(2.567, 2) gives round(256.7) =
	 * 257, then 2.57. Zero returns at once. Negative decimals round to tens and above:
	 * roundTo(1234, -2) scales by 0.01 to 12.34, rounds to 12 and divides back to 1200.
	 */
	public static double roundTo(double val, int decimal) {
		double outVal = val;
		if (val == 0) {

			return outVal;
		}

		if (decimal == 0) {
			long longVal = Math.round(val);
			outVal = longVal;
		} else {
			// Two decimals is the common case, so its multiplier is fixed at 100 and Math.pow is
			// skipped.
			double multiplier = 100;
			if (decimal != 2) {
				double basePow = 10;
				double powVal = decimal;
				multiplier = Math.pow(basePow, powVal);
			}

			long longVal = Math.round(val * multiplier);
			outVal = longVal / multiplier;
		}

		return outVal;
	}

	/**
	 * Double, Float and BigDecimal are read directly. Every other object, Integer included, is
	 * turned into text and parsed by parseLocaleNumber, so 5 becomes "5" and then 5.0; parse
	 * failures give the default.
	 */
	public static double toDoubleOr(Object object, double defaultValue) {
		double dblValue = defaultValue;
		if (object == null) {

			return defaultValue;
		}

		if (SdaUtil.isDecimal(object) || SdaUtil.isBigDecimal(object)) {
			Number doubleNum = (Number) object;

			return doubleNum.doubleValue();
		}

		String str = (object instanceof String ? (String) object : object.toString());
		dblValue = parseDoubleOr(str, defaultValue);

		return dblValue;
	}

	/**
	 * Swallows parse errors, so "1.234,5" gives 1234.5 while "abc" or empty text gives the
	 * default.
	 */
	public static double parseDoubleOr(String formattedValue, double defaultValue) {
		double num = defaultValue;
		if (StringUtil.isEmpty(formattedValue) == true) {

			return defaultValue;
		}

		try {
			num = parseLocaleNumber(formattedValue);

		} catch (Exception ex) {
		}

		return num;
	}

	/**
	 * Narrows the long from toLongOr with a plain cast, so values outside the int range wrap:
	 * 4294967297 becomes 1.
	 */
	public static int toIntOr(Object obj, int defaultValue) {
		long longValue = defaultValue;
		return (int) toLongOr(obj, longValue);
	}

	public static int dayOfMonth(Calendar cal) {
		return cal.get(Calendar.DATE);
	}

	/**
	 * Subtracts dt1 from dt2, with null meaning now, and truncates toward zero: a 36-hour gap
	 * gives 1 and a gap of -36 hours gives -1.
	 */
	public static int daysBetween(Date dt1, Date dt2) {
		long diffMillis = millisBetween(dt1, dt2);
		double daySize = MILLIS_PER_DAY;
		return (int) (diffMillis / daySize);
	}

	/**
	 * Returns the first matching index or -1; null list gives -1, and a null value matches a null
	 * entry.
	 */
	public static int indexOfIgnoreCase(List<String> list, String value) {
		int pos = -1;
		int listSize = sizeOf(list);
		for (int i = 0; i < listSize; i++) {
			String current = list.get(i);
			boolean match = equalsIgnoreCaseNullSafe(value, current);
			if (match == true) {
				pos = i;
				break;
			}
		}

		return pos;
	}

	public static int arrayLength(String[] arr) {
		return (arr == null ? 0 : arr.length);
	}

	public static int indexOfString(String[] arr, String value) {
		return indexOfStringCase(arr, value, false);
	}

	/**
	 * Exact or case-insensitive search for the first match; null or empty arrays give -1, and null
	 * matches only null.
	 */
	public static int indexOfStringCase(String[] arr, String value, boolean ignore) {
		int pos = -1;
		int arrLength = arrayLength(arr);
		if (arrLength == 0) {

			return pos;
		}

		for (int i = 0; i < arrLength; i++) {
			String current = arr[i];
			boolean match = false;
			if (ignore == true) {
				match = equalsIgnoreCaseNullSafe(current, value);
			} else {
				match = equalsNullSafe(current, value);
			}
			if (match == true) {
				pos = i;
				break;
			}
		}

		return pos;
	}

	/**
	 * Whole seconds elapsed since an epoch-millisecond value, truncated toward zero; negative for
	 * future values.
	 */
	public static long secondsSince(long longValue) {
		long current = System.currentTimeMillis();
		long diffMillis = current - longValue;
		return diffMillis / MILLIS_PER_SECOND;
	}

	/**
	 * Numbers are truncated by longValue, so 9.99 gives 9. Strings and other objects must be plain
	 * integer text for Long.parseLong, so "1.5" or "1,000" give the default; null also gives the
	 * default.
	 */
	public static long toLongOr(Object obj, long defaultValue) {
		long value = defaultValue;
		if (obj == null) {

			return defaultValue;
		}

		try {
			if (obj instanceof Number) {
				Number num = (Number) obj;
				value = num.longValue();
			} else if (obj instanceof String) {
				value = Long.parseLong((String) obj);
			} else {
				value = Long.parseLong(obj.toString());
			}

		} catch (Exception ex) {
		}

		return value;
	}

	/**
	 * The boxed converters below share one scheme: null or the exact type comes back unchanged, so
	 * null returns null rather than the default; other Numbers are narrowed without a range check
	 * (300 becomes Byte 44); anything else is parsed from toString, and a failed parse returns the
	 * default.
	 */
	public static Byte toByteBoxedOr(Object obj, Byte defaultValue) {
		Byte value = null;
		try {
			if (obj == null || obj instanceof Byte) {
				value = (Byte) obj;
			} else if (obj instanceof Number) {
				Number num = (Number) obj;
				value = new Byte(num.byteValue());
			} else {
				value = Byte.valueOf(obj.toString());
			}

		} catch (Exception ex) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Same scheme as toByteBoxedOr; text goes through Double.valueOf, so it must use '.' as
	 * decimal mark and no grouping.
	 */
	public static Double toDoubleBoxedOr(Object obj, Double defaultValue) {
		Double value = null;
		try {
			if (obj == null || obj instanceof Double) {
				value = (Double) obj;
			} else if (obj instanceof Number) {
				Number num = (Number) obj;
				value = new Double(num.doubleValue());
			} else {
				value = Double.valueOf(obj.toString());
			}

		} catch (Exception ex) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Same scheme as toByteBoxedOr; "12.5" fails Integer.valueOf and returns the default, while
	 * Double 12.5 is truncated to 12.
	 */
	public static Integer toIntegerBoxedOr(Object obj, Integer defaultValue) {
		Integer value = null;
		try {
			if (obj == null || obj instanceof Integer) {
				value = (Integer) obj;
			} else if (obj instanceof Number) {
				Number num = (Number) obj;
				value = new Integer(num.intValue());
			} else {
				value = Integer.valueOf(obj.toString());
			}

		} catch (Exception ex) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Same scheme as toByteBoxedOr, with Long.valueOf for text.
	 */
	public static Long toLongBoxedOr(Object obj, Long defaultValue) {
		Long value = null;
		try {
			if (obj == null || obj instanceof Long) {
				value = (Long) obj;
			} else if (obj instanceof Number) {
				Number num = (Number) obj;
				value = new Long(num.longValue());
			} else {
				value = Long.valueOf(obj.toString());
			}

		} catch (Exception ex) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Delegates to parseNumberLoose and returns the default when it throws, for example on text
	 * longer than 40 integer digits or text that Double.valueOf rejects.
	 */
	public static Number toNumberOr(Object object, Number defaultValue) {
		Number num = defaultValue;
		try {
			num = parseNumberLoose(object);

		} catch (Exception ex) {
		}

		return num;
	}

	/**
	 * Turns a stored value into a Blob and deserializes it; any failure is printed and null is
	 * returned, so null can mean either failure or a null stored object.
	 */
	public static Object fromBlob(Object blobObject) {
		Object object = null;
		try {
			Blob blob = Blob.toBlob(blobObject);
			object = Blob.deserializeBlob(blob);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return object;
	}

	/**
	 * Opens a new connection for each call, sends the request map as one serialized object, and
	 * reads exactly one object back; all streams and the socket are closed before returning. Every
	 * failure reaches the caller as an SQLException.
	 */
	public static Object requestRemote(String hostOrIP, int port, HashMap request) throws SQLException {
		Socket socket = null;
		ObjectOutputStream out = null;
		ObjectInputStream ois = null;
		Object oisObject = null;
		try {
			socket = new Socket();
			// The 30-second limit applies to establishing the connection.
			int TIME_OUT = 30000;
			InetSocketAddress isa = new InetSocketAddress(hostOrIP, port);
			socket.connect(isa, TIME_OUT);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(request);

			//Reading Object
			ois = new FilteredObjectInputStream(socket.getInputStream());
			oisObject = ois.readObject();

		} catch (Exception ex) {
			// An SQLException passes through unchanged; any other failure is replaced by an
			// SQLException whose message is describeError's text (class name, message and up to
			// five causes).
			if (ex instanceof SQLException) {
				throw (SQLException) ex;
			} else {
				throw new SQLException(describeError(ex));
			}

		} finally {
			// Closing runs in reverse order of opening; a failed close is only printed, so it
			// never replaces the returned object or the exception already thrown.
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
			}
		}

		return oisObject;
	}

	/**
	 * Same as requestRemote on the port in DbConstants.DEFAULT_PORT.
	 */
	public static Object requestRemoteDefaultPort(String hostOrIP, HashMap request) throws SQLException {
		int port = DbConstants.DEFAULT_PORT;
		return requestRemote(hostOrIP, port, request);
	}

	public static Short toShortBoxedOr(Object obj, Short defaultValue) {
		Short value = null;
		try {
			if (obj == null || obj instanceof Short) {
				value = (Short) obj;
			} else if (obj instanceof Number) {
				Number num = (Number) obj;
				value = new Short(num.shortValue());
			} else {
				value = Short.valueOf(obj.toString());
			}

		} catch (Exception ex) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * The system property appStorageRootDir, when set, overrides
	 * FileUtils.getExternalStorageDir(); whichever value is found first stays cached, so changing
	 * the property later has no effect.
	 */
	public static String appStorageDir() {
		if (cachedAppDir != null) {

			return cachedAppDir;
		}

		String storageDir = System.getProperty("appStorageRootDir");
		if (storageDir == null) {
			storageDir = FileUtils.getExternalStorageDir();
		}

		cachedAppDir = storageDir;

		return cachedAppDir;
	}

	/**
	 * With no pattern, the locale's default format is used, which groups digits and keeps at most
	 * three fraction digits: 1234.5678 gives "1,234.568" in an English locale.
	 */
	public static String formatNumberValue(double num) {
		return formatWithPattern(num, null);
	}

	public static String formatWithPattern(double num, String pattern) {
		Locale locale = LocaleUtils.getLocale();
		NumberFormat nf = numberFormatWithPattern(locale, pattern);
		return nf.format(num);
	}

	/**
	 * One line separator per count; zero or negative counts give empty text.
	 */
	public static String newlines(int n) {
		if (n <= 0) {

			return "";
		} else if (n == 1) {

			return LINE_SEPARATOR;
		}

		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < n; i++) {
			buf.append(LINE_SEPARATOR);
		}
		return buf.toString();
	}

	/**
	 * Also runs during static initialization for the pattern constants, so it must not depend on
	 * any static field. Zero or negative counts give empty text, which lets the padding methods
	 * pass negative counts when the text is already long enough.
	 */
	public static String repeatChar(int count, char c) {
		if (count <= 0) {

			return "";
		} else if (count == 1) {

			return String.valueOf(c);
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			builder.append(c);
		}

		return builder.toString();
	}

	/**
	 * Month is 1-based here and converted to Calendar's 0-based field; the time is reset to
	 * midnight before formatting with the default date pattern. Out-of-range values roll over,
	 * since the Calendar is lenient by default.
	 */
	public static String formatDate(int day, int month, int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.YEAR, year);
		truncateToDay(cal);
		return formatCalendarDate(cal);
	}

	/**
	 * Null passes through as null; other numbers are formatted as doubles, so a long above 2^53
	 * can lose digits.
	 */
	public static String formatNumberObject(Number num) {
		String str = null;
		if (num == null) {

			return str;
		}
		str = formatNumberValue(num.doubleValue());

		return str;
	}

	/**
	 * Builds "##0" plus optional decimals, for example "##0.##" for 2, so 3.10 prints as "3.1" and
	 * 3 prints as "3"; no grouping is used, and the decimal mark follows LocaleUtils' locale.
	 */
	public static String formatDecimals(Number num, int decimalCount) {
		String pattern = ZERO_INT_PATTERN;
		if (decimalCount > 0) {
			String decimalPart = repeatChar(decimalCount, '#');
			pattern = pattern + "." + decimalPart;
		}
		Locale locale = LocaleUtils.getLocale();
		NumberFormat nf = numberFormatWithPattern(locale, pattern);
		return nf.format(num);
	}

	/**
	 * Null returns null; otherwise the number is formatted as a double with the given pattern in
	 * LocaleUtils' locale.
	 */
	public static String formatNumberWithPattern(Number num, String pattern) {
		String numStr = null;
		if (num == null) {

			return numStr;
		}

		double dblNum = num.doubleValue();
		numStr = formatWithPattern(dblNum, pattern);

		return numStr;
	}

	/**
	 * Appends c until the text reaches charCount: ("ab", 4, '.') gives "ab.."; longer text is not
	 * cut, and a null object gives only padding.
	 */
	public static String padRight(Object object, int charCount, char c) {
		String text = formatValue(object);
		int length = StringUtil.length(text);
		return nullToEmpty(text) + repeatChar(charCount - length, c);
	}

	/**
	 * Trims the text, keeps word characters, maps Turkish letters to ASCII and drops other characters.
	 */
	  public static String asciiFold(String s) {
	    String trimStr = StringUtil.trim(s);
	    int length = StringUtil.length(trimStr);
	    // Null, empty or blank input returns null rather than empty text.
	    if (length == 0) {
	      return null;
	    }

	    StringBuilder buf = new StringBuilder();
	    for (int i = 0; i < length; i++) {
	      char c = trimStr.charAt(i);
	      boolean letter = (SdaUtil.isWordChar(c));
	      if (letter == false) {
	        // Only the twelve Turkish letters listed are mapped; any other non-word character,
	        // including spaces, punctuation and other accented letters, is dropped by the
	        // continue, so "Çağ 1!" becomes "Cag1".
	        char replacement = c;
	        if (c == '\u0131') { //ı
	          replacement = 'i';
	        } else if (c == '\u0130') {   //İ
	          replacement = 'I';
	        } else if (c == '\u00E7') {   //ç
	          replacement = 'c';
	        } else if (c == '\u00C7') {   //Ç
	          replacement = 'C';
	        } else if (c == '\u015F') {   //ş
	          replacement = 's';
	        } else if (c == '\u015E') {   //Ş
	          replacement = 'S';
	        } else if (c == '\u011F') {  //ğ
	          replacement = 'g';
	        } else if (c == '\u011E') {   //Ğ
	          replacement = 'G';
	        } else if (c == '\u00FC') {  //ü
	          replacement = 'u';
	        } else if (c == '\u00DC') {  //Ü
	          replacement = 'U';
	        } else if (c == '\u00F6') {  //ö
	          replacement = 'o';
	        } else if (c == '\u00D6') {   //Ö
	          replacement = 'O';
	        } else {
	          continue;
	        }

	        c = replacement;
	      }
	      buf.append(c);
	    }
	    return buf.toString();
	  }

	/**
	 * Parses with the auto-detected pattern, adds the days, and formats with the date-only
	 * pattern, so any time part is dropped from the result; unparseable text gives null.
	 */
	public static String addDays(String dateStr, int days) {
		Calendar cal = parseCalendar(dateStr);
		if (cal == null) {

			return null;
		}
		cal.add(Calendar.DATE, days);
		return formatCalendarDate(cal);
	}

	/**
	 * A null or empty value gives an empty element such as "<name></name>".
	 */
	public static String wrapInTag(String name, Object object) {
		String text = toText(object);
		return openingTag(name) + nullToEmpty(text) + closingTag(name);
	}

	/**
	 * Null or empty first text returns the second as is, so repeated calls starting from null
	 * build a list without a leading comma.
	 */
	public static String joinComma(String str1, String str2) {

		return joinWith(str1, ",", str2);
	}

	public static String extractNth(String sourceText, String tagName, int order) {
		return extractNthTrimmed(sourceText, tagName, order, true);
	}

	/**
	 * Finds the order-th opening tag and returns the text up to the next closing tag: for
	 * "<a>x</a><a> y </a>", tag "a" and order 2, the second "<a>" ends at 11, the closing tag
	 * starts at 14, and trimming " y " gives "y".
	 */
	public static String extractNthTrimmed(String sourceText, String tagName, int order, boolean trim) {
		if (StringUtil.isEmpty(sourceText) == true || StringUtil.isEmpty(tagName) == true || order <= 0) {

			return null;
		}

		String openingTag = openingTag(tagName);
		int from = 0;
		int tagLength = openingTag.length();
		// Each pass searches from just after the previous opening tag; when the loop ends, from
		// points at the first character of the order-th element's content.
		for (short current = 1; current <= order; current++) {
			int startIndex = sourceText.indexOf(openingTag, from);
			if (startIndex < 0) {

				return null;
			}
			//current. bulunana kadar git
			from = startIndex + tagLength;
		}
		String newText = null;

		String closingTag = closingTag(tagName);
		int endIndex = sourceText.length();
		if (StringUtil.isNotEmpty(closingTag) == true) {
			endIndex = sourceText.indexOf(closingTag, from);
		}
		// A missing closing tag makes indexOf return -1, which is below from, so the result is
		// null; empty content returns "" because equality is allowed here.
		if (endIndex < from) {

			return null;
		}
		newText = sourceText.substring(from, endIndex); //bitiş metin dışı!
		if (trim == true) {
			newText = StringUtil.trim(newText);
		}

		return newText;
	}

	/**
	 * Empty str1 returns str2 unchanged, even when it is null. Otherwise a null mark or null str2
	 * is skipped, so ("a", ",", null) gives "a,".
	 */
	public static String joinWith(String str1, String mark, String str2) {
		String joinResult = str1;
		if (StringUtil.isEmpty(str1) == true) {
			joinResult = str2;

			return joinResult;
		}
		if (mark != null) {
			joinResult += mark;
		}
		if (str2 != null) {
			joinResult += str2;
		}

		return joinResult;
	}

	/**
	 * Returns the text between the first startMark at or after offset and the next endMark. An
	 * empty startMark starts at 0 and ignores offset; an empty endMark runs to the end of the
	 * text.
	 */
	public static String substringBetweenFrom(String text, String startMark, String endMark, int offset) {
		if (StringUtil.isEmpty(text) == true) {

			return null;
		}

		int index = 0;
		String word = null;
		if (StringUtil.isNotEmpty(startMark) == true) {
			index = text.indexOf(startMark, offset);
			if (index < 0) {

				return null;
			}
			index += startMark.length();
		}
		int endIndex = 0;
		if (StringUtil.isNotEmpty(endMark) == true) {
			endIndex = text.indexOf(endMark, index);
		} else {
			endIndex = text.length();
		}
		// A missing endMark makes endIndex -1, and empty content makes it equal to index; both
		// give null.
		if (endIndex <= index) {

			return null;
		}
		word = text.substring(index, endIndex); //bitiş metin dışı!

		return word;
	}

	/**
	 * Uses the first opening tag and the first closing tag after it; unlike extractNthTrimmed,
	 * empty content gives null.
	 */
	public static String extractBetween(String sourceText, String tagName, boolean trim) {
		String openingTag = openingTag(tagName);
		String closingTag = closingTag(tagName);
		String newText = substringBetween(sourceText, openingTag, closingTag);
		if (trim == true) {
			newText = StringUtil.trim(newText);
		}

		return newText;
	}

	/**
	 * Writes the bytes as signed decimals, comma separated, after an optional
	 * "<title>Len:<count>/" prefix: title "[BLOB]" with bytes {1, -2} gives "[BLOB]Len:2/1,-2".
	 * Null or empty data gives null, and the result never exceeds limit characters.
	 */
	public static String bytesToText(String title, byte[] data, int limit) {
		int dataLength = 0;
		if (data == null) {
			dataLength = 0;
		} else {
			dataLength = data.length;
		}
		if (dataLength == 0) {

			return null;
		}

		StringBuilder builder = new StringBuilder();
		int currentLen = 0;
		if (title != null) {
			String prefix = title + "Len:" + dataLength + "/";
			builder.append(prefix);
			currentLen = StringUtil.length(prefix);
		}
		// currentLen is a running estimate that counts each byte's separator, so the loop stops
		// soon after passing limit and the final StringUtil.left cut gives the exact length.
		for (int i = 0; (i < dataLength) && (currentLen <= limit); i++) {
			String byteText = Byte.toString(data[i]);
			if (i > 0) {
				builder.append(",");
			}
			builder.append(byteText);
			currentLen += (1 + StringUtil.length(byteText));
		} // end of for

		return StringUtil.left(builder.toString(), limit);
	}

	/**
	 * Includes the class name and follows causes; with depth 5 the text holds the throwable itself
	 * and up to five causes.
	 */
	public static String describeError(Throwable throwable) {
		int depth = 5;
		return describeErrorDepth(throwable, depth);
	}

	public static String describeErrorDepth(Throwable throwable, int depth) {
		boolean withClassName = true;
		int level = 0;
		return describeThrowable(throwable, withClassName, level, depth);
	}

	/**
	 * Produces readable error text, one throwable per line, recursing into the cause while limit
	 * stays above zero.
	 */
	public static String describeThrowable(Throwable throwable, boolean withClassName, int level, int limit) {
		if (throwable == null) {

			return null;
		}

		String desc = null;
		String eName = null;

		if (throwable instanceof NullPointerException) {
			eName = "NPE";
		} else if (throwable instanceof IndexOutOfBoundsException) {
			eName = "IOB";
		}

		if (eName != null) {
			//print stack trace
			int stackTraceDepth = (level < 10 ? 10 : level);
			desc = eName + ", " + stackTraceText(throwable, stackTraceDepth);
		} else {
			desc = throwable.getMessage();
			if (withClassName == true) {
				desc = "(" + throwable.getClass().getSimpleName() + ") " + nullToEmpty(desc);
			}
			// For other throwables, level is the number of stack frames appended after the
			// message; 0 adds none.
			if (level > 0) {
				desc += stackTraceText(throwable, level);
			}
			// limit counts how many causes may still be appended; the cause != throwable check
			// stops a throwable that names itself as its cause.
			if (limit > 0) {
				Throwable cause = throwable.getCause();
				if (cause != null && cause != throwable) {
					desc += LINE_SEPARATOR;
					desc += describeThrowable(cause, withClassName, level, limit - 1);
				}
			}
		}

		return desc;
	}

	/**
	 * Grouped with exactly two decimals in LocaleUtils' locale: 1234.5 gives "1,234.50" in English
	 * and "1.234,50" in Turkish. Null gives null.
	 */
	public static String formatMoney(BigDecimal decimal) {
		String pattern = GROUP_DECIMAL_PATTERN;
		return formatDecimal(decimal, pattern);
	}

	public static String formatDecimal(BigDecimal decimal, String pattern) {
		if (decimal == null) {

			return null;
		}

		Locale locale = LocaleUtils.getLocale();
		NumberFormat nf = numberFormatWithPattern(locale, pattern);
		return nf.format(decimal);
	}

	/**
	 * With trimNumbers, a zero fraction is removed by stripDecimalZeros, so "1.234,00" becomes
	 * "1.234".
	 */
	public static String formatMoneyOptionalTrim(BigDecimal amount, boolean trimNumbers) {
		String s = formatMoney(amount);
		if (trimNumbers == true) {
			s = stripDecimalZeros(s);
		}

		return s;
	}

	/**
	 * Date and time to seconds, without milliseconds, in the locale-derived date-time pattern.
	 */
	public static String formatTimestamp(Timestamp t) {
		String pattern = defaultDateTimePattern();
		return formatTimestampWith(t, pattern);
	}

	public static String formatTimestampWith(Timestamp timestamp, String pattern) {
		Date date = timestamp;
		return formatDateWith(date, pattern);
	}

	/**
	 * Null date gives null; a pattern that SimpleDateFormat rejects surfaces as an unchecked
	 * RuntimeException wrapping the original.
	 */
	public static String formatDateWith(Date date, String pattern) {
		if (date == null) {

			return null;
		}

		try {
			SimpleDateFormat format = dateFormatFor(pattern);
			return format.format(date);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * data.get(key1) must be a HashMap or null; any other type there causes a ClassCastException.
	 * A missing inner map gives null.
	 */
	public static String nestedText(HashMap data, String key1, String key2) {
		HashMap nestedMap = getMap(data, key1);
		if (nestedMap == null) {

			return null;
		}
		Object value = nestedMap.get(key2);
		return toText(value);
	}

	public static String bytesToTextLimit(byte[] bytes, int limit) {
		return bytesToText("[BLOB]", bytes, limit);
	}

	/**
	 * Comma-joins the elements' toText values. Leading nulls are dropped, while later nulls leave
	 * an empty slot: {null, 1, null, 2} gives "1,,2".
	 */
	public static String joinValues(Object[] arr) {
		if (arr == null) {

			return null;
		}

		String s = null;
		for (int i = 0; i < arr.length; i++) {
			Object ob = arr[i];
			String obText = toText(ob);
			s = joinComma(s, obText);
		}

		return s;
	}

	/**
	 * Converts to BigDecimal, returning defaultValue on any failure; null or a BigDecimal comes
	 * back unchanged, so null returns null rather than the default.
	 */
	public static BigDecimal toDecimalOr(Object obj, BigDecimal defaultValue) {
		BigDecimal decimal = defaultValue;

		try {
			if (obj == null || obj instanceof BigDecimal) {
				decimal = (BigDecimal) obj;
			} else if (SdaUtil.isDecimal(obj)) {
				Number num = (Number) obj;
				// Float and Double go through the exact binary double value and are then rounded
				// half up to 10 decimals, so 0.1 gives 0.1000000000 instead of the long binary
				// expansion.
				decimal = new BigDecimal(num.doubleValue());
				decimal = decimal.setScale(10, BigDecimal.ROUND_HALF_UP);
			} else if (obj instanceof BigInteger) {
				BigInteger bi = (BigInteger) obj;
				decimal = new BigDecimal(bi);
			} else if (SdaUtil.isNumber(obj)) {
				Number num = (Number) obj;
				decimal = new BigDecimal(num.longValue());
			} else {
				// Other objects are parsed as text by parseNumber in the JVM default locale, and
				// the resulting Long or Double is converted again by the branches above.
				String doubleStr = obj.toString();
				Number num = parseNumber(doubleStr);
				decimal = toDecimalOr(num, defaultValue);
			}

		} catch (Exception ex) {
			decimal = defaultValue;
		}

		return decimal;
	}

	/**
	 * Null or an existing java.sql.Date is returned unchanged; any other value goes through
	 * toDateOr and, if needed, is copied into a java.sql.Date with the same millisecond time,
	 * keeping the time of day.
	 */
	public static java.sql.Date toSqlDateOr(Object obj, java.sql.Date defaultValue) {
		java.sql.Date dt = null;
		if (obj == null || obj instanceof java.sql.Date) {
			dt = (java.sql.Date) obj;

			return dt;
		}

		Date date = toDateOr(obj, defaultValue);
		if (date == null || date instanceof java.sql.Date) {
			dt = (java.sql.Date) date;
		}
		if (dt == null && date != null) {
			dt = new java.sql.Date(date.getTime());
		}

		return dt;
	}

	/**
	 * Same as toSqlDateOr but produces a Timestamp; a plain Date is copied with the same
	 * millisecond time.
	 */
	public static Timestamp toTimestampOr(Object obj, Timestamp defaultValue) {
		Timestamp ts = null;
		if (obj == null || obj instanceof Timestamp) {
			ts = (Timestamp) obj;

			return ts;
		}
		Date date = toDateOr(obj, defaultValue);
		if (date == null || date instanceof Timestamp) {
			ts = (Timestamp) date;
		}
		if (ts == null && date != null) {
			ts = new Timestamp(date.getTime());
		}

		return ts;
	}

	public static NumberFormat numberFormatFor(Locale locale) {
		return numberFormatWithPattern(locale, (String) null);
	}

	/**
	 * A null locale falls back to LocaleUtils' locale. The cast assumes NumberFormat.getInstance
	 * returned a DecimalFormat. The pattern uses '.' and ',' as written in the constants, while
	 * the output uses the locale's own symbols.
	 */
	private static NumberFormat numberFormatWithPattern(Locale paramLocale, String pattern) {
		Locale locale = paramLocale;
		if (locale == null) {
			locale = LocaleUtils.getLocale();
		}
		NumberFormat nf = NumberFormat.getInstance(locale);
		if (StringUtil.isNotEmpty(pattern) == true) {
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern(pattern);
		}

		return nf;
	}

	/**
	 * Changes the given Calendar and returns the same instance, so callers holding it see the
	 * change.
	 */
	public static Calendar addDaysToCalendar(Calendar cal, int days) {
		cal.add(Calendar.DATE, days);

		return cal;
	}

	public static Calendar toCalendar(Date date) {
		if (date == null) {

			return null;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return cal;
	}

	/**
	 * Null or any Date (including Timestamp and java.sql.Date) is returned as is. Strings are
	 * parsed with the pattern chosen by timePatternFor after their date separator is aligned to
	 * it; any exception gives the default.
	 */
	public static Date toDateOr(Object obj, Date defaultValue) {
		Date date = defaultValue;

		try {
			if (obj == null || obj instanceof Date) {
				date = (Date) obj;
			} else {
				String dateStr = toText(obj);
				if (obj instanceof String) {
					String pattern = timePatternFor(dateStr);
					dateStr = normalizeDatePart(dateStr, pattern);
					date = toTimestampParsed(dateStr, pattern);
				} else {
					// Non-string objects are read with Timestamp.valueOf, which expects the JDBC
					// form yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other text throws and yields the
					// default.
					date = Timestamp.valueOf(dateStr);
				}
			}

		} catch (Exception ex) {
			date = defaultValue;
		}

		return date;
	}

	public static Date sqlDateToDate(java.sql.Date sqlDate) {
		if (sqlDate == null) {

			return null;
		}

		long longValue = sqlDate.getTime();
		return toDate(longValue);
	}

	public static Date addDaysToDate(Date date, int days) {
		Calendar cal = toCalendar(date);
		if (cal == null) {

			return null;
		}
		cal.add(Calendar.DATE, days);
		return calendarToDate(cal);
	}

	public static HashMap getMap(HashMap data, String key) {
		if (data == null) {

			return null;
		}
		return (HashMap) data.get(key);
	}

	/**
	 * Returns the names ordered by last-modified time, newest first, using insertion into a list
	 * of "fileName=...;timeMsn=..." entries. Files that are missing or empty are left out of the
	 * result; lists of zero or one name come back unchanged without checking the file.
	 */
	public static List<String> sortFilesByModified(String folderPath, List<String> fileNames) {
		int filesSize = sizeOf(fileNames);
		if (filesSize <= 1) {

			return fileNames;
		}

		String separator = pathSeparatorOf(folderPath);
		List<String> sortedData = new ArrayList<String>();
		for (int i = 0; i < filesSize; i++) {
			String fileName = fileNames.get(i);
			String filePath = folderPath + separator + fileName;
			File file = FileUtils.getExistingFile(filePath);
			long length = (file == null ? 0 : file.length());
			// A null file and a zero-length file both give length 0 and are skipped.
			if (length <= 0) {

				continue;
			}

			long millis = file.lastModified();
			int index = -1;
			int sortedListSize = sizeOf(sortedData);
			//newest first, by timeMsn
			for (int j = 0; j < sortedListSize; j++) {
				String sortedEntry = sortedData.get(j);
				long sortedTimeMsn = toLongDefault(StringUtil.getParameter(sortedEntry, "timeMsn"));
				// The strict comparison inserts a file before the first older entry, so files with
				// equal times keep their input order.
				if (millis > sortedTimeMsn) {
					index = j;
					break;
				}
			} //end of inner for
			String fileData = "fileName=" + fileName + ";timeMsn=" + millis;
			if (index < 0) {
				sortedData.add(fileData);
			} else {
				sortedData.add(index, fileData);
			}
		} //end of outer for

		List<String> sortedFileNames = new ArrayList<String>();
		int sortedListSize = sizeOf(sortedData);
		for (int i = 0; i < sortedListSize; i++) {
			String line = sortedData.get(i);
			String fileName = StringUtil.getParameter(line, "fileName");
			sortedFileNames.add(fileName);
		}

		return sortedFileNames;
	}

	/**
	 * Narrows the long from toLongOr with a plain cast, so 40000 wraps to -25536.
	 */
	public static short toShortOr(Object obj, short defaultValue) {
		long longValue = defaultValue;
		return (short) toLongOr(obj, longValue);
	}

	/**
	 * ASCII letters, digits and '_' only; accented and other non-ASCII letters return false.
	 */
	public static boolean isWordChar(char c) {
		boolean word = false;

		//altCase
		if (c >= 'a' && c <= 'z') {

			return true;
		}

		//başCase
		if (c >= 'A' && c <= 'Z') {

			return true;
		}

		//sayılar
		if (c >= '0' && c <= '9') {

			return true;
		}

		//_
		word = (c == '_');

		return word;
	}

	/**
	 * Two nulls are equal, one null is not, and otherwise obj1.equals decides.
	 */
	public static boolean equalsNullSafe(Object obj1, Object obj2) {
		boolean equal = false;
		if (obj1 == null && obj2 == null) {
			equal = true;
		} else if (obj1 != null && obj2 != null) {
			equal = obj1.equals(obj2);
		} else {
			equal = false;
		}

		return equal;
	}

	/**
	 * Each element is converted by formatValue, so numbers and dates use the locale-aware formats;
	 * null elements stay null. Null list gives null.
	 */
	public static String[] toStringArray(List<Object> list) {
		if (list == null) {

			return null;
		}

		int listSize = list.size();
		String[] array = new String[listSize];
		for (int i = 0; i < listSize; i++) {
			Object ob = list.get(i);
			String text = formatValue(ob);
			array[i] = text;
		}

		return array;
	}

	/**
	 * Fractional part of the number, rounded to the given decimals.
	 */
	public static double truncateDecimal(Number num, int decimals) {
		// Takes the digits after the first '.' of toString and re-reads them with the original
		// sign: for -3.14159 and 2 decimals this gives -0.14159, rounded to -0.14. Numbers whose
		// text has no '.' give 0.
		String value = toText(num);

		String decimalPart = StringUtil.afterFirst(value, ".");
		if (decimalPart == null) {

			return 0;
		}

		String baseNumberText = "0.";
		if (value.startsWith("-") == true) {
			baseNumberText = "-0.";
		}
		String decimalNumberText = baseNumberText + decimalPart;

		double baseValue = Double.parseDouble(decimalNumberText);
		return roundTo(baseValue, decimals);
	}

	public static int hourOfDay(Calendar cal) {
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * The second date is null, which millisBetween replaces with now, so past dates give positive
	 * day counts.
	 */
	public static int daysSinceNow(Date date) {
		Date current = null;
		return daysBetween(date, current);
	}

	/**
	 * Same as daysBetween but in whole hours, truncated toward zero.
	 */
	public static int hoursBetween(Date dt1, Date dt2) {
		long diffMillis = millisBetween(dt1, dt2);
		double hourSize = MILLIS_PER_HOUR;
		return (int) (diffMillis / hourSize);
	}

	public static int sizeOf(List list) {
		return (list == null ? 0 : list.size());
	}

	/**
	 * Appends the application folder to appStorageDir using the separator already in that path,
	 * then caches the result for later calls.
	 */
	public static String appBaseDir() {
		if (cachedBaseDir != null) {

			return cachedBaseDir;
		}

		String baseDir = appStorageDir();
		boolean add = shouldAppendAppName();
		if (add == true) {
			String separator = pathSeparatorOf(baseDir);
			baseDir += (separator + APP_NAME);
		}

		return cachedBaseDir = baseDir;
	}

	public static String padLeft(Object object, int charCount) {
		return padRight(object, charCount, ' ');
	}

	/**
	 * Prepends c until the text reaches charCount: (7, 3, '0') gives "007"; longer text is not
	 * cut.
	 */
	public static String padLeftWith(Object object, int charCount, char c) {
		String text = formatValue(object);
		int length = StringUtil.length(text);
		text = repeatChar(charCount - length, c) + nullToEmpty(text);

		return text;
	}

	/**
	 * Calendar.add clamps the day to the target month's length, so the last day of a long month
	 * moves to the last day of a shorter one. Unparseable text gives null.
	 */
	public static String addMonths(String dateStr, int months) {
		Calendar cal = parseCalendar(dateStr);
		if (cal == null) {

			return null;
		}
		cal.add(Calendar.MONTH, months);
		return formatCalendarDate(cal);
	}

	public static String joinAnd(String str1, String str2) {

		return joinWith(str1, " and ", str2);
	}

	public static String substringBetween(String text, String startMark, String endMark) {
		int offset = 0;
		return substringBetweenFrom(text, startMark, endMark, offset);
	}

	/**
	 * Message only, without the class name, causes or stack frames; NullPointerException and
	 * IndexOutOfBoundsException still get the code and ten frames.
	 */
	public static String describeErrorShort(Throwable throwable) {
		boolean withClassName = false;
		int level = 0;
		int limit = 0;
		return describeThrowable(throwable, withClassName, level, limit);
	}

	/**
	 * Builds a line break, "ExceptionDesc:", a line with the throwable's toString, then up to
	 * limit lines of the form " at <frame>".
	 */
	private static String stackTraceText(Throwable e, int limit) {
		if (e == null) {

			return null;
		}
		StringBuilder builder = new StringBuilder();

		int elementsSize = 0;
		StackTraceElement[] elements = e.getStackTrace();
		if (elements != null) {
			elementsSize = elements.length;
		}
		int maxSize = (elementsSize > limit ? limit : elementsSize);

		String title = "ExceptionDesc:";
		String separator = LINE_SEPARATOR;
		String text = e.toString();
		String desc = separator + title + separator + text;
		builder.append(desc);
		for (int i = 0; i < maxSize; i++) {
			StackTraceElement element = elements[i];
			separator = LINE_SEPARATOR;
			text = " at " + element;
			builder.append(separator + text);
		}

		return builder.toString();
	}

	/**
	 * formatMoney without a zero fraction, for example "12,00" becomes "12" in the Turkish locale.
	 */
	public static String formatMoneyTrim(BigDecimal amount) {
		String s = formatMoney(amount);
		s = stripDecimalZeros(s);

		return s;
	}

	/**
	 * Date-time pattern extended with ".SSS", so milliseconds are always printed.
	 */
	public static String formatTimestampMillis(Timestamp t) {
		String pattern = defaultTimestampPattern();
		return formatTimestampWith(t, pattern);
	}

	/**
	 * Unlike formatDateWith, no null check and no wrapping: a null date or a bad pattern throws to
	 * the caller.
	 */
	public static String formatDateOrThrow(Date date, String pattern) throws Exception {
		SimpleDateFormat format = dateFormatFor(pattern);
		return format.format(date);
	}

	/**
	 * A limit of zero or less becomes 100 characters.
	 */
	public static String bytesToTextLimited(byte[] data, int limit) {
		if (limit <= 0) {
			limit = 100;
		}

		return bytesToTextLimit(data, limit);
	}

	public static BigDecimal toDecimal(Object obj) {
		BigDecimal defaultValue = null;
		return toDecimalOr(obj, defaultValue);
	}

	public static Timestamp toTimestamp(long longValue) {
		return new Timestamp(longValue);
	}

	public static NumberFormat numberFormatOf(Locale locale) {
		String pattern = null;
		return numberFormatOfPattern(locale, pattern);
	}

	/**
	 * Unlike numberFormatWithPattern, there is no fallback for a null locale, so the caller must
	 * pass one.
	 */
	private static NumberFormat numberFormatOfPattern(Locale locale, String pattern) {
		NumberFormat nf = NumberFormat.getInstance(locale);
		if (StringUtil.isNotEmpty(pattern) == true) {
			DecimalFormat df = (DecimalFormat) nf;
			df.applyPattern(pattern);
		}

		return nf;
	}

	/**
	 * Current time plus the given days, time of day kept; negative values go back.
	 */
	public static Calendar nowPlusDays(int days) {
		Calendar cal = Calendar.getInstance();
		cal = addDaysToCalendar(cal, days);

		return cal;
	}

	public static Calendar addHours(Calendar cal, int hours) {
		cal.add(Calendar.HOUR_OF_DAY, hours);

		return cal;
	}

	public static Date addMonthsToDate(Date date, int months) {
		Calendar cal = toCalendar(date);
		if (cal == null) {

			return null;
		}
		cal.add(Calendar.MONTH, months);
		return calendarToDate(cal);
	}

	public static List<Object> toList(String[] arr) {
		if (arr == null) {

			return null;
		}

		int length = arr.length;
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < length; i++) {
			Object ob = arr[i];
			list.add(ob);
		}

		return list;
	}

	/**
	 * The range checks below are used by parseNumberLoose to pick the smallest boxed integer type.
	 */
	public static boolean fitsByte(double value) {
		return (value <= (double) Byte.MAX_VALUE && value >= (double) Byte.MIN_VALUE);
	}

	public static boolean notEqualsNullSafe(Object obj1, Object obj2) {
		boolean match = equalsNullSafe(obj1, obj2);
		return !match;
	}

	/**
	 * True when the text contains "</" anywhere, not only a well-formed closing tag.
	 */
	public static boolean containsClosingTag(String sourceText) {
		return (sourceText != null && sourceText.indexOf("</") >= 0);
	}

	public static boolean containsString(String[] arr, String text) {
		int index = indexOfString(arr, text);
		return (index >= 0);
	}

	public static int millisecond(Calendar cal) {
		return cal.get(Calendar.MILLISECOND);
	}

	public static int hoursSinceNow(Date date) {
		Date current = null;
		return hoursBetween(date, current);
	}

	/**
	 * dt2 minus dt1 in milliseconds; either null stands for the current time, which lets the
	 * ...Since helpers pass null.
	 */
	public static long millisBetween(Date dt1, Date dt2) {
		Date date1 = (dt1 == null ? now() : dt1);
		Date date2 = (dt2 == null ? now() : dt2);
		return date2.getTime() - date1.getTime();
	}

	public static Object firstNonNull(Object obj1, Object obj2) {
		Object ob1 = obj1;
		return (ob1 == null ? obj2 : ob1);
	}

	/**
	 * Built from appBaseDir with the separator found in it, then cached.
	 */
	public static String confFilePath() {
		if (cachedConfPath != null) {

			return cachedConfPath;
		}

		String baseDir = appBaseDir();
		String separator = pathSeparatorOf(baseDir);
		String confFilePath = baseDir + separator + CONF_DIR_NAME + separator + ADMIN_INI_NAME;
		cachedConfPath = confFilePath;

		return cachedConfPath;
	}

	/**
	 * Pads to maxCount and cuts longer text from the right: ("abcdef", 4) gives "abcd" and ("ab",
	 * 4) gives "ab  ".
	 */
	public static String padRightTruncate(Object object, int maxCount) {
		String text = padRight(object, maxCount, ' ');
		int length = StringUtil.length(text);

		if (length <= maxCount) {

			return text;
		}

		//Left Truncation
		text = text.substring(0, maxCount);

		return text;
	}

	/**
	 * Returns the first character in the first ten that is not an ASCII letter, digit, space or
	 * ':', which is taken as the date separator: "dd/MM/yyyy HH:mm" gives "/". Returns null if
	 * none.
	 */
	private static String findSeparator(String value) {
		int length = StringUtil.length(value);
		if (length > 10) {
			length = 10;
		}

		for (short i = 0; i < length; i++) {
			char c = value.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == ' ' || c == ':') {

				continue;
			}

			return Character.toString(c);
		}

		return null;
	}

	/**
	 * The timestamp with milliseconds, then stripZeroTime drops a midnight time or a ".000"
	 * fraction.
	 */
	public static String formatTimestampTrimmed(Timestamp t) {
		String datetime = formatTimestampMillis(t);
		datetime = stripZeroTime(datetime);

		return datetime;
	}

	/**
	 * Comma-joins the strings with joinComma, so leading nulls or empty strings are skipped.
	 */
	public static String joinAll(String[] arr) {
		if (arr == null) {

			return null;
		}

		String text2 = null;
		for (int i = 0; i < arr.length; i++) {
			String text = arr[i];
			text2 = joinComma(text2, text);
		}

		return text2;
	}

	/**
	 * Same as toDecimalOr with zero as the fallback; null input still returns null.
	 */
	public static BigDecimal toDecimalDefault(Object obj) {
		BigDecimal defaultValue = ZERO_DECIMAL;
		return toDecimalOr(obj, defaultValue);
	}

	public static Calendar nowPlusHours(int hours) {
		Calendar cal = Calendar.getInstance();
		cal = addHours(cal, hours);

		return cal;
	}

	public static Calendar addMinutes(Calendar cal, int minutes) {
		cal.add(Calendar.MINUTE, minutes);

		return cal;
	}

	public static Date toDate(long longValue) {
		return new Date(longValue);
	}

	/**
	 * Builds a new list with insertion sort by compareToIgnoreCase, so equal values keep their
	 * input order; elements must not be null. Lists of zero or one element are returned as the
	 * same instance.
	 */
	public static List<String> sortIgnoreCase(List<String> data) {
		int size = sizeOf(data);
		if (size <= 1) {

			return data;
		}

		List<String> reData = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			String value = data.get(i);
			int index = -1;
			int reSize = reData.size();
			for (int j = 0; j < reSize; j++) {
				String reValue = reData.get(j);
				int compare = value.compareToIgnoreCase(reValue);
				if (compare < 0) {
					index = j;

					break;
				}
			} //end of middle for
			if (index < 0) {
				reData.add(value);
			} else {
				reData.add(index, value);
			}
		} //end of outer for

		return reData;
	}

	public static boolean fitsInt(double value) {
		return (value <= (double) Integer.MAX_VALUE && value >= (double) Integer.MIN_VALUE);
	}

	/**
	 * Only the part before the first '.' is measured, sign included: "-123.45" has length 4. Null
	 * counts as within the limit.
	 */
	public static boolean lengthAtMost(String num, int maxLength) {
		boolean withinLimit = true;
		if (num == null) {

			return true;
		}

		String integerPart = StringUtil.beforeFirst(num, ".");
		String value = num;
		if (integerPart != null) {
			value = integerPart;
		}
		boolean tooLong = (StringUtil.length(value) > maxLength);
		if (tooLong == true) {
			withinLimit = false;
		}

		return withinLimit;
	}

	/**
	 * Case-insensitive counterpart of equalsNullSafe.
	 */
	public static boolean equalsIgnoreCaseNullSafe(String str1, String str2) {
		boolean equal = false;
		if (str1 == null && str2 == null) {
			equal = true;
		} else if (str1 != null && str2 != null) {
			equal = str1.equalsIgnoreCase(str2);
		} else {
			equal = false;
		}

		return equal;
	}

	public static byte toByteOrZero(Object obj) {
		byte defaultValue = 0;
		return toByteOr(obj, defaultValue);
	}

	public static int minuteOfHour(Calendar cal) {
		return cal.get(Calendar.MINUTE);
	}

	/**
	 * Milliseconds from the date to now; positive for past dates, and null means now, giving about
	 * 0.
	 */
	public static long millisSince(Date date) {
		Date current = null;
		return millisBetween(date, current);
	}

	public static long minutesBetween(Date dt1, Date dt2) {
		long diffMillis = millisBetween(dt1, dt2);
		return diffMillis / MILLIS_PER_MINUTE;
	}

	/**
	 * First character that isWordChar rejects, or null if all pass or the text is empty.
	 */
	public static Character firstNonWordChar(String value) {
		int length = StringUtil.length(value);
		if (length <= 0) {

			return null;
		}

		for (int i = 0; i < length; i++) {
			char c = value.charAt(i);
			boolean word = SdaUtil.isWordChar(c);
			if (word == false) {

				return Character.valueOf(c);
			}
		}

		return null;
	}

	/**
	 * Built from appBaseDir with the separator found in it, then cached.
	 */
	public static String webResourceDir() {
		if (cachedWebResDir != null) {

			return cachedWebResDir;
		}

		String baseDir = appBaseDir();
		String separator = pathSeparatorOf(baseDir);
		String webResDir = baseDir + separator + WEB_RES_DIR_NAME;
		cachedWebResDir = webResDir;

		return cachedWebResDir;
	}

	public static String padRightZeros(Object object, int maxCount) {
		char zeroChar = '0';
		return padRight(object, maxCount, zeroChar);
	}

	/**
	 * Returns the last maxCount characters; shorter text, including null, comes back as is, and a
	 * zero or negative count gives null.
	 */
	public static String lastChars(String str, int maxCount) {
		if (maxCount <= 0) {

			return null;
		}

		String last = str;
		int strLen = StringUtil.length(str);
		boolean truncate = (strLen > maxCount);
		if (truncate == true) {
			last = str.substring(strLen - maxCount);

			return last;
		}

		return last;
	}

	public static String extractTrimmed(String sourceText, String tagName) {
		boolean trim = true;
		return extractBetween(sourceText, tagName, trim);
	}

	public static Calendar addMonthsToCalendar(Calendar cal, int months) {
		cal.add(Calendar.MONTH, months);

		return cal;
	}

	public static Calendar nowPlusMinutes(int minutes) {
		Calendar cal = Calendar.getInstance();
		cal = addMinutes(cal, minutes);

		return cal;
	}

	public static boolean fitsShort(double value) {
		return (value <= (double) Short.MAX_VALUE && value >= (double) Short.MIN_VALUE);
	}

	/**
	 * Rounds half up to two decimals through roundTo.
	 */
	public static double roundTo2(double val) {
		int decimal = 2;
		val = roundTo(val, decimal);

		return val;
	}

	/**
	 * Calendar months run 0 to 11, so one is added to give 1 to 12.
	 */
	public static int monthOfYear(Calendar cal) {
		int month = cal.get(Calendar.MONTH); //0 - 11
		month++;

		return month;
	}

	public static long secondsSinceDate(Date date) {
		Date current = null;
		return secondsBetween(date, current);
	}

	public static long secondsBetween(Date dt1, Date dt2) {
		long diffMillis = millisBetween(dt1, dt2);
		return diffMillis / MILLIS_PER_SECOND;
	}

	public static Byte toByteNull(Object obj) {
		Byte defaultValue = null;
		return toByteBoxedOr(obj, defaultValue);
	}

	public static String padLeftSpaces(Object object, int charCount) {
		char c = ' ';
		return padLeftWith(object, charCount, c);
	}

	/**
	 * Inner text of a leading "[...]" when bracketContent finds one; otherwise the input
	 * unchanged.
	 */
	public static String bracketContentOr(String s) {
		String value = bracketContent(s);
		if (value != null) {

			return value;
		}

		return s;
	}

	/**
	 * Value of the attribute {@code name=...} in the content, quoted or unquoted.
	 */
	public static String parseAttribute(String htmlContent, String name) {
		if (StringUtil.length(htmlContent) <= 3) {

			return null;
		}

		// Looks for the first "name=" and then the first "name =", and starts reading right after
		// the '='.
		String searchStr = name + "=";
		int startIndex = htmlContent.indexOf(searchStr);
		if (startIndex < 0) {
			searchStr = name + " =";
			startIndex = htmlContent.indexOf(searchStr);
			if (startIndex < 0) {

				return null;
			}
		}
		int index = startIndex + searchStr.length();

		String attVal = "";
		//true once the first value character is reached
		boolean valueStarted = false;
		char qMark = '-';

		int strLen = StringUtil.length(htmlContent);

		while (index < strLen) {
			char c = htmlContent.charAt(index);
			// Spaces and carriage returns are skipped only before the value starts.
			boolean space = (!valueStarted && (c == ' ' || c == '\r'));
			if (space == false) {
				if (valueStarted == false) {
					// A leading quote sets the closing character; otherwise the value is unquoted
					// and ends at a space, '/' or '>': for width=10> the result is "10", and for
					// src="a b" it is "a b".
					if (c == '"' || c == '\'') {
						valueStarted = true;
						qMark = c;
					} else {
						valueStarted = true;
						qMark = ' ';
						attVal += c;
					}

				} else if (valueStarted != false) {
					boolean possibleEnd = (qMark == c
							|| (qMark == ' ' && (c == '/' || c == '>')));
					if (possibleEnd == true) {

						break;
					} else {
						attVal += c;
					}
				}
			} //end of space

			// Reaching the end without a closing character returns what was collected; if no value
			// character follows the '=', the result is empty text.
			index++;
		} //end of while

		return attVal;
	}

	public static Calendar nowPlusMonths(int months) {
		Calendar cal = Calendar.getInstance();
		cal = addMonthsToCalendar(cal, months);

		return cal;
	}

	public static Calendar addSeconds(Calendar cal, int seconds) {
		cal.add(Calendar.SECOND, seconds);

		return cal;
	}

	/**
	 * Derives the cached date, date-time and separator values from the default locale's SHORT date
	 * pattern. The Turkish locale, or a pattern with no separator, uses dd.MM.yyyy. Example:
	 * "M/d/yy" has separator '/' and two year letters, giving "M/d/yyyy" and "M/d/yyyy HH:mm:ss".
	 */
	private static void initDatePatterns() {
		String dateTimePattern;
		if (LocaleUtils.isTurkish() == false) {
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
			String pattern = null;
			if (dateFormat instanceof SimpleDateFormat) {
				pattern = ((SimpleDateFormat) dateFormat).toPattern();
			}

			int length = StringUtil.length(pattern);
			boolean hasSpace = false;
			char separator = '\0';
			int yearCount = 0;
			// Counts 'y' letters, notes spaces, and records the first character that is not an
			// ASCII letter or digit as the separator.
			for (int i = 0; i < length; i++) {
				char c = pattern.charAt(i);
				if (c == YEAR_CHAR) {
					yearCount++;
				} else if (c == ' ') {
					hasSpace = true;
				} else if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && separator == '\0') {
					separator = c;
				}
			}

			// Spaces are dropped when the pattern already has a separator; if not, they become
			// dots and '.' is recorded as the separator.
			if (hasSpace == true) {
				String replacement;
				if (separator <= '\0') {
					separator = DOT.charAt(0);
					replacement = DOT;
				} else {
					replacement = "";
				}
				pattern = StringUtil.replaceAll(pattern, " ", replacement);
			}

			if (separator > '\0') {
				//four digit year
				if (yearCount != 4 && yearCount > 0) {
					pattern = StringUtil.replaceFirst(pattern, repeatChar(yearCount, YEAR_CHAR), repeatChar(4, YEAR_CHAR));
				}
				cachedSeparator = Character.toString(separator);
				cachedDatePattern = pattern;
				dateTimePattern = pattern + " " + TIME_PATTERN_FULL;
			} else {
				cachedSeparator = DOT;
				cachedDatePattern = DATE_DOTTED_PATTERN;
				dateTimePattern = DATETIME_DOTTED_PATTERN;
			}
		} else {
			cachedSeparator = DOT;
			cachedDatePattern = DATE_DOTTED_PATTERN;
			dateTimePattern = DATETIME_DOTTED_PATTERN;
		}

		cachedDateTimePattern = dateTimePattern;
	}

	public static int roundToInt(double value) {
		return (int) roundToLong(value);
	}

	/**
	 * Both texts are parsed with the auto-detected pattern; an unparseable or null text becomes
	 * null, which daysBetween treats as now.
	 */
	public static int daysBetweenTexts(String dateStr1, String dateStr2) {
		Date date1 = parseDateAuto(dateStr1);
		Date date2 = parseDateAuto(dateStr2);
		return daysBetween(date1, date2);
	}

	public static int secondOfMinute(Calendar cal) {
		return cal.get(Calendar.SECOND);
	}

	public static String siteUrl() {
		if (cachedSiteUrl == null) {
			cachedSiteUrl = SITE_URL;
		}

		return cachedSiteUrl;
	}

	/**
	 * For an array, only its first element is formatted; an empty array gives null.
	 */
	public static String firstValueText(Object value) {
		if (value == null) {

			return null;
		}

		if (value instanceof Object[]) {
			Object[] arr = (Object[]) value;
			if (arr.length == 0) {

				return null;
			}

			return formatValue(arr[0]);
		}

		return formatValue(value);
	}

	/**
	 * Pads on the left to maxCount and keeps the rightmost characters of longer text: ("12345", 3)
	 * gives "345".
	 */
	public static String padLeftTruncate(Object object, int maxCount) {
		String text = padLeftWith(object, maxCount, ' ');
		int length = StringUtil.length(text);

		if (length <= maxCount) {

			return text;
		}

		//keeps the right part
		text = text.substring(length - maxCount);

		return text;
	}

	/**
	 * Text inside a leading "[...]", or null.
	 */
	public static String bracketContent(String value) {
		// Example: "[x]rest" gives "x", "[]a" gives empty text, and "[x]" gives null because
		// something must follow the ']'.
		int length = StringUtil.length(value);
		if (length >= 2 && value.charAt(0) == '[') {
			int mark = value.indexOf(']');
			if (mark >= 1 && length > mark + 1) {

				return value.substring(1, mark);
			}
		}

		return null;
	}

	/**
	 * Adds offset + 1 months, sets the day to 1 and steps back one day, landing on the last day of
	 * the target month; offset 0 means the Calendar's own month. Setting the day after adding
	 * avoids rolling past a short month, and the given Calendar is changed.
	 */
	public static String lastDayOfMonth(Calendar cal, int monthOffset) {
		cal.add(Calendar.MONTH, monthOffset + 1);
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.DATE, -1);
		return formatCalendarDate(cal);
	}

	public static java.sql.Date toSqlDate(Date date) {
		if (date == null) {

			return null;
		}

		return new java.sql.Date(date.getTime());
	}

	public static Calendar nowPlusSeconds(int seconds) {
		Calendar cal = Calendar.getInstance();
		cal = addSeconds(cal, seconds);

		return cal;
	}

	public static int hoursBetweenTexts(String dateStr1, String dateStr2) {
		Date date1 = parseDateAuto(dateStr1);
		Date date2 = parseDateAuto(dateStr2);
		return hoursBetween(date1, date2);
	}

	/**
	 * Day of week, Monday = 1 ... Sunday = 7.
	 */
	public static int dayOfWeekIso(Calendar cal) {
		// Calendar numbers Sunday as 1 and Monday as 2, so subtracting one gives Monday = 1
		// through Saturday = 6, and Sunday is mapped to 7.
		int day = cal.get(Calendar.DAY_OF_WEEK);

		return (day != Calendar.SUNDAY ? day - 1 : 7);
	}

	/**
	 * Math.round rounds half up toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
	 */
	public static long roundToLong(double value) {

		return Math.round(value);
	}

	public static String setupUrl() {
		return siteUrl() + SETUP_PATH;
	}

	/**
	 * For an array, comma-joins the formatted elements from index 1, skipping the first; a
	 * one-element array gives null. Any other value is formatted and only the text after a leading
	 * "[...]" is returned.
	 */
	public static String joinFromSecond(Object varArgs) {
		if (varArgs == null) {

			return null;
		}

		if (varArgs instanceof Object[]) {
			Object[] arr = (Object[]) varArgs;
			int length = arr.length;
			if (length == 0) {

				return null;
			}
			String text = null;
			for (short i = 1; i < length; i++) {
				Object ob = arr[i];
				String obText = formatValue(ob);
				text = joinComma(text, obText);
			}

			return text;
		}

		String text = formatValue(varArgs);
		text = bracketRemainder(text);

		return text;
	}

	public static String padLeftZeros(Object object, int charCount) {
		char zero = '0';
		return padLeftWith(object, charCount, zero);
	}

	/**
	 * Text after a leading "[...]", or null.
	 */
	public static String bracketRemainder(String value) {
		// Example: "[x]rest" gives "rest"; text without a leading '[', without ']', or with
		// nothing after ']' gives null.
		int length = StringUtil.length(value);
		if (length < 2) {

			return null;
		}

		char open = '[';
		char start = value.charAt(0);
		boolean match = (start == open);
		if (match == false) {

			return null;
		}

		int mark = value.indexOf(']');
		if (mark < 1) {

			return null;
		}

		int markLen = 1;
		int nextPos = mark + markLen;
		if (length <= nextPos) {

			return null;
		}

		return value.substring(nextPos);
	}

	/**
	 * Zeroes only the milliseconds; hours, minutes and seconds are kept.
	 */
	public static java.sql.Date toSqlDateTrimmed(Date date) {
		if (date == null) {

			return null;
		}

		//trim
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.MILLISECOND, 0);
		long millis = cal.getTimeInMillis();
		return new java.sql.Date(millis);
	}

	/**
	 * Adds the months first, then sets the day to 1, so the day clamp of Calendar.add has no
	 * effect; the time of day is kept.
	 */
	public static Calendar firstOfMonthPlusMonths(int months) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, months);
		cal.set(Calendar.DATE, 1);

		return cal;
	}

	public static double toDoubleDefaultZero(Object obj) {
		double defaultValue = 0;
		return toDoubleOr(obj, defaultValue);
	}

	public static int yearOf(Calendar cal) {
		return cal.get(Calendar.YEAR);
	}

	/**
	 * Number derived from today's yyMMdd date.
	 */
	public static long checksumOfToday() {
		// Reads today's date as yyMMdd digits, parses them as a long, then squares the value and
		// divides by the constant with integer division.
		String pattern = YEAR_PATTERN + MONTH_PATTERN + DAY_PATTERN;

		Date date = now();

		String current = formatDateWith(date, pattern);
		long value = toLongDefault(current);

		return value * value / 1453L;
	}

	public static String nowPlusDaysText(int days) {
		Calendar cal = nowPlusDays(days);
		return formatCalendarDate(cal);
	}

	/**
	 * Strings are cut to limit characters, with zero or less meaning no cut; byte arrays are
	 * listed by bytesToTextLimited; object arrays are comma-joined; anything else uses toString.
	 */
	public static String toTruncatedText(Object value, int limit) {
		if (value == null) {

			return null;
		}

		if (value instanceof String) {
			String str = (String) value;
			if (limit <= 0) {

				return str;
			}

			return StringUtil.left(str, limit);
		}

		if (value instanceof byte[]) {

			return bytesToTextLimited((byte[]) value, limit);
		}

		if (value instanceof Object[]) {
			Object[] arr = (Object[]) value;

			return joinValues(arr);
		}

		return value.toString();
	}

	/**
	 * Returns "/" if the path contains one anywhere, else "\\" if present, else null; so a path
	 * mixing both is treated as using "/".
	 */
	public static String pathSeparatorOf(String path) {
		if (StringUtil.isEmpty(path) == true) {

			return null;
		}
		String separator = null;
		String separator2 = "/";
		int convIndex = path.indexOf(separator2);
		if (convIndex >= 0) {
			separator = separator2;

			return separator;
		}
		String separator3 = "\\";
		convIndex = path.indexOf(separator3);
		if (convIndex >= 0) {
			separator = separator3;

			return separator;
		}

		return separator;
	}

	/**
	 * Null pattern or any parse failure gives null. SimpleDateFormat parses from the start and
	 * ignores trailing text, and is lenient by default, so out-of-range fields roll over.
	 */
	public static java.sql.Date parseDateSql(String dateStr, String pattern) {
		if (pattern == null) {

			return null;
		}

		java.sql.Date dt = null;

		try {
			SimpleDateFormat df = dateFormatFor(pattern);
			Date tempDate = df.parse(dateStr);
			dt = toSqlDate(tempDate);

		} catch (Exception ex) {
			dt = null;
		}

		return dt;
	}

	public static Timestamp toTimestampFromDate(Date date) {
		if (date == null) {

			return null;
		}

		long longValue = date.getTime();
		return new Timestamp(longValue);
	}

	/**
	 * Parses the number, guessing the locale from the positions of '.' and ','.
	 */
	public static double parseLocaleNumber(String str) throws Exception {
		// Guesses the number style from the last '.' and ','. Both present: whichever comes last
		// is the decimal mark, so "1.234,56" is read as Turkish, 1234.56. A single mark followed
		// by exactly three digits is taken as grouping: "1.234" gives 1234 and "1,234" gives 1234.
		// Otherwise it is the decimal mark: "1,5" gives 1.5. No mark uses LocaleUtils' locale.
		int commaIndex = str.lastIndexOf(",");
		int dotIndex = str.lastIndexOf(".");
		Locale locale = null;
		if (dotIndex < 0 && commaIndex < 0) {
			//defaultLocale
			locale = LocaleUtils.getLocale();

		} else if (dotIndex >= 0 && commaIndex >= 0) {
			if (dotIndex < commaIndex) {
				//tr
				locale = LocaleUtils.TURKISH_LOCALE;
			} else {
				locale = LocaleUtils.ENGLISH_LOCALE;
			}

		} else if (dotIndex >= 0) {
			String afterDot = StringUtil.substringFrom(str, dotIndex + 1);
			int afterLength = StringUtil.length(afterDot);
			if (afterLength == 3) {
				locale = LocaleUtils.TURKISH_LOCALE;
			} else {
				locale = LocaleUtils.ENGLISH_LOCALE;
			}

		} else if (commaIndex >= 0) {
			String afterComma = StringUtil.substringFrom(str, commaIndex + 1);
			int afterLength = StringUtil.length(afterComma);
			if (afterLength == 3) {
				locale = LocaleUtils.ENGLISH_LOCALE;
			} else {
				locale = LocaleUtils.TURKISH_LOCALE;
			}
		}

		NumberFormat nf = numberFormatFor(locale);
		Number response = nf.parse(str);
		return response.doubleValue();
	}

	public static Double toDoubleBoxedNull(Object obj) {
		Double defaultValue = null;
		return toDoubleBoxedOr(obj, defaultValue);
	}

	/**
	 * Current date plus the given months, formatted date only.
	 */
	public static String monthsFromNowText(int months) {
		Calendar now = Calendar.getInstance();
		Calendar cal = addMonthsToCalendar(now, months);
		return formatCalendarDate(cal);
	}

	public static String formatDateDefault(Date date) {
		String pattern = defaultDatePattern();
		return formatDateWith(date, pattern);
	}

	public static java.sql.Date toSqlDateFromCalendar(Calendar cal) {
		if (cal == null) {

			return null;
		}

		long longValue = cal.getTimeInMillis();
		return new java.sql.Date(longValue);
	}

	public static Timestamp toTimestampParsed(String dateStr, String pattern) {
		Date date = parseDate(dateStr, pattern);
		return toTimestampFromDate(date);
	}

	/**
	 * Current day at 00:00:00.000 in the default time zone.
	 */
	public static Calendar todayMidnight() {
		Calendar cal = Calendar.getInstance();
		cal = truncateToDay(cal);

		return cal;
	}

	public static int toIntDefault(Object obj) {
		long defaultValue = 0;
		return toIntOr(obj, (int) defaultValue);
	}

	public static String lastDayOfMonthText(int monthOffset) {
		Calendar cal = Calendar.getInstance();
		return lastDayOfMonth(cal, monthOffset);
	}

	/**
	 * Text before the last separator: "dir/sub/file.txt" gives "dir/sub". A path with no separator
	 * gives null.
	 */
	public static String parentPath(String path) {
		if (StringUtil.isEmpty(path) == true) {

			return null;
		}

		String separator = pathSeparatorOf(path);
		if (separator == null) {

			return null;
		}
		int index = path.lastIndexOf(separator);

		if (index < 0) {

			return null;
		}

		return StringUtil.substring(path, 0, index);
	}

	/**
	 * Formats with the date-only pattern, so the Calendar's time is not shown.
	 */
	public static String formatCalendarDate(Calendar cal) {
		Date date = calendarToDate(cal);
		return formatDateDefault(date);
	}

	public static String formatDateTime(Date date) {
		String pattern = defaultDateTimePattern();
		return formatDateWith(date, pattern);
	}

	/**
	 * Current time with milliseconds set to zero.
	 */
	public static Calendar nowNoMillis() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	/**
	 * Null pattern, null text and parse failures all give null instead of throwing.
	 */
	public static Date parseDate(String dateStr, String pattern) {
		if (pattern == null) {

			return null;
		}

		Date date = null;

		try {
			SimpleDateFormat df = dateFormatFor(pattern);
			date = df.parse(dateStr);

		} catch (Exception ex) {
			date = null;
		}

		return date;
	}

	public static int todayDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		return dayOfMonth(cal);
	}

	public static Integer toIntegerBoxed(Object obj) {
		Integer defaultValue = null;
		return toIntegerBoxedOr(obj, defaultValue);
	}

	public static String firstOfMonthOffsetText(int monthOffset) {
		Calendar cal = firstOfMonthPlusMonths(monthOffset);
		return formatCalendarDate(cal);
	}

	/**
	 * Text after the last '.': "a.tar.gz" gives "gz"; no dot gives null and null or empty input is
	 * returned as is.
	 */
	public static String extensionOf(String fileName) {
		if (StringUtil.isEmpty(fileName) == true) {

			return fileName;
		}

		String ext = null;
		String mark = ".";
		int index = fileName.lastIndexOf(mark);
		if (index >= 0) {
			ext = StringUtil.substringFrom(fileName, index + 1);
		}

		return ext;
	}

	/**
	 * Returns defaultStr when str is null or empty.
	 */
	public static String orDefault(String str, String defaultStr) {
		boolean blank = StringUtil.isEmpty(str);
		if (blank == true) {

			return defaultStr;
		}

		return str;
	}

	/**
	 * Sets the given Calendar to day 1 in place before formatting.
	 */
	public static String firstDayOfMonthText(Calendar cal) {
		cal.set(Calendar.DATE, 1);
		return formatCalendarDate(cal);
	}

	public static String formatDateMaybeTrim(Date date) {
		String dateText = formatDateTime(date);
		dateText = stripZeroTime(dateText);

		return dateText;
	}

	public static int currentHour() {
		Calendar cal = Calendar.getInstance();
		return hourOfDay(cal);
	}

	public static long toLongDefault(Object obj) {
		long defaultValue = 0;
		return toLongOr(obj, defaultValue);
	}

	public static String repeatSpaces(int count) {
		char spaceChar = ' ';
		return repeatChar(count, spaceChar);
	}

	/**
	 * File name without its last extension: "dir/file.txt" gives "file" and "a.tar.gz" gives
	 * "a.tar".
	 */
	public static String baseName(String fileName) {
		String name = fileName(fileName);
		int index = -1;
		if (name != null) {
			String mark = DOT;
			index = name.lastIndexOf(mark);
		}
		if (index >= 0) {
			name = StringUtil.substring(name, 0, index);
		}

		return name;
	}

	/**
	 * Day of month padded to two digits, for example 5 gives "05".
	 */
	public static String dayOfMonthText(Calendar cal) {
		String text = Integer.toString(dayOfMonth(cal));
		text = padTwoDigits(text);

		return text;
	}

	public static String millisText(Date date) {
		String pattern = MILLIS_PATTERN;
		return formatDateWith(date, pattern);
	}

	/**
	 * Null or "*" matches any non-empty name. Otherwise a dot is added to the extension if missing
	 * and compared case-insensitively with the text from the last dot: ("Photo.PNG", "png")
	 * matches. A name without a dot matches only an empty extension.
	 */
	public static boolean matchesExtension(String fileName, String extension) {
		if (StringUtil.isEmpty(fileName) == true) {

			return false;
		}

		boolean match = true;
		if (extension != null && !extension.equals("*")) {
			String mark = DOT;
			int index = fileName.lastIndexOf(mark);
			if (index < 0) {
				match = StringUtil.isEmpty(extension);

				return match;
			}

			String ext = StringUtil.substringFrom(fileName, index);
			extension = (!extension.startsWith(DOT) ? DOT + extension : extension);
			match = ext.equalsIgnoreCase(extension);
		}

		return match;
	}

	public static int currentMillis() {
		Calendar cal = Calendar.getInstance();
		return millisecond(cal);
	}

	public static Long toLongBoxed(Object obj) {
		Long defaultValue = null;
		return toLongBoxedOr(obj, defaultValue);
	}

	/**
	 * Text after the parent path and its separator; a name without a separator comes back whole.
	 */
	public static String fileName(String path) {
		if (StringUtil.isEmpty(path) == true) {

			return path;
		}

		String name = null;

		String parentPath = parentPath(path);
		if (StringUtil.isNotEmpty(parentPath) == true) {
			int nextIndex = StringUtil.length(parentPath) + 1;
			name = StringUtil.substringFrom(path, nextIndex);
		} else {
			//direct file name
			name = path;
		}

		return name;
	}

	public static String hourText(Calendar cal) {
		String text = Integer.toString(hourOfDay(cal));
		text = padTwoDigits(text);

		return text;
	}

	public static boolean notEqualsIgnoreCase(String str1, String str2) {
		boolean match = equalsIgnoreCaseNullSafe(str1, str2);
		return !match;
	}

	public static int currentMinute() {
		Calendar cal = Calendar.getInstance();
		return minuteOfHour(cal);
	}

	public static String hourMinuteText(Calendar cal) {
		String hour = hourText(cal);
		String minute = minuteText(cal);
		return hour + COLON + minute;
	}

	/**
	 * Sub folders that hold a NAME/NAME + "A.sdb" or "Adm.sdb" file.
	 */
	public static List<String> listValidDatabases(String paramDirPath) {
		// Keeps each sub-folder NAME of the directory that holds NAME/NAMEA.sdb or
		// NAME/NAMEAdm.sdb; a null directory means appBaseDir. No sub-folders gives null, while
		// folders that all fail the check give an empty list.
		String dirPath = paramDirPath;
		if (dirPath == null) {
			dirPath = appBaseDir();
		}
		List<String> dirList = FileUtils.listDirectories(dirPath);
		int size = sizeOf(dirList);
		if (size == 0) {

			return null;
		}

		String separator = pathSeparatorOf(dirPath);
		// Walks from the end so removing an entry does not shift the entries still to be checked.
		for (int i = size - 1; i >= 0; i--) {
			String name = dirList.get(i);
			String path = dirPath + separator + name + separator + name;
			boolean pathOk = FileUtils.exists(path + "A.sdb");
			String path2 = path + "Adm.sdb";
			boolean path2Ok = FileUtils.exists(path2);
			if (pathOk == false && path2Ok == false) {
				dirList.remove(i);
			}
		}

		return dirList;
	}

	/**
	 * Splits on a literal mark, keeping empty pieces: "a;;b" gives [a, , b] and "a;" gives [a, ].
	 * Null or empty text or mark gives null.
	 */
	public static List<String> splitByString(String text, String mark) {
		int textLen = StringUtil.length(text);
		int markLen = StringUtil.length(mark);
		if (textLen == 0 || markLen == 0) {

			return null;
		}

		List<String> list = new ArrayList<String>();
		int current = 0;
		while (current <= textLen) {
			int markIndex = text.indexOf(mark, current);
			if (markIndex < current) {
				String piece = text.substring(current);
				list.add(piece);

				break;
			}

			String piece = text.substring(current, markIndex);
			list.add(piece);

			int nextOffset = markIndex + markLen;
			current = nextOffset;
		}

		return list;
	}

	public static short toShortZero(Object obj) {
		short defaultValue = 0;
		return toShortOr(obj, defaultValue);
	}

	public static int currentMonth() {
		Calendar cal = Calendar.getInstance();
		return monthOfYear(cal);
	}

	public static Short toShortBoxed(Object obj) {
		Short defaultValue = null;
		return toShortBoxedOr(obj, defaultValue);
	}

	/**
	 * Picks the parsing pattern from the text: 11 characters or fewer use the date pattern; longer
	 * text uses the date-time pattern, or the timestamp pattern when a '.' follows the last ':',
	 * as in "... 14:05:09.250".
	 */
	public static String timePatternFor(String dateStr) {
		int strLen = StringUtil.length(dateStr);
		if (strLen <= 11) {
			return defaultDatePattern();
		}

		String pattern = defaultDateTimePattern();
		String mark = ".";

		int dotIndex = dateStr.lastIndexOf(COLON);
		if (dotIndex > 0) {
			dotIndex += 1;
			//milliseconds after the last ':'
			int milliSecondIndex = dateStr.indexOf(mark, dotIndex);
			if (milliSecondIndex > 0) {
				pattern = defaultTimestampPattern();
			}
		}

		return pattern;
	}

	public static String formatHms(Calendar cal) {
		String hour = hourText(cal);
		String minute = minuteText(cal);
		String second = secondText(cal);
		return hour + COLON + minute + COLON + second;
	}

	/**
	 * String.split treats mark as a regular expression, so characters like "." or "|" need
	 * escaping, and trailing empty pieces are dropped. Each piece is trimmed in place.
	 */
	public static String[] splitTrimmed(String s, String mark) {
		if (s == null || StringUtil.isEmpty(mark) == true) {

			return null;
		}

		String[] list = s.split(mark);
		int count = (list == null ? 0 : list.length);
		if (count == 0) {

			return list;
		}

		for (int i = 0; i < count; i++) {
			String value = list[i];
			value = StringUtil.trim(value);
			list[i] = value;
		}

		return list;
	}

	public static int currentSecond() {
		Calendar cal = Calendar.getInstance();
		return secondOfMinute(cal);
	}

	/**
	 * Replaces the date separator in the first 10 characters with the one of the pattern.
	 */
	public static String normalizeDatePart(String dateStr, String pattern) {
		// The separator of the text and of the pattern are found with findSeparator; if either is
		// missing or they already match, the text is returned unchanged.
		String dateSep = findSeparator(dateStr);
		if (dateSep == null) {

			return dateStr;
		}

		String patternSep = findSeparator(pattern);
		if (patternSep == null) {

			return dateStr;
		}

		boolean match = equalsNullSafe(dateSep, patternSep);
		if (match == true) {

			return dateStr;
		}

		// Only the first ten characters, the date part, are rewritten so a '.' before milliseconds
		// in the time part is untouched: a value written as dd/MM/yyyy HH:mm:ss.SSS becomes
		// dd.MM.yyyy HH:mm:ss.SSS for a dotted pattern.
		int length = StringUtil.length(dateStr);
		boolean patternOk = (length <= 10);
		if (patternOk == true) {

			return StringUtil.replaceAll(dateStr, dateSep, patternSep);
		}

		String dateChunk = dateStr.substring(0, 10);
		String timeChunk = dateStr.substring(10);
		dateChunk = StringUtil.replaceAll(dateChunk, dateSep, patternSep);

		dateStr = dateChunk + timeChunk;

		return dateStr;
	}

	/**
	 * Not padded, so 5 ms gives "5".
	 */
	public static String millisecondText(Calendar cal) {
		int millis = millisecond(cal);
		return Integer.toString(millis);
	}

	public static Timestamp toTimestampBoxed(Object obj) {
		Timestamp defaultValue = null;
		return toTimestampOr(obj, defaultValue);
	}

	public static Calendar parseCalendar(String dateStr) {
		if (dateStr == null) {

			return null;
		}

		Date date = parseDateAuto(dateStr);
		return toCalendar(date);
	}

	public static int currentWeekday() {
		Calendar cal = Calendar.getInstance();
		return dayOfWeekIso(cal);
	}

	/**
	 * The second text is null; parseDate fails on it and returns null, which daysBetween treats as
	 * now, so the result counts days from the parsed date to today.
	 */
	public static int daysSinceText(String paramDateStr) {
		String dateStr = paramDateStr;
		String base = null;
		return daysBetweenTexts(dateStr, base);
	}

	public static String minuteText(Calendar cal) {
		String text = Integer.toString(minuteOfHour(cal));
		text = padTwoDigits(text);

		return text;
	}

	public static Date toDateBoxed(Object obj) {
		Date defaultValue = null;
		return toDateOr(obj, defaultValue);
	}

	public static int currentYear() {
		Calendar cal = Calendar.getInstance();
		return yearOf(cal);
	}

	public static int hoursSinceText(String dateStr) {
		String base = null;
		return hoursBetweenTexts(dateStr, base);
	}

	/**
	 * Parses the value into the smallest fitting number type.
	 */
	public static Number parseNumberLoose(Object obj) throws Exception {
		// Picks the smallest fitting type: "12" gives Byte 12, "300" gives Short, "70000" gives
		// Integer, "1.5" gives Double. More than 15 integer digits gives a BigDecimal, and more
		// than 40 throws NumberFormatException. Null and existing Numbers are returned as is.
		if (obj == null || obj instanceof Number) {

			return (Number) obj;
		}

		Number numObject = null;
		String text = obj.toString();
		int maxIntLength = 40;
		boolean tooLong = !SdaUtil.lengthAtMost(text, maxIntLength);
		if (tooLong == true) {
			String alert = "Too big value!";
			throw new NumberFormatException(alert);
		}
		int maxLongLength = 15;
		boolean bigNumber = !SdaUtil.lengthAtMost(text, maxLongLength);
		if (bigNumber == true) {

			return new BigDecimal(text);
		}

		// Text must suit Double.valueOf, so it must use '.' as decimal mark with no grouping; ','
		// throws NumberFormatException.
		Double dblValue = Double.valueOf(text);
		long longValue = dblValue.longValue();
		double mainVal = dblValue;
		double compVal = longValue;
		// A value whose long truncation differs from itself has a fraction and stays a Double.
		boolean fraction = (mainVal != compVal);
		if (fraction == true) {

			return dblValue;
		}

		boolean iByte = SdaUtil.fitsByte(longValue);
		if (iByte == true) {
			numObject = Byte.valueOf((byte) longValue);

			return numObject;
		}

		boolean iShort = SdaUtil.fitsShort(longValue);
		if (iShort == true) {
			numObject = Short.valueOf((short) longValue);

			return numObject;
		}

		boolean iInt = SdaUtil.fitsInt(longValue);
		if (iInt == true) {
			numObject = Integer.valueOf((int) longValue);

			return numObject;
		}

		numObject = Long.valueOf(longValue);

		return numObject;
	}

	public static String monthText(Calendar cal) {
		String text = Integer.toString(monthOfYear(cal));
		text = padTwoDigits(text);

		return text;
	}

	/**
	 * Seconds elapsed in the current hour: at 12:34:56 this is 34 * 60 + 56 = 2096.
	 */
	public static int secondsOfHour() {
		Calendar cal = Calendar.getInstance();

		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		minute *= 60;
		minute += second;
		return minute;
	}

	/**
	 * Display text for a value: Double, Float and BigDecimal use up to six optional decimals in
	 * LocaleUtils' locale, so 2.5 gives "2,5" in Turkish; other numbers use toString. Timestamps
	 * and Dates use the date-time format with a midnight time removed; anything else goes to
	 * toText.
	 */
	public static String formatValue(Object object) {
		if (object == null) {

			return null;
		}

		if (object instanceof String) {
			return (String) object;
		}

		if (object instanceof Double || object instanceof Float || object instanceof BigDecimal) {
			Number number = (Number) object;
			return formatDecimals(number, 6);
		}

		if (object instanceof Number) {
			return object.toString();
		}

		if (object instanceof Timestamp) {
			Timestamp t = (Timestamp) object;
			return formatTimestampTrimmed(t);
		}

		if (object instanceof Date) {
			Date date = (Date) object;
			return formatDateMaybeTrim(date);
		}

		return toText(object);
	}

	public static String secondText(Calendar cal) {
		String text = Integer.toString(secondOfMinute(cal));
		text = padTwoDigits(text);

		return text;
	}

	/**
	 * A new SimpleDateFormat in the default locale on each call, so no instance is shared between
	 * threads.
	 */
	public static SimpleDateFormat dateFormatFor(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	public static String yearText(Calendar cal) {
		return Integer.toString(yearOf(cal));
	}

	/**
	 * Same pattern detection and separator alignment as parseDateAuto, producing a java.sql.Date.
	 */
	public static java.sql.Date parseSqlDateAuto(String dateStr) {
		String pattern = timePatternFor(dateStr);
		dateStr = normalizeDatePart(dateStr, pattern);
		return parseDateSql(dateStr, pattern);
	}

	public static NumberFormat currentLocaleNumberFormat() {
		Locale locale = null;
		String pattern = null;
		return numberFormatWithPattern(locale, pattern);
	}

	/**
	 * Only null and the empty String count as blank; whitespace-only text and any other non-null
	 * object do not.
	 */
	public static boolean isBlank(Object object) {
		boolean blank = false;
		if (object == null) {
			blank = true;
		} else if (object instanceof String) {
			int length = ((String) object).length();
			blank = (length == 0);
		}

		return blank;
	}

	/**
	 * Built on first use, and again after resetCaches, from the default locale.
	 */
	public static String defaultDatePattern() {
		if (cachedDatePattern == null) {
			initDatePatterns();
		}

		return cachedDatePattern;
	}

	public static Timestamp parseTimestamp(String dateStr) {
		Date date = parseDateAuto(dateStr);
		return toTimestampFromDate(date);
	}

	public static Date calendarToDate(Calendar cal) {
		if (cal == null) {

			return null;
		}

		return cal.getTime();
	}

	public static boolean isNotBlank(Object object) {
		return !isBlank(object);
	}

	public static String defaultDateTimePattern() {
		if (cachedDateTimePattern == null) {
			initDatePatterns();
		}

		return cachedDateTimePattern;
	}

	public static String lastDayOfMonthOf(String dateStr) {
		Calendar cal = parseCalendar(dateStr);
		if (cal == null) {
			cal = Calendar.getInstance();
		}
		return lastDayOfMonth(cal, 0);
	}

	/**
	 * Sets the given Calendar to midnight in place and returns it; null gives null.
	 */
	private static Calendar truncateToDay(Calendar cal) {
		if (cal == null) {

			return null;
		}

		//truncate
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal;
	}

	public static boolean isBigDecimal(Object object) {

		return (object instanceof BigDecimal);
	}

	/**
	 * The cached date-time pattern plus ".SSS" for milliseconds.
	 */
	public static String defaultTimestampPattern() {
		String pattern = defaultDateTimePattern();
		pattern += (DOT + MILLIS_PATTERN);

		return pattern;
	}

	/**
	 * Chooses the pattern from the text, aligns the date separator, then parses; any failure gives
	 * null.
	 */
	public static Date parseDateAuto(String dateStr) {
		String pattern = timePatternFor(dateStr);
		dateStr = normalizeDatePart(dateStr, pattern);
		return parseDate(dateStr, pattern);
	}

	public static boolean isByte(Object object) {

		return (object instanceof Byte);
	}

	public static java.sql.Date todaySqlDate() {
		long timeMillis = System.currentTimeMillis();
		return new java.sql.Date(timeMillis);
	}

	/**
	 * Reads yyyyMMdd text such as currentDateCompact produces; failure gives null.
	 */
	public static Date parseCompactDate(String dateStr) {
		String pattern = DATE_COMPACT_PATTERN;
		return parseDate(dateStr, pattern);
	}

	public static boolean isDouble(Object object) {

		return (object instanceof Double);
	}

	/**
	 * Today at midnight as a java.sql.Date.
	 */
	public static java.sql.Date todayMidnightSqlDate() {
		Calendar cal = Calendar.getInstance();
		truncateToDay(cal);
		long millis = cal.getTimeInMillis();
		return new java.sql.Date(millis);
	}

	public static boolean isDecimal(Object object) {
		//float ve double
		return (isDouble(object) || isFloat(object));
	}

	/**
	 * Lower-cases the extension before matching because IMAGE_EXTENSIONS holds lower-case entries
	 * and indexOfString is case-sensitive.
	 */
	public static boolean isImageFile(String filePath) {
		String ext = extensionOf(filePath);
		ext = LocaleUtils.toLowerCaseEnglish(ext);
		int index = indexOfString(IMAGE_EXTENSIONS, ext);
		return (index >= 0);
	}

	/**
	 * Current time without milliseconds as a java.sql.Date.
	 */
	public static java.sql.Date nowSqlDateNoMs() {
		Calendar cal = nowNoMillis();
		return toSqlDateFromCalendar(cal);
	}

	public static boolean isFloat(Object object) {

		return (object instanceof Float);
	}

	public static boolean isHtmlType(String mimeType) {
		return equalsNullSafe(mimeType, MIME_TEXT_HTML);
	}

}
