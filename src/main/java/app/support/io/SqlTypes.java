/*
 * Classifies driver column type names and filter operator strings, and uses that classification to
 * turn a value into an SQL literal (formatSqlValue) or into a Java object for a prepared statement
 * parameter (fixPreparedColumnData). Type checks compare exact uppercase names with equals, so
 * "varchar" or null matches nothing. Operator checks ignore case and reject null. Composite checks
 * such as isCharacterType and isNumericType are built from the single-name checks, so changing a
 * composite changes how both conversion methods treat that type.
 */
package app.support.io;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class SqlTypes {

    public static boolean isLikeOperator(String sqlOperator) {
        // "like" and "LIKE" both match; only the word itself matches, with no surrounding spaces.
        return sqlOperator != null && (sqlOperator.equalsIgnoreCase("Like"));
    }
    
	public static boolean isNotLikeOperator(String sqlOperator) {
		// Matches "not like" in any case but needs exactly one space between the words.
		return sqlOperator!=null && (sqlOperator.equalsIgnoreCase("Not Like"));
	}
	
	public static boolean isNullOperator(String sqlOperator) {
		return sqlOperator!=null && (sqlOperator.equalsIgnoreCase("NULL"));
	}
	
	public static boolean isOrOperator(String sqlOperator) {
		return sqlOperator!=null && (sqlOperator.equalsIgnoreCase("OR"));
	}

	public static boolean isAndOperator(String sqlOperator) {
		return sqlOperator!=null && (sqlOperator.equalsIgnoreCase("AND"));
	}

	//---------------------------------------------------------------------------------------------------------------
	public static String formatSqlValue(Object value,String drvColumnTypeName) {
		// A value judged empty becomes the unquoted literal null, whatever the column type.
		if (ValueConverter.isEmptyValue(value)) return "null";
		String result = ValueConverter.asString(value);
		// Character columns are wrapped in single quotes by ValueConverter.singleQuote.
		if (isCharacterType(drvColumnTypeName)) {
			result = ValueConverter.singleQuote(result);
		} else if (isDecimalType(drvColumnTypeName) || isBigDecimalType(drvColumnTypeName)) {
			//In German the decimal point is separated by a comma
			result = ValueConverter.replaceAll(result, ",", ".");
		} else if (isDateType(drvColumnTypeName) || isTimestampType(drvColumnTypeName)) {
			// A numeric value for a date or timestamp column is read as a long timestamp and
			// turned into text before the pattern is detected.
			if (value instanceof Number) {
				//Numbers are formatted as a timestamp string first
				result = ValueConverter.formatTimestampTrimmed(ValueConverter.timestampOf(((Number)value).longValue()));
			}
			// The detected pattern is used both to normalise the text and as the second argument
			// of DateFromStr, so the SQL gets the string and its pattern together:
			// DateFromStr('<text>','<pattern>').
			String sourcePattern = ValueConverter.detectDatePattern(result);
			result = ValueConverter.normalizeDateString(result, sourcePattern);
			result = "DateFromStr("+ValueConverter.singleQuote(result)+","+ValueConverter.singleQuote(sourcePattern)+")";
		} else if (isBinaryType(drvColumnTypeName)) {
			// Binary columns are never written inline; a non-empty value still becomes null here.
			result = "null";
		}
		// Types that match no branch, such as INTEGER or BIGINT, return the asString text
		// unquoted.
		return result;
	}

	public static boolean isDecimalOrBigDecimal(String drvShortColumnDataTypeName) {
		return isDecimalType(drvShortColumnDataTypeName) || isBigDecimalType(drvShortColumnDataTypeName);
	}

	/**
	 * Each single-name check is an exact, case-sensitive match, and null returns false.
	 */
	public static boolean isBigIntType(String columnTypeName) 		{ return "BIGINT".equals(columnTypeName); }
	public static boolean isBlobType(String columnTypeName)   		{ return "BLOB".equals(columnTypeName); }
	public static boolean isCharType(String columnTypeName)   		{ return "CHAR".equals(columnTypeName); }
	public static boolean isLongCharType(String columnTypeName) 	{ return "LONGCHAR".equals(columnTypeName); }
	public static boolean isLongTextType(String columnTypeName) 	{ return "LONGTEXT".equals(columnTypeName); }
	/**
	 * CLOB is part of no composite check below, so neither conversion method treats it as
	 * character data.
	 */
	public static boolean isClobType(String columnTypeName)   		{ return "CLOB".equals(columnTypeName); }
	public static boolean isTextType2(String columnTypeName) 			{ return "TEXT".equals(columnTypeName); }
	public static boolean isVarcharType(String columnTypeName) 	{ return "VARCHAR".equals(columnTypeName); }
	public static boolean isByteType(String columnTypeName) 		{ return "BYTE".equals(columnTypeName); }
	public static boolean isSmallIntType(String columnTypeName) { return "SMALLINT".equals(columnTypeName); }
	public static boolean isIntegerType(String columnTypeName) 	{ return "INTEGER".equals(columnTypeName); }
	public static boolean isIntOrSmallIntType(String columnTypeName) { return isIntegerType(columnTypeName) || isSmallIntType(columnTypeName); }
	/**
	 * Integral covers INTEGER, SMALLINT, BIGINT and BYTE.
	 */
	public static boolean isIntegralType(String columnTypeName) { return isIntOrSmallIntType(columnTypeName) || isBigIntType(columnTypeName) || isByteType(columnTypeName); }
	public static boolean isBigDecimalType(String columnTypeName) 	{ return "BIGDECIMAL".equals(columnTypeName); }
	public static boolean isDecimalType(String columnTypeName) 		{ return "DECIMAL".equals(columnTypeName); }
	public static boolean isLongBinaryType(String columnTypeName) 	{ return "LONGBINARY".equals(columnTypeName); }
	public static boolean isTimestampType(String columnTypeName) 		{ return "TIMESTAMP".equals(columnTypeName); }
	public static boolean isDateType(String columnTypeName) 		{ return "DATE".equals(columnTypeName); }

	public static boolean isLongCharOrText(String columnTypeName) {
		return isLongCharType(columnTypeName) || isLongTextType(columnTypeName);
	}
	
	/**
	 * Numeric is integral plus DECIMAL and BIGDECIMAL.
	 */
	public static boolean isNumericType(String drvColumnDataTypeName) {
		return isIntegralType(drvColumnDataTypeName) || isDecimalOrBigDecimal(drvColumnDataTypeName);
	}	
	
	public static boolean isStringType2(String columnTypeName) {
		return isVarcharType(columnTypeName) || isTextType2(columnTypeName) || isCharType(columnTypeName);
	}
	
	/**
	 * Character covers VARCHAR, TEXT, CHAR, LONGCHAR and LONGTEXT.
	 */
	public static boolean isCharacterType(String columnTypeName) {
		return isStringType2(columnTypeName) || isLongCharOrText(columnTypeName);
	}
	
	public static boolean isDateOrTimestampType(String columnTypeName) {
		return isDateType(columnTypeName) || isTimestampType(columnTypeName);
	}
	
	public static boolean isBinaryType(String columnTypeName) {
		return isBlobType(columnTypeName) || isLongBinaryType(columnTypeName);
	}

	/**
	 * A byte[] is returned as is. An InputStream is read fully and closed, with a 50,000,000-byte
	 * cap, and going past the cap raises an IOException. Any other value is turned into a string
	 * and decoded with ByteCodec. IOExceptions are rethrown as SQLException carrying the stack
	 * description.
	 */
	private static byte[] toBytes(final Object value) throws SQLException {
		if (value == null) return null;
		try {
			if (value instanceof byte[]) {
				return (byte[])value;
			} else if (value instanceof InputStream) {
				return StreamUtils.readStreamBytesLimited((InputStream)value,50000000);
			} 
			return ByteCodec.decode(value.toString());
		} catch (IOException e) {
			throw new SQLException(ValueConverter.describeStack(e));
		}		
	}

	/**
	 * Empty values return null before the type is checked, so even an unknown type name does not
	 * throw for them. For a non-empty value, the branches go character, INTEGER, SMALLINT, BIGINT,
	 * BYTE, decimal, DATE, TIMESTAMP, binary. Any other name, including null, throws SQLException
	 * rather than passing the value through.
	 */
	public static Object fixPreparedColumnData(Object value, String drvColumnTypeName) throws SQLException {
		if (ValueConverter.isEmptyValue(value)) return null;
		if (isCharacterType(drvColumnTypeName)) {
			return ValueConverter.asString(value);
		} else if (isIntegerType(drvColumnTypeName)) {
			return ValueConverter.toInteger(value);
		} else if (isSmallIntType(drvColumnTypeName)) {
			return ValueConverter.toShort(value);
		} else if (isBigIntType(drvColumnTypeName)) {
			return ValueConverter.toLong(value);
		} else if (isByteType(drvColumnTypeName)) {
			return ValueConverter.toByte(value);
		} else if (isDecimalOrBigDecimal(drvColumnTypeName)) {
			return ValueConverter.toBigDecimal(value);
		} else if (isDateType(drvColumnTypeName)) {
			return ValueConverter.toDate(value);
		} else if (isTimestampType(drvColumnTypeName)) {
			return ValueConverter.toTimestamp(value);
		} else if (isBinaryType(drvColumnTypeName)) {
			return toBytes(value);
		} else {
			throw new SQLException("fixPreparedColumnData.columnTypeName:"+drvColumnTypeName+" value could not be handled!");
		}		
	}
	
}
