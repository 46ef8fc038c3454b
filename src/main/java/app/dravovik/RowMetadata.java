package app.dravovik;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import midavia.common.ValueUtil;
import midavia.dto.ColMetaDTO;

/**
 * Store column meta-data for a table row
 */
public class RowMetadata implements Serializable {
    private static final long serialVersionUID = 1059618131615924984L;
    /**
     * List order defines the zero-based column index used by every int lookup, setValues and
     * findKeyColumns.
     */
    private ArrayList columns = new ArrayList();
    /**
     * Name lookup cache. Null means it must be rebuilt, so every change to columns has to reset
     * it.
     */
    private LinkedHashMap columnIndex = null;

    public RowMetadata() {
        // Empty
    }

    public RowMetadata(ArrayList listColumnDTO) {
        this();
    	int nColumn = ValueUtil.sizeOf(listColumnDTO);
        for (int i = 0 ; i < nColumn ; i++) {
            ColMetaDTO csDto = (ColMetaDTO) listColumnDTO.get(i);
            this.addColumn(new Column(csDto));
        }
    }

    /**
     * Add a column description to this object
     */
    public void addColumn(Column c) {
        this.columns.add(c);
        // Drop the cache so the next name lookup includes the new column.
        this.columnIndex = null;
    }

    /**
     * Clear all values of columns from this object, (but not the objects themselves)
     */
    public boolean clearValues() {
        int nColumn = this.getColumnCount();
        // False only when there are no columns. The Column objects stay in place.
        if (nColumn <= 0) {
            return false;
        }
        for (int i = 0 ; i < nColumn ; i++) {
            Column c = (Column) this.columns.get(i);
            c.setValue((Object) null);
        }
        return true;
    }

    /**
     * Clear all values and column descriptions (individual Column objects) from this object
     */
    public boolean clear() {
        if (this.columns == null) {
            return false;
        }
        this.columns.clear();
        this.columnIndex = null;
        return true;
    }

    public ArrayList getColumnNames() {
        int nColumn = this.getColumnCount();
        // No columns gives null, not an empty list.
        if (nColumn == 0) {
            return null;
        }
        ArrayList list = new ArrayList();
        for (int i = 0 ; i < nColumn ; i++) {
            Column c = this.getColumn(i);
            list.add(c.getDescriptor());
        }
        return list;
    }

    public int getColumnCount() {
        return this.columns == null ? 0 : this.columns.size();
    }

