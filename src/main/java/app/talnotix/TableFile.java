package app.talnotix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.dravovik.Column;
import app.dravovik.ConnectionInfo;
import app.dravovik.DmlContext;
import app.dravovik.IndexRowMetadata;
import app.dravovik.RowMetadata;
import app.dravovik.TableRow2;
import midavia.common.ValueUtil;

/**
 * The row file T.stb of one table: fixed-size slots at byte positions, each a row header followed
 * by the column values. The header is recStatus (1 byte), conId (2, 0 when unlocked), signNano
 * (8), tempStatus (1) and rowTempPos (8, -1 for none), padded to the connection's header size.
 * Each value is a null flag byte and the column's fixed byte size. The table's index file and long
 * data file are opened through this object and closed with it.
 */
public class TableFile {
    static final byte STATUS_INSERT = '1';
    static final byte STATUS_UPDATE = '2';
    static final byte STATUS_DELETE = '0';
    static final byte STATUS_BLANK = '9';
    private static final int HEADER_FIELDS = 20;

    private final DmlContext context;
    private final RowMetadata metadata;
    private final int headerSize;
    private final int slotSize;
    private RandomAccessFile raf;
    private RandomAccessFile indexRaf;
    private LinkedHashMap indexFileMap;
    private LdfFile ldfFile;

    public TableFile(DmlContext context, RowMetadata metadata) {
        this.context = context;
        this.metadata = metadata;
        this.headerSize = context.getConnectionInfo().getHeaderSize();
        this.slotSize = slotSize(metadata.getColumns(), headerSize);
    }

    /**
     * The name on disk: encoded when the database encodes its file names.
     */
    static String filePath(ConnectionInfo ci, String path) {
        return ci.isEncodingEnabled() ? ValueUtil.encodeDbFileName(path) : path;
    }

    static int slotSize(ArrayList columns, int valuesOffset) {
        int size = valuesOffset;
        for (int i = 0; i < columns.size(); i++) {
            size += ((Column) columns.get(i)).getByteSize();
        }
        return size;
    }

    private static long orMinus(Long value) {
        return value == null ? -1 : value.longValue();
    }

    /**
     * A slot of the given size with the row's header and, from valuesOffset, its values; C and B
     * values are positions in the long data file.
     */
    static ByteBuffer encode(TableRow2 row, ArrayList columns, int valuesOffset, int size) {
        ByteBuffer b = ByteBuffer.allocate(size);
        b.put(ValueUtil.toByteOrZero(row.getRecStatus()));
        b.putShort(row.getConIdNew() == null ? 0 : row.getConIdNew().shortValue());
        b.putLong(row.getSignNanoNew() == null ? 0 : row.getSignNanoNew().longValue());
        b.put(ValueUtil.toByteOrZero(row.getTempStatus()));
        b.putLong(orMinus(row.getRowTempPos()));
        int start = valuesOffset;
        for (int i = 0; i < columns.size(); i++) {
            Column c = (Column) columns.get(i);
            Object v = row.getValue(i);
            b.position(start);
            start += c.getByteSize();
            b.put((byte) (v == null ? 0 : 1));
            if (v == null) continue;
            switch (c.getTypeCode()) {
            case 'c':
            case 'e':
                String s = v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
                b.putShort((short) s.length());
                for (int k = 0; k < s.length(); k++) b.putChar(s.charAt(k));
                break;
            case 'i': b.putInt(((Number) v).intValue()); break;
            case 's': b.putShort(((Number) v).shortValue()); break;
            case 'b': b.put(((Number) v).byteValue()); break;
            case 'n': b.putDouble(((Number) v).doubleValue()); break;
            case 'd':
            case 't': b.putLong(((java.util.Date) v).getTime()); break;
            default: b.putLong(((Number) v).longValue()); // l, and the C and B positions
            }
        }
        return b;
    }

