/*
 * File, URL and stream helpers: copying a URL to a file, reading streams into bytes or text,
 * reading lines, and small file-system checks. Byte reading goes through readStreamBytesLimited
 * and line reading through readLines; both close the stream or reader they are given, so callers
 * must not reuse it. readInputStreamData leaves its stream open and uses waitInputStreamAvailable
 * to poll for data that arrives late.
 */
package app.support.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class StreamUtils {
	
    /**
     * Copies in 64 KiB chunks and returns the byte count. Errors are printed to standard output
     * and rethrown.
     */
    public static long copyUrlToFile(final String fromUrl, final String toPath) throws Exception {
		InputStream urlIn = null;
		DataInputStream in = null;
		DataOutputStream out = null;
		long readSum = 0;
		byte[] buffer = new byte[65536];
		int readNow;
		try {
			urlIn = (new java.net.URL(fromUrl)).openStream();
			in = new DataInputStream(urlIn);
			out = new DataOutputStream(new FileOutputStream(toPath));
			while (true) {
				readNow = in.read(buffer);
				if (readNow == -1) break;
				readSum += readNow;
				out.write(buffer, 0, readNow);
			}
            return readSum;
		} catch (Exception ex) {
			System.out.println("copyUrlFile.ERROR:" + ValueConverter.describeThrowable(ex, 10));
			throw ex;
		} finally {
			// Closes the file first, then the wrapper, then the URL stream. Close failures are
			// only printed, so they cannot replace an exception already in flight.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			if (urlIn != null) {
				try {
					urlIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}		
	  }

	/**
	 * Reads UTF-8 text that is already waiting, without closing the stream. Once something has
	 * been read and the reader is no longer ready, the loop stops, so it returns what has arrived
	 * so far rather than reading to end of stream. If nothing is ready at the start and the wait
	 * is positive, it polls and retries once data appears. Otherwise, or with a wait of zero or
	 * less, it returns an empty string.
	 */
	public static String readInputStreamData(final InputStream readStream, final int waitForInputStreamMAXMsec, StringBuilder debugTrace) throws IOException, InterruptedException{  
		final InputStreamReader readIn = new InputStreamReader(readStream, "UTF-8");
		final BufferedReader bufReader = new BufferedReader(readIn);
        char[] buffer = new char[debugTrace==null?512:256];
        StringBuilder sb = new StringBuilder();
        // These counters add up read(char[]) results, so they count decoded characters, not bytes.
        int bytesReadLAST = 0;
        int bytesReadTOTAL = 0;
        char charReadLAST = '\0';
        while (true) {
        	final boolean bufReady = bufReader.ready();
        	if(debugTrace!=null) {
        		debugTrace.append("->readInputStreamDataByNotClose.bufReady:"+bufReady+", bytesReadTOTAL:"+bytesReadTOTAL+", charReadLAST:"+Integer.toString(charReadLAST)+ValueConverter.LINE_SEPARATOR);
        	}
            if (!bufReady) {
            	if (bytesReadTOTAL > 0) {
            		if(debugTrace!=null) debugTrace.append("=>+++ REQEUST_OK_bytesReadTOTAL("+bytesReadTOTAL+") +++"+ValueConverter.LINE_SEPARATOR);
                    break;
            	} else if (waitForInputStreamMAXMsec > 0) {
            		//Warten, bis tatsaechlich etwas im stream verfuegbar wird!
            		final int avai =  waitInputStreamAvailable(readStream,waitForInputStreamMAXMsec, debugTrace);
            		if (avai > 0) {
            			if(debugTrace!=null) debugTrace.append("=>+++ CONTINUE_RETRY +++ readInputStreamData"+ValueConverter.LINE_SEPARATOR);
        	            //Schau noch mal, ob jetzt was im Buffered reader ist?!!
        	        	continue;
            		} else {
               			if(debugTrace!=null) debugTrace.append("=>!!! WAIT_NO_BYTES_COME !!!"+ValueConverter.LINE_SEPARATOR);
               			break;            			
            		}
            	} else {
               		if(debugTrace!=null) debugTrace.append("=>!!! REQEUST_EMPTY_NO_WAIT !!!"+ValueConverter.LINE_SEPARATOR);
               		break;
            	}
            }
            bytesReadLAST = bufReader.read(buffer);
            // A read of -1 at end of stream, or of 0, ends the loop.
            if (bytesReadLAST>0) {
            	bytesReadTOTAL += bytesReadLAST;
            	// The last character is kept only for the trace output.
            	charReadLAST = buffer[bytesReadLAST - 1];
                sb.append(buffer, 0, bytesReadLAST);
            } else {
            	break;
            }
        }    
        return sb.toString();  
	}

	/**
	 * Wrapping in BufferedReader means the caller's reader is closed too. Lines come back without
	 * terminators, and an empty reader gives an empty list.
	 */
	public static List<String> readLines(final Reader pReader) throws IOException {
		BufferedReader bufReader = null;
		try {
		    bufReader = new BufferedReader(pReader);
			final List<String> readed = new ArrayList<String>(); 
			while (true) {
				final String line = bufReader.readLine();
				if (line == null) break;
				readed.add(line);
			}
			return readed;
		} finally {
			if(bufReader!=null) bufReader.close();
		}
	}
	
	/**
	 * Returns false for null and true otherwise; an exception from close propagates.
	 */
	public static boolean closeStream(final InputStream pStream) throws IOException {
		if (pStream == null) return false;
		pStream.close();
		return true;
	}

	public static boolean closeReader(final InputStreamReader pReader) throws IOException {
		if (pReader == null) return false;
		pReader.close();
		return true;
	}
	
	/**
	 * Returns false when the path does not exist or the delete fails.
	 */
	public static boolean deleteFile(String filePath) {
		final File file = getExistingFile(filePath);
		if (file == null) return false;
		return file.delete();
	}
	
	public static byte[] readFileBytes(File file) throws IOException{
		return readStreamBytesLimited(new FileInputStream(file),null);
	}

	/**
	 * Reads the whole stream into memory and always closes it. A limit that converts to zero or
	 * less disables the size check.
	 */
	public static byte[] readStreamBytesLimited(InputStream pStream, Integer maxStreamSizeInByte) throws IOException {
		ByteArrayOutputStream bos = null;
		int readedSize = 0;
		if (pStream==null) return null;
		int maxSize = ValueConverter.toIntOrZero(maxStreamSizeInByte);
		try {
			bos = new ByteArrayOutputStream();
			// Buffer size: maxSize/10000 at or below 100 gives 1 KiB, otherwise 100 KiB. A limit
			// of 50,000,000 gives 5000, so 102,400 bytes; no limit gives 1,024 bytes.
			byte[] bytes = new byte[(maxSize/10000<=100?1:100)*1024];
			readedSize = 0;
			int readedCnt;
			while ((readedCnt = pStream.read(bytes)) != -1) {
				bos.write(bytes,0,readedCnt);
				readedSize = bos.size();
				// The check runs after each write, so exactly maxSize bytes is accepted. With a
				// 1,000-byte limit, a first read of 1,024 bytes already throws.
				if (maxSize > 0 && readedSize > maxSize) {
					throw new IOException("InputStream is too big! Maximum size can be "+maxStreamSizeInByte+" bytes!");
				}
			}  
			return bos.toByteArray();
		} catch (final OutOfMemoryError memErr) {
			final String crashMessage = "OutOfMemoryError, " + "DrvInputStreamAsBytes:"+ValueConverter.nullToEmpty(memErr.getMessage());
			final String crashMessage2 = crashMessage+", MemoryCrashSize:"+ValueConverter.round((double)readedSize/1048576)+"MBytes";
			throw new OutOfMemoryError(crashMessage2); 
		} finally {
			if (bos != null) bos.close();
			if (pStream != null) {
				try {
					pStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}      

	/**
	 * Polls the stream every 100 ms until bytes are available or the maximum wait time has passed.
	 * @return countAvailable
	 */
	private static int waitInputStreamAvailable(final InputStream pInputStream, final int waitInputStreamMAXMsec, StringBuilder debugTrace) throws InterruptedException, IOException {
		// Sleeps at least once even if data is already available, and rounds the wait up to the
		// next 100 ms. A 250 ms limit stops after 300 ms and returns 0 if nothing arrived.
		if(debugTrace!=null) debugTrace.append("->waitInputStreamAvailable.waitInputStreamMAXMsec:"+waitInputStreamMAXMsec+ValueConverter.LINE_SEPARATOR);
		int waitedMillis = 0;
		int countAvailable;
		do {
			Thread.sleep(100);
			waitedMillis += 100;
			countAvailable = pInputStream.available();
		} while ((waitedMillis < waitInputStreamMAXMsec) && countAvailable <= 0);
		if(debugTrace!=null) debugTrace.append("=>waitInputStreamAvailable.waitedMsec:"+waitedMillis+", countAvailable:"+countAvailable+ValueConverter.LINE_SEPARATOR);
		return countAvailable;
	}	
	
	public static List<String> readFileLines(String filePath) throws IOException {
		FileReader fileReader = null;
		try {
		    // FileReader decodes with the platform default charset, unlike the explicit UTF-8 used
		    // for URLs. readLines closes the reader, and the close in finally repeats it.
		    fileReader = new FileReader(filePath);
		    return readLines(fileReader);
		} finally {
			closeReader(fileReader);
		}
	}
	
	/**
	 * Replaces any existing file content, using the platform default charset.
	 */
	public static void writeStringToFile(String filePath, String content) throws IOException {
		FileWriter fileWriter = null;
		try {
		     fileWriter = new FileWriter(filePath);
		     fileWriter.write(content);
		} finally {
		     if (fileWriter != null) fileWriter.close();
		}
	}
	
	public static byte[] readStreamBytes(InputStream pStream) throws IOException {
		return readStreamBytesLimited(pStream,null);
	}	
	
	public static File getExistingFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) return null;
		return file;
	}
	
	public static List<String> readUrlLines(String url) throws IOException {
		InputStream urlIn = null;
		InputStreamReader urlInReader = null;
		try {
			//get contents from url 
		    urlIn = (new java.net.URL(url)).openStream();
		    urlInReader = new InputStreamReader(urlIn, "UTF-8");
		    return readLines(urlInReader);
		} finally {
	        closeReader(urlInReader);
	        closeStream(urlIn);
		}
	}
	
	/**
	 * An existing path returns true even if it is a plain file rather than a directory.
	 */
	public static boolean ensureDirectory(String directory) throws Exception {
		File f = new File(directory);
		if (f.exists()) return true;
		return f.mkdirs();
	}

	
}