    public Column getColumn(int iColumn) {
        try {
            // An index out of range yields null instead of an exception.
            return (Column) this.columns.get(iColumn);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Find a column by name, using a lazily built name index
     */
    public Column getColumn(String sColumnName) {
        if (sColumnName == null) {
            return null;
        }
        if (this.columnIndex == null) {
            this.columnIndex = new LinkedHashMap();
            int nColumn = this.getColumnCount();
            // With no columns the cache stays an empty map until addColumn or clear resets it.
            if (nColumn <= 0) {
                return null;
            }
            for (int i = 0 ; i < nColumn ; i++) {
                Column c = (Column) this.columns.get(i);
                String sKey = ValueUtil.toUpperEnglish(c.getName());
                // If two names normalize to the same key, the later column wins here, while
                // indexOf returns the first match.
                this.columnIndex.put(sKey, c);
            }
        }
        return (Column) this.columnIndex.get(ValueUtil.toUpperEnglish(sColumnName));
    }

    public String getColumnName(int iColumn) {
        Column column = this.getColumn(iColumn);
        if (column == null) {
            return null;
        }
        return column.getName();
    }

    /**
     * List of zero-based column index for all key columns whose value differs from the original value
     */
    public String findKeyColumns() {
        // Null when no key column changed. Otherwise the indices are joined with
        // concatWithSeparator, e.g. changed key columns 0 and 2 give "0" and "2" joined by its
        // separator.
        int nColumn = this.getColumnCount();
        String sKeys = null;
        for (int iColumn = 0 ; iColumn < nColumn ; iColumn++) {
            Column column = (Column) this.columns.get(iColumn);
            if (column.isKey()) {
                // Key column
                Object valueNew = column.getValue();
                Object valueOriginal = column.getOriginalValue();
                if (ValueUtil.isNotEqual(valueNew, valueOriginal)) {
                    // Value updated
                    sKeys = ValueUtil.concatWithSeparator(sKeys, Integer.toString(iColumn));
                }
            }
        }
        return sKeys;
    }


    public Object getOriginalValue(int iColumn) {
        Column column = this.getColumn(iColumn);
        if (column == null) {
            return null;
        }
        return column.getOriginalValue();
    }

    public Object[] getOriginalValues() {
        int nColumn = this.getColumnCount();
        Object[] objs = new Object[nColumn];
        for (int i = 0 ; i < nColumn ; i++) {
            objs[i] = this.getOriginalValue(i);
        }
        return objs;
    }

    /**
     * Returns the live list. Adding to it directly leaves an already built name cache stale.
     */
    public ArrayList getColumns() {
        return this.columns;
    }

    /**
     * Get value of a column
     */
    public Object getValue(int iColumn) {
        Column c = this.getColumn(iColumn);
        if (c == null) {
            return null;
        }
        return c.getValue();
    }

    /**
     * Get all normal values for a record
     */
    public Object[] getValues() {
        int nColumn = this.getColumnCount();
        Object[] objs = new Object[nColumn];
        for (int i = 0 ; i < nColumn ; i++) {
            objs[i] = this.getValue(i);
        }
        return objs;
    }

    /**
     * Find column zero-based index by column name
     */
    public int indexOf(String sColumnName) {
        if (sColumnName == null) {
            return -1;
        }
        int nColumn = this.getColumnCount();
        for (int iColumn = 0 ; iColumn < nColumn ; iColumn++) {
            if (ValueUtil.equalsIgnoreCaseSafe(sColumnName, this.getColumnName(iColumn))) {
                return iColumn;
            }
        }
        return -1;
    }

    /**
     * Take values of all columns as objects <br/>
     * Reset original value for all columns
     */
    public Object[] takeValues() {
        int nColumn = this.getColumnCount();
        // Null when there are no columns.
        if (nColumn <= 0) {
            return null;
        }
        Object[] objs = new Object[nColumn];
        for (int i = 0 ; i < nColumn ; i++) {
            Column c = (Column) this.columns.get(i);
            Object obj = c.getValue();
            // After this call every original value equals the current one, so findKeyColumns
            // returns null until a key value changes again.
            c.setOriginalValue(obj);
            objs[i] = obj;
        }
        return objs;
    }

    public boolean setValue(int iColumn, Object value) {
        // An index out of range gives false and leaves all columns untouched.
        try {
            ((Column) this.columns.get(iColumn)).setValue(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setValues(Object[] values) {
        return this.setValues(values, null);
    }

    /**
     * @param values Values to set to all columns, if indices are not mapped
     * @param mapValueIndex Map between actual column num and value index in input parameter 'values'
     */
    public boolean setValues(Object[] values, HashMap mapValueIndex) {
        int nColumn = this.getColumnCount();
        if (nColumn <= 0) {
            return false;
        }
        // Values beyond the column count are ignored, and columns beyond the values get null.
        // False only when there are no columns.
        int nValue = values == null ? 0 : values.length;
        for (int i = 0 ; i < nColumn ; i++) {
            Column c = (Column) this.columns.get(i);
            Object objVal;
            if (mapValueIndex == null) {
                objVal = i < nValue ? values[i] : null;
            } else {
                // Map keys and values must be Short: the lookup key is a boxed short, so Integer
                // keys never match. E.g. the map {0→2} puts values[2] into column 0. Every
                // unmapped column, or one mapped past the end of values, gets null.
                Short valueIndex = (Short) mapValueIndex.get((short) i);
                objVal = valueIndex == null || valueIndex.shortValue() >= nValue ? null : values[valueIndex.shortValue()];
            }
            c.setValue(objVal);
        }
        return true;
    }

    /**
     * Return true if this row contains key column that has non-empty value.
     */
    public boolean hasColumnWithFlag(boolean p_isNonEmpty) {
        // With false, any key column gives true; with true, only a key column whose value is
        // non-empty does. No key column gives false.
        int nColumn = this.getColumnCount();
        for (int i=0; i < nColumn; i++) {
            Column c = (Column) this.columns.get(i);
            if (c.isKey()) {
                // Return true if column-with-flag value is non-empty.
                if (!p_isNonEmpty || ValueUtil.isNotEmpty(c.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("RowMetadata");
        s.append(", listColumn:" + this.columns);
        return s.toString();
    }
}
