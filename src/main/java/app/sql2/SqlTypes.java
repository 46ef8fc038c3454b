/*
 * Classifies SQL operators and column type names, and turns string input into typed values or into
 * SQL literal text. Single-name predicates each compare a type with one SqlKeywords constant, and
 * grouped predicates such as string-like, decimal and binary combine them. convertValue and
 * toSqlLiteral walk the grouped checks in a fixed order and return the input text when no type
 * matches, including when the type is null. Operator checks ignore case, while type checks are
 * case-sensitive.
 */
package app.sql2;

import java.math.BigDecimal;

import midavia.sdautil.FileUtils;
import midavia.sdautil.StringUtil;
import midavia.sdautil.SdaUtil;

/**
 * SQL tip adlarını kontrol eden ve değer/literal dönüşümünü yapan yardımcılar.
 */
public class SqlTypes {
    /** Yalnızca AND operatörü; OR için {@link #isOrOp(String)}. */
    public static boolean isAndOp(String op) {
        // A null operator yields false instead of throwing, as in every operator check here.
        return op != null && op.equalsIgnoreCase(SqlKeywords.AND_OP);
    }

    public static boolean isOrOp(String op) {
        return op != null && op.equalsIgnoreCase(SqlKeywords.OR_OP);
    }

    /** Like / Not Like operatörleri. */
    public static boolean isLikeOp(String op) {
        return op != null && op.equalsIgnoreCase(SqlKeywords.LIKE_OP);
    }

    public static boolean isNotLikeOp(String op) {
        return op != null && op.equalsIgnoreCase(SqlKeywords.NOT_LIKE_OP);
    }

    public static boolean isNullKeyword(String word) {
        return word != null && word.equalsIgnoreCase(SqlKeywords.NULL_KEYWORD);
    }

    /** String değeri verilen SQL tipine dönüştürür; boş değer null, String olmayan değer aynen döner. */
    public static Object convertValue(Object raw, String type) throws Exception {
        // Input that SdaUtil.isBlank reports as blank stops here before any parsing, so an empty
        // cell becomes null instead of failing in the numeric branches.
        if (SdaUtil.isBlank(raw)) {
            return null;
        }
        // Values that are already typed, such as an Integer, pass through untouched; only strings
        // are parsed.
        if (!(raw instanceof String)) {
            return raw;
        }
        String s = (String) raw;
        // String-like types are checked first, so text columns keep the raw string even when it
        // looks numeric, e.g. "007" stays "007".
        if (isStringLikeType(type)) {
            return s;
        }
        if (isIntegerType(type)) {
            // Text such as "12.5" or "abc" throws NumberFormatException, which propagates through
            // the throws clause.
            return Integer.valueOf(s);
        }
        if (isSmallIntType(type)) {
            return Short.valueOf(s);
        }
        if (isBigIntType(type)) {
            return Long.valueOf(s);
        }
        if (isByteType(type)) {
            return Byte.valueOf(s);
        }
        if (isAnyDecimalType(type)) {
            // Accepts a comma as the decimal separator by turning every comma into a dot, so
            // "3,75" becomes 3.75.
            return new BigDecimal(StringUtil.replaceAll(s, ",", "."));
        }
        if (isDateType(type)) {
            return SdaUtil.parseSqlDateAuto(s);
        }
        if (isTimestampType(type)) {
            return SdaUtil.parseTimestamp(s);
        }
        if (isBinaryType(type)) {
            // For binary types, the string is passed to FileUtils.openStream2 and its result
            // becomes the value.
            return FileUtils.openStream2(s);
        }
        // Reached for a null type and for names with no branch above, such as CLOB, MONEY or
        // NUMBER.
        return s;
    }

