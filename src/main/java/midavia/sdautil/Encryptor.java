package midavia.sdautil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writes a settings line in the "{...}" form that Base64InputStream.decodeWrapped reads back: the
 * UTF-8 bytes in groups of six bits, each written as the character of Base64InputStream.ALPHABET.
 */
public class Encryptor {
   private static final String STANDARD_ORDER = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

   public static String encrypt(String text) {
      String standard = Base64.getEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder("{");
      for (char c : standard.toCharArray()) sb.append(Base64InputStream.ALPHABET[STANDARD_ORDER.indexOf(c)]);
      return sb.append('}').toString();
   }
}
