package app.support.io;

/**
 * Reads back the text of ByteUtil.encode and ByteUtil.toHexString, in either letter case.
 */
public class ByteCodec {

    /**
     * Null gives null; an odd length or a character that is not a hex digit throws an
     * IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        if (text == null) return null;
        int length = text.length();
        if (length % 2 != 0) throw new IllegalArgumentException("Odd length of hex text: " + length);
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) throw new IllegalArgumentException("Not a hex text at " + 2 * i);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