    /**
     * Fills the row's header fields from the slot and returns its values.
     */
    static Object[] decode(ByteBuffer b, TableRow2 row, ArrayList columns, int valuesOffset) {
        row.setRecStatus(b.get(0));
        short conId = b.getShort(1);
        row.setConIdNew(conId == 0 ? null : Short.valueOf(conId));
        row.setSignNanoNew(b.getLong(3));
        byte tempStatus = b.get(11);
        row.setTempStatus(tempStatus == 0 ? null : Byte.valueOf(tempStatus));
        long tempPos = b.getLong(12);
        row.setRowTempPos(tempPos < 0 ? null : Long.valueOf(tempPos));
        Object[] values = new Object[columns.size()];
        int start = valuesOffset;
        for (int i = 0; i < values.length; i++) {
            Column c = (Column) columns.get(i);
            b.position(start);
            start += c.getByteSize();
            if (b.get() == 0) continue;
            switch (c.getTypeCode()) {
            case 'c':
            case 'e':
                char[] chars = new char[b.getShort()];
                for (int k = 0; k < chars.length; k++) chars[k] = b.getChar();
                values[i] = c.getTypeCode() == 'c' ? new String(chars) : new BigDecimal(new String(chars));
                break;
            case 'i': values[i] = b.getInt(); break;
            case 's': values[i] = b.getShort(); break;
            case 'b': values[i] = b.get(); break;
            case 'n': values[i] = b.getDouble(); break;
            case 'd': values[i] = new java.sql.Date(b.getLong()); break;
            case 't': values[i] = new Timestamp(b.getLong()); break;
            default: values[i] = b.getLong();
            }
        }
        return values;
    }

    /**
     * Writes only the header fields of the row at its position.
     */
    static void writeHeader(RandomAccessFile file, long pos, TableRow2 row) throws IOException {
        file.seek(pos);
        file.write(encode(row, new ArrayList(), HEADER_FIELDS, HEADER_FIELDS).array());
    }

    static void writeSignNano(RandomAccessFile file, Long pos, Long signNano) throws IOException {
        file.seek(pos.longValue() + 3);
        file.writeLong(signNano == null ? 0 : signNano.longValue());
    }

    private RandomAccessFile file() throws IOException {
        if (raf == null) raf = new RandomAccessFile(filePath(context.getConnectionInfo(),
            context.getConnectionInfo().getStbPath(context.getTableName())), "rw");
        return raf;
    }

    RandomAccessFile indexFile() throws IOException {
        if (indexRaf == null) indexRaf = new RandomAccessFile(filePath(context.getConnectionInfo(),
            context.getConnectionInfo().getIndexFilePath(context.getTableName())), "rw");
        return indexRaf;
    }

    public TableRow2 readRow(long pos) throws IOException {
        byte[] slot = new byte[slotSize];
        file().seek(pos);
        file().readFully(slot);
        TableRow2 row = new TableRow2();
        row.setValues(decode(ByteBuffer.wrap(slot), row, metadata.getColumns(), headerSize));
        row.setRowDataPos(pos);
        return row;
    }

    /**
     * Rows in file order: the inserted and updated ones, or with all every slot.
     */
    public ArrayList readRows(boolean all) throws IOException {
        ArrayList rows = new ArrayList();
        long length = file().length();
        for (long pos = 0; pos + slotSize <= length; pos += slotSize) {
            TableRow2 row = readRow(pos);
            if (all || DravoVik.isActiveStatus(row.getRecStatus())) rows.add(row);
        }
        return rows;
    }

    /**
     * Writes the row at its position, or at the end when it has none, with a new signNano.
     */
    void writeRow(TableRow2 row) throws IOException {
        if (row.getRowDataPos() == null) row.setRowDataPos(file().length());
        row.setSignNanoNew(ValueUtil.nextNanoId());
        file().seek(row.getRowDataPos());
        file().write(encode(row, metadata.getColumns(), headerSize, slotSize).array());
    }