    /** SQL literal string üret. */
    public static String toSqlLiteral(String value, String type) {
        if (StringUtil.isEmpty(value)) {
            // Empty input becomes the unquoted word null, so SQL reads it as NULL rather than as
            // an empty string.
            return "null";
        }
        if (isStringLikeType(type)) {
            return SdaUtil.quoteSingle(value);
        }
        if (isDecimalType(type) || isBigDecimalType(type)) {
            // Decimals stay unquoted with commas turned into dots, so "2,5" yields 2.5; integral
            // types have no branch and reach the final return as unchanged text.
            return StringUtil.replaceAll(value, ",", ".");
        }
        if (isDateType(type)) {
            // The pattern is derived from the value itself, and both are emitted as quoted
            // arguments of DateFromStr, so the target SQL must provide that function.
            String tp = SdaUtil.timePatternFor(value);
            String v = SdaUtil.normalizeDatePart(value, tp);
            return "DateFromStr(" + SdaUtil.quoteSingle(v) + "," + SdaUtil.quoteSingle(tp) + ")";
        }
        if (isTimestampType(type)) {
            String tp = SdaUtil.timePatternFor(value);
            String v = SdaUtil.normalizeDatePart(value, tp);
            return "DateFromStr(" + SdaUtil.quoteSingle(v) + "," + SdaUtil.quoteSingle(tp) + ")";
        }
        if (isBinaryType(type)) {
            // Binary content is never inlined as a literal; it is written as null.
            return "null";
        }
        return value;
    }

    public static boolean isBinaryType(String type) {
        return isBlobType(type) || isLongBinaryType(type);
    }

    public static boolean isAnyDecimalType(String type) {
        return isDecimalType(type) || isBigDecimalType(type);
    }

    public static boolean isIntegralType(String type) {
        return isIntegerOrSmallIntType(type) || isBigIntType(type) || isByteType(type);
    }

    public static boolean isLongCharOrTextType(String type) {
        return isLongCharType(type) || isLongTextType(type);
    }

    public static boolean isNumericType(String type) {
        return isIntegralType(type) || isAnyDecimalType(type);
    }

    public static boolean isTextType(String type) {
        return isVarcharType(type) || isPlainTextType(type) || isCharType(type);
    }

    public static boolean isStringLikeType(String type) {
        return isTextType(type) || isLongCharOrTextType(type);
    }

    public static boolean isBigDecimalType(String type) {
        // Type checks use case-sensitive equals, unlike the operator checks, so "bigdecimal" is
        // not recognised.
        return type != null && type.equals(SqlKeywords.BIGDECIMAL_TYPE);
    }

    /** Tekil tip tanımları. */
    public static boolean isBigIntType(String type) {
        return type != null && type.equals(SqlKeywords.BIGINT_TYPE);
    }

    public static boolean isBlobType(String type) {
        return type != null && type.equals(SqlKeywords.BLOB_TYPE);
    }

    public static boolean isByteType(String type) {
        return type != null && type.equals(SqlKeywords.BYTE_TYPE);
    }

    public static boolean isCharType(String type) {
        return type != null && type.equals(SqlKeywords.CHAR_TYPE);
    }

    public static boolean isClobType(String type) {
        return type != null && type.equals(SqlKeywords.CLOB_TYPE);
    }

    public static boolean isDateType(String type) {
        return type != null && type.equals(SqlKeywords.DATE_TYPE);
    }

    public static boolean isDateOrTimestampType(String type) {
        return isDateType(type) || isTimestampType(type);
    }

    public static boolean isDecimalType(String type) {
        return type != null && type.equals(SqlKeywords.DECIMAL_TYPE);
    }

    public static boolean isIntegerType(String type) {
        return type != null && type.equals(SqlKeywords.INTEGER_TYPE);
    }

    public static boolean isIntegerOrSmallIntType(String type) {
        return isIntegerType(type) || isSmallIntType(type);
    }

    public static boolean isLongBinaryType(String type) {
        return type != null && type.equals(SqlKeywords.LONGBINARY_TYPE);
    }

    public static boolean isLongCharType(String type) {
        return type != null && type.equals(SqlKeywords.LONGCHAR_TYPE);
    }

    public static boolean isLongTextType(String type) {
        return type != null && type.equals(SqlKeywords.LONGTEXT_TYPE);
    }

    public static boolean isPlainTextType(String type) {
        return type != null && type.equals(SqlKeywords.TEXT_TYPE);
    }

    public static boolean isSmallIntType(String type) {
        return type != null && type.equals(SqlKeywords.SMALLINT_TYPE);
    }

    public static boolean isTimestampType(String type) {
        return type != null && type.equals(SqlKeywords.TIMESTAMP_TYPE);
    }

    public static boolean isVarcharType(String type) {
        return type != null && type.equals(SqlKeywords.VARCHAR_TYPE);
    }
}
