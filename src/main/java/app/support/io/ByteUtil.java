/*
 * Writes bytes as lower-case hex, two digits per byte with the high half first, so {0x0a, 0xff}
 * gives "0aff"; null gives null, and encode makes the same call.
 */
package app.support.io;

/**
 * Bytes as text: two hex digits a byte, which ByteCodec.decode reads back.
 */
public class ByteUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        if (bytes == null) return null;
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that shifting a negative byte brings in.
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static String encode(byte[] bytes) {
        return toHexString(bytes);
    }
}
