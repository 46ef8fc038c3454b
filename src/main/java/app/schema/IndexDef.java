/*
 * Holds one index's name, its unique and primary flags, an order and an opaque extra value, and
 * keeps its columns in two separate text fields. Each constructor fills one of those column
 * fields, and toString reports whichever of them is set.
 */
package app.schema;

public class IndexDef {
  private String columns;
  private String name;
  private String columnNames;
  private Boolean unique;
  private Boolean primary;
  private Integer order;
  private Object extra;

  /**
   * Delegates with null column names and a null primary flag, then sets columns afterwards,
   * because the other constructor always clears columns.
   */
  public IndexDef(String indexName, Boolean unique, String indexColumns) {
    this(indexName, null, unique, null);
    this.columns = indexColumns;
  }

  public IndexDef(String indexName, String indexColumnNames, Boolean unique, Boolean primary) {
    super();
    this.name = indexName;
    this.columnNames = indexColumnNames;
    this.unique = unique;
    this.primary = primary;
    this.columns = null;
    this.order = null;
    this.extra = null;
  }

  public Integer getOrder() {
    return order;
  }

  public void setPrimary(Boolean primary) {
    this.primary = primary;
  }

  public void setOrder(Integer order) {
    this.order = order;
  }

  public void setExtra(Object extra) {
    this.extra = extra;
  }

  public void setColumnNames(String columnNames) {
    this.columnNames = columnNames;
  }

  public Object getExtra() {
    return extra;
  }

  public void setUnique(Boolean unique) {
    this.unique = unique;
  }

  public void setColumns(String columns) {
    this.columns = columns;
  }

  public Boolean getPrimary() {
    return primary;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getColumnNames() {
    return columnNames;
  }

  public String getColumns() {
    return columns;
  }

  public String getName() {
    return name;
  }

  public Boolean getUnique() {
    return unique;
  }

  /**
   * isPrimary and isUnique treat a null flag as false, whereas getPrimary and getUnique return the
   * raw Boolean.
   */
  public boolean isPrimary() {
    return primary != null && primary;
  }

  public boolean isUnique() {
    return unique != null && unique;
  }

  @Override
  public String toString() {
    // Example: name "ix1", unique true, columnNames "a,b" and columns null give "IndexName:ix1,
    // Unique:true, IndexColName:a,b"; a null unique prints as "null".
    String details = "IndexName:" + name + ", Unique:" + unique;
    if (columnNames != null) {
      details += ", IndexColName:" + columnNames;
    }
    if (columns != null) {
      details += ", IndexColumns:" + columns;
    }
    return details;
  }
}
