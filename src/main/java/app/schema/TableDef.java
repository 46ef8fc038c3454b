/*
 * Groups a table name with its column definitions and raw row arrays; the getters return the held
 * lists themselves, so callers share and can change them.
 */
package app.schema;

import java.util.ArrayList;

public class TableDef {
  private String name;
  private ArrayList<ColumnDef> columns;
  private ArrayList<Object[]> rows;

  /**
   * Columns and rows stay null here; only the name is set.
   */
  public TableDef(String name) {
    this(null, null);
    this.name = name;
  }

  public TableDef(ArrayList<ColumnDef> columns, ArrayList<Object[]> rows) {
    super();
    this.columns = columns;
    this.rows = rows;
    name = null;  
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setColumns(ArrayList<ColumnDef> columns) {
    this.columns = columns;
  }

  public ArrayList<ColumnDef> getColumns() {
    return columns;
  }

  public void setRows(ArrayList<Object[]> rows) {
    this.rows = rows;
  }

  public ArrayList<Object[]> getRows() {
    return rows;
  }
}
