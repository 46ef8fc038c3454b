package app.talnotix;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.dravovik.Column;
import app.dravovik.ConnectionInfo;
import app.dravovik.DbFileInputStream;
import app.dravovik.DmlContext;
import app.dravovik.IndexRow;
import app.dravovik.LongDataRow;
import app.dravovik.RowMetadata;
import app.dravovik.TableRow2;
import app.sql.parse.SelectParser;
import app.sql.parse2.SqlFunctions;
import midavia.common.DbConstants;
import midavia.common.FileUtils;
import midavia.common.ValueUtil;
import midavia.dto.DbfInStrmDTO;

/**
 * Reads and changes the rows of one table, keeping its indexes and long data along. Inside a
 * transaction the rows it writes carry the connection id as a lock, which commit or rollback
 * clears.
 */
public class DravoVik {
    /**
     * 0 counts or selects the inserted and updated rows, 1 every row.
     */
    protected byte countMode = 0;
    protected byte selectMode = 0;

    private final DmlContext context;
    private RowMetadata metadata;
    private TableFile tableFile;

    protected DravoVik(DmlContext context) {
        this.context = context;
    }

    /**
     * Files always open for reading and writing, and the indexes follow each change, so neither
     * flag changes anything here.
     */
    protected DravoVik(DmlContext context, byte openMode, boolean treeModified) {
        this(context);
    }

    public static boolean isActiveStatus(byte status) {
        return status == '1' || status == '+' || status == '2' || status == '*';
    }

    public static boolean isActiveStatus(Byte status) {
        return status != null && isActiveStatus(status.byteValue());
    }

    public static boolean isNotActiveStatus(byte status) {
        return status == '0' || status == '-' || status == '9' || status == 'b';
    }

    public static boolean isInsertStatus(Byte status) {
        return status != null && (status == '1' || status == '+');
    }

    public static boolean isDeleteStatus(Byte status) {
        return status != null && (status == '0' || status == '-');
    }

    public DmlContext getContext() {
        return context;
    }

    /**
     * Columns from the table's [TableColumns:T] catalog section; the columns of a unique index
     * are marked as keys.
     */
    public RowMetadata getMetadata() throws SQLException {
        if (metadata != null) return metadata;
        RowMetadata md = catalogColumns(context.getConnectionInfo(), context.getTableName());
        if (md == null) throw new SQLException(ValueUtil.formatMessage("Table.X.not.found", context.getTableName()));
        metadata = md;
        for (Iterator it = getTableFile().getIndexFileMap().values().iterator(); it.hasNext();) {
            IndexFile index = (IndexFile) it.next();
            for (int i = 0; index.getMetadata().isUnique() && i < index.getMetadata().getColumnCount(); i++) {
                index.getMetadata().getColumn(i).setKey(true);
            }
        }
        return md;
    }

    /**
     * The columns of the table's [TableColumns:T] catalog section, null for an unknown table.
     */
    public static RowMetadata catalogColumns(ConnectionInfo ci, String table) throws SQLException {
        HashMap section = ci.getSubMap(ci.getTableMap(), ci.findTableColumnsKey(table));
        if (section == null) return null;
        RowMetadata md = new RowMetadata();
        for (Iterator it = section.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            md.addColumn(new Column(e.getKey() + " " + e.getValue()));
        }
        return md;
    }

    public TableFile getTableFile() throws SQLException {
        if (tableFile == null) tableFile = new TableFile(context, getMetadata());
        return tableFile;
    }

    /**
     * Defines the table from column definitions such as "ID INTEGER NOT NULL". A temporary table
     * is only defined here; any other is also written to the catalog.
     */
    public boolean createTable(String[] definitions, boolean temporary) throws Exception {
        List<Column> columns = new SelectParser(null).parseColumnDefs(String.join(",", definitions));
        if (columns == null) throw new SQLException(context.getTableName() + " has no columns!");
        RowMetadata md = new RowMetadata();
        HashMap section = new LinkedHashMap();
        for (Column c : columns) {
            md.addColumn(c);
            section.put(c.getName(), c.getDefinition());
        }
        metadata = md;
        if (!temporary) {
            ConnectionInfo ci = context.getConnectionInfo();
            ci.getTableMap().put(ci.tableColumnsKey(context.getTableName()), section);
        }
        return true;
    }

