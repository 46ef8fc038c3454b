package app.talnotix;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.dravovik.IndexRow;
import app.dravovik.IndexRowMetadata;
import app.sql.parse2.SqlFunctions;

/**
 * One index of a table: a binary search tree of IndexRow nodes in the table's index file. A node
 * is a row header, its four positions (data row, parent, less child, greater-or-equal child; -1
 * for none) and the key values, in a slot of IndexRowMetadata.getRowSize bytes. The tree hangs
 * off the greater-or-equal link of a keyless anchor node at a fixed position.
 */
public class IndexFile {
    private final TableFile tableFile;
    private final IndexRowMetadata metadata;
    private final int[] columnPositions;
    private final long anchorPos;
    private final int headerSize;

    IndexFile(TableFile tableFile, IndexRowMetadata metadata, int[] columnPositions, long anchorPos) {
        this.tableFile = tableFile;
        this.metadata = metadata;
        this.columnPositions = columnPositions;
        this.anchorPos = anchorPos;
        this.headerSize = metadata.getTable().getHeaderSize();
    }

    public IndexRowMetadata getMetadata() {
        return metadata;
    }

    /**
     * The key of a table row's values, in index column order.
     */
    public Object[] keyOf(Object[] rowValues) {
        Object[] key = new Object[columnPositions.length];
        for (int i = 0; i < key.length; i++) key[i] = rowValues[columnPositions[i]];
        return key;
    }

    private int compare(Object[] a, Object[] b) throws Exception {
        for (int i = 0; i < a.length; i++) {
            byte comp = SqlFunctions.compareValues(a[i], b[i]);
            if (SqlFunctions.isLess(comp)) return -1;
            if (SqlFunctions.isGreater(comp)) return 1;
        }
        return 0;
    }

    public IndexRow readRow(long pos) throws IOException {
        byte[] slot = new byte[metadata.getRowSize()];
        tableFile.indexFile().seek(pos);
        tableFile.indexFile().readFully(slot);
        ByteBuffer b = ByteBuffer.wrap(slot);
        IndexRow row = new IndexRow();
        row.setValues(TableFile.decode(b, row, metadata.getColumns(), headerSize + 32));
        for (int i = 0; i < 4; i++) {
            long p = b.getLong(headerSize + 8 * i);
            row.setPosition(i, p < 0 ? null : Long.valueOf(p));
        }
        row.setRowIndexPos(pos);
        return row;
    }

    private void writeRow(IndexRow row) throws IOException {
        row.checkPositions();
        ByteBuffer b = TableFile.encode(row, metadata.getColumns(), headerSize + 32, metadata.getRowSize());
        for (int i = 0; i < 4; i++) {
            Long p = row.getPosition(i);
            b.putLong(headerSize + 8 * i, p == null ? -1 : p.longValue());
        }
        tableFile.indexFile().seek(row.getRowIndexPos());
        tableFile.indexFile().write(b.array());
    }

    private Long getLink(long nodePos, int which) throws IOException {
        tableFile.indexFile().seek(nodePos + headerSize + 8 * which);
        long p = tableFile.indexFile().readLong();
        return p < 0 ? null : Long.valueOf(p);
    }

    private void setLink(long nodePos, int which, Long value) throws IOException {
        tableFile.indexFile().seek(nodePos + headerSize + 8 * which);
        tableFile.indexFile().writeLong(value == null ? -1 : value.longValue());
    }

    void writeAnchor() throws IOException {
        IndexRow anchor = new IndexRow();
        anchor.setRecStatus(TableFile.STATUS_BLANK);
        anchor.setValues(new Object[columnPositions.length]);
        anchor.setRowIndexPos(anchorPos);
        writeRow(anchor);
    }

    /**
     * Links a new node under the last node its key passes: to the less side for a smaller key,
     * else to the greater-or-equal side.
     */
    public void addRow(IndexRow row) throws Exception {
        long parent = anchorPos;
        int side = 3;
        for (Long next = getLink(anchorPos, 3); next != null; next = getLink(parent, side)) {
            parent = next;
            side = compare(row.getValues(), readRow(next).getValues()) < 0 ? 2 : 3;
        }
        row.setRecStatus(TableFile.STATUS_INSERT);
        row.setRowIndexPos(tableFile.indexFile().length());
        row.setRowParentPos(parent);
        row.setRowLess(null);
        row.setRowGreaterEqual(null);
        writeRow(row);
        setLink(parent, side, row.getRowIndexPos());
    }

    /**
     * The data row position of a node whose key equals the given one, or null.
     */
    public Long findKey(Object[] key) throws Exception {
        Long next = getLink(anchorPos, 3);
        while (next != null) {
            IndexRow node = readRow(next);
            int comp = compare(key, node.getValues());
            if (comp == 0) return node.getRowDataPos();
            next = node.getPosition(comp < 0 ? 2 : 3);
        }
        return null;
    }

    /**
     * Unlinks the node with the row's key and data position; false when there is none.
     */
    public boolean removeRow(IndexRow row) throws Exception {
        Long next = getLink(anchorPos, 3);
        IndexRow z = null;
        while (next != null && z == null) {
            IndexRow node = readRow(next);
            int comp = compare(row.getValues(), node.getValues());
            if (comp == 0 && node.getRowDataPos().equals(row.getRowDataPos())) z = node;
            next = node.getPosition(comp < 0 ? 2 : 3);
        }
        if (z == null) return false;
        if (z.getRowLess() == null) {
            replace(z, z.getRowGreaterEqual());
        } else if (z.getRowGreaterEqual() == null) {
            replace(z, z.getRowLess());
        } else {
            // the smallest node of the greater-or-equal side takes z's place
            long y = z.getRowGreaterEqual();
            for (Long less = getLink(y, 2); less != null; less = getLink(y, 2)) y = less;
            if (y != z.getRowGreaterEqual()) {
                replace(readRow(y), getLink(y, 3));
                setLink(y, 3, z.getRowGreaterEqual());
                setLink(z.getRowGreaterEqual(), 1, y);
            }
            replace(z, y);
            setLink(y, 2, z.getRowLess());
            setLink(z.getRowLess(), 1, y);
        }
        z.setRecStatus(TableFile.STATUS_DELETE);
        z.setRowParentPos(null);
        z.setRowLess(null);
        z.setRowGreaterEqual(null);
        writeRow(z);
        row.setRowIndexPos(z.getRowIndexPos());
        return true;
    }

    /**
     * Puts child where node hangs under its parent.
     */
    private void replace(IndexRow node, Long child) throws IOException {
        long parent = node.getRowParentPos();
        setLink(parent, node.getRowIndexPos().equals(getLink(parent, 2)) ? 2 : 3, child);
        if (child != null) setLink(child, 1, parent);
    }

    public void updateRow(IndexRow row) throws IOException {
        writeRow(row);
    }

    public void unlockRow(IndexRow row) throws IOException {
        row.setConIdNew(null);
        TableFile.writeHeader(tableFile.indexFile(), row.getRowIndexPos(), row);
    }

    public void updateSignNano(Long pos, Long signNano) throws IOException {
        TableFile.writeSignNano(tableFile.indexFile(), pos, signNano);
    }
}
