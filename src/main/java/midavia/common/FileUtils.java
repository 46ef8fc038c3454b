/*
 * Helpers over local files and http, https and file URLs: existence checks, delete, rename,
 * directory creation, text writes, line reads and size-capped byte reads. readBytes sends URL-like
 * paths through URL.openStream into readAllBytes, and plain paths into readFileBytes. Both reject
 * input larger than a positive limit. The lenient delete and rename first try the names as given
 * and, only if that fails, retry with names passed through ValueUtil.encodeDbFileName.
 * readAllBytes also closes the stream handed to it.
 */
package midavia.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class FileUtils { 

	private static final int DEFAULT_TIMEOUT_MS = 30000;
	private static final int MAX_BUFFER_SIZE = 65536;

	/**
	 * Returns false when the file is missing; otherwise it returns the result of File.delete.
	 */
	public static boolean deleteFile(String fileName) throws Exception {
		File f = getExistingFile(fileName);
		if (f == null){
			return false;
		}
		return f.delete();
	}

	public static boolean fileExists(String fileName) {
		return getExistingFile(fileName) != null;
	}
	
	protected static ArrayList readLines(String path) throws Exception {
		FileReader fr = null;
		ArrayList lines = null;
		try {
			fr = new FileReader(path);
			lines = readAllLines(fr);
		} finally {
			if (fr != null)
				fr.close();
		}
		return lines;
	}


	/**
	 * Returns false when the target already exists, so an existing file is never replaced.
	 */
	public static boolean renameFile(String source, String target) {
		File f = getExistingFile(source);
		if (f == null)
			return false;
		File f2 = new File(target);
		if (f2.exists())
			return false;
		return f.renameTo(f2);
	}
	
	/**
	 * Opens the stream with URL.openStream, without the connect timeout that readLinesFromUrl
	 * applies.
	 */
	private static byte[] readUrlBytes(String url, Integer maxSizeBytes) throws Exception {
		return readAllBytes(new URL(url).openStream(), maxSizeBytes);
	}

	/**
	 * The reader is closed before the raw stream it wraps.
	 */
	protected static ArrayList readLinesFromUrl(String url) throws Exception {
		InputStream rd = openNetworkStream(url);
		InputStreamReader isr = null;
		try {
			isr = toReader(rd);
			return readAllLines(isr);
		} finally {
			closeReader(isr);
			closeStream(rd);
		}
	}

	public static boolean deleteFileLenient(String fileName) throws Exception {
		boolean ok = deleteFile(fileName);
		if (!ok) {
			fileName = ValueUtil.encodeDbFileName(fileName);
			ok = deleteFile(fileName);
		}
		return ok;
	}

	public static boolean renameFileLenient(String source, String target) {
		boolean ok = renameFile(source, target);
		if (!ok) {
			source = ValueUtil.encodeDbFileName(source);
			target = ValueUtil.encodeDbFileName(target);
			ok = renameFile(source, target);
		}
		return ok;
	}

	/**
	 * Only the connect phase is bounded here, at 30000 ms.
	 */
	private static InputStream openNetworkStream(String urlAdr) throws Exception {
		return openUrlStream(urlAdr, DEFAULT_TIMEOUT_MS);
	}
	
	public static File getExistingFile(String fileName) {
		File f = new File(fileName);
		return f.exists() ? f : null;
	}
	
	private static void closeStream(InputStream inputStream) throws Exception {
		if (inputStream != null)
			inputStream.close();
	}
	
	private static InputStreamReader toReader(InputStream rd) throws Exception {
		return new InputStreamReader(rd);
	}
	
	/**
	 * The prefix match is case-sensitive, so "HTTP:..." is treated as a local path; the "file:"
	 * prefix is built from DbConstants.FILE_SCHEME.
	 */
	protected static boolean isUrlOrFileUri(String path) {
		if (ValueUtil.isEmpty(path))
			return false;
		return path.startsWith("http:") || path.startsWith("https:") || path.startsWith(DbConstants.FILE_SCHEME + ":");
	}
	
	private static void closeReader(InputStreamReader inputStreamReader) throws Exception {
		if (inputStreamReader != null)
			inputStreamReader.close();
	}
	
	public static byte[] readBytes(String path, Integer maxSizeBytes) throws Exception {
		if (isUrlOrFileUri(path)) {
			return readUrlBytes(path, maxSizeBytes);
		}
		return readFileBytes(path, maxSizeBytes);
	}

	public static byte[] readAllBytes(InputStream iStream, Integer sizeBytes) throws Exception {
		if (iStream == null)
			return null;
		byte[] ret;
		// A limit of zero or below turns the size check off.
		int maX = ValueUtil.toInt(sizeBytes), len = 0;
		ByteArrayOutputStream bOutputStream = null;
		try {
			bOutputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int cnt;
			while ((cnt = iStream.read(buffer)) != -1) {
				bOutputStream.write(buffer, 0, cnt);
				len = bOutputStream.size();
				// The limit is checked after each write, so the buffer can pass it before the
				// exception: with a limit of 100000, the first 65536-byte read passes and the
				// second brings the size to 131072 and throws.
				if (maX > 0 && len > maX)
					throw new IOException("InputStream is too big! Maximum size can be " + sizeBytes + " bytes!");
			}
			ret = bOutputStream.toByteArray();
		} catch (OutOfMemoryError e) {
			throw new Exception(ValueUtil.getResource("OutOfMemoryError") + "(DrvInputStreamAsBytes):" + ValueUtil.nullToEmpty(e.getMessage())
						+ ", MemoryCrashSize:" + ValueUtil.roundTwo(len / (1024 * 1024.0)) + "MBytes");
		} finally {
			if (bOutputStream != null) {
				bOutputStream.close();
			}
			// A failure while closing the input stream is printed, not thrown, so it cannot hide
			// the result or the original exception.
			try {
				if (iStream != null)
					iStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	public static boolean createDirectories(String dir) throws Exception {
		File file = new File(dir);
		if (file.exists()) {
			return true;
		}
		return file.mkdirs();
	}

	public static boolean writeFile(String filePath, String content) throws Exception {
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(filePath);
			fileWriter.write(content);
		} finally {
			if (fileWriter != null)
				fileWriter.close();
		}
		return true;
	}

	private static byte[] readFileBytes(String fileName, Integer maxSizeBytes) throws Exception {
		File f = getExistingFile(fileName);
		if (f == null) {
			throw new Exception("FileName:" + fileName + " is not exists!");
		}
		byte[] ret = null;
		int maX = ValueUtil.toInt(maxSizeBytes);
		long len = f.length();
		// The length comes from File.length before any read, so an oversized file is rejected
		// without reading it.
		if ((maX > 0) && (len > maX)) {
			throw new Exception("FileName:" + fileName + " is too big! Maximum size can be " + maX + " bytes!");
		}
		int offset = 0;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(f);
			int size = (int)len;
			ret = new byte[size];
			int diff = 0;
			// read in chunks of at most MAX_BUFFER_SIZE bytes
			while ((diff = size - offset > MAX_BUFFER_SIZE ? MAX_BUFFER_SIZE : size - offset) > 0) {
				int temp = inputStream.read(ret, offset, diff);
				if (temp <= 0) {
					break;
				}
				offset += temp;
			}
		} catch (OutOfMemoryError e) {
			throw new Exception(ValueUtil.getResource("OutOfMemoryError") + "(FileBinaryAsBytes):" + ValueUtil.nullToEmpty(e.getMessage())
						+ ", MemoryCrashSize:" + ValueUtil.roundTwo(offset / (1024 * 1024.0)) + "MBytes");
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ex1) {
				// close failures are ignored
			}
		}
		return ret;
	}

	/**
	 * Closing the BufferedReader also closes the reader it wraps, so the callers' later closes act
	 * on an already closed reader.
	 */
	private static ArrayList readAllLines(Reader reader) throws Exception {
		BufferedReader br = null;
		try {
			br = new BufferedReader(reader);
			ArrayList lines = new ArrayList();
			String tempLine = null;
			while ((tempLine = br.readLine()) != null) {
				lines.add(tempLine);
			}
			return lines;
		} finally {
			if (br != null)
				br.close();
		}
	}

	/**
	 * Returns -1 when the file does not exist.
	 */
	public static long getLastModified(String fileName) {
		File f = FileUtils.getExistingFile(fileName);
		return f != null ? f.lastModified() : -1L;
	}

	/**
	 * Returns null when dir is empty or not a directory, and an empty list when nothing matches.
	 * Subdirectories are skipped, and only bare names are collected, not full paths.
	 */
	public static ArrayList listFileNames(String dir, String extensionWithoutDot) {
		if (ValueUtil.isEmpty(dir))
			return null;
		File dirFile = new File(dir);
		if (!dirFile.isDirectory())
			return null;
		ArrayList fileNames = new ArrayList();
		File[] files = dirFile.listFiles();
		int len = files == null ? 0 : files.length;
		for (int i = 0; i < len; i++) {
			File k = files[i];
			if (k.isFile()) {
				String fileName = k.getName();
				if (ValueUtil.hasExtension(fileName, extensionWithoutDot))
					fileNames.add(fileName);
			}
		}
		return fileNames;
	}

	/**
	 * The system property appStorageRootDir, when set, takes precedence over the Android external
	 * storage directory.
	 */
	public static String getStorageRootDir() {
		String dir = System.getProperty("appStorageRootDir");
		if (dir != null)
			return dir;
		return android.os.Environment.getExternalStorageDirectory().getPath();
	}

	private static InputStream openUrlStream(String strUrl, int timeOut) throws Exception {
		InputStream inputStream = null;
			try {
				URL url = new URL(strUrl);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(timeOut);
				con.connect();
				inputStream = con.getInputStream();
			} catch (Exception ex) {
				throw ex;
			}
		return inputStream;
	}
}
