/*
 * Appends long values to one file and reads them back by the position a table row keeps. Each
 * record is a row header of headerSize bytes, built by TableFile.encode with no columns, then a
 * 4-byte length at headerSize, then the bytes. dataLength and readData seek from that position,
 * and the file is opened lazily and reopened after close.
 */
package app.talnotix;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.dravovik.ConnectionInfo;
import app.dravovik.LongDataRow;
import midavia.common.ValueUtil;

/**
 * The long data file TLD.sdt of a table: LONGTEXT and BLOB values appended one after another,
 * each a row header, its length (4 bytes) and its bytes. A table row keeps the position.
 */
public class LdfFile {
    private final String path;
    private final String file;
    private final int headerSize;
    /**
     * Opened on first use by file(); close sets it back to null so the next call opens it again.
     */
    private RandomAccessFile raf;

    LdfFile(ConnectionInfo ci, String tableName) {
        this.path = ci.getDataFilePath(tableName);
        this.file = TableFile.filePath(ci, path);
        this.headerSize = ci.getHeaderSize();
    }

    private RandomAccessFile file() throws IOException {
        if (raf == null) raf = new RandomAccessFile(file, "rw");
        return raf;
    }

    /**
     * The plain path, which DbFileInputStream opens under its encoded or plain name.
     */
    public String getPath() {
        return path;
    }

    public void addRow(LongDataRow row) throws IOException {
        byte[] data = (byte[]) row.getData();
        // The record is appended: its position is the file length before writing.
        row.setRowDataPos(file().length());
        row.setRecStatus(TableFile.STATUS_INSERT);
        row.setSignNanoNew(ValueUtil.nextNanoId());
        row.setDataStoreSize(Long.valueOf(data.length));
        ByteBuffer b = TableFile.encode(row, new ArrayList(), headerSize, headerSize + 4);
        // encode returns a buffer of headerSize + 4 bytes, so the length fills its last 4 bytes.
        b.putInt(headerSize, data.length);
        file().seek(row.getRowDataPos());
        file().write(b.array());
        file().write(data);
    }

    public long dataStart(long pos) {
        return pos + headerSize + 4;
    }

    public int dataLength(long pos) throws IOException {
        // Leaves the file pointer on the first data byte, which readData relies on to read
        // straight after.
        file().seek(pos + headerSize);
        return file().readInt();
    }

    public byte[] readData(long pos) throws IOException {
        byte[] data = new byte[dataLength(pos)];
        file().readFully(data);
        return data;
    }

    public void unlockRow(LongDataRow row) throws IOException {
        row.setConIdNew(null);
        TableFile.writeHeader(file(), row.getRowDataPos(), row);
    }

    public void updateSignNano(Long pos, Long signNano) throws IOException {
        TableFile.writeSignNano(file(), pos, signNano);
    }

    void close() throws IOException {
        if (raf != null) raf.close();
        raf = null;
    }
}
