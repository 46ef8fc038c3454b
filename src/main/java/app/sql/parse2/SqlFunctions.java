/*
 * Evaluates the built-in functions and the arithmetic and comparison operators of a small SQL
 * dialect, and gives a parser case-insensitive checks for keywords and type names. callFunction
 * upper-cases a function name and runs it through a chain of name tests to one private
 * implementation; each implementation checks its parameter count and throws SQLException on
 * misuse. defaultFunctionValue follows the same names but builds a sample value of each function's
 * result type from one-byte type codes. calculate applies + - * / by climbing from int through
 * long and double to BigDecimal, with separate date and text cases. compareValues reduces two
 * values to EQ/LT/GT bit flags that compare reads, and like handles '%' patterns; the class keeps
 * no state, and the date functions read the clock through ValueUtil on each call.
 */
package app.sql.parse2;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import midavia.common.FileUtils;
import midavia.common.ValueUtil;

/**
 * SQL function implementations and keyword helpers.
 */
public class SqlFunctions {
	/**
	 * Matches the exact one-character operator text; a null token gives false rather than an
	 * exception.
	 */
	public static boolean isPlusOrMinus(final String exprTokenText) {
		return isPlus(exprTokenText) || isMinus(exprTokenText);
	}

	/**
	 * True for "*" or for whatever isDivideSymbolOrStar accepts, and that helper matches only "/".
	 */
	public static boolean isMulOrDiv(final String exprTokenText) {
		return isStar(exprTokenText) || isDivideSymbolOrStar(exprTokenText);
	}

	private static boolean isPlus(final String text) {
		return text != null && text.equals("+");
	}

	public static boolean isMinus(final String text) {
		return text != null && text.equals("-");
	}

	public static boolean isStar(final String text) {
		return text != null && text.equals("*");
	}

	/**
	 * True if the divide symbol "/".
	 */
	private static boolean isDivideSymbolOrStar(final String text) {
		return text != null && text.equals("/");
	}

	/**
	 * True if a BigDecimal column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	public static boolean isBigDecimal(final String text) {
		return text != null && text.equalsIgnoreCase("BIGDECIMAL");
	}

	/**
	 * True if a BigInteger column.
	 * 
	 * @param sqlTypeName
	 *            Null possible.
	 */
	private static boolean isBigint(final String sqlTypeName) {
		return sqlTypeName != null && sqlTypeName.equalsIgnoreCase("BIGINT");
	}

	/**
	 * True if a BigSerial column.
	 * 
	 * @param sqlTypeName
	 *            Null possible.
	 */
	private static boolean isBigserial(final String sqlTypeName) {
		return sqlTypeName != null && sqlTypeName.equalsIgnoreCase("BIGSERIAL");
	}

	/**
	 * Covers just the four single-character arithmetic operators; the comparison symbols have
	 * their own checks further down.
	 */
	public static boolean isArithmeticOperator(final String text) {
		return isPlusOrMinus(text) || isMulOrDiv(text);
	}

	/**
	 * True if a Int column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isInt(final String text) {
		return text != null && text.equalsIgnoreCase("INT");
	}

	/**
	 * True if a Int2 column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isInt2(final String text) {
		return text != null && text.equalsIgnoreCase("INT2");
	}

	/**
	 * True if a Int4 column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isInt4(final String text) {
		return text != null && text.equalsIgnoreCase("INT4");
	}

	/**
	 * True if a Int8 column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isInt8(final String text) {
		return text != null && text.equalsIgnoreCase("INT8");
	}

	/**
	 * True if a Integer column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isInteger(final String text) {
		return text != null && text.equalsIgnoreCase("INTEGER");
	}

	/**
	 * True if a SmallInt column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isSmallInt(final String text) {
		return text != null && text.equalsIgnoreCase("SMALLINT");
	}

	/**
	 * True if a Boolean column.
	 * 
	 * @param sqlTypeName
	 *            Null possible.
	 */
	private static boolean isBoolean(final String sqlTypeName) {
		return sqlTypeName != null && sqlTypeName.equalsIgnoreCase("BOOLEAN");
	}

	/**
	 * True if a Char column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isChar(final String text) {
		return text != null && text.equalsIgnoreCase("CHAR");
	}

	/**
	 * True if a Decimal column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isDecimal(final String text) {
		return text != null && text.equalsIgnoreCase("DECIMAL");
	}

	/**
	 * True if the GRANT keyword.
	 * 
	 * @param text
	 *            Null possible.
	 */
	public static boolean isGrant(final String text) {
		return text != null && text.equalsIgnoreCase("GRANT");
	}

	/**
	 * True if a Long Binary column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isLongBinary(final String text) {
		return text != null && text.equalsIgnoreCase("LONGBINARY");
	}

	/**
	 * True if a Long Char column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isLongChar(final String text) {
		return text != null && text.equalsIgnoreCase("LONGCHAR");
	}

	/**
	 * True if a Long Raw column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isLongRaw(final String text) {
		return text != null && text.equalsIgnoreCase("LONGRAW");
	}

	/**
	 * True if a Long Text column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isLongText(final String text) {
		return text != null && text.equalsIgnoreCase("LONGTEXT");
	}

	/**
	 * True if a Money column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isMoney(final String text) {
		return text != null && text.equalsIgnoreCase("MONEY");
	}

	/**
	 * True if a Number column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	public static boolean isNumberKeyword(final String text) {
		return text != null && text.equalsIgnoreCase("NUMBER");
	}

	/**
	 * True if a Numeric column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isNumeric(final String text) {
		return text != null && text.equalsIgnoreCase("NUMERIC");
	}

	/**
	 * True if a Password column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	public static boolean isPassword(final String text) {
		return text != null && text.equalsIgnoreCase("PASSWORD");
	}

	/**
	 * True if a Text column.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isText(final String text) {
		return text != null && text.equalsIgnoreCase("TEXT");
	}

	/**
	 * True if a column having variable length.
	 * 
	 * @param text
	 *            Null possible.
	 */
	public static boolean isVarchar(final String text) {
		return text != null && text.equalsIgnoreCase("VARCHAR");
	}

	/**
	 * Type-name groups map column type keywords onto Java value families, and each one delegates
	 * to the case-insensitive single-name checks above.
	 */
	public static boolean isIntType(final String text) {
		return isInteger(text) || isInt(text) || isInt4(text);
	}

	/**
	 * BIGINT, BIGSERIAL and INT8 make up the long family.
	 */
	public static boolean isLongType(final String text) {
		return isBigint(text) || isBigserial(text) || isInt8(text);
	}

	public static boolean isShortType(final String text) {
		return isSmallInt(text) || isInt2(text);
	}

	/**
	 * BYTE and BOOLEAN sit in one group, so isIntegerType below counts a BOOLEAN column as an
	 * integer type.
	 */
	public static boolean isByteOrBoolean(final String text) {
		return isByte(text) || isBoolean(text);
	}

	public static boolean isDecimalType(final String text) {
		return isDecimal(text) || isBigDecimal(text);
	}

	public static boolean isBinaryType(final String text) {
		return isBlob(text) || isLongRaw(text) || isLongBinary(text);
	}

	public static boolean isTextType(final String text) {
		return isVarchar(text) || isChar(text) || isText(text);
	}

	public static boolean isLargeTextType(final String text) {
		return isLongChar(text) || isLongText(text);
	}

	private static boolean isIntOrShortType(final String text) {
		return isIntType(text) || isShortType(text);
	}

	/**
	 * The whole-number family: int, short and long names plus the byte/boolean pair.
	 */
	private static boolean isIntegerType(final String text) {
		return isIntOrShortType(text) || isLongType(text) || isByteOrBoolean(text);
	}

	public static boolean isExactDecimalType(final String text) {
		return isNumberKeyword(text) || isMoney(text) || isNumeric(text);
	}

	/**
	 * Any numeric type: the integer family, DECIMAL/BIGDECIMAL, or NUMBER/MONEY/NUMERIC.
	 */
	public static boolean isAnyNumericType(final String text) {
		return isIntegerType(text) || isDecimalType(text) || isExactDecimalType(text);
	}

	/**
	 * Aggregates are kept apart from isKnownFunction, which lists only scalar names; isAnyFunction
	 * joins the two sets.
	 */
	public static boolean isAggregateFunction(final String text) {
		return isCount(text) || isSum(text) || isMin(text) || isMax(text);
	}

	public static boolean isAnyFunction(final String text) {
		return isAggregateFunction(text) || isKnownFunction(text);
	}

	/**
	 * Lists the clock-driven names together with the two sequence names; TODAY, CURDATE,
	 * CURDATENUMBER and the YEAR to WEEKDAY names are not in this list.
	 */
	public static boolean isDateTimeFunction(final String text) {
		return isNow(text) || isCurdatetime(text) || isCurdatetimestamp(text) || isHour(text)
				|| isMinute(text) || isSecond(text) || isSequenceNextValue(text)
				|| isSequenceCurrentValue(text) || isCurdatetimeNumber(text) || isCurdatetimestampNumber(text)
				|| isCurtimeNumber(text) || isCurtimestampNumber(text);
	}

	/**
	 * Holds every scalar name that callFunction dispatches. A name added to callFunction must also
	 * be added here, or isAnyFunction will not recognise it.
	 */
	public static boolean isKnownFunction(final String text) {
		return isToday(text) || isCurdate(text) || isNow(text) || isCurdatetime(text)
				|| isCurdatetimestamp(text) || isUpper(text) || isLower(text) || isTrim(text)
				|| isSubstr(text) || isStrlen(text) || isInstr(text) || isInstrSet(text)
				|| isDateFromStr(text) || isStrFromDate(text) || isStrFromNumber(text) || isIsNull(text)
				|| isIfValue(text) || isCaseValue(text) || isYear(text) || isMonth(text)
				|| isDay(text) || isWeekday(text) || isHour(text) || isMinute(text)
				|| isSecond(text) || isMod(text) || isRound(text) || isFloor(text)
				|| isDatedifMonth(text) || isBinaryFromFile(text) || isSequenceNextValue(text)
				|| isSequenceCurrentValue(text) || isCurdateNumber(text) || isCurdatetimeNumber(text)
				|| isCurdatetimestampNumber(text) || isCurtimeNumber(text) || isCurtimestampNumber(text);
	}

	/**
	 * Get current date.
	 * 
	 * @return Date.
	 */
	private static java.sql.Date currentDate() {
		// Day-precision date behind TODAY and CURDATE, the 'd' default value, and the short-size
		// DATEFROMSTR sample.
		return ValueUtil.getSqlToday();
	}

	/**
	 * Get current date+time.
	 * 
	 * @return Current date+time.
	 */
	private static java.sql.Date today() {
		// Backs CURDATETIME, CURDATETIMENUMBER and CURTIMENUMBER, and the CURDATETIME sample in
		// defaultFunctionValue.
		return ValueUtil.getSqlDateNoMillis();
	}

	/**
	 * Get current date+time+milllis.
	 * 
	 * @return Current date+time+millis.
	 */
	private static Timestamp now() {
		// Full timestamp source for NOW, CURDATETIMESTAMP, the timestamp number functions, the 't'
		// default and the DATEDIFMONTH sample.
		return ValueUtil.getNowTimestamp();
	}

