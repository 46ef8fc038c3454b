/*
 * Describes one index (its name, field list, uniqueness and type) on top of the columns inherited
 * from RowMetadata. getRowSize derives the byte length of one index-file row from the header style
 * and the column byte sizes, and caches it on first use. The header is fixed (24 bytes) only when
 * the owning DmlContext's connection is in local mode, and variable (65 bytes) otherwise. Columns
 * must be loaded before getRowSize is called, or it throws.
 */
package app.dravovik;

import java.util.ArrayList;

import midavia.common.DbConstants;
import midavia.common.ValueUtil;

/** IndexRow의 MetaData
 **/
public class IndexRowMetadata extends RowMetadata {

    private static final long serialVersionUID = -7808592776502997308L;

    /**
     * With no owner, the index counts as a root index and gets a variable header, because there is
     * no connection to ask.
     */
    private DmlContext owner;
    private String indexName;
    private String indexFields;
    /**
     * Null until getRowSize first succeeds; the setters here leave it alone, so later column or
     * connection changes do not change the cached size.
     */
    private Integer cachedSize;
    private boolean unique;
    private short indexType;
    private int infoHeaderSize;
    private boolean rootIndex;
    private double fileVersion;

    public IndexRowMetadata(DmlContext owner, String indexName, String indexFields, short indexType) {
        this.owner = owner;
        this.indexName = indexName;
        this.indexFields = indexFields;
        this.cachedSize = null;
        this.unique = false;
        this.indexType = indexType;
        this.infoHeaderSize = 0;
        this.rootIndex = (owner == null) ? true : owner.isRoot();
        this.fileVersion = 0.0;
    } // Constructor

    public void setFileVersion(double fileVersion) {
        this.fileVersion = fileVersion;
    } // setFileVersion

    public void setIndexType(short indexType) {
        this.indexType = indexType;
    } // setIndexType

    public void setUnique(boolean unique) {
        this.unique = unique;
    } // setUnique

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    } // setIndexName

    public void setRootIndex(boolean rootIndex) {
        this.rootIndex = rootIndex;
    } // setRootIndex

    public void setIndexFields(String indexFields) {
        this.indexFields = indexFields;
    } // setIndexFields

    public void setInfoHeaderSize(int infoHeaderSize) {
        this.infoHeaderSize = infoHeaderSize;
    } // setInfoHeaderSize

    /**
     * Joins the column values with commas through ValueUtil.toText; returns null when there are no
     * columns.
     */
    public String getColumnsString() {
        int columnCount = getColumnCount();
        if (columnCount <= 0) return null;

        String valueStr = ValueUtil.toText(getValue(0));

        for (int i = 1; i < columnCount; i++) {
            valueStr = valueStr + "," + ValueUtil.toText(getValue(i));
        } // for

        return valueStr;
    } // getColumnsString

    /** Index 파일의 rowSize를 구함
     **/
    public int getRowSize() {
        // Example with two columns of 4 and 8 bytes: a fixed header gives 24 + 7 + BYTE_2_H1 + 7*4
        // + 12 = 71 + BYTE_2_H1, and a variable header gives 65 + 7 + BYTE_2_H1 + 13*4 + 12 = 136
        // + BYTE_2_H1.
        if (cachedSize != null) return cachedSize.intValue();
        int columnCount = getColumnCount();
        if (columnCount <= 0) throw new RuntimeException("IndexName:" + indexName + " columns unknown! First, open the index file!");

        // fixed header=24byte / variable=65byte
        boolean fixedHeader = isFixedHeader();
        int rowSize = (fixedHeader) ? 24 : 65;
        rowSize = rowSize + 7 + DbConstants.BYTE_2_H1;
        rowSize = rowSize + ((!fixedHeader) ? 13 : 7) * 4;
        ArrayList columnList = getColumns();

        for (int i = 0; i < columnCount; i++) {
            rowSize = rowSize + ((Column)columnList.get(i)).getByteSize();
        } // for column

        cachedSize = Integer.valueOf(rowSize);
        return rowSize;
    } // getRowSize

    /**
     * Returns the owner's ConnectionInfo, or null without an owner.
     */
    public ConnectionInfo getTable() {
        return (owner == null) ? null : owner.getConnectionInfo();
    } // getTable

    public double getFileVersion() {
        return fileVersion;
    } // getFileVersion

    public String getIndexName() {
        return indexName;
    } // getIndexName

    public String getIndexFields() {
        return indexFields;
    } // getIndexFields

    public int getInfoHeaderSize() {
        return infoHeaderSize;
    } // getInfoHeaderSize

    public short getIndexType() {
        return indexType;
    } // getIndexType

    public DmlContext getTableInfo() {
        return owner;
    } // getTableInfo

    /**
     * False without an owner or connection, and when the protocol is remote or undetermined.
     */
    public boolean isFixedHeader() {
        ConnectionInfo session = getTable();
        return (session != null && session.isLocalMode());
    } // isFixedHeader

    public boolean isUnique() {
        return unique;
    } // isUnique

    public String toString() {
        StringBuilder valueBuilder = new StringBuilder();
        valueBuilder.append("IndexRowMetadata");
        valueBuilder.append(", indexName:" + indexName);
        valueBuilder.append(", fileVersion:" + fileVersion);
        valueBuilder.append(", indexUnique:" + unique);

        // A zero infoHeaderSize is left out of the text.
        if (infoHeaderSize != 0) {
            valueBuilder.append(", infoHeaderSize:" + infoHeaderSize);
        } // if

        valueBuilder.append(ValueUtil.LINE_SEPARATOR);
        valueBuilder.append(", listColumn:" + getColumns());

        return valueBuilder.toString();
    } // toString

    public boolean isRootIndex() {
        return rootIndex;
    } // isRootIndex

    /**
     * For a unique index on columns ID and NAME this gives "unique=yes;fields=ID,NAME".
     */
    public String describeIndex() {
        StringBuilder metaBuilder = new StringBuilder();
        metaBuilder.append("unique=" + (unique ? "yes" : "no"));
        metaBuilder.append(";fields=");
        int colCount = getColumnCount();

        for (int i = 0; i < colCount; i++) {
            if (i > 0) metaBuilder.append(",");
            metaBuilder.append(getColumnName(i));
        } // for

        return metaBuilder.toString();
    } // describeIndex

} // IndexRowMetadata
