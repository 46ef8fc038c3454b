/*
 * Describes one indexed column: the index name, the column it covers, and whether the index is
 * unique and the column nullable.
 */
package midavia.sdaresthttp.model;

public class IndexInfo {
    private String indexName;
    private String colName;
    /**
     * The flags are boxed and may be null when unknown; getUnique and getNullable return the raw
     * value, while isUnique and isNullable map null to false.
     */
    private Boolean unique, nullable;

    public IndexInfo(String indexName, String colName, Boolean unique, Boolean nullable) {
        this.indexName = indexName;
        this.colName = colName;
        this.unique = unique;
        this.nullable = nullable;
    }

    public Boolean getNullable() {
        return nullable;
    }

    public void setNullable(Boolean nullable) {
        this.nullable = nullable;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getColName() {
        return colName;
    }

    public void setUnique(Boolean unique) {
        this.unique = unique;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexName() {
        return indexName;
    }

    public Boolean getUnique() {
        return unique;
    }

    public boolean isNullable() {
        return (nullable != null && nullable);
    }

    public boolean isUnique() {
        return (unique != null && unique);
    }

    @Override
    public String toString() {
        // The text leaves out the nullable flag, so two entries that differ only in that flag
        // print the same.
        return IndexInfo.class.getSimpleName() + "; IndexName:" + indexName
                + ", Unique:" + unique
                + ", ColName:" + colName;
    }
}
