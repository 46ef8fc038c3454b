/*
 * A TableRow2 that also carries one data object with a flag, a stored size, a cover size and the
 * Column it belongs to. Every setter here calls the inherited markChanged, so these edits count
 * toward the change tally once markFromTemp has run. TableRow2.copyTo sets only base-class fields,
 * leaving these five untouched.
 */
package app.dravovik;

import midavia.common.ValueUtil;

public class LongDataRow extends TableRow2 {
    private static final long serialVersionUID = 761699039380020965L;
    private byte dataFlag = 0;
    private Long dataStoreSize = null;
    private Integer dataCoverSize = null;
    private Object data = null;
    private Column column = null;

    /**
     * Set column that this row covers
     */
    public void setColumn(Column column) {
        this.column = column;
        this.markChanged();
    }

    public Object getData() {
        return data;
    }

    public Integer getDataCoverSize() {
        return dataCoverSize;
    }

    public Long getDataStoreSize() {
        return dataStoreSize;
    }

    public byte getDataFlag() {
        return dataFlag;
    }

    public void setDataCoverSize(Integer dataCoverSize) {
        this.dataCoverSize = dataCoverSize;
        this.markChanged();
    }

    public void setData(Object data) {
        this.data = data;
        this.markChanged();
    }

    public void setDataFlag(byte dataFlag) {
        this.dataFlag = dataFlag;
        this.markChanged();
    }

    public void setDataStoreSize(Long dataStoreSize) {
        this.dataStoreSize = dataStoreSize;
        this.markChanged();
    }

    @Override
    public String toString() {
        // Follows the base toString layout but prefixes the column name when known. It shows the
        // data object through ValueUtil.toText in place of the values array, and adds
        // dataCoverSize only when it is set.
        StringBuilder s = new StringBuilder();
        Column c = this.getColumn();
        s.append("LongDataRow" + (c == null ? "" : "(" + c.getName() + ")"));
        s.append(", rowDataPos:" + this.getRowDataPos());
        s.append(", " + this.statusDescription());
        s.append(ValueUtil.LINE_SEPARATOR);
        s.append(", data:" + ValueUtil.toText(this.data));
        s.append(", dataStoreSize:" + this.dataStoreSize);
        if (this.dataCoverSize != null) {
            s.append(", dataCoverSize:" + this.dataCoverSize);
        }
        String sKey = this.keyDescription();
        if (sKey != null) {
            s.append(ValueUtil.LINE_SEPARATOR);
            s.append(sKey);
        }
        s.append(ValueUtil.LINE_SEPARATOR);
        return s.toString();
    }

    public Column getColumn() {
        return column;
    }
}
