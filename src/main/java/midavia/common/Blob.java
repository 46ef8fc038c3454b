/*
 * Converts objects to and from Java serialization bytes. toBlob serializes an object into the
 * bytes field, and deserializeBlob reads it back through getBytes. getBytes returns those cached
 * bytes, or joins them once from the chunk list and keeps the result.
 */
package midavia.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

public class Blob implements Cloneable {
	
	private static final int BLOCK_SIZE = 4 * 1024;
	private List chunks = null;
	private int lastBlockLength = 0;
	private byte[] bytes = null;

	protected static Object deserializeBlob(Blob val) throws RuntimeException {
		Object obj = null;
		if (val == null)
			return null;
		try {
			obj = deserializeBytes(val.getBytes());
		} catch (Exception e) {
			throw new RuntimeException("Deserialize blob failed", e);
		}
		return obj;
	}

	private static Object deserializeBytes(byte[] bytes) throws IOException, ClassNotFoundException {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		Object tmpObj1 = null;
		ByteArrayInputStream tmpObj2 = new ByteArrayInputStream(bytes);
		ObjectInputStream tmpObj3 = new ObjectInputStream(tmpObj2);
		tmpObj1 = tmpObj3.readObject();
		tmpObj3.close();
		tmpObj2.close();
		return tmpObj1;
	}
	
	protected static Blob toBlob(Object original) throws RuntimeException {
		Blob blob = null;
		byte[] bytes = null;
		try {
			blob = new Blob();
			bytes = serializeObject(original);
			blob.bytes = bytes;
		} catch (Exception e) {
			throw new RuntimeException("Serialize blob failed", e);
		}
		return blob;
	}
	
	/**
	 * The cached array is checked before taking the lock, so once it is set later calls return it
	 * without synchronizing; only the first join from chunks runs under the lock.
	 */
	private byte[] getBytes() throws IllegalStateException {
		if (bytes != null)
			return bytes;
		synchronized (this) {
			if (chunks == null) {
				throw new IllegalStateException(
						"Blob.byteContents is null and Blob.dataContents is null");
			}
			if (chunks.size() == 0) {
				throw new IllegalStateException("Empty blob!");
			}
			// all chunks are full blocks except the last one
			bytes = new byte[(chunks.size() - 1) * BLOCK_SIZE
					+ lastBlockLength];
			// Example: three chunks with lastBlockLength 100 give an array of 2 × 4096 + 100 =
			// 8292 bytes, filled at offsets 0, 4096 and 8192. Each chunk except the last must be
			// exactly BLOCK_SIZE long for the copies to fit that size.
			int offset = 0, length = 0;
			for (Iterator iterator = chunks.iterator(); iterator.hasNext(); offset += length) {
				byte[] b = (byte[]) iterator.next();
				if (iterator.hasNext()) {
					length = b.length;
				} else {
					length = lastBlockLength;
				}
				System.arraycopy(b, 0, bytes, offset, length);
			}

		}
		return bytes;
	}
	
	private static byte[] serializeObject(Object obj) throws IOException {
		// A null object becomes an empty array, which deserializeBytes maps back to null, so null
		// survives a round trip.
		if (obj == null) {
			return new byte[0];
		}
		ByteArrayOutputStream tmpObj1 = new ByteArrayOutputStream();
		ObjectOutputStream tmpObj2 = new ObjectOutputStream(tmpObj1);
		tmpObj2.writeObject(obj);
		tmpObj2.flush();
		tmpObj1.flush();
		byte[] retArray = tmpObj1.toByteArray();
		tmpObj1.close();
		tmpObj2.close();
		return retArray;
	}
}