	/**
	 * Get right now or with forward or backward N date as {@link Date}.
	 * 
	 * <pre>
	 * curDate()
	 * curDate(DayDifference)
	 * curDate(LeftDateValue)
	 * </pre>
	 * 
	 * @param funcName
	 * @param params
	 *            Params.
	 * @return Date, or null for a null parameter.
	 * @throws SQLException
	 */
	private static Date curDateOffset(final String funcName, final Object[] params,
			final short paramCount) throws SQLException {
		// Zero or one parameter is accepted; two or more fall through to the SQLException at the
		// end.
		if (paramCount <= 1) {
			if (paramCount == 0) {
				return currentDate();
			} else {
				// The single parameter is either a date to normalise or a day offset from today.
				final Object dateOrDifDayN = params[0];
				// A null argument comes back as a null result, like SQL null, instead of raising
				// an error.
				if (dateOrDifDayN == null) {
					return null;
				}
				if (dateOrDifDayN instanceof Date) {
					// A given date is cut back to midnight, so CURDATE(someTimestamp) yields the
					// day of that timestamp.
					return ValueUtil.toMidnightSqlDate((Date) dateOrDifDayN);
				} else {
					// Anything else must convert to a number, and ValueUtil.toInt turns the offset
					// into whole days: CURDATE(2) is the day after tomorrow and CURDATE(-1) is
					// yesterday.
					final Double difDayN = ValueUtil.toDoubleOrNull(dateOrDifDayN);
					if (difDayN == null) {
						throw new SQLException(funcName + "(Date or DifDay) parameter can be given!");
					} else {
						Date date = currentDate();
						final int difDayI = ValueUtil.toInt(difDayN);
						// An offset of zero skips addDays and returns today's date unchanged.
						if (difDayI != 0)
							date = ValueUtil.addDays(date, difDayI);
						return date;
					}
				}
			}
		} else
			throw new SQLException(funcName + "([Date or DifDay]) usage is valid!");
	}

	/**
	 * Get right now or with forward or backward N date+time.
	 * 
	 * <pre>
	 * curDateTime()
	 * curDateTime(DayDifference)
	 * curDateTime(LeftDateValue)
	 * </pre>
	 * 
	 * @param funcName
	 * @param params
	 *            Params.
	 * @return Date+time, or null for a null parameter.
	 * @throws SQLException
	 */
	private static Date curDateTimeOffset(final String funcName, final Object[] params,
			final short paramCount) throws SQLException {
		// Same argument rules as curDateOffset, but the result keeps the time of day.
		if (paramCount <= 1) {
			if (paramCount == 0) {
				return today();
			} else {
				final Object dateOrDifDayN = params[0];
				if (dateOrDifDayN == null) {
					return null;
				}
				if (dateOrDifDayN instanceof Date) {
					// A given date keeps its time but passes through toSqlDateNoMillis.
					return ValueUtil.toSqlDateNoMillis((Date) dateOrDifDayN);
				} else {
					final Double difDayN = ValueUtil.toDoubleOrNull(dateOrDifDayN);
					if (difDayN == null) {
						throw new SQLException(funcName + "(Date or DifDay) parameter can be given!");
					} else {
						// Unlike curDateOffset, the offset is not cut to whole days. It is
						// multiplied by ValueUtil.MILLIS_PER_DAY, so CURDATETIME(0.5) is half a
						// day ahead and CURDATETIME(-0.25) a quarter day back.
						Date date = today();
						final double difDayD = difDayN;
						if (difDayD != 0) {
							final long startTime = date.getTime(); // ms from 01.01.1970
							// The cast to long drops any fractional millisecond left by the double
							// multiplication.
							final long difTime = (long) (difDayD * ValueUtil.MILLIS_PER_DAY); // ms of the day difference
							date = new java.sql.Date(startTime + difTime);
						}
						return date;
					}
				}
			}
		} else
			throw new SQLException(funcName + "([Date or DifDay]) usage is valid!");
	}

	/**
	 * Get forward or backward N date+time+milisecond as {@link Timestamp}.
	 * 
	 * @param funcName
	 * @param params
	 *            Params.
	 * @param paramCount
	 *            Param count.
	 * @return Timestamp.
	 * @throws SQLException
	 */
	private static Timestamp timestampOffset(final String funcName, final Object[] params,
			final short paramCount) throws SQLException {
		// NOW and CURDATETIMESTAMP take no date argument, only an optional numeric day offset;
		// with no argument the current timestamp is returned as is.
		if (paramCount <= 1) {
			Timestamp now = now();
			if (paramCount == 1) {
				final Double difDayN = ValueUtil.toDoubleOrNull(params[0]);
				if (difDayN == null) {
					throw new SQLException(funcName + "(DifDay) parameter must be numeric!");
				} else {
					final double difDayD = difDayN;
					if (difDayD != 0) {
						final long startTime = now.getTime(); // ms from 01.01.1970
						// Fractional offsets are applied in milliseconds, so 1.5 moves the
						// timestamp one and a half days ahead.
						final long difTime = (long) (difDayD * ValueUtil.MILLIS_PER_DAY); // ms of the day difference
						now = new Timestamp(startTime + difTime);
					}
				}
			}
			return now;
		} else
			throw new SQLException(funcName + "([DifDay]) usage is valid!");
	}

	/**
	 * Parse a date text. Without a pattern the pattern is detected from the
	 * text. Patterns up to 11 characters give a date, longer ones a timestamp.
	 * 
	 * @param funcName
	 * @param params
	 *            Params.
	 * @param paramCount
	 *            Param count.
	 * @return Date or Timestamp(date+time+ms)
	 * @throws SQLException
	 */
	private static Date parseDate(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		// One or two parameters: the date text and an optional format.
		if (paramCount >= 1 && paramCount <= 2) {
			String date = ValueUtil.toText(params[0]);
			String pattern = paramCount <= 1 ? null : ValueUtil.toText(params[1]);
			// With no usable format, the format is guessed from the text, and the text is then
			// adjusted with fixDatePattern to fit that guessed format before parsing.
			if (ValueUtil.isEmpty(pattern)) {
				pattern = ValueUtil.detectDatePattern(date);
				date = ValueUtil.fixDatePattern(date, pattern);
			}
			final int p = ValueUtil.lengthOf(pattern);
			// The format length picks the result type. "dd.MM.yyyy" (10 characters) gives a
			// java.sql.Date and "dd.MM.yyyy HH:mm:ss" (19 characters) a Timestamp.
			// defaultFunctionValue applies the same 11 boundary to the column size.
			if (p <= 11) { // Daily
				return ValueUtil.parseSqlDate(date, pattern);
			} else { // Msn
				return ValueUtil.parseTimestamp(date, pattern);
			}
		} else
			throw new SQLException(funcName + "(StrDate[, Format]) usage is valid!");
	}

