/*
 * Turns primitive numbers, their boxed forms, BigDecimal and date values into signed radix-36 text
 * with lowercase digits, and parses such text back. Floating values travel as their IEEE bit
 * patterns through the int and long encoders, and dates and timestamps travel as epoch
 * milliseconds through the long encoder. Boxed encoders map null to null, and the OrNull decoders
 * map empty input to null. The other decoders throw NumberFormatException on bad text. The int and
 * long parsers build the result as a negative number, the way Integer.parseInt does, so the most
 * negative value parses without overflow.
 */
package app.dravovik;

import midavia.common.ValueUtil;

/**
 * Converts values to and from radix-36 strings.
 */
public class Base36 {
    /**
     * Equals 36, which is the length of DIGITS and the largest radix that Character.digit and
     * BigInteger.toString accept.
     */
    public static final byte RADIX = 1 + 10 + 25;
    /**
     * Indexed by digit value, so DIGITS[35] is 'z'. Encoders emit only these lowercase characters,
     * while the decoders also accept uppercase through Character.digit.
     */
    private static final char [] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b','c', 'd', 'e', 'f',
            'g','h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p','q', 'r', 's', 't', 'u','v', 'w', 'x', 'y', 'z' };


    /**
     * The byte is sign-extended to int, so -1 encodes as "-1" and decodeByte reads it back.
     */
    public static String encode(byte b) {
        return Base36.encode((int) b);
    }

    /**
     * Encodes the raw bit pattern rather than the numeric value, so decodeDouble restores the
     * exact double. Double.doubleToLongBits folds every NaN into one canonical pattern.
     */
    public static String encode(double dbl) {
        long anotherLong = Double.doubleToLongBits(dbl);
        return Base36.encode(anotherLong);
    }

    public static String encode(float flo) {
        int anotherInt = Float.floatToIntBits(flo);
        return Base36.encode(anotherInt);
    }

    /**
     * Convert an int value to radix-36 expression.
     * @param i Integer
     * @return String
     */
    public static String encode(int i) {
        // Seven chars hold the longest result: 36^6 exceeds 2^31, so an int needs at most six
        // digits plus a minus sign. Digits are filled right to left, and charPos marks the first
        // used slot.
        char buf[] = new char[7];
        byte charPos = 7;
        byte radix = RADIX;
        boolean negative = false;
        if (i < 0) {
            negative = true;
            // Negating Integer.MIN_VALUE would overflow back to itself. Its lowest digit is
            // therefore taken first from the negative remainder, and the quotient, which can now
            // be negated, continues below.
            if (i == Integer.MIN_VALUE) {
                charPos--;
                buf[charPos] = DIGITS[-( i % radix)];
                i = i / radix;
            }
            i = -i;
        }
        // Example: 37 gives remainder 1 and quotient 1, then the final digit 1, so the result is
        // "11", or "-11" for -37.
        while (i >= radix) {
            charPos--;
            buf[charPos] = DIGITS[i % radix];
            i /= radix;
        }
        charPos--;
        buf[charPos] = DIGITS[i];
        if (negative) {
            charPos--;
            buf[charPos] = '-';
        }
        return new String(buf, charPos, (7 - charPos));
    }

    /**
     * Convert a long value to radix-36 expression.
     * @param l Long
     * @return String
     */
    public static String encode(long l) {
        // Fourteen chars suffice because 36^13 exceeds 2^63, so a long needs at most thirteen
        // digits plus the sign. The steps and the MIN_VALUE guard mirror the int encoder.
        char buf[] = new char[14];
        byte charPos = 14;
        byte radix = RADIX;
        boolean negative = false;
        if (l < 0) {
            negative = true;
            if (l == Long.MIN_VALUE) {
                charPos--;
                buf[charPos] = DIGITS[(int) -(l % radix)];
                l = l / radix;
            }
            l = -l;
        }
        while (l >= radix) {
            charPos--;
            buf[charPos] = DIGITS[(int)(l % radix)];
            l /= radix;
        }
        charPos--;
        buf[charPos] = DIGITS[(int)l];
        if (negative) {
            charPos--;
            buf[charPos] = '-';
        }
        return new String(buf, charPos, (14 - charPos));
    }

    public static String encode(Byte b) {
        return b == null ? null : Base36.encode((int)(b.byteValue()));
    }

    public static String encode(Double dbl) {
        return dbl == null ? null : Base36.encode(dbl.doubleValue());
    }

    public static String encode(Float flo) {
        return flo == null ? null : Base36.encode(flo.floatValue());
    }

    public static String encode(Integer i) {
        return i == null ? null : Base36.encode(i.intValue());
    }

    public static String encode(Long l) {
        return l == null ? null : Base36.encode(l.longValue());
    }

    public static String encode(Short shr) {
        return shr == null ? null : Base36.encode((int)(shr.shortValue()));
    }

    /**
     * Output is the unscaled value in base 36, with a leading minus when negative, followed by the
     * encoded scale. For example, 1.5 has unscaled 15 and scale 1, giving "f1". decodeBigDecimal
     * reads only the last character as the scale, so the round trip holds for scales 0 through 35.
     */
    public static String encode(java.math.BigDecimal p_numeric) {
        if (p_numeric == null) {
            return null;
        }
        String s = p_numeric.unscaledValue().toString(RADIX);
        int scale = p_numeric.scale();
        String sScale = Base36.encode(scale);
        s = s + sScale;
        return s;
    }

    /**
     * Only getTime milliseconds are kept, so any Timestamp nanos finer than a millisecond are
     * lost.
     */
    public static String encode(java.sql.Timestamp p_ts) {
        return p_ts == null ? null : Base36.encode(p_ts.getTime());
    }

    public static String encode(java.util.Date p_date) {
        return p_date == null ? null : Base36.encode(p_date.getTime());
    }

    public static String encode(short s) {
        return Base36.encode((int) s);
    }

    public static java.math.BigDecimal decodeBigDecimal(String p_sRadix36) throws NumberFormatException  {
        int lengthStr = ValueUtil.lengthOf(p_sRadix36);
        // Input that ValueUtil.lengthOf reports as zero length yields null rather than an
        // exception.
        if (lengthStr <= 0) {
            return null;
        }
        // The final character is the scale and the rest is the unscaled value. A one-character
        // input leaves an empty unscaled part, which BigInteger rejects with
        // NumberFormatException.
        String sUnscaled = lengthStr > 1 ? p_sRadix36.substring(0, lengthStr - 1) : "";
        java.math.BigInteger biUnscaled = new java.math.BigInteger(sUnscaled, RADIX);
        String sScale = p_sRadix36.substring(lengthStr - 1);
        int scale = Base36.decodeInt(sScale);
        return new java.math.BigDecimal(biUnscaled, scale);
    }

    /**
     * Accepts -128 to 127, written "-3k" to "3j", and throws beyond that range.
     */
    public static byte decodeByte(String s) throws NumberFormatException {
        return Byte.parseByte(s, RADIX);
    }

    /**
     * This is not radix 36: the byte becomes one char, with negative bytes sign-extended into the
     * high char range. decodeByteChar narrows the char back to the same byte.
     */
    public static String encodeByteChar(Byte b) {
        return b == null ? null : Character.toString((char)b.byteValue());
    }

    public static Byte decodeByteOrNull(String s) throws NumberFormatException {
        return ValueUtil.isEmpty(s) ? null : Base36.decodeByteBoxed(s);
    }

    public static Byte decodeByteBoxed(String s) throws NumberFormatException {
        return Byte.valueOf(Base36.decodeByte(s));
    }

    public static Byte decodeByteChar(String s) throws NumberFormatException {
        // Any length other than exactly one character gives null.
        return ValueUtil.lengthOf(s) != 1 ? null : (Byte)(byte)s.charAt(0);
    }

    public static java.sql.Date decodeSqlDate(String s) throws NumberFormatException  {
        long time = Base36.decodeLong(s);
        return new java.sql.Date(time);
    }

    public static double decodeDouble(String s) throws NumberFormatException {
        return Double.longBitsToDouble(Base36.decodeLong(s));
    }

    public static Double decodeDoubleBoxed(String s) throws NumberFormatException {
        return Double.valueOf(Base36.decodeDouble(s));
    }

    public static float decodeFloat(String s) throws NumberFormatException {
        return Float.intBitsToFloat(Base36.decodeInt(s));
    }

    public static Float decodeFloatBoxed(String s) throws NumberFormatException {
        return Float.valueOf(Base36.decodeFloat(s));
    }

    /**
     * Digits accumulate as a negative number because the negative range reaches one further than
     * the positive, and the sign is flipped at the end. Example: "zz" gives -35, then -35*36-35 =
     * -1295, which is returned as 1295. A plus sign, an empty string or any non-digit throws.
     */
    public static int decodeInt(String s) throws NumberFormatException  {
        int radix36 = 36;
        if (s == null) {
            throw new NumberFormatException("null");
        }
        int result = 0;
        boolean negative = false;
        int i = 0, max = s.length();
        int limit;
        int multmin;
        int digit;
        if (max > 0) {
            if (s.charAt(0) == '-') {
                negative = true;
                // limit is the most negative value the result may reach: MIN_VALUE for negative
                // input, -MAX_VALUE otherwise.
                limit = Integer.MIN_VALUE;
                i++;
            } else {
                limit = -Integer.MAX_VALUE;
            }
            // A result already below multmin would pass limit once multiplied by 36, so that check
            // comes before the multiplication.
            multmin = limit / radix36;
            if (i < max) {
                digit = Character.digit(s.charAt(i++), radix36);
                if (digit < 0) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                } else {
                    result = -digit;
                }
            }
            while (i < max) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(s.charAt(i++), radix36);
                if (digit < 0) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                }
                if (result < multmin) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                }
                result *= radix36;
                // Comparing against limit + digit tests the subtraction without computing a value
                // that would overflow.
                if (result < limit + digit) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                }
                result -= digit;
            }
        } else {
            throw new NumberFormatException("For input string: \"" + s + "\"");
        }
        if (negative) {
            // i <= 1 means only the minus sign was read, so "-" alone is rejected.
            if (i <= 1){
                throw new NumberFormatException("For input string: \"" + s + "\"");
            }
            return result;
        } else {
            return -result;
        }
    }

    public static Integer decodeIntOrNull(String s) throws NumberFormatException {
        return ValueUtil.isEmpty(s) ? null : Base36.decodeIntBoxed(s);
    }

    public static Integer decodeIntBoxed(String s) throws NumberFormatException {
        return Integer.valueOf(Base36.decodeInt(s));
    }

    /**
     * Same parse as decodeInt over the long range. Doubles, dates and timestamps all decode
     * through here.
     */
    public static long decodeLong(String s) throws NumberFormatException {
        long radix36 = 36;
        if (s == null) {
            throw new NumberFormatException("null");
        }
        long result = 0;
        boolean negative = false;
        int i = 0, max = s.length();
        long limit;
        long multmin;
        int digit;
        if (max > 0) {
            if (s.charAt(0) == '-') {
                negative = true;
                limit = Long.MIN_VALUE;
                i++;
            } else {
                limit = -Long.MAX_VALUE;
            }
            multmin = limit / radix36;
            if (i < max) {
                digit = Character.digit(s.charAt(i++), (int)radix36);
                if (digit < 0) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                } else {
                    result = -digit;
                }
            }
            while (i < max) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(s.charAt(i++), (int)radix36);
                if (digit < 0) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                }
                if (result < multmin) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                }
                result *= radix36;
                if (result < limit + digit) {
                    throw new NumberFormatException("For input string: \"" + s + "\"");
                }
                result -= digit;
            }
        } else {
            throw new NumberFormatException("For input string: \"" + s + "\"");
        }
        if (negative) {
            if (i <= 1){
                throw new NumberFormatException("For input string: \"" + s + "\"");
            }
            return result;
        } else {
            return -result;
        }
    }

    public static Long decodeLongOrNull(String s) throws NumberFormatException {
        return ValueUtil.isEmpty(s) ? null : Base36.decodeLongBoxed(s);
    }

    public static Long decodeLongBoxed(String s) throws NumberFormatException {
        return Long.valueOf(Base36.decodeLong(s));
    }

    public static short decodeShort(String s) throws NumberFormatException {
        return Short.parseShort(s, RADIX);
    }

    public static Short decodeShortOrNull(String s) throws NumberFormatException {
        return ValueUtil.isEmpty(s) ? null : Base36.decodeShortBoxed(s);
    }

    public static Short decodeShortBoxed(String s) throws NumberFormatException {
        return Short.valueOf(Base36.decodeShort(s));
    }

    public static java.sql.Timestamp decodeTimestamp(String s) throws NumberFormatException  {
        long time = Base36.decodeLong(s);
        return new java.sql.Timestamp(time);
    }

}