    /**
     * The value as the column keeps it. A null in a NOT NULL column, a value that does not
     * convert to the column type and a text longer than the column throw.
     */
    private Object toColumnValue(Column c, Object v) throws Exception {
        if (v instanceof DbfInStrmDTO) v = new DbFileInputStream((DbfInStrmDTO) v);
        if (v instanceof Blob) v = ((Blob) v).getBinaryStream();
        if (v instanceof InputStream) v = FileUtils.readAllBytes((InputStream) v, Integer.valueOf(DbConstants.INT_200M_G2));
        if (v == null) {
            if (!c.isNullable()) throw new SQLException(ValueUtil.formatMessage("Column.X.can.not.be.null", c.getName()));
            return null;
        }
        byte code = c.getTypeCode();
        Object result;
        if (code == 'c' || code == 'C') {
            result = v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : ValueUtil.toText(v);
        } else if (code == 'B') {
            result = v instanceof byte[] ? v : (v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : null);
        } else if (code == 'e') {
            result = ValueUtil.toBigDecimalOrNull(v);
            if (result != null && c.getScale() > 0) result = ((BigDecimal) result).setScale(c.getScale(), RoundingMode.HALF_UP);
        } else if (code == 'n') {
            result = ValueUtil.toDoubleOrNull(v);
        } else if (code == 'd') {
            result = v instanceof String ? isoDate((String) v, false) : ValueUtil.toSqlDateOrNull(v);
        } else if (code == 't') {
            result = v instanceof String ? isoDate((String) v, true) : ValueUtil.toTimestampOrNull(v);
        } else {
            Number n = v instanceof Boolean ? Integer.valueOf((Boolean) v ? 1 : 0) : ValueUtil.toNumberOrNull(v);
            result = n == null ? null : code == 'i' ? (Object) n.intValue() : code == 'l' ? (Object) n.longValue()
                : code == 's' ? (Object) n.shortValue() : (Object) n.byteValue();
        }
        if (result == null) throw new SQLException(ValueUtil.formatMessage("Value.X.is.invalid.for.column.Y",
            ValueUtil.quoteSingle(ValueUtil.toText(v)), c.getName()));
        String text = code == 'c' ? (String) result : code == 'e' ? ((BigDecimal) result).toPlainString() : null;
        if (text != null && text.length() > c.getDisplaySize() + (code == 'e' ? 2 : 0)) {
            throw new SQLException(ValueUtil.formatMessage("Value.X.is.too.long.for.column.Y", ValueUtil.quoteSingle(text), c.getName()));
        }
        return result;
    }

    /**
     * Text as "yyyy-mm-dd[ hh:mm:ss[.f]]", else in the app's own date patterns.
     */
    private static Object isoDate(String text, boolean timestamp) {
        String s = text.trim();
        try {
            if (!timestamp) return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
            return s.length() > 10 ? Timestamp.valueOf(s) : new Timestamp(java.sql.Date.valueOf(s).getTime());
        } catch (IllegalArgumentException e) {
            return timestamp ? ValueUtil.toTimestampOrNull(s) : ValueUtil.toSqlDateOrNull(s);
        }
    }

    /**
     * A row changed in another connection's open transaction can not be changed.
     */
    private void checkLock(TableRow2 row) throws SQLException {
        Short lock = row.getConIdNew();
        if (lock != null && !lock.equals(context.getConnectionInfo().getConIdActive())) {
            throw new SQLException(ValueUtil.getResource("Row.is.locked.by.another.transaction"));
        }
    }

    private void checkUnique(Object[] values, Long selfPos) throws Exception {
        for (Iterator it = getTableFile().getIndexFileMap().values().iterator(); it.hasNext();) {
            IndexFile index = (IndexFile) it.next();
            if (!index.getMetadata().isUnique()) continue;
            Long found = index.findKey(index.keyOf(values));
            if (found != null && !found.equals(selfPos)) {
                throw new SQLException(ValueUtil.formatMessage("Unique.index.X.refuses.Y",
                    index.getMetadata().getIndexName(), ValueUtil.joinComma(index.keyOf(values))));
            }
        }
    }

    private void addIndexNodes(TableRow2 row) throws Exception {
        for (Iterator it = getTableFile().getIndexFileMap().values().iterator(); it.hasNext();) {
            IndexFile index = (IndexFile) it.next();
            IndexRow node = new IndexRow();
            node.setValues(index.keyOf(row.getValues()));
            node.setRowDataPos(row.getRowDataPos());
            index.addRow(node);
        }
    }

    private void removeIndexNodes(TableRow2 row) throws Exception {
        for (Iterator it = getTableFile().getIndexFileMap().values().iterator(); it.hasNext();) {
            IndexFile index = (IndexFile) it.next();
            IndexRow node = new IndexRow();
            node.setValues(index.keyOf(row.getValues()));
            node.setRowDataPos(row.getRowDataPos());
            index.removeRow(node);
        }
    }