	/**
	 * Format a date as string; the pattern "MSN" gives its milliseconds.
	 * 
	 * @param funcName
	 * @param params
	 *            Params.
	 * @param paramCount
	 *            Param count.
	 * @return Formatted text or null.
	 * @throws SQLException
	 */
	private static String formatDate(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount >= 1 && paramCount <= 2) {
			String d = null;
			Object o = params[0];
			// A null date formats to null instead of raising an error.
			if (o == null) {
				return null;
			}
			// Values that are not dates, strings included, are rejected with a message read
			// through ValueUtil.getResource.
			if (!(o instanceof Date)) {
				throw new SQLException(funcName + " " + ValueUtil.getResource("screen.date.parameter.invalid"));
			}
			String pattern = paramCount <= 1 ? null : ValueUtil.toText(params[1]);
			// Timestamp is tested first because it is a subclass of java.util.Date, so the default
			// format depends on the runtime type: date-time for timestamps, date-only otherwise.
			if (o instanceof Timestamp) { // Timestamp
				if (ValueUtil.isEmpty(pattern)) {
					pattern = ValueUtil.getDateTimePattern();
				}
			} else { // Date
				if (ValueUtil.isEmpty(pattern)) {
					pattern = ValueUtil.getDatePattern();
				}
			}
			final Date date = (Date) o;
			// "MSN" is matched case-insensitively and skips formatting entirely, giving the epoch
			// milliseconds as decimal text.
			if (ValueUtil.equalsIgnoreCaseSafe(pattern, "MSN")) {
				d = Long.toString(date.getTime());
			} else {
				d = ValueUtil.formatDate(date, pattern);
				// Only the patterned output goes through stripZeroTime; the MSN path returns the
				// raw millisecond count.
				d = ValueUtil.stripZeroTime(d);
			}
			return d;
		} else
			throw new SQLException(funcName + "(Date[, Format]) usage is valid!");
	}

	/**
	 * Format a number as string.
	 * 
	 * @param funcName
	 * @param params
	 *            Params.
	 * @param paramCount
	 *            Param count.
	 * @return Formatted text or null.
	 * @throws SQLException
	 */
	private static String formatNumber(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount >= 1 && paramCount <= 2) {
			final Object o = params[0];
			// A value that ValueUtil.isEmptyString reports as empty gives null; a non-empty value
			// that does not convert to BigDecimal is an error.
			if (ValueUtil.isEmptyString(o))
				return null;
			final BigDecimal d = ValueUtil.toBigDecimalOrNull(o);
			if (d == null) {
				throw new SQLException(funcName + " function first parameter invalid!");
			}
			// Without a format argument the number is formatted with "##0.00".
			String pattern = paramCount <= 1 ? "##0.00" : ValueUtil.toText(params[1]);
			return ValueUtil.formatDecimal(d, pattern);
		} else
			throw new SQLException(funcName + "(Number[, Format]) usage is valid!");
	}

	/**
	 * Get the new value if the object value is empty, else the object value.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Object or new value.
	 * @throws SQLException
	 */
	private static Object replaceNull(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount == 2) {
			final Object obj = params[0];
			final Object sourceValue = params[1];
			// Either parameter comes back unchanged, so the result type follows whichever side is
			// picked; defaultFunctionValue mirrors this by sampling the type code of the second
			// parameter.
			return ValueUtil.isEmptyString(obj) ? sourceValue : obj;
		} else
			throw new SQLException(funcName + "(Object, NewValue) usage is valid!");
	}

	/**
	 * Compare left and right values by the condition and return the then or
	 * else value.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Then/else value or the comparison result.
	 * @throws Exception
	 */
	private static Object ifCondition(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		// Three to five parameters. The condition operator is read as text and handed to compare,
		// so every operator compare accepts, LIKE and NOT LIKE included, works here.
		if (paramCount >= 3 && paramCount <= 5) {
			final Object left = params[0];
			final String comp = ValueUtil.toText(params[1]);
			final Object right = params[2];
			if (compare(left, right, comp)) { // True
				// A missing then or else value falls back to the Boolean outcome: IFVALUE(5, '>',
				// 3) gives TRUE, and IFVALUE(5, '<', 3, 'y') gives FALSE because no else value was
				// given.
				return paramCount >= 4 ? params[3] : Boolean.TRUE;
			} else { // False
				return paramCount >= 5 ? params[4] : Boolean.FALSE;
			}
		} else
			throw new SQLException(
					funcName + "(LeftValue, Condition, RightValue[,ThenValue][,ElseValue]) usage is valid!");
	}

	/**
	 * Get the then value of the first equal value, else the other value.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Matching value.
	 * @throws Exception
	 */
	private static Object caseValue(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		// The layout is the value, then EqualValue/ThenValue pairs, then a final other value, so
		// the count must be even and at least 4; 100 parameters is the upper bound.
		if (paramCount < 4 || paramCount > 100 || paramCount % 2 == 1) {
			throw new SQLException(funcName
					+ "(Value, EqualValue1, ThenValue1[, EqualValue2, ThenValue2, EqualValue3, ThenValue3,..], OtherValue) usage is valid!");
		}
		final Object value = params[0];
		// For 6 parameters (value, e1, t1, e2, t2, other), pairCount is 6/2 - 1 = 2. Pair i
		// compares params[2i+1] and, on a match, returns params[2i+2].
		final int pairCount = paramCount / 2 - 1;
		for (int i = 0; i < pairCount; i++) {
			// Matching goes through compare with "=", so the compareValues rules apply, including
			// a null value matching a null EqualValue.
			if (compare(value, params[i * 2 + 1], "=")) {
				return params[(i + 1) * 2];
			}
		}
		// When nothing matches, the last parameter, the other value, is returned.
		return params[paramCount - 1];
	}

	/**
	 * Get upper case of given string value.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Upper case text.
	 * @throws SQLException
	 */
	private static String upper(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount == 1) {
			// The value becomes text through ValueUtil.toText before the case change, so numbers
			// and dates are converted as well.
			final String str = ValueUtil.toText(params[0]);
			return ValueUtil.toUpperSafe(str);
		} else
			throw new SQLException(funcName + "(Text) usage is valid!");
	}

	/**
	 * Get lower case of given string value.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Lower case text.
	 * @throws SQLException
	 */
	private static String lower(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount == 1) {
			// Same text conversion as upper, then lower case through ValueUtil.toLowerSafe.
			final String str = ValueUtil.toText(params[0]);
			return ValueUtil.toLowerSafe(str);
		} else
			throw new SQLException(funcName + "(Text) usage is valid!");
	}

	/**
	 * Get trimmed value or truncated of given string value.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Trimmed or truncated text.
	 * @throws SQLException
	 */
	private static String trim(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount > 0 && paramCount < 3) {
			final String str = ValueUtil.toText(params[0]);
			// One parameter trims; a second parameter switches the function to truncating the text
			// at that size instead of trimming it.
			if (paramCount == 1) { // Trim
				return ValueUtil.trimText(str);
			} else { // Truncate
				// The size goes through ValueUtil.toInt before ValueUtil.truncateText sees it.
				final int size = ValueUtil.toInt(params[1]);
				return ValueUtil.truncateText(str, size);
			}
		} else
			throw new SQLException(funcName + "(Text[, Size]) usage is valid!");
	}

	/**
	 * Get length of given string value.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Length.
	 * @throws SQLException
	 */
	private static Integer stringLength(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount == 1) {
			final String str = ValueUtil.toText(params[0]);
			// The length is ValueUtil.lengthOf of the text form, so it also works on non-string
			// values.
			return ValueUtil.lengthOf(str);
		} else
			throw new SQLException(funcName + "(Text) usage is valid!");
	}

	/**
	 * Get substring of given values.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Substring.
	 * @throws SQLException
	 */
	private static String substring(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount >= 2 && paramCount <= 3) {
			// The start is one-based and checked before the text is read, so SUBSTR(x, 0) fails
			// even when x is empty.
			final int start = ValueUtil.toInt(params[1]);
			if (start <= 0) {
				throw new SQLException(funcName + ", 'IndexStart' must begin with 1 at least!");
			}
			final String str = ValueUtil.toText(params[0]);
			if (paramCount <= 2) {
				// The one-based start becomes a zero-based index for the ValueUtil helpers.
				return ValueUtil.substringFrom(str, start - 1);
			} else {
				final int length = paramCount < 2 ? 0 : ValueUtil.toInt(params[2]);
				if (length <= 0) {
					throw new SQLException(
							funcName + ", 'Length' if defined, must begin with 1 at least!");
				}
				// Example: SUBSTR('abcdef', 2, 3) gives beginIndex 1 and endIndex 4, the
				// zero-based range of "bcd".
				final int beginIndex = start - 1;
				final int endIndex = length + beginIndex;
				return ValueUtil.substringRange(str, beginIndex, endIndex);
			}
		} else
			throw new SQLException(funcName + "(Text, IndexStart[, Length]) usage is valid!");
	}

	/**
	 * Get indexOf given source string.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return One based index.
	 * @throws SQLException
	 */
	private static Integer indexOf(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount == 2) {
			// Both sides go through toStringValue rather than toText; the result is one-based, and
			// 0 means not found.
			final String source = ValueUtil.toStringValue(params[0]);
			final String search = ValueUtil.toStringValue(params[1]);
			// Two empty strings count as a match at position 1, while a single empty side gives 0.
			if (ValueUtil.isEmpty(source) && ValueUtil.isEmpty(search)) {
				return 1;
			}
			if (ValueUtil.isEmpty(source) || ValueUtil.isEmpty(search)) {
				return ValueUtil.ZERO_INT;
			} else {
				final int index = source.indexOf(search);
				// String.indexOf returns -1 when the text is absent, so adding 1 turns a miss into
				// 0 and a hit at 0 into 1; INSTR('hello', 'll') is 3.
				return index + 1;
			}
		} else
			throw new SQLException(funcName + "(StrSource, StrLook) usage is valid!");
	}

	/**
	 * Find indexOf given source set or same string. Set items may be ranges
	 * like "start-end".
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return One based index of the matching item.
	 * @throws SQLException
	 */
	private static Integer indexInSet(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount == 2) {
			final String sourceSet = ValueUtil.toStringValue(params[0]);
			final String search = ValueUtil.toStringValue(params[1]);
			if (ValueUtil.isEmpty(sourceSet) && ValueUtil.isEmpty(search)) {
				return 1;
			}
			// The set is a comma-separated list. Each item is a literal value or a "start-end"
			// range, and the result is the one-based position of the first item that matches.
			final String[] sourceSets = ValueUtil.splitComma(sourceSet);
			final int n = sourceSets == null ? 0 : sourceSets.length;
			if (n == 0 || ValueUtil.isEmpty(search)) {
				return ValueUtil.ZERO_INT;
			} else {
				BigDecimal bd = null;
				for (int i = 0; i < n; i++) {
					final String range = sourceSets[i];
					// An exact text match returns at once; only a non-equal item is tried as a
					// range.
					if (!ValueUtil.isEqualNullSafe((Object) range, (Object) search)) {
						final String start = ValueUtil.substringBefore(range, "-");
						// An item for which substringBefore returns null is skipped, since it is
						// neither equal nor usable as a range.
						if (start == null) {
							continue;
						}
						// The search value is converted to BigDecimal once, on the first range
						// tried, and reused for the remaining items.
						if (bd == null) {
							bd = ValueUtil.toBigDecimalOrNull((Object) search);
						}
						final BigDecimal bd0 = ValueUtil.toBigDecimalOrNull((Object) start);
						// If the search value or the start is not numeric, the bounds are compared
						// as text, and an empty start leaves the range open below. Otherwise the
						// comparison is numeric, which matters: "9" lies inside "1-10"
						// numerically, although "10" sorts before "9" as text.
						if ((bd == null || bd0 == null) ? (ValueUtil.isNotEmpty(start)
								&& start.compareTo(search) > 0) : bd0.compareTo(bd) > 0) {
							continue;
						}
						final String end = ValueUtil.substringAfter(range, "-");
						final BigDecimal bd1 = ValueUtil.toBigDecimalOrNull((Object) end);
						// The same rule for the upper bound. For INSTRSET('1-5,10-20', '12'), the
						// first item fails here because 5 < 12, and the second item gives the
						// result 2.
						if ((bd == null || bd1 == null) ? (ValueUtil.isNotEmpty(end)
								&& end.compareTo(search) < 0) : bd1.compareTo(bd) < 0) {
							continue;
						}
					}
					return i + 1;
				}
				// No item matched, so 0 is returned, the same value as for an empty set.
				return ValueUtil.ZERO_INT;
			}
		} else
			throw new SQLException(funcName + "(StrSourceSet, StrLook) usage is valid!");
	}

	/**
	 * Modulo of two numbers.
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @return Remainder or null.
	 * @throws SQLException
	 */
	private static Double mod(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount != 2) {
			throw new SQLException(funcName + "(number, modNumber) way, valid!");
		}
		final Object value = params[0];
		// An empty dividend gives null, but a null divisor is an error.
		if (ValueUtil.isEmptyString(value)) {
			return null;
		}
		final Object modValue = params[1];
		if (modValue == null) {
			throw new SQLException(funcName + " function modNumber must be not null!");
		}
		final Number number = ValueUtil.toNumberOrNull(value);
		if (number == null) {
			throw new SQLException(funcName + " function first parameter invalid!");
		}
		final Number modNumber = ValueUtil.toNumberOrNull(modValue);
		if (modNumber == null) {
			throw new SQLException(funcName + " function second parameter invalid!");
		}
		// Java's double remainder keeps the sign of the dividend: MOD(7, 3) is 1.0 and MOD(-7, 3)
		// is -1.0. A zero divisor gives NaN rather than an exception.
		return number.doubleValue() % modNumber.doubleValue();
	}

	/**
	 * Round half up or floor a number to the given precision (default 2).
	 * 
	 * @param funcName
	 * @param params
	 * @param paramCount
	 *            Param count.
	 * @param round
	 *            True to round, false to floor.
	 * @return Scaled number or null.
	 * @throws SQLException
	 */
	private static BigDecimal roundOrFloor(final String funcName, final Object[] params, final short paramCount,
			final boolean round) throws SQLException {
		if (paramCount >= 1 && paramCount <= 2) {
			int precision = 2;
			final Object value = params[0];
			if (ValueUtil.isEmptyString(value)) {
				return null;
			}
			if (paramCount != 1) {
				// toIntOr is given -1 as its fallback, so a precision that does not convert fails
				// the range check below.
				precision = ValueUtil.toIntOr(params[1], -1);
			}
			// Precision must lie between 0 and 10 inclusive.
			if (precision < 0 || precision > 10) {
				throw new SQLException(funcName + " function precision is invalid!");
			}
			final BigDecimal decimal = ValueUtil.toBigDecimalOrNull(value);
			if (decimal == null) {
				throw new SQLException(funcName + " function first parameter invalid!");
			}
			// ROUND rounds half up and FLOOR rounds toward negative infinity: ROUND(2.345) is
			// 2.35, FLOOR(2.349) is 2.34, and FLOOR(-2.341, 2) is -2.35.
			return decimal.setScale(precision, round ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_FLOOR);
		}
		throw new SQLException(funcName + "(Number[, Precision]) usage is valid!");
	}

	/**
	 * Count function: null for a null value, else one.
	 */
	private static Byte count(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount != 1) {
			throw new SQLException(funcName + "(Object) usage is valid!");
		}
		// Only the parameter count is checked; the type of the value plays no part.
		if (params[0] == null) {
			return null;
		}
		return ValueUtil.ONE_BYTE;
	}

	/**
	 * Sum function: checks the value is a number.
	 */
	private static Object sumValue(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount != 1) {
			throw new SQLException(funcName + "(Object) usage is valid!");
		}
		final Object value = params[0];
		// Null passes through. Any non-Number is rejected, and the message shows the simple class
		// name, so a String shows as type 'String'.
		if (value != null && !(value instanceof Number)) {
			throw new SQLException(funcName + " function object type:'"
					+ ValueUtil.substringAfterLast(value.getClass().getName(), ".") + "' invalid!");
		}
		return value;
	}

	/**
	 * Min/max function: the value itself.
	 */
	private static Object minMax(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		if (paramCount != 1) {
			throw new SQLException(funcName + "(Object) usage is valid!");
		}
		// The argument is returned as is, so the result type is whatever the caller passed.
		return params[0];
	}

	/**
	 * Read date time function parameters: an optional date and an optional
	 * number difference.
	 * 
	 * @return Map with "cal" calendar and "numberDif" number.
	 */
	private static HashMap<String, Object> parseDateArgs(final String funcName, final Object[] params)
			throws Exception {
		// Works on params.length directly; callFunction derives paramCount from the same array, so
		// the two counts agree.
		final int count = params == null ? 0 : params.length;
		// At most two parameters are accepted: an optional date, then an optional difference.
		if (count >= 3) {
			throw new SQLException(funcName + ValueUtil.getResource("screen.function.datetime.parameter.valid"));
		}
		Object difValue = count == 0 ? null : params[0];
		// When the first parameter is a date, it supplies the calendar. Otherwise the current time
		// is used, and the first parameter becomes the difference.
		Calendar calendar = difValue != null && difValue instanceof Date ? ValueUtil.toCalendar((Date) difValue)
				: null;
		final boolean hasDate = calendar != null;
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (hasDate) {
			// With a date present, the difference, if any, is the second parameter.
			difValue = count >= 2 ? params[1] : null;
		}
		final Number number = ValueUtil.toNumberOrNull(difValue);
		// A difference that does not convert to a number is an error. A missing one leaves a null
		// number, which the callers read as no shift.
		if (number == null && difValue != null) {
			throw new SQLException(funcName + " " + ValueUtil.getResource("screen.parameter.invalid"));
		}
		// The results travel in a map under "cal" and "numberDif", and the date-part functions
		// read them back with casts.
		final HashMap<String, Object> map = new HashMap<>();
		map.put("cal", calendar);
		map.put("numberDif", number);
		return map;
	}

	private static Integer year(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		// With no parameters the current year is read directly, without going through
		// parseDateArgs.
		if (paramCount <= 0) {
			return ValueUtil.getYearNow();
		}
		final HashMap<String, Object> map = parseDateArgs(funcName, params);
		final int year = ValueUtil.getYear((Calendar) map.get("cal"));
		final Number number = (Number) map.get("numberDif");
		// The difference counts in years and is added after extraction, so YEAR(d, -1) is the year
		// before d's; intValue drops any fraction.
		return number != null ? year + number.intValue() : year;
	}

	private static Byte month(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		final int month;
		if (paramCount <= 0) {
			month = ValueUtil.getMonthNow();
		} else {
			final HashMap<String, Object> map = parseDateArgs(funcName, params);
			final Calendar calendar = (Calendar) map.get("cal");
			final Number number = (Number) map.get("numberDif");
			// The calendar is shifted by whole months before the month is read, so the shift
			// crosses year ends: November plus 2 lands in January.
			month = ValueUtil.getMonth(number != null ? ValueUtil.addMonths(calendar, number.intValue()) : calendar);
		}
		// Narrowed to byte; month, day, weekday, hour, minute and second values all fit within its
		// range.
		return (byte) month;
	}

	private static java.sql.Date dateDifMonth(final String funcName, final Object[] params,
			final short paramCount) throws Exception {
		// At least one parameter is required. The result is a date shifted by the month
		// difference, not a month number.
		if (paramCount <= 0) {
			throw new SQLException(funcName + ValueUtil.getResource("screen.function.datetime.parameter.valid"));
		}
		final HashMap<String, Object> map = parseDateArgs(funcName, params);
		final Calendar calendar = (Calendar) map.get("cal");
		final Number number = (Number) map.get("numberDif");
		return ValueUtil.toSqlDate(number != null ? ValueUtil.addMonths(calendar, number.intValue()) : calendar);
	}

	private static Byte day(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		final int day;
		if (paramCount <= 0) {
			day = ValueUtil.getDayOfMonthNow();
		} else {
			final HashMap<String, Object> map = parseDateArgs(funcName, params);
			final Calendar calendar = (Calendar) map.get("cal");
			final Number number = (Number) map.get("numberDif");
			// The difference counts in days before the day of the month is read.
			day = ValueUtil.getDayOfMonth(
					number != null ? ValueUtil.addDays(calendar, number.intValue()) : calendar);
		}
		return (byte) day;
	}

	/**
	 * Weekday; a number difference counts in weeks.
	 */
	private static Byte weekday(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		final int weekday;
		if (paramCount <= 0) {
			weekday = ValueUtil.getDayOfWeekNow();
		} else {
			final HashMap<String, Object> map = parseDateArgs(funcName, params);
			final Calendar calendar = (Calendar) map.get("cal");
			final Number number = (Number) map.get("numberDif");
			// The difference is multiplied by 7 and cast to int: WEEKDAY(d, 1) moves one week and
			// lands on the same weekday as d, while WEEKDAY(d, 0.5) moves 3 days.
			weekday = ValueUtil.getDayOfWeek(
					number != null ? ValueUtil.addDays(calendar, (int) (number.doubleValue() * 7.0)) : calendar);
		}
		return (byte) weekday;
	}

	private static Byte hour(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		final int hour;
		if (paramCount <= 0) {
			hour = ValueUtil.getHourNow();
		} else {
			final HashMap<String, Object> map = parseDateArgs(funcName, params);
			final Calendar calendar = (Calendar) map.get("cal");
			final Number number = (Number) map.get("numberDif");
			// The difference counts in hours, so HOUR(d, 3) at 23:00 reads 2 on the following day.
			hour = ValueUtil.getHourOfDay(number != null ? ValueUtil.addHours(calendar, number.intValue()) : calendar);
		}
		return (byte) hour;
	}

	private static Byte minute(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		final int minute;
		if (paramCount <= 0) {
			minute = ValueUtil.getMinuteNow();
		} else {
			final HashMap<String, Object> map = parseDateArgs(funcName, params);
			final Calendar calendar = (Calendar) map.get("cal");
			final Number number = (Number) map.get("numberDif");
			// The difference counts in minutes.
			minute = ValueUtil
					.getMinute(number != null ? ValueUtil.addMinutes(calendar, number.intValue()) : calendar);
		}
		return (byte) minute;
	}

	private static Byte second(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		final int second;
		if (paramCount <= 0) {
			second = ValueUtil.getSecondNow();
		} else {
			final HashMap<String, Object> map = parseDateArgs(funcName, params);
			final Calendar calendar = (Calendar) map.get("cal");
			final Number number = (Number) map.get("numberDif");
			// The difference counts in seconds.
			second = ValueUtil
					.getSecond(number != null ? ValueUtil.addSeconds(calendar, number.intValue()) : calendar);
		}
		return (byte) second;
	}

	private static Integer curDateNumber(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		// Formats the CURDATE result with ValueUtil.COMPACT_DATE_PATTERN and parses the digits as
		// an Integer; the argument rules are those of curDateOffset.
		return Integer.valueOf(ValueUtil.formatDate(curDateOffset(funcName, params, paramCount),
				ValueUtil.COMPACT_DATE_PATTERN));
	}

	private static Long curDateTimeNumber(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		// Puts the hour, minute and second digits after the compact date, uses the CURDATETIME
		// offset rules, and parses the result as a Long.
		return Long.valueOf(ValueUtil.formatDate(curDateTimeOffset(funcName, params, paramCount),
				ValueUtil.COMPACT_DATE_PATTERN + "HHmmss"));
	}

	private static Long curDateTimestampNumber(final String funcName, final Object[] params,
			final short paramCount) throws SQLException {
		// Adds milliseconds ("SSS") as well, using the NOW offset rules from timestampOffset.
		return Long.valueOf(ValueUtil.formatDate(timestampOffset(funcName, params, paramCount),
				ValueUtil.COMPACT_DATE_PATTERN + "HHmmssSSS"));
	}

	private static Integer curTimeNumber(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		// Only the time digits are kept, and parsing drops leading zeros, so 09:05:07 gives 90507.
		return Integer.valueOf(ValueUtil.formatDate(curDateTimeOffset(funcName, params, paramCount), "HHmmss"));
	}

	private static Long curTimestampNumber(final String funcName, final Object[] params, final short paramCount)
			throws SQLException {
		// Time with milliseconds: 09:05:07.123 gives 90507123.
		return Long.valueOf(ValueUtil.formatDate(timestampOffset(funcName, params, paramCount), "HHmmssSSS"));
	}

	/**
	 * Load bytes from given file or URL address.
	 * 
	 * @param funcName
	 * @param params
	 *            Params.
	 * @return Bytes.
	 * @throws Exception
	 */
	private static byte[] loadBytes(final String funcName, final Object[] params, final short paramCount)
			throws Exception {
		if (paramCount == 1) {
			final String urlOrFullFileName = ValueUtil.toText(params[0]);
			// An empty name is rejected before any read is tried.
			if (ValueUtil.isEmpty(urlOrFullFileName))
				throw new SQLException(funcName + ": FileOrUrlFullName parameter is unknown!");
			return FileUtils.readBytes(urlOrFullFileName,
					Integer.valueOf(1000000000));
		} else
			throw new SQLException(funcName + "(UrlOrFileFullName) usage is valid!");
	}

	/**
	 * Sequence current value function.
	 * 
	 * @param funcName
	 *            Function name.
	 * @param params
	 *            Params.
	 * @return Default decimal value.
	 * @throws SQLException
	 */
	private static BigDecimal sequenceCurrentValue(final String funcName, final Object[] params,
			final short paramCount) throws SQLException {
		// Only the parameter count is checked; the sequence name argument is not read.
		if (paramCount == 1) {
			return zeroDecimal();
		} else
			throw new SQLException(funcName + "(SequenceName) usage is valid!");
	}

	/**
	 * Sequence next value function.
	 * 
	 * @param funcName
	 *            Function name.
	 * @param params
	 *            Params.
	 * @return Default decimal value.
	 * @throws SQLException
	 */
	private static BigDecimal sequenceNextValue(final String funcName, final Object[] params,
			final short paramCount) throws SQLException {
		// Same count check as sequenceCurrentValue; the name argument is not read.
		if (paramCount == 1) {
			return defaultDecimal();
		} else
			throw new SQLException(funcName + "(SequenceName) usage is valid!");
	}

	/**
	 * Default decimal for the sequence next value.
	 */
	private static BigDecimal defaultDecimal() {
		return ValueUtil.ZERO;
	}

	/**
	 * Default decimal for the sequence current value.
	 */
	private static BigDecimal zeroDecimal() {
		return ValueUtil.ZERO;
	}

	/**
	 * Get default value for given type code and size.
	 * 
	 * @param sqlType
	 * @param size
	 * @return Typed default data.
	 */
	private static Object defaultValue(final byte sqlType, final short size) {
		// Maps a one-character type code to a sample value of that type; any other code falls back
		// to ValueUtil.ZERO_LONG.
		switch (sqlType) {
		case 'c': // Space chars default
		case 'C': {
			// Text codes get a string of spaces as long as the column size, or 20 spaces when the
			// size is zero or negative.
			final int size2 = size <= 0 ? 20 : size;
			return ValueUtil.spaces(size2);
		}
		case 'e':
			return ValueUtil.ZERO;
		case 'n':
			return ValueUtil.ZERO_DOUBLE;
		case 't':
			return now();
		case 'd':
			return currentDate();
		case 'B':
			return ValueUtil.SINGLE_BYTE_BUFFER;
		default:
			return ValueUtil.ZERO_LONG;
		}
	}

	/**
	 * Get a sample value of the result type of the given function.
	 * 
	 * @param funcName
	 *            Function name.
	 * @param sqlType
	 *            Type code.
	 * @param size
	 *            Size.
	 * @param sqlTypes
	 *            Parameter type codes, null possible.
	 * @return Typed default data.
	 * @throws Exception
	 */
	public static Object defaultFunctionValue(final String funcName, final byte sqlType, short size,
			final byte[] sqlTypes) throws Exception {
		// The checks run in a fixed order and the first matching name wins. The result only has to
		// carry the right Java type, not a real function value.
		if (isToday(funcName) || isCurdate(funcName)) {
			return currentDate();
		}
		if (isCurdatetime(funcName)) {
			return today();
		}
		if (isNow(funcName) || isCurdatetimestamp(funcName)) {
			return now();
		}
		if (isCount(funcName)) {
			return ValueUtil.ZERO_INT;
		}
		// Numeric and aggregate results take the caller's type code, so their sample type follows
		// the column or expression they work on.
		if (isSum(funcName) || isMod(funcName) || isRound(funcName) || isFloor(funcName)) {
			return defaultValue(sqlType, size);
		}
		if (isMin(funcName) || isMax(funcName)) {
			return defaultValue(sqlType, size);
		}
		if (isStrlen(funcName) || isInstr(funcName) || isInstrSet(funcName) || isCurdateNumber(funcName)
				|| isCurtimeNumber(funcName)) {
			return ValueUtil.ZERO_INT;
		}
		if (isCurdatetimeNumber(funcName) || isCurdatetimestampNumber(funcName)
				|| isCurtimestampNumber(funcName)) {
			return ValueUtil.ZERO_LONG;
		}
		if (isYear(funcName)) {
			return ValueUtil.ZERO_INT;
		}
		if (isMonth(funcName) || isDay(funcName) || isWeekday(funcName) || isHour(funcName)
				|| isMinute(funcName) || isSecond(funcName)) {
			return ValueUtil.ZERO_BYTE;
		}
		if (isDatedifMonth(funcName)) {
			return now();
		}
		// From here on the parameter type codes matter; a null array counts as no codes.
		final int typeCount = sqlTypes != null ? sqlTypes.length : 0;
		if (isIsNull(funcName)) {
			// ISNULL takes the type code of its replacement value when one is known, and the
			// caller's code otherwise.
			return defaultValue(typeCount >= 2 ? sqlTypes[1] : sqlType, size);
		}
		if (isIfValue(funcName)) {
			// IFVALUE with three or fewer codes gives a Boolean sample; with a then-value present,
			// that value's code at index 3 decides.
			if (typeCount <= 3) {
				return Boolean.TRUE;
			}
			return defaultValue(sqlTypes[3], size);
		}
		if (isCaseValue(funcName)) {
			// CASEVALUE samples the type of its first then-value, at index 2.
			return defaultValue(typeCount >= 3 ? sqlTypes[2] : sqlType, size);
		}
		// The size defaults to 20 only for the text-producing functions below; the defaultValue
		// calls above receive the size as given.
		if (size <= 0) {
			size = 20;
		}
		if (isDateFromStr(funcName)) {
			// Mirrors parseDate's 11-character boundary, here applied to the column size: up to 11
			// gives a date sample, anything longer a timestamp.
			if (size <= 11) {
				return currentDate();
			}
			return now();
		}
		if (isStrFromDate(funcName) || isStrFromNumber(funcName) || isSubstr(funcName) || isUpper(funcName)
				|| isLower(funcName) || isTrim(funcName)) {
			return ValueUtil.spaces(size);
		}
		if (isBinaryFromFile(funcName)) {
			return ValueUtil.SINGLE_BYTE_BUFFER;
		}
		// Any name not handled above is unsupported, except the two sequence names, which get a
		// zero decimal.
		if (!isSequenceNextValue(funcName) && !isSequenceCurrentValue(funcName)) {
			throw new SQLException(ValueUtil.quoteSingle(funcName) + " unsupported!");
		}
		return zeroDecimal();
	}

	/**
	 * Evaluate the named function with given parameters.
	 * 
	 * @param name
	 *            Function name.
	 * @param params
	 *            Params, null possible.
	 * @return Function result.
	 * @throws Exception
	 */
	public static Object callFunction(final String name, final Object[] params) throws Exception {
		// The name is upper-cased once; the name tests compare case-insensitively anyway, and
		// error messages show this upper-case form.
		final String funcName = ValueUtil.toUpperEnglish(name);
		// A null params array counts as zero parameters, and each implementation checks the count
		// before it reads the array.
		final short paramCount = (short) (params == null ? 0 : params.length);
		if (isToday(funcName) || isCurdate(funcName)) {
			return curDateOffset(funcName, params, paramCount);
		}
		if (isNow(funcName) || isCurdatetimestamp(funcName)) {
			return timestampOffset(funcName, params, paramCount);
		}
		if (isCurdatetime(funcName)) {
			return curDateTimeOffset(funcName, params, paramCount);
		}
		if (isCount(funcName)) {
			return count(funcName, params, paramCount);
		}
		if (isSum(funcName)) {
			return sumValue(funcName, params, paramCount);
		}
		if (isMin(funcName) || isMax(funcName)) {
			return minMax(funcName, params, paramCount);
		}
		if (isDateFromStr(funcName)) {
			return parseDate(funcName, params, paramCount);
		}
		if (isStrFromDate(funcName)) {
			return formatDate(funcName, params, paramCount);
		}
		if (isStrFromNumber(funcName)) {
			return formatNumber(funcName, params, paramCount);
		}
		if (isIsNull(funcName)) {
			return replaceNull(funcName, params, paramCount);
		}
		if (isIfValue(funcName)) {
			return ifCondition(funcName, params, paramCount);
		}
		if (isCaseValue(funcName)) {
			return caseValue(funcName, params, paramCount);
		}
		if (isYear(funcName)) {
			return year(funcName, params, paramCount);
		}
		if (isMonth(funcName)) {
			return month(funcName, params, paramCount);
		}
		if (isDatedifMonth(funcName)) {
			return dateDifMonth(funcName, params, paramCount);
		}
		if (isDay(funcName)) {
			return day(funcName, params, paramCount);
		}
		if (isWeekday(funcName)) {
			return weekday(funcName, params, paramCount);
		}
		if (isHour(funcName)) {
			return hour(funcName, params, paramCount);
		}
		if (isMinute(funcName)) {
			return minute(funcName, params, paramCount);
		}
		if (isSecond(funcName)) {
			return second(funcName, params, paramCount);
		}
		if (isSubstr(funcName)) {
			return substring(funcName, params, paramCount);
		}
		if (isUpper(funcName)) {
			return upper(funcName, params, paramCount);
		}
		if (isLower(funcName)) {
			return lower(funcName, params, paramCount);
		}
		if (isTrim(funcName)) {
			return trim(funcName, params, paramCount);
		}
		if (isStrlen(funcName)) {
			return stringLength(funcName, params, paramCount);
		}
		if (isInstr(funcName)) {
			return indexOf(funcName, params, paramCount);
		}
		if (isInstrSet(funcName)) {
			return indexInSet(funcName, params, paramCount);
		}
		if (isMod(funcName)) {
			return mod(funcName, params, paramCount);
		}
		// ROUND and FLOOR share one implementation, and this flag picks the rounding mode.
		final boolean round = isRound(funcName);
		if (round || isFloor(funcName)) {
			return roundOrFloor(funcName, params, paramCount, round);
		}
		if (isCurdateNumber(funcName)) {
			return curDateNumber(funcName, params, paramCount);
		}
		if (isCurdatetimeNumber(funcName)) {
			return curDateTimeNumber(funcName, params, paramCount);
		}
		if (isCurtimeNumber(funcName)) {
			return curTimeNumber(funcName, params, paramCount);
		}
		if (isCurdatetimestampNumber(funcName)) {
			return curDateTimestampNumber(funcName, params, paramCount);
		}
		if (isCurtimestampNumber(funcName)) {
			return curTimestampNumber(funcName, params, paramCount);
		}
		if (isBinaryFromFile(funcName)) {
			return loadBytes(funcName, params, paramCount);
		}
		if (isSequenceNextValue(funcName)) {
			return sequenceNextValue(funcName, params, paramCount);
		}
		// After every other test has failed, only SequenceCurrentValue is still valid; any other
		// name is an unknown function.
		if (!isSequenceCurrentValue(funcName)) {
			throw new SQLException("Function:" + ValueUtil.quoteSingle(funcName) + " invalid!");
		}
		return sequenceCurrentValue(funcName, params, paramCount);
	}

	/**
	 * Calculate {left, operator, right}.
	 * 
	 * @param left0
	 *            Left value, null possible.
	 * @param right0
	 *            Right value, null possible.
	 * @param operator
	 *            Operator character: + - * /
	 * @return Calculate result.
	 * @throws Exception
	 */
	public static Object calculate(final Object left0, final Object right0, final byte operator)
			throws Exception {
		// Null rules come first. For +, a null side returns the other side unchanged, so null + 5
		// is 5 and two nulls give null.
		final boolean isAdd = operator == '+';
		if (isAdd) {
			if (left0 == null)
				return right0;
			if (right0 == null)
				return left0;
		}
		final boolean isSubs = operator == '-';
		final Object left;
		// For -, a null right side returns the left, and a null left becomes ValueUtil.ZERO_BYTE,
		// so null - 5 is computed as 0 - 5.
		if (isSubs) {
			if (right0 == null)
				return left0;
			if (left0 == null) {
				left = ValueUtil.ZERO_BYTE;
			} else {
				left = left0;
			}
		} else
			left = left0;
		final boolean isMul = operator == '*';
		final boolean isDiv = operator == '/';
		// For * and /, a null on either side gives null.
		if ((isMul || isDiv) && (left == null || right0 == null)) {
			return null;
		}
		final Object right = right0;
		final Number leftNumber = ValueUtil.toNumberOrNull(left);
		// The right side is converted only when the left is numeric. If either conversion fails,
		// numeric arithmetic is skipped and the date or text rules below apply.
		final Number rightNumber = leftNumber == null ? null : ValueUtil.toNumberOrNull(right);
		// Type ladder: a BigDecimal on either side wins, then floating point, then long, then int
		// and smaller. The lower rungs call calculate again higher up when the values are out of
		// range.
		if (leftNumber != null && rightNumber != null) {
			// decimal
			if (ValueUtil.isBigDecimal(leftNumber) || ValueUtil.isBigDecimal(rightNumber)) {
				final BigDecimal leftBigDecimal = ValueUtil.toBigDecimalOrNull(leftNumber);
				final BigDecimal rightBigDecimal = ValueUtil.toBigDecimalOrNull(rightNumber);
				if (isAdd)
					return leftBigDecimal.add(rightBigDecimal);
				else if (isSubs)
					return leftBigDecimal.subtract(rightBigDecimal);
				else if (isMul)
					return leftBigDecimal.multiply(rightBigDecimal);
				else if (isDiv) {
					// Division keeps at least 10 decimal places, or the larger operand scale if
					// that is bigger, and rounds half up. So 1.5 / 3 is 0.5000000000, and an
					// endless quotient such as 1/3 is rounded instead of raising
					// ArithmeticException.
					int scale = Math.max(leftBigDecimal.scale(), rightBigDecimal.scale());
					scale = Math.max(scale, 10);
					return leftBigDecimal.divide(rightBigDecimal, scale, BigDecimal.ROUND_HALF_UP);
				}
			}
			// double
			if (ValueUtil.isFloatingPoint(leftNumber) || ValueUtil.isFloatingPoint(rightNumber)) {
				// Reached with a floating-point operand when neither side is a BigDecimal.
				final double leftDouble = ValueUtil.toDoubleOrZero(leftNumber);
				final double rightDouble = ValueUtil.toDoubleOrZero(rightNumber);
				final Double result;
				if (isAdd)
					result = leftDouble + rightDouble;
				else if (isSubs)
					result = leftDouble - rightDouble;
				else if (isMul)
					result = leftDouble * rightDouble;
				else if (isDiv)
					result = leftDouble / rightDouble;
				else
					result = null;
				if (result != null) {
					// A result that ValueUtil.fitsInt accepts is returned as a Double. Otherwise
					// the whole operation is redone with the left side as BigDecimal, which sends
					// it through the decimal branch.
					if (ValueUtil.fitsInt(result.doubleValue())) {
						return result;
					} else { // Retry as decimal
						return calculate(ValueUtil.toBigDecimalOrNull(leftNumber), rightNumber, operator);
					}
				}
				// Reached only when the operator is none of the four.
				return result;
			}
			// long
			if (ValueUtil.isLong(leftNumber) || ValueUtil.isLong(rightNumber)) {
				// Reached with a long operand when neither side is floating point or BigDecimal.
				final long leftLong = ValueUtil.toLong(leftNumber);
				final long rightLong = ValueUtil.toLong(rightNumber);
				final double leftDouble = leftLong;
				// Long arithmetic is used only when both operands pass ValueUtil.fitsInt;
				// otherwise the operation is redone in BigDecimal. Division returns a double, so
				// 7L / 2 gives 3.5.
				if (ValueUtil.fitsInt(leftDouble)) {
					final double rightDouble = rightLong;
					if (ValueUtil.fitsInt(rightDouble)) {
						if (isAdd)
							return leftLong + rightLong;
						else if (isSubs)
							return leftLong - rightLong;
						else if (isMul)
							return leftLong * rightLong;
						else if (isDiv)
							return leftDouble / rightDouble;
					} else { // Retry as decimal
						return calculate(ValueUtil.toBigDecimalOrNull(leftNumber), rightNumber, operator);
					}
				} else { // Retry as decimal
					return calculate(ValueUtil.toBigDecimalOrNull(leftNumber), rightNumber, operator);
				}
			}
			// int & short
			if (ValueUtil.isIntOrSmaller(leftNumber) || ValueUtil.isIntOrSmaller(rightNumber)) {
				// Reached for int, short or byte operands once none of the wider types applied.
				final int leftInt = ValueUtil.toInt(leftNumber);
				final int rightInt = ValueUtil.toInt(rightNumber);
				final double leftDouble = leftInt;
				// Int arithmetic is used only when both operands pass fitsShort; otherwise the
				// operation is retried with a Long left side. If 40000 fails fitsShort, 40000 *
				// 40000 is retried, passes fitsInt in the long branch and returns 1600000000.
				// Division again gives a double: 7 / 2 is 3.5.
				if (ValueUtil.fitsShort(leftDouble)) {
					final double rightDouble = rightInt;
					if (ValueUtil.fitsShort(rightDouble)) {
						if (isAdd)
							return leftInt + rightInt;
						else if (isSubs)
							return leftInt - rightInt;
						else if (isMul)
							return leftInt * rightInt;
						else if (isDiv)
							return leftDouble / rightDouble;
					} else { // Retry as long
						return calculate(ValueUtil.toLongOrNull(leftNumber), rightNumber, operator);
					}
				} else { // Retry as long
					return calculate(ValueUtil.toLongOrNull(leftNumber), rightNumber, operator);
				}
			}
		}
		// Operands that did not both convert to numbers: if either side is a date, only + and -
		// are allowed, and numbers are read as day counts.
		final boolean isLeftDate = left instanceof Date;
		final boolean isRightDate = right instanceof Date;
		if (isLeftDate || isRightDate) {
			if (isMul) {
				throw new SQLException(
						ValueUtil.quoteSingle(ValueUtil.toText(left)) + " and/or "
								+ ValueUtil.quoteSingle(ValueUtil.toText(right))
								+ " data, not supported for date multiply!");
			}
			if (isDiv) {
				throw new SQLException(
						ValueUtil.quoteSingle(ValueUtil.toText(left)) + " and/or "
								+ ValueUtil.quoteSingle(ValueUtil.toText(right))
								+ " data, not supported for date divide!");
			}
			// With a String on the right, or a String on the left of an addition, the two sides
			// are joined as text instead of going through date arithmetic.
			if ((isAdd && (left instanceof String) || (right instanceof String))) {
				return ValueUtil.toStringValue(left) + ValueUtil.toStringValue(right);
			}
			final long time1;
			Date date1 = null;
			if (isLeftDate) {
				date1 = (Date) left;
				time1 = date1.getTime();
			} else if (left instanceof Number) {
				// A number next to a date counts as days, so date + 1.5 adds 1.5 times
				// ValueUtil.MILLIS_PER_DAY milliseconds.
				time1 = (long) (((Number) left).doubleValue() * ValueUtil.MILLIS_PER_DAY);
			} else {
				throw new SQLException(ValueUtil.quoteSingle(left.toString())
						+ " data, not supported for date operation!");
			}
			final long time2;
			Date date2 = null;
			if (isRightDate) {
				date2 = (Date) right;
				time2 = date2.getTime();
			} else if (right instanceof Number) {
				// The same day-count rule applies on the right side; any other right value is
				// rejected.
				time2 = (long) (((Number) right).doubleValue() * ValueUtil.MILLIS_PER_DAY);
			} else {
				throw new SQLException(ValueUtil.quoteSingle(ValueUtil.toText(right))
						+ " data, not supported for date operation!");
			}
			// Decides which date sets the result type. The right date is used when the left is not
			// a date, or when both are dates and the left is not a Timestamp. So Date + Timestamp
			// and Timestamp + Date both give a Timestamp, while 2 + Date gives a java.sql.Date.
			if (date1 == null || (date2 != null) && !(date1 instanceof java.sql.Timestamp)) {
				date1 = date2;
			}
			long time;
			if (isAdd) { // Addition
				time = time1 + time2;
			} else if (isSubs) { // Subs
				time = time1 - time2;
			} else { // Other
				throw new SQLException(
						ValueUtil.quoteSingle(ValueUtil.toText(left)) + " and/or "
								+ ValueUtil.quoteSingle(ValueUtil.toText(right))
								+ " data, not supported for date operation!");
			}
			if (date1 instanceof java.sql.Timestamp) {
				return new java.sql.Timestamp(time);
			} else {
				return new java.sql.Date(time);
			}
		} else { // String
			// Neither a numeric pair nor a date is involved, so only + is allowed, joining the
			// toText forms of both sides.
			final String left0Text = ValueUtil.toText(left);
			final String rightText = ValueUtil.toText(right);
			if (isAdd) {
				return (left0Text + rightText);
			} else {
				throw new SQLException(
						ValueUtil.quoteSingle(left0Text) + " and/or " + ValueUtil.quoteSingle(rightText)
								+ " datas only supported for addition!");
			}
		}
	}

	public static boolean isBuild(final String text) {
		return text != null && text.equalsIgnoreCase("BUILD");
	}

	public static boolean isTo(final String text) {
		return text != null && text.equalsIgnoreCase("TO");
	}

	/**
	 * Parse a literal token.
	 * 
	 * @return NULL text itself, Boolean, unquoted text, number or null.
	 */
	public static Object parseLiteral(final String text) {
		// The NULL keyword comes back as its own text, so callers can tell it apart from the null
		// returned for text that is not a literal.
		if (isNull(text)) {
			return text;
		} else if (isTrue(text)) {
			return Boolean.TRUE;
		} else if (isFalse(text)) {
			return Boolean.FALSE;
		} else if (isSingleQuoted(text) || isDoubleQuoted(text)) { // Constant
			// The quotes are removed by dropping the first and last character; nothing inside the
			// quotes is unescaped.
			return text.substring(1, text.length() - 1);
		} else {
			final Number number = ValueUtil.toNumberOrNull((Object) text);
			if (number != null) {
				// Double results become BigDecimal through BigDecimal.valueOf, so decimal literals
				// take the BigDecimal branch of calculate; other number types are kept as they
				// are.
				return (number instanceof Double) ? BigDecimal.valueOf(number.doubleValue()) : number;
			}
		}
		return null;
	}

	private static boolean isCurdate(final String text) {
		return text != null && text.equalsIgnoreCase("CURDATE");
	}

	public static boolean isFrom(final String text) {
		return text != null && text.equalsIgnoreCase("FROM");
	}

	/**
	 * Append text to the builder, separated by a space from non-empty
	 * content.
	 */
	public static void appendWithSpace(final StringBuilder builder, final String text) {
		if (builder != null && !ValueUtil.isEmpty(text)) {
			// Looks at the whole builder content, so the first piece gets no leading space.
			if (ValueUtil.isNotEmpty(builder.toString())) {
				builder.append(" ");
			}
			builder.append(text);
		}
	}

	/**
	 * Adjust op flags by comparing left and right objects; null is less than
	 * any value.
	 * 
	 * @param objLeft
	 *            Left object, null possible.
	 * @param objRight
	 *            Right object, null possible.
	 * @return EQ(16) LT(1) GT(64)
	 * @throws Exception
	 */
	public static byte compareValues(final Object objLeft, final Object objRight) throws Exception {
		boolean isLess = false;
		boolean isGreater = false;
		boolean isEqual;
		int compFlag = 0;
		// Null ordering: two nulls are equal, and a null sorts below any value, so compare(null,
		// 5, "<") is true.
		if (objLeft == null && objRight == null) {
			isEqual = true;
		} else if (objLeft == null) {
			isEqual = false;
			isLess = true;
		} else if (objRight == null) {
			isEqual = false;
			isGreater = true;
		} else {
			// Binary and stream values cannot be ordered and raise SQLException.
			if ((objLeft instanceof byte[]) || (objRight instanceof byte[])) {
				throw new SQLException(ValueUtil.toText(objLeft) + " and " + ValueUtil.toText(objRight)
						+ " objects comparison is not supported!");
			}
			if ((objLeft instanceof InputStream) || (objRight instanceof InputStream)) {
				throw new SQLException(ValueUtil.toText(objLeft) + " and " + ValueUtil.toText(objRight)
						+ " objects comparison is not supported!");
			}
			final long compare;
			// A Number on either side selects numeric comparison. Boxed Integer, Short or Byte
			// pairs of the same type compare directly, without conversion.
			if ((objLeft instanceof Number) || (objRight instanceof Number)) {
				if ((objLeft instanceof Integer) && (objRight instanceof Integer)) {
					compare = ((Integer) objLeft).compareTo((Integer) objRight);
				} else if ((objLeft instanceof Short) && (objRight instanceof Short)) {
					compare = ((Short) objLeft).compareTo((Short) objRight);
				} else if ((objLeft instanceof Byte) && (objRight instanceof Byte)) {
					compare = ((Byte) objLeft).compareTo((Byte) objRight);
				} else if (ValueUtil.isAnyIntegral(objLeft) && ValueUtil.isAnyIntegral(objRight)) {
					final Long longLeft = ValueUtil.toLongOrNull(objLeft);
					final Long longRight = ValueUtil.toLongOrNull(objRight);
					if (longLeft != null && longRight != null) {
						compare = longLeft.compareTo(longRight);
					} else { // Fall back to text comparison when a side is a string
						if (objLeft instanceof String || objRight instanceof String) {
							compare = ValueUtil.toText(objLeft).compareTo(ValueUtil.toText(objRight));
						} else {
							throw new SQLException(
									ValueUtil.quoteSingle(objLeft.toString()) + " and "
											+ ValueUtil.quoteSingle(objRight.toString())
											+ " number objects comparison used wrongly!");
						}
					}
				} else {
					// A BigDecimal on either side turns both sides into BigDecimal, and compareTo
					// ignores scale, so 2.50 and 2.5 compare equal.
					if ((objLeft instanceof BigDecimal) || (objRight instanceof BigDecimal)) {
						final BigDecimal bigDecimalLeft = ValueUtil.toBigDecimalOrNull(objLeft);
						final BigDecimal bigDecimalRight = ValueUtil.toBigDecimalOrNull(objRight);
						if (bigDecimalLeft != null && bigDecimalRight != null) {
							compare = bigDecimalLeft.compareTo(bigDecimalRight);
						} else {
							if (objLeft instanceof String || objRight instanceof String) {
								compare = ValueUtil.toText(objLeft).compareTo(ValueUtil.toText(objRight));
							} else {
								throw new SQLException(
										ValueUtil.quoteSingle(objLeft.toString()) + " and "
												+ ValueUtil.quoteSingle(objRight.toString())
												+ " bigdecimal objects comparison used wrongly!");
							}
						}
					} else {
						// The remaining numeric mixes are compared as doubles, with the same text
						// fallback when a String side does not convert.
						final Double doubleLeft = ValueUtil.toDoubleOrNull(objLeft);
						final Double doubleRight = ValueUtil.toDoubleOrNull(objRight);
						if (doubleLeft != null && doubleRight != null) {
							compare = doubleLeft.compareTo(doubleRight);
						} else {
							if (objLeft instanceof String || objRight instanceof String) {
								compare = ValueUtil.toText(objLeft).compareTo(ValueUtil.toText(objRight));
							} else {
								throw new SQLException(
										ValueUtil.quoteSingle(objLeft.toString()) + " and "
												+ ValueUtil.quoteSingle(objRight.toString())
												+ " double objects comparison used wrongly!");
							}
						}
					}
				}
				if (compare == 0) {
					isEqual = true;
				} else if (compare < 0) {
					isLess = true;
					isEqual = false;
				} else {
					isGreater = true;
					isEqual = false;
				}
			} else if (objLeft instanceof Date) { // Date comparison by time
				// A date on the left converts the right side with toDateOrNull and compares epoch
				// milliseconds. A date on the right only, with a non-number on the left, ends up
				// in the text branch below.
				final Date otherDate = ValueUtil.toDateOrNull(objRight);
				if (otherDate != null) {
					final Date thisDate = (Date) objLeft;
					final long thisTime = thisDate.getTime();
					final long thatTime = otherDate.getTime();
					if (thisTime == thatTime) {
						isEqual = true;
					} else if (thisTime < thatTime) {
						isLess = true;
						isEqual = false;
					} else {
						isGreater = true;
						isEqual = false;
					}
				} else {
					throw new SQLException(
							ValueUtil.quoteSingle(ValueUtil.toStringValue(objLeft)) + " and "
									+ ValueUtil.quoteSingle(ValueUtil.toStringValue(objRight))
									+ " date objects comparison used wrongly!");
				}
			} else if (objLeft instanceof Boolean && objRight instanceof Boolean) {
				// Two Booleans set only the equal flag or no flag at all, so < and > are false for
				// them and <> is true when they differ.
				isEqual = objLeft.equals(objRight);
			} else { // String
				// Everything else is compared by toText form with String.compareTo, which is
				// case-sensitive and goes by character code.
				final String str = ValueUtil.toText(objLeft);
				final String strOther = ValueUtil.toText(objRight);
				if (str.equals(strOther)) { // Same string
					isEqual = true;
				} else if (str.compareTo(strOther) < 0) {
					isLess = true;
					isEqual = false;
				} else {
					isGreater = true;
					isEqual = false;
				}
			}
		}
		{
			// At most one bit ends up set, and the isEqual, isLess and isGreater helpers below
			// read them back.
			if (isEqual)
				compFlag |= 0x10;
			if (isLess)
				compFlag |= 0x01;
			if (isGreater)
				compFlag |= 0x40;
		}
		return (byte) compFlag;
	}

	/**
	 * Compare objLeft and objRight by op LIKE, NOT LIKE, = < > <= >= <>/!=
	 *
	 * @param objLeft
	 *            1.arg
	 * @param objRight
	 *            2.arg
	 * @param op
	 *            Condition operator.
	 * @return True if the condition holds.
	 * @throws Exception
	 *             Excpt.
	 */
	public static boolean compare(Object objLeft, Object objRight, String op) throws Exception {
		// LIKE and NOT LIKE skip compareValues and its flags entirely; NOT LIKE is simply the
		// negation of like.
		if (isLike(op)) {
			return like(objLeft, objRight);
		}
		if (isNotLike(op)) {
			return !like(objLeft, objRight);
		}
		final byte comp = compareValues(objLeft, objRight);
		// Each symbol maps to a flag test. "=<" and "=>" are accepted alongside "<=" and ">=", and
		// both "<>" and "!=" mean not equal.
		if (isEqualSymbol(op)) { // =
			return isEqual(comp);
		} else if (isNotEqualSymbol(op)) { // <>
			return isNotEqual(comp);
		} else if (isLessSymbol(op)) { // <
			return isLess(comp);
		} else if (isLessOrEqualSymbol(op)) { // <=
			return isLessOrEqual(comp);
		} else if (isGreaterSymbol(op)) { // >
			return isGreater(comp);
		} else if (isGreaterOrEqualSymbol(op)) { // >=
			return isGreaterOrEqual(comp);
		} else {
			// Any other operator text, null included, is rejected.
			throw new SQLException("Invalid condition(" + op + ") expression!");
		}
	}

	/**
	 * LEFT LIKE RIGHT matching with "%" wildcards; the side having "%" is the
	 * pattern.
	 * 
	 * @param objLeft
	 * @param objRight
	 * @return True if matching.
	 * @throws Exception
	 */
	public static boolean like(Object objLeft, Object objRight) throws Exception {
		String left = ValueUtil.toText(objLeft);
		int leftLen = ValueUtil.lengthOf(left);
		String right = ValueUtil.toText(objRight);
		int rightLen = ValueUtil.lengthOf(right);
		// Two empty texts match, but one empty side does not, even against a lone "%".
		if (leftLen == 0 && rightLen == 0) {
			return true;
		}
		if (leftLen == 0 || rightLen == 0) {
			return false;
		}
		int leftPos = left.indexOf("%");
		int rightPos = right.indexOf("%");
		// When neither side contains "%", the match is plain string equality.
		if (leftPos < 0 && rightPos < 0) {
			return left.equals(right);
		}
		// left becomes the pattern, right the text, leftLen the text length
		if (rightPos < 0 && leftPos >= 0) {
			// The pattern is already on the left, so leftLen is reset to the length of the text on
			// the right.
			leftLen = ValueUtil.lengthOf(right);
		} else {
			// When the right side holds the pattern, or both sides contain "%", the sides are
			// swapped so the right one is used as the pattern; leftLen already holds the text
			// length.
			final String str = right;
			right = left;
			left = str;
		}
		// The pattern is split on "%" with the delimiters kept, so 'ab%cd' becomes the tokens
		// "ab", "%", "cd".
		final Tokenizer tokenizer = tokenize(left, "%", true);
		final int n = tokenizer.size();
		int strIndex0 = 0;
		for (int i = 0; i < n; i++) {
			final String ch = tokenizer.tokenAt(i);
			if (isPercent(ch)) {
				continue;
			}
			// a part that must end the text is looked for at its end
			int strIndex = isPercent(tokenizer.tokenAt(i + 1)) ? right.indexOf(ch, strIndex0) : right.lastIndexOf(ch);
			// A part that is missing, or found before the end of the previous match, makes the
			// match fail.
			if (strIndex < strIndex0) {
				return false;
			} else {
				// A part without a "%" before it must start exactly where the previous part ended,
				// which ties the first part to position 0.
				boolean afterWildcard = (i >= 1 && isPercent(tokenizer.tokenAt(i - 1)));
				if (!afterWildcard) { // Must follow directly
					if (strIndex != strIndex0) {
						return false;
					}
				}
				String next = tokenizer.tokenAt(i + 1);
				int chLen = ValueUtil.lengthOf(ch);
				// A part without a "%" after it must end the text. Trace for 'ab%cd' against
				// "abxxcd": "ab" is found at 0 and strIndex0 becomes 2, "%" is skipped, and
				// lastIndexOf finds "cd" at 4, which equals 6 - 2, so the match succeeds.
				if (!isPercent(next)) { // Must end the text
					if (strIndex != leftLen - chLen) {
						return false;
					}
				}
				// Later parts are searched only after the end of this one.
				strIndex0 = strIndex + chLen;
			}
		}
		return true;
	}

	/**
	 * True if tokenized words count is 1 only and enclosed parenthesis.
	 * 
	 * @param text
	 *            Null possible.
	 */
	public static boolean isParenthesized(final String text) {
		if (ValueUtil.isEmpty(text))
			return false;
		// The single-token check stops text that merely starts with "(" and ends with ")" but
		// holds several tokens, such as two separate groups, from counting as wrapped.
		return text.startsWith("(") && text.endsWith(")") && new Tokenizer(text).size() == 1;
	}

	/**
	 * True if tokenized words count is 1 only and enclosed by given text.
	 * 
	 * @param text
	 *            Null possible.
	 */
	private static boolean isWrappedBy(final String text, final String p) {
		if (ValueUtil.isEmpty(text))
			return false;
		// Used for quote detection: the text must start and end with the quote and read as one
		// token, which lets parseLiteral strip exactly one character at each end.
		return text.startsWith(p) && text.endsWith(p) && new Tokenizer(text).size() == 1;
	}

	private static boolean isSingleQuoted(final String text) {
		return isWrappedBy(text, "'");
	}

	private static boolean isDoubleQuoted(final String text) {
		return isWrappedBy(text, Character.toString('"'));
	}

	private static boolean isPercent(String text) {
		return text != null && text.equals("%");
	}

	/**
	 * Trim the text and remove enclosing parenthesis repeatedly.
	 * 
	 * @param text
	 *            Null possible.
	 */
	public static String unwrap(String text) {
		for (;;) {
			// Trimming happens before each test, so blanks just inside a removed pair do not stop
			// the next layer from coming off; an empty result fails isParenthesized and ends the
			// loop.
			text = ValueUtil.trimText(text);
			if (isParenthesized(text)) {
				text = text.substring(1, text.length() - 1);
			} else
				break;
		}
		return text;
	}

	/**
	 * Create {@link Tokenizer} for given string.
	 * 
	 * @param line
	 *            Line.
	 * @param separators
	 *            Skip these characters.
	 * @param returnDelimiter
	 *            Set true to return of the delimiters as a delimiter string
	 *            token.
	 * @return Instance of {@link Tokenizer}.
	 */
	public static Tokenizer tokenize(final String line, final String separators, boolean returnDelimiter) {
		return new Tokenizer(line, separators, returnDelimiter);
	}

	/**
	 * Line tokenizer by white space.
	 * 
	 * @param line
	 *            Line.
	 * @return Instance of {@link Tokenizer}.
	 */
	public static Tokenizer tokenize(final String line) {
		// Splits on whitespace only and drops the separators.
		return tokenize(line, " \t\n\r\f", false);
	}

	/**
	 * Tokenizer by white space, arithmetic and comparison characters.
	 */
	public static Tokenizer tokenizeExpression(final String line) {
		// Splits on whitespace and the arithmetic and comparison characters, and returns the
		// separators as tokens so operators stay between their operands.
		return tokenize(line, " \t\n\r\f+-*/=<>!", true);
	}

	/**
	 * Tokenizer by white space and arithmetic characters.
	 */
	public static Tokenizer tokenizeArithmetic(final String line) {
		return tokenize(line, " \t\n\r\f+-*/", true);
	}

	/**
	 * Tokenizer by white space and comparison characters.
	 */
	public static Tokenizer tokenizeComparison(final String line) {
		return tokenize(line, " \t\n\r\f=<>!", true);
	}

	public static boolean isDelete(final String text) {
		return text != null && text.equalsIgnoreCase("DELETE");
	}

	public static boolean isValues(final String text) {
		return text != null && text.equalsIgnoreCase("VALUES");
	}

	public static boolean isInto(final String text) {
		return text != null && text.equalsIgnoreCase("INTO");
	}

	public static boolean isInsert(final String text) {
		return text != null && text.equalsIgnoreCase("INSERT");
	}

	public static boolean isIs(final String text) {
		return text != null && text.equalsIgnoreCase("IS");
	}

	public static boolean isAdd(final String text) {
		return text != null && text.equalsIgnoreCase("ADD");
	}

	private static boolean isFalse(final String text) {
		return text != null && text.equalsIgnoreCase("FALSE");
	}

	private static boolean isTrue(final String text) {
		return text != null && text.equalsIgnoreCase("TRUE");
	}

	public static boolean isNull(final String text) {
		return text != null && text.equalsIgnoreCase("NULL");
	}

	public static boolean isWhere(final String text) {
		return text != null && text.equalsIgnoreCase("WHERE");
	}

	public static boolean isNot(final String text) {
		return text != null && text.equalsIgnoreCase("NOT");
	}

	/**
	 * Bit tests on the flags built by compareValues.
	 */
	public static boolean isLess(byte compFlag) {
		return (compFlag & 0x01) > 0;
	}

	public static boolean isGreater(byte compFlag) {
		return (compFlag & 0x40) > 0;
	}

	private static boolean isLessOrEqual(byte compFlag) {
		return isLess(compFlag) || isEqual(compFlag);
	}

	private static boolean isGreaterOrEqual(byte compFlag) {
		return isGreater(compFlag) || isEqual(compFlag);
	}

	/**
	 * Not like text.
	 * 
	 * @param text
	 *            Text.
	 * @return True not like.
	 */
	private static boolean isNotLike(final String text) {
		return text != null && text.equalsIgnoreCase("NOT LIKE");
	}

	/**
	 * Not equal flag.
	 * 
	 * @param compFlag
	 *            Comparison flags.
	 * @return True not equal.
	 */
	private static boolean isNotEqual(byte compFlag) {
		// Not equal means the EQ bit is clear, so a less or greater result, and two different
		// Booleans, both count as not equal.
		return (compFlag & 0x10) == 0;
	}

	/**
	 * Like text.
	 * 
	 * @param text
	 *            Text.
	 * @return True like.
	 */
	public static boolean isLike(final String text) {
		return text != null && text.equalsIgnoreCase("LIKE");
	}

	public static boolean isEqual(byte compFlag) {
		return (compFlag & 0x10) > 0;
	}

	public static boolean isEqualSymbol(final String text) {
		return text != null && text.equals("=");
	}

	private static boolean isNotEqualSymbol(final String text) {
		return text != null && (text.equals("<>") || text.equals("!="));
	}

	public static boolean isGreaterSymbol(final String text) {
		return text != null && text.equals(">");
	}

	public static boolean isGreaterOrEqualSymbol(final String text) {
		// Accepts both ">=" and "=>".
		return text != null && (text.equals(">=") || text.equals("=>"));
	}

	public static boolean isLessSymbol(final String text) {
		return text != null && text.equals("<");
	}

	public static boolean isLessOrEqualSymbol(final String text) {
		// Accepts both "<=" and "=<".
		return text != null && (text.equals("<=") || text.equals("=<"));
	}

	public static boolean isAnd(final String text) {
		return text != null && text.equalsIgnoreCase("AND");
	}

	public static boolean isOr(final String text) {
		return text != null && text.equalsIgnoreCase("OR");
	}

	public static boolean isAlter(final String text) {
		return text != null && text.equalsIgnoreCase("ALTER");
	}

	public static boolean isAs(final String text) {
		return text != null && text.equalsIgnoreCase("AS");
	}

	public static boolean isCreate(final String text) {
		return text != null && text.equalsIgnoreCase("CREATE");
	}

	public static boolean isDrop(final String text) {
		return text != null && text.equalsIgnoreCase("DROP");
	}

	public static boolean isIndex(final String text) {
		return text != null && text.equalsIgnoreCase("INDEX");
	}

	public static boolean isUnique(final String text) {
		return text != null && text.equalsIgnoreCase("UNIQUE");
	}

	public static boolean isModify(final String text) {
		return text != null && text.equalsIgnoreCase("MODIFY");
	}

	public static boolean isRename(final String text) {
		return text != null && text.equalsIgnoreCase("RENAME");
	}

	public static boolean isSequence(final String text) {
		return text != null && text.equalsIgnoreCase("SEQUENCE");
	}

	public static boolean isSequenceNextValue(final String text) {
		// Matched case-insensitively against the mixed-case spelling, so the upper-case
		// "SEQUENCENEXTVALUE" that callFunction produces still matches.
		return text != null && text.equalsIgnoreCase("SequenceNextValue");
	}

	public static boolean isSequenceCurrentValue(final String text) {
		return text != null && text.equalsIgnoreCase("SequenceCurrentValue");
	}

	public static boolean isTable(final String text) {
		return text != null && text.equalsIgnoreCase("TABLE");
	}

	public static boolean isSet(final String text) {
		return text != null && text.equalsIgnoreCase("SET");
	}

	public static boolean isUpdate(final String text) {
		return text != null && text.equalsIgnoreCase("UPDATE");
	}

	public static boolean isDate(final String text) {
		return text != null && text.equalsIgnoreCase("DATE");
	}

	public static boolean isTimestamp(final String text) {
		return text != null && text.equalsIgnoreCase("TIMESTAMP");
	}

	private static boolean isBlob(final String text) {
		return text != null && text.equalsIgnoreCase("BLOB");
	}

	public static boolean isGroup(final String text) {
		return text != null && text.equalsIgnoreCase("GROUP");
	}

	public static boolean isOrder(final String text) {
		return text != null && text.equalsIgnoreCase("ORDER");
	}

	public static boolean isAsc(final String text) {
		return text != null && text.equalsIgnoreCase("ASC");
	}

	public static boolean isDesc(final String text) {
		return text != null && text.equalsIgnoreCase("DESC");
	}

	public static boolean isJoin(final String text) {
		return text != null && text.equalsIgnoreCase("JOIN");
	}

	public static boolean isInner(final String text) {
		return text != null && text.equalsIgnoreCase("INNER");
	}

	public static boolean isCross(final String text) {
		return text != null && text.equalsIgnoreCase("CROSS");
	}

	public static boolean isOn(final String text) {
		return text != null && text.equalsIgnoreCase("ON");
	}

	private static boolean isToday(final String text) {
		return text != null && text.equalsIgnoreCase("TODAY");
	}

	private static boolean isNow(final String text) {
		return text != null && text.equalsIgnoreCase("NOW");
	}

	private static boolean isCurdatetime(final String text) {
		return text != null && text.equalsIgnoreCase("CURDATETIME");
	}

	private static boolean isCurdatetimestamp(final String text) {
		return text != null && text.equalsIgnoreCase("CURDATETIMESTAMP");
	}

	public static boolean isCount(final String text) {
		return text != null && text.equalsIgnoreCase("COUNT");
	}

	public static boolean isSum(final String text) {
		return text != null && text.equalsIgnoreCase("SUM");
	}

	public static boolean isMin(final String text) {
		return text != null && text.equalsIgnoreCase("MIN");
	}

	public static boolean isMax(final String text) {
		return text != null && text.equalsIgnoreCase("MAX");
	}

	private static boolean isYear(final String text) {
		return text != null && text.equalsIgnoreCase("YEAR");
	}

	private static boolean isMonth(final String text) {
		return text != null && text.equalsIgnoreCase("MONTH");
	}

	private static boolean isDatedifMonth(final String text) {
		return text != null && text.equalsIgnoreCase("DATEDIFMONTH");
	}

	private static boolean isDay(final String text) {
		return text != null && text.equalsIgnoreCase("DAY");
	}

	private static boolean isWeekday(final String text) {
		return text != null && text.equalsIgnoreCase("WEEKDAY");
	}

	private static boolean isHour(final String text) {
		return text != null && text.equalsIgnoreCase("HOUR");
	}

	private static boolean isMinute(final String text) {
		return text != null && text.equalsIgnoreCase("MINUTE");
	}

	private static boolean isSecond(final String text) {
		return text != null && text.equalsIgnoreCase("SECOND");
	}

	public static boolean isUser(final String text) {
		return text != null && text.equalsIgnoreCase("USER");
	}

	public static boolean isSelect(final String text) {
		return text != null && text.equalsIgnoreCase("SELECT");
	}

	private static boolean isByte(final String text) {
		return text != null && text.equalsIgnoreCase("BYTE");
	}

	private static boolean isRound(final String text) {
		return text != null && text.equalsIgnoreCase("ROUND");
	}

	private static boolean isFloor(final String text) {
		return text != null && text.equalsIgnoreCase("FLOOR");
	}

	public static boolean isBinaryFromFile(final String text) {
		return text != null && text.equalsIgnoreCase("BINARYFROMFILE");
	}

	private static boolean isIsNull(final String text) {
		return text != null && text.equalsIgnoreCase("ISNULL");
	}

	private static boolean isStrlen(final String text) {
		return text != null && text.equalsIgnoreCase("STRLEN");
	}

	private static boolean isInstr(final String text) {
		return text != null && text.equalsIgnoreCase("INSTR");
	}

	private static boolean isInstrSet(final String text) {
		return text != null && text.equalsIgnoreCase("INSTRSET");
	}

	private static boolean isSubstr(final String text) {
		return text != null && text.equalsIgnoreCase("SUBSTR");
	}

	private static boolean isMod(final String text) {
		return text != null && text.equalsIgnoreCase("MOD");
	}

	private static boolean isStrFromDate(final String text) {
		return text != null && text.equalsIgnoreCase("STRFROMDATE");
	}

	private static boolean isDateFromStr(final String text) {
		return text != null && text.equalsIgnoreCase("DATEFROMSTR");
	}

	private static boolean isStrFromNumber(final String text) {
		return text != null && text.equalsIgnoreCase("STRFROMNUMBER");
	}

	private static boolean isTrim(final String text) {
		return text != null && text.equalsIgnoreCase("TRIM");
	}

	private static boolean isLower(final String text) {
		return text != null && text.equalsIgnoreCase("LOWER");
	}

	private static boolean isUpper(final String text) {
		return text != null && text.equalsIgnoreCase("UPPER");
	}

	private static boolean isIfValue(final String text) {
		return text != null && text.equalsIgnoreCase("IFVALUE");
	}

	private static boolean isCaseValue(final String text) {
		return text != null && text.equalsIgnoreCase("CASEVALUE");
	}

	private static boolean isCurdateNumber(final String text) {
		return text != null && text.equalsIgnoreCase("CURDATENUMBER");
	}

	private static boolean isCurdatetimeNumber(final String text) {
		return text != null && text.equalsIgnoreCase("CURDATETIMENUMBER");
	}

	private static boolean isCurtimeNumber(final String text) {
		return text != null && text.equalsIgnoreCase("CURTIMENUMBER");
	}

	private static boolean isCurdatetimestampNumber(final String text) {
		return text != null && text.equalsIgnoreCase("CURDATETIMESTAMPNUMBER");
	}

	private static boolean isCurtimestampNumber(final String text) {
		return text != null && text.equalsIgnoreCase("CURTIMESTAMPNUMBER");
	}

	public static boolean isBy(final String text) {
		return text != null && text.equalsIgnoreCase("BY");
	}
}