    /**
     * Writes a new row, or puts a removed one back, as an inserted row.
     */
    public void addRow(TableRow2 row) throws IOException {
        if (!DravoVik.isActiveStatus(row.getRecStatus())) row.setRecStatus(STATUS_INSERT);
        writeRow(row);
    }

    public void updateRow(TableRow2 row) throws IOException {
        row.setRecStatus(STATUS_UPDATE);
        writeRow(row);
    }

    /**
     * Marks the row deleted; false when the row on disk is not an active one.
     */
    public boolean removeRow(TableRow2 row) throws IOException {
        TableRow2 stored = readRow(row.getRowDataPos());
        if (!DravoVik.isActiveStatus(stored.getRecStatus())) return false;
        row.setRecStatus(STATUS_DELETE);
        row.setSignNanoNew(ValueUtil.nextNanoId());
        writeHeader(file(), row.getRowDataPos(), row);
        return true;
    }

    public void unlockRow(TableRow2 row) throws IOException {
        row.setConIdNew(null);
        writeHeader(file(), row.getRowDataPos(), row);
    }

    public void updateSignNano(Long pos, Long signNano) throws IOException {
        writeSignNano(file(), pos, signNano);
    }

    public Long readSignNano(Long pos) throws IOException {
        file().seek(pos.longValue() + 3);
        return file().readLong();
    }

    /**
     * The table's indexes by name, from its [TableIndexes:T] catalog section, whose values read
     * "unique=yes;fields=A,B". Their anchor nodes lie at the start of the index file in this
     * order.
     */
    public HashMap getIndexFileMap() {
        if (indexFileMap != null) return indexFileMap;
        indexFileMap = new LinkedHashMap();
        HashMap defs = context.getConnectionInfo().getIndexesForTable(context.getTableName());
        long anchorPos = 0;
        for (Iterator it = defs == null ? null : defs.entrySet().iterator(); it != null && it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String name = (String) e.getKey(), fields = null;
            boolean unique = false;
            for (String part : ValueUtil.nullToEmpty((String) e.getValue()).split(";")) {
                String value = ValueUtil.substringAfter(part, "=");
                if (part.startsWith("fields=")) fields = value;
                if (part.startsWith("unique=")) unique = ValueUtil.isTrueText(value);
            }
            IndexRowMetadata meta = new IndexRowMetadata(context, name, fields, (short) 0);
            meta.setUnique(unique);
            String[] names = ValueUtil.splitBy(fields, ",");
            int[] positions = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                positions[i] = metadata.indexOf(names[i]);
                meta.addColumn(metadata.getColumn(positions[i]));
            }
            indexFileMap.put(name, new IndexFile(this, meta, positions, anchorPos));
            anchorPos += meta.getRowSize();
        }
        return indexFileMap;
    }

    /**
     * Empties the index file and writes the anchor of each index again.
     */
    void resetIndexes() throws IOException {
        indexFile().setLength(0);
        indexFileMap = null;
        for (Iterator it = getIndexFileMap().values().iterator(); it.hasNext();) {
            ((IndexFile) it.next()).writeAnchor();
        }
    }

    public LdfFile getLdfFile() {
        if (ldfFile == null) ldfFile = new LdfFile(context.getConnectionInfo(), context.getTableName());
        return ldfFile;
    }

    public void close() throws IOException {
        if (raf != null) raf.close();
        if (indexRaf != null) indexRaf.close();
        if (ldfFile != null) ldfFile.close();
        raf = indexRaf = null;
        ldfFile = null;
    }

    /**
     * Deletes the table's three files, under their encoded or plain names.
     */
    static void deleteFiles(ConnectionInfo ci, String tableName) {
        String[] paths = {ci.getStbPath(tableName), ci.getIndexFilePath(tableName), ci.getDataFilePath(tableName)};
        for (String path : paths) {
            new File(filePath(ci, path)).delete();
            new File(path).delete();
        }
    }
}