    /**
     * Writes LONGTEXT and BLOB values that are not yet positions to the long data file.
     */
    private void storeLongData(Object[] values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            Column c = getMetadata().getColumn(i);
            if ((c.getTypeCode() != 'C' && c.getTypeCode() != 'B') || values[i] == null || values[i] instanceof Long) continue;
            LongDataRow data = new LongDataRow();
            data.setColumn(c);
            data.setData(values[i] instanceof String ? ((String) values[i]).getBytes(StandardCharsets.UTF_8) : values[i]);
            getTableFile().getLdfFile().addRow(data);
            values[i] = data.getRowDataPos();
        }
    }

    /**
     * Inserts a row of values in column order and returns its position.
     */
    public Long insertRow(Object[] values) throws Exception {
        RowMetadata md = getMetadata();
        Object[] stored = new Object[md.getColumnCount()];
        for (int i = 0; i < stored.length; i++) {
            stored[i] = toColumnValue(md.getColumn(i), i < values.length ? values[i] : null);
        }
        checkUnique(stored, null);
        storeLongData(stored);
        TableRow2 row = new TableRow2();
        row.setValues(stored);
        row.setConIdNew(context.getTxConId());
        getTableFile().addRow(row);
        addIndexNodes(row);
        return row.getRowDataPos();
    }

    protected int insertRows(ArrayList rows) throws Exception {
        for (int i = 0; i < rows.size(); i++) {
            insertRow((Object[]) rows.get(i));
        }
        return rows.size();
    }

    /**
     * Sets the changed columns (column index to new value) of a row.
     */
    public void updateRow(TableRow2 row, HashMap changes) throws Exception {
        checkLock(row);
        Object[] values = row.getValues().clone();
        for (Iterator it = changes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            int i = (Integer) e.getKey();
            values[i] = toColumnValue(getMetadata().getColumn(i), e.getValue());
        }
        checkUnique(values, row.getRowDataPos());
        replaceValues(row, values);
    }

    /**
     * Writes stored values in place of the row's own, with its index nodes.
     */
    void replaceValues(TableRow2 row, Object[] values) throws Exception {
        removeIndexNodes(row);
        storeLongData(values);
        row.setValues(values);
        row.setConIdNew(context.getTxConId());
        getTableFile().updateRow(row);
        addIndexNodes(row);
    }

    /**
     * Marks the row deleted and drops its index nodes.
     */
    public boolean deleteRow(TableRow2 row) throws Exception {
        checkLock(row);
        removeIndexNodes(row);
        row.setConIdNew(context.getTxConId());
        return getTableFile().removeRow(row);
    }

    /**
     * Puts a deleted row back, with its index nodes.
     */
    void restoreRow(TableRow2 row) throws Exception {
        getTableFile().addRow(row);
        addIndexNodes(row);
    }

    /**
     * Keeps a copy of the row's stored values as a blank row and returns its position.
     */
    Long copyRow(TableRow2 row) throws Exception {
        TableRow2 copy = new TableRow2();
        copy.setValues(row.getValues().clone());
        copy.setRecStatus(TableFile.STATUS_BLANK);
        getTableFile().writeRow(copy);
        return copy.getRowDataPos();
    }

    /**
     * Builds the index file again from the rows; a unique index with equal keys throws.
     */
    void rebuildIndexes() throws Exception {
        getTableFile().resetIndexes();
        ArrayList rows = readRows();
        for (int i = 0; i < rows.size(); i++) {
            TableRow2 row = (TableRow2) rows.get(i);
            checkUnique(row.getValues(), row.getRowDataPos());
            addIndexNodes(row);
        }
    }

    /**
     * The inserted and updated rows, in file order.
     */
    public ArrayList readRows() throws Exception {
        return getTableFile().readRows(false);
    }

    /**
     * Stored values as a query gives them: LONGTEXT as text, BLOB as a stream header on the long
     * data file.
     */
    public Object[] toResultValues(Object[] stored) throws Exception {
        Object[] values = stored.clone();
        for (int i = 0; i < values.length; i++) {
            byte code = getMetadata().getColumn(i).getTypeCode();
            if (values[i] == null || (code != 'C' && code != 'B')) continue;
            long pos = (Long) values[i];
            LdfFile ldf = getTableFile().getLdfFile();
            values[i] = code == 'C' ? new String(ldf.readData(pos), StandardCharsets.UTF_8)
                : new DbfInStrmDTO(ldf.getPath(), ldf.dataStart(pos), null, ldf.dataLength(pos));
        }
        return values;
    }

    private boolean matches(TableRow2 row, String[] columnNames, String[] conditions, Object[] values) throws Exception {
        for (int k = 0; k < columnNames.length; k++) {
            if (!SqlFunctions.compare(row.getValue(getMetadata().indexOf(columnNames[k])), values[k], conditions[k])) return false;
        }
        return true;
    }

    /**
     * Values of the rows whose column equals the value.
     */
    protected ArrayList selectRows(String columnName, Object value, byte mode) throws Exception {
        ArrayList rows = getTableFile().readRows(mode == 1), result = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            TableRow2 row = (TableRow2) rows.get(i);
            if (matches(row, new String[] {columnName}, new String[] {"="}, new Object[] {value})) result.add(row.getValues());
        }
        return result;
    }

    /**
     * Rows for which every column compares true with its value under its condition.
     */
    protected int countRows(String[] columnNames, String[] conditions, Object[] values, byte mode) throws Exception {
        ArrayList rows = getTableFile().readRows(mode == 1);
        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (matches((TableRow2) rows.get(i), columnNames, conditions, values)) count++;
        }
        return count;
    }

    protected Long readSignNano(Long pos) throws Exception {
        return getTableFile().readSignNano(pos);
    }

    protected void closeQuery() throws IOException {
        if (tableFile != null) tableFile.close();
    }
}
