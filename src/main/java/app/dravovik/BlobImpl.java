/*
 * Serves a read-only JDBC Blob from a byte array, or from a stream that is read fully into that
 * array on first use and then closed. Every read method goes through bytes(), so a blob built on a
 * stream does no reading until length, getBytes or a stream is asked for. Searching and all writes
 * throw SQLFeatureNotSupportedException.
 */
package app.dravovik;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;

import midavia.common.DbConstants;
import midavia.common.FileUtils;
import midavia.common.ValueUtil;

/**
 * A read-only Blob over bytes; a stream source is read once, when its bytes are first needed.
 */
public class BlobImpl implements Blob {
    /**
     * Set only until bytes() has read it, and null once it has been read or freed.
     */
    private InputStream source;
    private byte[] bytes;

    public BlobImpl(InputStream source) {
        this.source = source;
    }

    public BlobImpl(byte[] bytes) {
        this.bytes = bytes;
    }

    private byte[] bytes() throws SQLException {
        if (bytes == null && source != null) {
            try {
                // If the read fails, the throw skips the clearing of source below, so a later call
                // tries the read again.
                bytes = FileUtils.readAllBytes(source, Integer.valueOf(DbConstants.INT_200M_G2));
                source.close();
            } catch (Exception e) {
                throw new SQLException(ValueUtil.describeException(e));
            }
            source = null;
        }
        // With neither bytes nor a source, as after free(), the blob reads as empty with length 0.
        return bytes == null ? new byte[0] : bytes;
    }

    public long length() throws SQLException {
        return bytes().length;
    }

    /**
     * pos starts at 1, as in JDBC.
     */
    public byte[] getBytes(long pos, int length) throws SQLException {
        byte[] all = bytes();
        // Clamps instead of throwing. With 10 bytes, pos 3 and length 4, from is 2 and the end is
        // 6, so indexes 2 to 5 are returned. A pos of 0 or less starts at index 0, and a pos past
        // the end gives an empty array.
        int from = (int) Math.min(Math.max(pos - 1, 0), all.length);
        return Arrays.copyOfRange(all, from, (int) Math.min(all.length, (long) from + length));
    }

    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(bytes());
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    public long position(byte[] pattern, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException("Blob.position is not supported!");
    }

    public long position(Blob pattern, long start) throws SQLException {
        throw new SQLFeatureNotSupportedException("Blob.position is not supported!");
    }

    public int setBytes(long pos, byte[] b) throws SQLException {
        throw new SQLFeatureNotSupportedException("Blob is read-only!");
    }

    public int setBytes(long pos, byte[] b, int offset, int len) throws SQLException {
        throw new SQLFeatureNotSupportedException("Blob is read-only!");
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        throw new SQLFeatureNotSupportedException("Blob is read-only!");
    }

    public void truncate(long len) throws SQLException {
        throw new SQLFeatureNotSupportedException("Blob is read-only!");
    }

    public void free() throws SQLException {
        bytes = null;
        source = null;
    }
}
