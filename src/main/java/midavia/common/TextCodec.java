package midavia.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;

/**
 * Writes the brace-wrapped form that Base64InputStream.decodeIfWrapped reads back, and the check
 * code that stands for a database file name on disk.
 */
public class TextCodec {
    private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Base64 bit order in Base64InputStream's own alphabet, wrapped in braces. Empty text stays as
     * it is, since "{}" is not decoded.
     */
    public static String encodeKey(String text) {
        if (ValueUtil.isEmpty(text)) {
            return text;
        }
        String plain = Base64.getEncoder().withoutPadding()
                .encodeToString(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(plain.length() + 2).append('{');
        for (int i = 0; i < plain.length(); i++) {
            sb.append(Base64InputStream.ALPHABET[STANDARD.indexOf(plain.charAt(i))]);
        }
        return sb.append('}').toString();
    }

    /**
     * CRC-32 of the upper-cased name in base 36; the same name always gives the same code.
     */
    public static String checkCode(String name) {
        CRC32 crc = new CRC32();
        crc.update(ValueUtil.toUpperEnglish(name).getBytes(StandardCharsets.UTF_8));
        return Long.toString(crc.getValue(), 36).toUpperCase();
    }
}
