/*
 * Decodes text in a base64-style scheme, whose 64-character alphabet is the order of ALPHABET, one
 * output byte per read() call from the wrapped stream. read() skips whitespace and maps each
 * character through DECODE_TABLE to a 6-bit value. It uses position and buffer to carry leftover
 * bits between calls, so a byte comes out only after the second, third and fourth character of
 * each group of four. decode and decodeIfWrapped drain such a stream into a UTF-8 string.
 */
package midavia.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Base64InputStream extends FilterInputStream {

  private static final String UTF8_NAME = "UTF-8";
  /**
   * Four characters carry three bytes, so output is sized at about two thirds of the input; 100
   * encoded bytes preallocate 67.
   */
  private static final double ESTIMATE_RATIO = 0.67;

  /**
   * Counts only non-whitespace characters read, so (position - 1) % 4 gives the slot of the
   * current character within its group of four.
   */
  private int position;
  private int buffer;
  static final char[] ALPHABET = { 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'y', 'z', '0', '1', '2',
      '3', '4', '5', '6', '7', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', '8', '9', '+', '/', 'o', 'p', 'q',
      'r', 's', 't', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c',
      'd', 'u', 'v', 'w', 'x' };
  /**
   * Indexed by character code and holding each character's position in ALPHABET; codes not in
   * ALPHABET keep the value 0.
   */
  private static final int[] DECODE_TABLE = new int[128];
  static {
    for (int i = 0; i < ALPHABET.length; i++) {
      DECODE_TABLE[ALPHABET[i]] = i;
    }
  }

  public Base64InputStream(InputStream in) {
    super(in);
  }

  /**
   * Returns null when reading throws; the finally block closes both streams before either return
   * takes effect.
   */
  public static String decode(String encodedText) {
    ByteArrayOutputStream baos = null;
    byte[] bytes = null;
    try {
      bytes = encodedText.getBytes(UTF8_NAME);
    } catch (UnsupportedEncodingException e) {
    }
    Base64InputStream bis = new Base64InputStream(new ByteArrayInputStream(bytes));
    try {
      final int estimatedSize = bytes == null ? 0 : (int) (bytes.length * ESTIMATE_RATIO);
      baos = new ByteArrayOutputStream(estimatedSize);
      byte[] buf = new byte[4096];
      int bufsz;
      while (-1 != (bufsz = bis.read(buf))) {
        baos.write(buf, 0, bufsz);
      }
      return baos.toString(UTF8_NAME);
    } catch (IOException e) {
    } finally {
      try {
        if (baos != null) {
          baos.close();
          baos = null;
        }
      } catch (IOException e) {
      }
      try {
        bis.close();
        bis = null;
      } catch (IOException e) {
      }
    }
    return null;
  }

    /**
     * "{abcd}" becomes decode("abcd"), while null, "{}" or any text not both starting with "{" and
     * ending with "}" is returned unchanged.
     */
    protected static String decodeIfWrapped(String valText) {
        final int len = valText == null ? 0 : valText.length();
        if (len <= 2 || !(valText.startsWith("{") && valText.endsWith("}"))) {
            return valText;
        }
        return Base64InputStream.decode(valText.substring(1, len - 1));
    }

  @Override
  public int read() throws IOException {
    int b;
    do {
      b = in.read();
      if (b == -1) {
        return -1; // end of stream
      }
    } while (Character.isWhitespace((char) b));
    position++;

    // A padding character ends the decoded data at once, even if more input follows.
    if (b == '=') {
      return -1;
    }
    b = DECODE_TABLE[b];
    // For a group with values v0..v3 the bytes are (v0<<2)|(v1>>4), ((v1&0x0f)<<4)|(v2>>2) and
    // ((v2&0x03)<<6)|v3; slot 0 yields nothing, so it recurses to fetch the next character.
    switch ((position - 1) % 4) {
      case 0:
        // No data from the current byte, just remember it
        buffer = b & 0x3f;
        return read();
      case 1:
        int result = ((buffer << 2) + (b >> 4)) & 0xff;
        // Need to keep 4 bits for the next byte
        buffer = b & 0x0f;
        return result;
      case 2:
        result = ((buffer << 4) + (b >> 2)) & 0xff;
        buffer = b & 0x03;
        return result;
      case 3:
        return ((buffer << 6) + b) & 0xff;
      default:
        return -1;
    }
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int i;
    for (i = 0; i < len; i++) {
      int ch = read();
      if (ch == -1 && i == 0) {
        return -1;
      }
      if (ch == -1) {
        break;
      }
      buf[off + i] = (byte) ch;
    }
    return i;
  }
}
