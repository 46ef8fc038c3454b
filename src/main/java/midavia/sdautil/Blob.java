/*
 * Holds a serialized Java object either as one byte array or as a list of fixed-size chunks, and
 * converts between objects and bytes with standard Java serialization. toBlob serializes straight
 * into byteContents. getBytes returns that array or, on its first call, joins the chunks into it
 * under a lock, and deserializeBlob reads those bytes back into an object. The static wrappers
 * print any failure and rethrow it as a RuntimeException.
 */
package midavia.sdautil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

public class Blob implements Cloneable {
    protected static final int BLOCK_SIZE = 4096;
    /**
     * Every chunk except the last is assumed to be BLOCK_SIZE bytes long; lastChunkLength gives
     * the used length of the last one.
     */
    protected List dataChunks = null;
    protected int lastChunkLength = 0;
    /**
     * Volatile, so the unlocked first read in getBytes sees an array that another thread built and
     * published.
     */
    protected volatile byte[] byteContents = null;

    public static Object deserializeBlob(Blob blob) {
        if (blob == null) return null;
        try {
            return deserialize(blob.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Deserialize blob failed", ex);
        }
    }

    public static Object deserialize(byte[] contents) throws IOException, ClassNotFoundException {
        // Pairs with serialize, which writes null as an empty array, so a null value round-trips
        // to null.
        if (contents == null || contents.length==0) return null;//handle null or empty byte array
        ByteArrayInputStream inBytes = new ByteArrayInputStream(contents);
        ObjectInputStream slIn = new ObjectInputStream(inBytes);
        Object value = slIn.readObject();
        slIn.close();
        inBytes.close();
        return value;
    }
    public static Blob toBlob(Object value) {
        try {
            Blob blob = new Blob();
            blob.byteContents = serialize(value);
            return blob;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Serialize blob failed", ex);
        }
    }

    public static byte[] serialize(Object value) throws IOException {
        if (value == null) return new byte[0];
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ObjectOutputStream slOut = new ObjectOutputStream(outBytes);
        slOut.writeObject(value);
        slOut.flush();
        outBytes.flush();
        byte[] contents = outBytes.toByteArray();
        outBytes.close();
        slOut.close();
        return contents;
    }



    /**
     * Uses a fast path without the lock, then checks again inside it so that only one thread
     * builds the joined array. Three chunks with lastChunkLength 100 give 2*4096+100 = 8292 bytes.
     */
    protected byte[] getBytes() {
        byte[] buffer = byteContents;
        if (buffer != null) return buffer;
        synchronized (this) {
            if (byteContents != null) return byteContents;
            if (dataChunks == null) {
                throw new IllegalStateException("Blob.byteContents is null and Blob.dataContents is null");
            }
            if (dataChunks.size() == 0) {
                throw new IllegalStateException("Empty blob!");
            } else {
                // all chunks are full blocks except the last one
                buffer = new byte[(dataChunks.size() - 1) * BLOCK_SIZE + lastChunkLength];
                int copyLength, startPos = 0;
                for (Iterator iterator = dataChunks.iterator(); iterator.hasNext();) {
                    byte[] dataChunk = (byte[]) iterator.next();
                    // The final chunk copies only its used length, which cuts off any unused tail
                    // of that block.
                    copyLength = (iterator.hasNext()) ? dataChunk.length : lastChunkLength;
                    System.arraycopy(dataChunk, 0, buffer, startPos, copyLength);
                    startPos += copyLength;
                }
                this.byteContents = buffer;
            }
        }
        return buffer;
    }

}
