/*
 * Decodes text written in the 64-character ALPHABET into bytes by filtering another input stream,
 * with every four significant characters producing three bytes. The decode table is built once
 * from ALPHABET. read() carries position and pendingBits from one call to the next, so each
 * instance has to be read from its start and in order. encodeBase64 feeds a string's UTF-8 bytes
 * through this decoding and returns the resulting bytes as a UTF-8 string. decodeWrapped applies
 * that only to values wrapped in braces.
 */
package midavia.sdautil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Base64InputStream extends FilterInputStream {
   private static final String UTF8_CHARSET="UTF-8";
   /**
    * Only sets the output buffer's starting capacity; ByteArrayOutputStream grows past it, so a
    * poor estimate costs copying but loses no data.
    */
   private static final double ENCODED_RATIO=0.67;
   static final char[] ALPHABET = {
         'K','L','M','N','O','P','Q','R','S','T','y','z','0','1','2','3',
         '4','5','6','7','A','B','C','D','E','F','G','H','I','J','8','9',
         '+','/','o','p','q','r','s','t','e','f','g','h','i','j',
         'k','l','m','n','U','V','W','X','Y','Z','a','b','c','d','u','v','w','x' };

   /**
    * Maps a character code to its index in ALPHABET; codes of characters not in ALPHABET keep the
    * default 0.
    */
   private static final int[] DECODE_TABLE = new int[128];

   static {
         for (int i = 0; i < ALPHABET.length; i++) DECODE_TABLE[ALPHABET[i]] = i;
   }

   /**
    * Counts the non-whitespace characters consumed so far; (position - 1) % 4 gives the current
    * character's slot within its group of four.
    */
   private int position;
   /**
    * Holds the low bits of the previous character that no byte has used yet: 6 bits after slot 0,
    * 4 after slot 1 and 2 after slot 2.
    */
   private int pendingBits;

   public Base64InputStream(InputStream in) {
         super(in);
   }

   public static String encodeBase64(String textStr) {
      ByteArrayOutputStream bos=null;
      byte[] textBuffer=null;
      try {
         // UTF-8 is supported on every Java platform, so this catch is not reached in practice.
         textBuffer=textStr.getBytes(UTF8_CHARSET);
      } catch (UnsupportedEncodingException e) {}

      InputStream is = new Base64InputStream(new ByteArrayInputStream(textBuffer));
      try {
         int encodedSize=(int)(textBuffer.length*ENCODED_RATIO);
         bos=new ByteArrayOutputStream(encodedSize);
         byte[] read=new byte[4*1024];
         while (true) {
            int bufLength = is.read(read);
            if (bufLength == -1) break;
            bos.write(read, 0, bufLength);
         }
         String htmlParam=bos.toString(UTF8_CHARSET);
         return htmlParam;
      } catch (IOException e) {
         return null;
       } finally {
         try {
            if (bos!=null) bos.close();
         } catch (IOException e) {}
      }
   }

   /**
    * Null, strings of two characters or fewer, and values not both starting with '{' and ending
    * with '}' are returned unchanged; "{x}" passes "x" to encodeBase64.
    */
   public static String decodeWrapped(String paramValue) {
      int length=paramValue==null ? 0 : paramValue.length();
      if (length<=2) return paramValue;

      if (!paramValue.startsWith("{") || !paramValue.endsWith("}")) return paramValue;
      String strValue=paramValue.substring(1,paramValue.length()-1);
      return encodeBase64(strValue);
   }

   @Override
   public int read() throws IOException {
      int ch;
      do {
         ch = in.read();
         if (ch == -1) return -1;
      } while (Character.isWhitespace((char) ch));

      ++position;

      // '=' ends the stream at once, so no character after the first padding sign is ever read.
      if (ch == '=') return -1;

      int sixBits = DECODE_TABLE[ch];
      // Traced with indices 19, 22, 5, 46: slot 1 gives (19<<2)+(22>>4)=77 and keeps 6; slot 2
      // gives (6<<4)+(5>>2)=97 and keeps 1; slot 3 gives (1<<6)+46=110.
      switch ((position - 1) % 4) {
         case 0:
            pendingBits = sixBits & 0x3F;
            // Slot 0 yields no byte, so the recursive call reads the next character, which falls
            // into slot 1 and returns a byte.
            return read();
         case 1:
            int eightBits = ((pendingBits << 2) + (sixBits >> 4)) & 0xFF;
            pendingBits = sixBits & 0x0F;
            return eightBits;
         case 2:
            eightBits = ((pendingBits << 4) + (sixBits >> 2)) & 0xFF;
            pendingBits = sixBits & 0x03;
            return eightBits;
         case 3:
            eightBits = ((pendingBits << 6) + sixBits) & 0xFF;
            return eightBits;
      }
      return -1;
   }

   @Override
   public int read(byte[] buf, int off, int len) throws IOException {
      int i;
      // Each byte comes from read(). End of input before the first byte returns -1; end of input
      // later stops the loop and returns the partial count. A len of 0 returns 0.
      for (i = 0; i < len; i++) {
         int ch = read();
         if (ch == -1 && i == 0) return -1;
         if (ch == -1) break;
         buf[off + i] = (byte) ch;
      }

      return i;
   }
}
