/*
 * Static helpers for reading and writing local files and URL resources as text, lines or bytes,
 * and for listing, renaming and creating directories. Readers are wrapped in BufferedReader and
 * drained in 65536-unit chunks. Most methods close what they open, and several also close streams
 * passed in by the caller. openStream2 sends strings starting with http:, https: or file: to
 * URL.openStream and all other strings to the local file system. readBytes and readBytesSafe build
 * on that, with an optional size cap.
 */
package midavia.sdautil;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
   /**
    * Connect timeout in milliseconds, used only by openUrl through openUrlWithDefaultTimeout;
    * openUrlStream sets no timeout.
    */
   private final static int connectTimeout=30000;
   private final static int bufferSize=65536;

   private static InputStream openUrl(String urlStr, int timeout) throws Exception {
      try {
         URL url = new URL(urlStr);
         URLConnection urlC = url.openConnection();
         urlC.setConnectTimeout(timeout);
         urlC.connect();
         return urlC.getInputStream();
      } catch (Exception ex) {
         throw ex;
      }
   }

   public static String getExternalStorageDir() {
      return Environment.getExternalStorageDirectory().getPath();
   }

   /**
    * Closing the BufferedReader closes the wrapped reader too; callers that close it again are
    * unaffected, because closing a closed Reader has no effect.
    */
   private static StringBuilder readAll(Reader reader) throws Exception {
      BufferedReader br = null;
      try {
         br = new BufferedReader(reader);
         StringBuilder sb = new StringBuilder();
         char[] rdchars = new char[bufferSize];
         while (true) {
            int rdLength = br.read(rdchars);
            if (rdLength == -1) break;
            sb.append(rdchars, 0, rdLength);
         }
         return sb;
      } catch (Exception e) {
         throw e;
      } finally {
         if (br != null) br.close();
      }
   }

   /* file operations */
   public static StringBuilder readFile(String fileName) throws Exception {
      Reader reader = null;
      try {
         reader = new FileReader(fileName);
         return readAll(reader);
      } finally {
         if (reader != null) reader.close();
      }
   }

   private static List<String> readLinesRange(Reader reader, int startLineNo, int endLineNo) throws Exception {
      if (startLineNo <= 0 || startLineNo > endLineNo) return null;
      int counter = 0;
      BufferedReader br = null;
      try {
         br = new BufferedReader(reader);
         String str;
         List<String> list = new ArrayList();
         while ((str = br.readLine()) != null) {
            counter++;
            if (counter < startLineNo) continue;
            list.add(str);
            if (counter >= endLineNo) break;
         }
         return list;
      } catch (Exception e) {
         throw e;
      } finally {
         if (br != null) br.close();
      }
   }

   public static List<String> readFileLinesRange(String path, int startLineNo, int endLineNo) throws Exception {
      Reader reader = null;
      try {
         reader = new FileReader(path);
         return readLinesRange(reader, startLineNo, endLineNo);
      } finally {
         if (reader != null) reader.close();
      }
   }

   /**
    * A path that is empty or not a directory gives null, while a directory whose listing fails
    * gives an empty list. Only regular files whose names pass SdaUtil.matchesExtension are added.
    */
   public static List<String> listFileNames(String pathDir, String fileExt) {
      if (StringUtil.isEmpty(pathDir)) return null;
      File dir = new File(pathDir);
      if (!dir.isDirectory()) return null;

      List<String> dirs = new ArrayList();
      File[] files = dir.listFiles();
      if (files == null) return dirs;
      for (File file : files) {
         if (!file.isFile()) continue;
         String fileName = file.getName();
         if (SdaUtil.matchesExtension(fileName, fileExt)) dirs.add(fileName);
      }
      return dirs;
   }

   public static void closeStream(InputStream is) throws Exception {
      if (is != null) is.close();
   }

   public static void closeReader(InputStreamReader isr) throws Exception {
      if (isr != null) isr.close();
   }

   /**
    * First compares the byte counts reported by available(); a mismatch returns false and two
    * empty or null streams return true. It then reads both streams chunk by chunk until a read
    * count differs or a chunk's bytes differ. Both streams are closed in every case.
    */
   public static boolean isSameContent(InputStream is1, InputStream is2) throws Exception {
      try {
         int is1Available = is1 == null ? 0 : is1.available();
         int is2Available = is2 == null ? 0 : is2.available();
         if (is1Available != is2Available) return false;
         if (is1Available == 0) return true;

         int is1Read, is2Read;
         byte tmp1[] = new byte[bufferSize];
         byte tmp2[] = new byte[bufferSize];
         while (true) {
            is1Read = is1.read(tmp1);
            is2Read = is2.read(tmp2);
            if (is1Read != is2Read) return false;
            if (is1Read <= 0) return true;
            // The buffers always have equal length, so bytesEqual compares only the first is1Read
            // bytes. A full 65536-byte chunk skips the prefix limit and is compared whole.
            if (!FileUtils.bytesEqual(tmp1, tmp2, is1Read)) return false;
         }
      } finally {
         if (is1 != null) try {
            is1.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
         if (is2 != null) try {
            is2.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /* if input is String(name-fileName) or InputStream, write to file*/
   protected static boolean writeToFile(Object input, String fileName) throws Exception {
      InputStream is = null;
      FileOutputStream fs = null;
      try {
         if (input instanceof String) {
            is = new FileInputStream((String) input);
         } else if (input instanceof InputStream) {
            is = (InputStream) input;
         } else return false;
         fs = new FileOutputStream(fileName);
         int bytesread = 0;
         byte tmp[] = new byte[bufferSize];
         while ((bytesread = is.read(tmp)) != -1) fs.write(tmp, 0, bytesread);
         return true;
      } finally {
         if (fs != null) try {
            fs.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
         if (is != null) try {
            is.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   protected static boolean writeBytesToFile(byte[] input, String fileName) throws Exception {
      FileOutputStream fs = null;
      try {
         fs = new FileOutputStream(fileName);
         fs.write(input);
         return true;
      } finally {
         if (fs != null) try {
            fs.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Null arrays count as length 0, so two nulls are equal. A positive length shorter than the
    * arrays limits the comparison to that prefix; otherwise whole arrays are compared.
    */
   public static boolean bytesEqual(byte[] b1, byte[] b2, Integer intLength) {
      int b1Length = b1 == null ? 0 : b1.length;
      int b2Length = b2 == null ? 0 : b2.length;
      if (b1Length != b2Length) return false;
      int length = SdaUtil.toIntDefault(intLength);
      if (length > 0 && length < b1Length) b1Length = length;
      for (int i = 0; i < b1Length; i++) if (b1[i] != b2[i]) return false;
      return true;
   }

   /**
    * Returns null for a null stream. The stream is always closed at the end. The size check runs
    * after each chunk, so with maxBytes 100000 two 65536-byte chunks reach 131072 and throw.
    * Running out of memory is rethrown as an Exception giving the size reached in megabytes.
    */
   public static byte[] readAllBytes(InputStream is, Integer maxBytes)
         throws Exception {
      if (is == null) return null;

      ByteArrayOutputStream baos = null;
      int maxLength = SdaUtil.toIntDefault(maxBytes);
      int reqSize = 0;
      try {
         baos = new ByteArrayOutputStream();
         int read;
         byte[] tmp = new byte[bufferSize];
         while ((read = is.read(tmp)) != -1) {
            baos.write(tmp, 0, read);
            reqSize = baos.size();
            if (maxLength <= 0 || reqSize <= maxLength)
               continue;
            throw new IOException(
                  "InputStream is too big! Maximum size can be " + maxBytes
                        + " bytes!");
         }
         return baos.toByteArray();
      } catch (OutOfMemoryError e) {
         String msg = Messages.getMessage("OutOfMemoryError")
               + "(AppInputStreamAsBytes):" + SdaUtil.nullToEmpty(e.getMessage());
         msg += ", MemoryCrashSize:" + SdaUtil.roundTo2(reqSize / (1024.0 * 1024.0)) + "MBytes";
         throw new Exception(msg);
      } catch (Exception e) {
         // The size-limit IOException thrown above lands here and is rethrown unchanged.
         throw e;
      } finally {
         if (baos != null) baos.close();
         if (is != null) try {
            is.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   public static byte[] readBytes(String urlFileName, Integer maxBytes)
         throws Exception {
      InputStream is = openStream2(urlFileName);
      return readAllBytes(is, maxBytes);
   }

   public static File getExistingFile(String fileName) {
      File file = new File(fileName);
      if (file.exists()) return file;
      else return null;
   }

   private static InputStreamReader toReader(InputStream is) throws Exception {
      try {
         // The stream is decoded with the platform default charset.
         return new InputStreamReader(is);
      } catch (Exception e) {
         throw e;
      }
   }

   private static List<String> readLinesList(Reader reader) throws Exception {
      BufferedReader br = null;
      try {
         br = new BufferedReader(reader);
         List<String> dirs = new ArrayList();
         String line;
         while ((line = br.readLine()) != null) dirs.add(line);
         return dirs;
      } catch (Exception e) {
         throw e;
      } finally {
         if (br != null) br.close();
      }
   }

   /**
    * Fails when the source is missing or the target already exists, so an existing file is never
    * overwritten.
    */
   public static boolean renameFile(String oldName, String newName) {
      File oldFile = new File(oldName);
      if (!oldFile.exists()) return false;
      File newFile = new File(newName);
      if (newFile.exists()) return false;//already.exists.
      return oldFile.renameTo(newFile);
   }

   /**
    * Any failure, including a missing file or an unreachable URL, becomes null.
    */
   public static byte[] readBytesSafe(String urlFileName, Integer maxBytes) {
      try {
         return readBytes(urlFileName, maxBytes);
      } catch (Exception e) {
         return null;
      }
   }

   protected static StringBuilder readStream(InputStream is) throws Exception {
      InputStreamReader isr = null;
      try {
         isr = toReader(is);
         return readAll(isr);
      } finally {
         // Closing the InputStreamReader also closes the stream it wraps.
         closeReader(isr);
      }
   }

   public static List<String> listDirectories(String pathDir) {
      if (StringUtil.isEmpty(pathDir)) return null;
      File dir = new File(pathDir);
      if (!dir.isDirectory()) return null;

      List<String> dirs = new ArrayList();
      File[] files = dir.listFiles();
      if (files == null) return dirs;
      for (File file : files) {
         if (!file.isDirectory()) continue;
         String f = file.getName();
         dirs.add(f);
      }
      return dirs;
   }

   public static boolean writeText(String fileName, String str)
         throws Exception {
      FileWriter out = null;
      try {
         out = new FileWriter(fileName);
         out.write(str);
         return true;
      } finally {
         if (out != null) try {
            out.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   private static InputStream openUrlWithDefaultTimeout(String urlStr) throws Exception {
      return openUrl(urlStr, connectTimeout);
   }

   protected static List<String> readLines(String fileName) throws Exception {
      Reader reader = null;
      try {
         reader = new FileReader(fileName);
         return readLinesList(reader);
      } finally {
         if (reader != null) reader.close();
      }
   }

   protected static StringBuilder readUrlText(String urlAdress) throws Exception {
      InputStream is = null;
      try {
         is = openUrlWithDefaultTimeout(urlAdress);
         return readStream(is);
      } finally {
         closeStream(is);
      }
   }

   public static boolean exists(String fileName) {
      return getExistingFile(fileName) != null;
   }

   private static boolean isUrl(String urlAdress) {
      if (StringUtil.isEmpty(urlAdress)) return false;
      return (urlAdress.startsWith("http:")
            || urlAdress.startsWith("https:")
            || urlAdress.startsWith("file:"));
   }

   /**
    * Any existing path counts as success, whether or not it is a directory; otherwise missing
    * parent directories are created too.
    */
   public static boolean makeDirs(String pathDir) throws Exception {
      File dir = new File(pathDir);
      if (dir.exists()) return true;
      else return dir.mkdirs();
   }

   public static InputStream openFile(String fileName) throws Exception {
      File file = getExistingFile(fileName);
      if (file == null)
         throw new Exception("FileName:" + fileName + " is not exists!");
      return new FileInputStream(file);
   }

   public static InputStream openStream2(String urlFileName) throws Exception {
      return isUrl(urlFileName) ? openUrlStream(urlFileName) : openFile(urlFileName);
   }

   public static InputStream openUrlStream(String urlAdress) throws Exception {
      // An empty address returns null, so openStream2 can hand null on to readAllBytes.
      if (StringUtil.isEmpty(urlAdress)) return null;
      URL netfile = new URL(urlAdress);
      return netfile.openStream();
   }
}
