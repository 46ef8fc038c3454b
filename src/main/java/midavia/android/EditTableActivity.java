/*
 * Shows a database table's query result as a grid of 100 rows per page and lets the user edit the
 * query, open a tapped row for show, delete or update, add a record, and export through a report
 * design screen. setUpScreen wires the buttons and opens the query dialog; its confirm listener
 * stores the query as the subtitle and calls loadTable, which fills the inherited columns and rows
 * and renders from offset 0. A row tap goes through showRecordOperationDialog,
 * applyUniqueKeyValues and a list dialog to openRecordEditor, which starts EditRowActivity.
 * onActivityResult then patches rows in place and re-renders. selectedRow, pageOffset and columns2
 * carry state between these steps.
 */
package midavia.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import app.dialog.Dialogs;
import app.dialog.ListDialog;
import app.schema.ColumnDef;
import app.schema.IndexDef;
import app.schema.TableDef;
import app.sql2.SqlTypes;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DebugLog;
import midavia.sdautil.LocaleUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class EditTableActivity extends ExportActivity {

  /**
   * Null until setUpScreen looks them up; renderPage draws nothing while either is null.
   */
  private ImageButton btnPageUp, btnPageDown;
  /**
   * Non-numeric cell text is abbreviated to this many characters in renderPage.
   */
  protected final short maxCellTextLength = 50;
  protected final short maxLabelLength = 19;
  protected final short defaultPaddingLeft = 8, defaultPaddingTop = 8, defaultPaddingBottom = 8;
  protected final short rightGravity = Gravity.RIGHT;
  protected final int blueColor = Color.BLUE, defaultTextColor = 0xFF000055, headerBackgroundColor = 0xFFFFFFA9;
  protected final int whiteColor = Color.WHITE, alternateRowColor = 0xFFBCFFFF;
  /**
   * Spaces on both sides, so the match is on a whole word in currentWhereClause.
   */
  private final String whereKeyword = " where ";
  private final short pageSize = 100;
  private TableLayout tableLayout = null;
  /**
   * selectedRow is the absolute index into rows of the tapped row, or -1 when none is selected, as
   * after an add. pageOffset is the index of the first row on the current page.
   */
  private int selectedRow = -1, pageOffset; 
  /**
   * Cached list of the three operation captions; its order fixes the operation numbers handled in
   * openRecordEditor.
   */
  protected ArrayList<Object> headerCaptions = null; 
  /**
   * Both listeners are created once and reused by their getters.
   */
  private DialogInterface.OnClickListener operationListener = null, saveQueryListener;
  private String recordOperationKeyHeader = null, whereCondition = null, selectSql = null;  
  /**
   * Cache of the positions, in a column list, of the unique index columns; it is set only when
   * every index column was found.
   */
  private short[] uniqueIndexColumns = null;
  private View.OnClickListener rowClickListener = null;
  //
  private ArrayList<ColumnDef> columns2 = null;
  private ArrayList<Object[]> rows2 = null;
  //
  private DialogInterface.OnClickListener getRecordOperationListener() {
    if (operationListener != null) {
      return operationListener;
    }
    operationListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int operation) {
        openRecordEditor(operation, getCaption(), getHint());
      }
    };
    return operationListener;
  }
  private View.OnClickListener getRowClickListener() {
    if (rowClickListener != null) {
      return rowClickListener;
    }
    rowClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showRecordOperationDialog(view, getHint());
      }
    };
    return rowClickListener;
  }
  //
  private boolean refreshPage() {
    return renderPage(columns, rows, pageOffset);
  }
  //
  private int setColumnValues(ArrayList<ColumnDef> columns, Object[] columnValues) {
    // SdaUtil.sizeOf is used for the count, in place of columns.size().
    int columnCount = SdaUtil.sizeOf(columns), valueCount = 0;
    if (columnValues == null) {
      valueCount = 0;
    } else {
      valueCount = columnValues.length;
    }
    // No column gets a value unless the counts match exactly; the return is then 0, so a caller
    // can tell nothing was applied.
    if (columnCount == 0 || columnCount != valueCount){
      return 0;
    }
    for (int i = 0; i< valueCount; i++) {
      columns.get(i).setDefaultValue(columnValues[i]);
    }
    return valueCount;
  }
  private Object getCellValue(int rowNumber, int columnNumber) {
    int rowCount = SdaUtil.sizeOf(rows);
    // Any row or column outside the range of the loaded rows gives null instead of an exception.
    if (rowNumber < 0 || rowNumber >= rowCount) {
      return null;
    }
    Object[] rowValues = rows.get(rowNumber);
    int valueCount = 0;
    if (rowValues == null) {
      valueCount = 0;
    } else{
      valueCount = rowValues.length;
    }
    if (columnNumber < 0 || columnNumber >= valueCount) {
      return null;
    }
    return rowValues[columnNumber];
  }
  /**
   * operation is the position in the list built by getRecordOperationItems: 0 is show (1302), 1 is delete
   * (1304), 2 is update (1303). Any other value leaves requestId 0 and the header unchanged. The
   * key select must return exactly one row, and that row's values become the columns' default
   * values for the editor.
   */
  private boolean openRecordEditor(int operation, String databaseName, String tableName) {
    // The index entries already hold the selected row's key values from applyUniqueKeyValues, so
    // this clause selects that one record. For index columns id and code it has the form "id = X
    // and code = Y".
    whereCondition = buildWhereClause(tableName);
    selectSql = "Select * from " + tableName + whereKeyword + whereCondition;
    // Cleared first so that a failed query leaves no metadata from an earlier record.
    columns2 = null; rows2 = null;
    try {
      TableDef tableDef = DbAdminHelper.queryCurrent(selectSql);
      columns2 = tableDef.getColumns(); rows2 = tableDef.getRows();
      Object[] rowValues = null;
      int rowCount = SdaUtil.sizeOf(rows2);
      if (rowCount == 0) {
        throw new Exception(Messages.getMessage("No.record.found"));
      } else if (rowCount >= 2) {
        throw new Exception(Messages.getMessage("More.than.one.record.found"));
      } else {
        rowValues = rows2.get(0);
      }
      // Makes each column's default value the stored value, so the editor opens prefilled with the
      // record.
      setColumnValues(columns2, rowValues);
    } catch(Exception ex) {
      DbAdminHelper.reportError(this, ex, selectSql);
      return false;
    }
    //
    int requestId = 0;
    if (operation == 0) {
      // show record
      requestId = 1302;
      // Prefixes the header built by showRecordOperationDialog, for example "Show Record, id:7".
      recordOperationKeyHeader = showRecordLabel() + ", " + recordOperationKeyHeader;
    } else if (operation == 1) {
      // delete record
      requestId = 1304;
      recordOperationKeyHeader = deleteRecordLabel() + ", " + recordOperationKeyHeader;
    } else if (operation == 2) {
      // update record
      requestId = 1303;
      recordOperationKeyHeader = updateRecordLabel() + ", " + recordOperationKeyHeader;
    }
    Intent editRowIntent = new Intent(this, EditRowActivity.class);
    editRowIntent.putExtra("requestId", requestId);
    editRowIntent.putExtra("dbName", databaseName);
    editRowIntent.putExtra("tableName", tableName);
    editRowIntent.putExtra("recordOperationKeyHeader", recordOperationKeyHeader);
    // Passes the key condition without the " where ", so the editor can address the same single
    // record.
    editRowIntent.putExtra("whereCommentForSingleRecord", whereCondition);
    // The metadata list goes through the session store under this key, and only the key string
    // travels in the intent.
    String keyListTableColumnMetadata = tableName + "+ListTableColumnMetadata";
    editRowIntent.putExtra("keyListTableColumnMetadata", keyListTableColumnMetadata);
    DbAdminHelper.putSession(keyListTableColumnMetadata, columns2);
    // The request code is also the code that onActivityResult later uses to tell which operation
    // finished.
    startActivityForResult(editRowIntent, requestId);
    return true;
  }
  private boolean showRecordOperationDialog(View view, String tableName) {
    Object tagObject = null;
    if (view == null) {
      tagObject = null;
    } else {
      tagObject = view.getTag();
    }
    // Each row view is tagged with its absolute row index in renderPage, so this gives the index
    // into rows, not the position on the page.
    int cellNumber = SdaUtil.toIntDefault(tagObject);
    this.selectedRow = cellNumber;
    // Stops here, after showing an error, when the table has no unique index or an index column is
    // missing from the loaded columns.
    boolean success = applyUniqueKeyValues(tableName, selectedRow);
    if (!success) {
      return false;
    }
    this.recordOperationKeyHeader = buildKeyHeader(tableName);
    // Keeps the dialog title to at most 50 characters, for example "id:7, code:A".
    this.recordOperationKeyHeader = StringUtil.abbreviateTrimmed(recordOperationKeyHeader, 50);
    this.items = getRecordOperationItems();
    DialogInterface.OnClickListener onClickListener = getRecordOperationListener();
    new ListDialog(this, this.recordOperationKeyHeader, this.items, onClickListener).show();
    return true;
  }
  private boolean applyUniqueKeyValues(String tableName, int rowNumber) {
    ArrayList<IndexDef> indexInfoList = DbAdminHelper.getIndexInfoList(tableName);
    int indexInfoCount = SdaUtil.sizeOf(indexInfoList);
    String message = null;
    // With no index entries the else branch shows an error, so record operations need at least one
    // unique index.
    if (indexInfoCount > 0) {
      for (int i = 0; i< indexInfoCount; i++) {
        IndexDef indexInfo = indexInfoList.get(i);
        String columnName = indexInfo.getColumnNames();
        int columnNumber = indexOfColumn(columnName);
        if (columnNumber < 0) {
          message = Messages.format("Unique.index.column.must.be.in.query", columnName);
          message += SdaUtil.LINE_SEPARATOR;
          message += Messages.getMessage("So,requery.the.table.including.unique.index.columns");
          // Stops at the first missing column; entries after it keep whatever order and extra
          // values they held before.
          break;
        }
        // Stores both the column position and the selected row's cell value on the index entry,
        // for buildKeyHeader and buildWhereClause to read back.
        indexInfo.setOrder(columnNumber);
        Object value = getCellValue(rowNumber, columnNumber);
        indexInfo.setExtra(value);
      }
      if (message == null) {
        return true;
      }
    } else {
      message = Messages.format("There.is.no.unique.index.for.table", tableName);
      message += SdaUtil.LINE_SEPARATOR;
      message += Messages.getMessage("So,firstly,you.must.define.unique.index.for.update/delete/show.record.operations");
    }
    Dialogs.showDefaultError(this, message);
    return false;
  }
  private boolean exportWithTotals(String tableName, ArrayList<ColumnDef> columns, ArrayList<Object[]> rows) {
    // Adds the totals row to the given rows before they are handed on to prepareExport.
    addTotalsRow(false, tableName, columns, rows);
    return prepareExport(columns, rows);
  }
  private boolean renderPage(ArrayList<ColumnDef> columns, ArrayList<Object[]> rows, int pageOffset) {
    int rowCount = SdaUtil.sizeOf(rows);
    // The export button is shown only when there are rows. This check runs only on the first page,
    // so paging does not change it.
    if (imageButton != null && pageOffset <= 0) {
      int visibility = View.GONE;
      if (rowCount > 0) {
        visibility = View.VISIBLE;
      }
      imageButton.setVisibility(visibility);
    }
    // The page buttons are null until setUpScreen has run, so nothing is drawn before that.
    if (btnPageUp == null) {
      return false;
    }
    int visibility = View.GONE;
    // Page up shows whenever the page is not the first.
    if (pageOffset > 0) {
      visibility = View.VISIBLE;
    }
    btnPageUp.setVisibility(visibility);
    if (btnPageDown == null) {
      return false;
    }
    int pageSize = getPageSize();
    // maxPage is the exclusive end of the page. With 250 rows and offset 100, maxPage is 200 and
    // page down shows; with offset 200 it is 300, page down hides, and it is cut to 250.
    int maxPage = pageOffset + pageSize;
    visibility = View.GONE;
    if (maxPage < rowCount) {
      visibility = View.VISIBLE;
    }
    btnPageDown.setVisibility(visibility);
    // Cutting maxPage to rowCount keeps the row loop inside the list on the last page.
    if (maxPage > rowCount) {
      maxPage = rowCount;
    }
    //      
    {
      String message = null;
      if (rowCount <= 0) {
        message = Messages.getMessage("No.row");
      } else {
        if (rowCount <= pageSize) {
          message = Messages.getMessage("RowCount") + ": " + rowCount;
        } else {
          // Gives a one-based range, for offset 100 with 250 rows "Row: 101 - 200 / 250".
          message = Messages.getMessage("Row") + ": " + Integer.toString((pageOffset + 1)) + " - " + Integer.toString(maxPage)
          + " / " + rowCount;
        }
      }
      Dialogs.showShortToast(this, message);
    }
    int columnCount = SdaUtil.sizeOf(columns);
    if (columnCount <= 0) {
      return false;
    }
    // Marks the non-numeric columns; their values are abbreviated and left-aligned, while numeric
    // values are right-aligned like their captions.
    boolean[] describeColumn = new boolean[columnCount];
    TableRow headerRow = new TableRow(this);
    headerRow.setBackgroundColor(headerBackgroundColor);
    // The first header cell captions the column of row numbers.
    TextView columnCaptionTextView = createCellView(Messages.getMessage("RowShort"));
    columnCaptionTextView.setGravity(rightGravity);
    headerRow.addView(columnCaptionTextView);
    for(int i = 0; i< columnCount; i++) {
      ColumnDef columnDef = columns.get(i);
      columnCaptionTextView = createCellView(columnDef.getName());
      columnCaptionTextView.setTypeface(Typeface.DEFAULT_BOLD);
      boolean isNumeric = SqlTypes.isNumericType(columnDef.getTypeName());
      describeColumn[i] = !isNumeric;
      if (isNumeric) {
        columnCaptionTextView.setGravity(rightGravity);
      }
      headerRow.addView(columnCaptionTextView);
    }
    if (tableLayout == null) {
      return false;
    }
    // The grid is rebuilt from scratch on every render, header first.
    tableLayout.removeAllViews();
    tableLayout.addView(headerRow);
    View.OnClickListener rowClickListener = getRowClickListener();
    // Builds only the rows of the current page; the numbers shown are one-based.
    for (int rowOrder = pageOffset; rowOrder < maxPage; rowOrder++) {
      TableRow currentRow = new TableRow(this);
      TextView tvOrder = createCellView(Integer.toString((rowOrder + 1)) + ".");
      tvOrder.setBackgroundColor(headerBackgroundColor);
      tvOrder.setGravity(rightGravity);
      currentRow.addView(tvOrder);
      int backgroundColor = Color.WHITE;
      // Rows with an odd index get the alternate background color, giving stripes counted from the
      // whole list, not from the page.
      if (rowOrder % 2 != 0) {
        backgroundColor = alternateRowColor;
      }
      Object[] rowValues = rows.get(rowOrder);
      for (int i = 0; i< columnCount; i++) {
        boolean describeValue = describeColumn[i];
        // Assumes each row array has at least as many values as there are columns.
        Object cellObject = rowValues[i];
        String cellValueString = SdaUtil.formatValue(cellObject);
        if (describeValue) {
          cellValueString = StringUtil.abbreviateTrimmed(cellValueString, maxCellTextLength);
        }
        TextView valueTextView = createCellView(cellValueString);
        valueTextView.setBackgroundColor(backgroundColor);
        if (!describeValue) {
          valueTextView.setGravity(rightGravity);
        }
        currentRow.addView(valueTextView);
      }
      // The absolute row index is the tag read back by showRecordOperationDialog.
      currentRow.setTag(rowOrder);
      currentRow.setOnClickListener(rowClickListener);
      tableLayout.addView(currentRow);
    }
    return true;
  }
  private short[] findUniqueIndexColumns(String tableName, ArrayList<ColumnDef> columns) {
    if (uniqueIndexColumns != null) {
      return uniqueIndexColumns;
    }
    ArrayList<IndexDef> indexInfoList = DbAdminHelper.getIndexInfoList(tableName);
    int countOfUniqueKey = SdaUtil.sizeOf(indexInfoList);
    // Returns null without caching, so a later call queries the index list again.
    if (countOfUniqueKey <= 0) {
      return null;
    }
    short[] totalsRowColumnPositions = new short[countOfUniqueKey];
    for (int i = 0; i< countOfUniqueKey; i++) {
      IndexDef indexInfo = indexInfoList.get(i);
      String uniqueKeyName = indexInfo.getColumnNames();
      int uniqueKeyColumnOrder = DbAdminHelper.indexOfColumn(columns, uniqueKeyName);
      if (uniqueKeyColumnOrder < 0) {
        // One index column missing from the given columns makes the whole result null, and nothing
        // is cached.
        return null;
      }
      totalsRowColumnPositions[i] = (short)uniqueKeyColumnOrder;
    }
    uniqueIndexColumns = totalsRowColumnPositions;
    return totalsRowColumnPositions;
  }
  private String buildKeyWhereClause(String tableName, ArrayList<ColumnDef> columns) {
    // The cached positions are reused even when this columns list is not the one they were first
    // found in.
    short[] uniqueIndexColumns = findUniqueIndexColumns(tableName, columns);
    int uniqueIndexColumnCount = 0;
    if (uniqueIndexColumns == null) {
      uniqueIndexColumnCount = 0;
    } else {
      uniqueIndexColumnCount = uniqueIndexColumns.length;
    }
    String result = null;
    for (int i = 0; i< uniqueIndexColumnCount; i++) {
      ColumnDef columnDef = columns.get(uniqueIndexColumns[i]);
      String columnName = columnDef.getName();
      // Uses each key column's check value, which is read from the editor's column metadata after
      // it returns.
      String formattedValue = SdaUtil.formatValue(columnDef.getCheckValue());
      String comparePart = columnName + " = ";
      String literal = SqlTypes.toSqlLiteral(formattedValue, columnDef.getTypeName());
      comparePart += literal;
      // Joins the terms with "and"; with no unique index columns the loop does not run and null
      // comes back, which makes onActivityResult stop.
      result = SdaUtil.joinAnd(result, comparePart);
    }
    return result;
  }
  private boolean openAddRecord(String databaseName, String tableName) {
    // An added record has no position yet, so onActivityResult later appends it at the end.
    selectedRow = -1;
    columns2 = DbAdminHelper.listColumnsFor(this, tableName);
    if (columns2 == null) {
      return false;
    }
    Intent editRowIntent = new Intent(this, EditRowActivity.class);
    editRowIntent.putExtra("requestId", 1301);
    editRowIntent.putExtra("dbName", databaseName);
    editRowIntent.putExtra("tableName", tableName);
    String caption = Messages.getMessageOrKey("Add Record");
    editRowIntent.putExtra("recordOperationKeyHeader", caption);
    String keyListTableColumnMetadata = tableName + "+ListTableColumnMetadata";
    editRowIntent.putExtra("keyListTableColumnMetadata", keyListTableColumnMetadata);
    DbAdminHelper.putSession(keyListTableColumnMetadata, columns2);
    // 1301 marks an add when the result comes back.
    startActivityForResult(editRowIntent, 1301);
    return true;
  }
  private boolean runSqlQuery(String sql, String summaryColumns) {
    if (sql == null) {
      return false;
    }
    try {
      // This query's result goes to export with totals; the grid's rows and columns are left as
      // they were.
      TableDef tableDef = DbAdminHelper.queryAll(sql);
      ArrayList<ColumnDef> columns = tableDef.getColumns();
      ArrayList<Object[]> rows = tableDef.getRows();
      return exportWithTotals(summaryColumns, columns, rows);
    } catch (Exception ex) {
      String message = SdaUtil.describeError(ex);
      Dialogs.showDefaultMessage(this, message);
      return false;
    }
  }
  private void showHelp(String tableName) {
    Dialogs.showDefaultInput(this, Messages.format("advise.edit.table", tableName));
  }
  private boolean nextPage(String tableName) {
    // Has no upper bound of its own; page down is shown only while rows remain beyond the page.
    pageOffset += getPageSize();
    return renderPage(columns, rows, pageOffset);
  }
  private boolean previousPage(String tableName) {
    pageOffset -= getPageSize();
    // Going back from offset 50 would give -50, so the offset is clamped to 0.
    if (pageOffset < 0) {
      pageOffset = 0;
    }
    return renderPage(columns, rows, pageOffset);
  }
  private boolean queryTable(String tableName) {
    if (tableName == null) {
      return false;
    }
    try {
      // The subtitle holds the last confirmed query, which is offered again for editing.
      String actualSql = getSubtitle();
      if (actualSql == null) {
        // With no current query, a default query is built that limits the first unique index
        // column, or the first column if there is no index: numbers 0..1000, strings '00'..'zz',
        // dates from today(-30), or today(-2000) on a test database. Other types get no
        // condition. The user can edit the query before it runs.
        String uniqueIndexColumn = firstUniqueIndexColumn(tableName);
        if (uniqueIndexColumn == null) {
          uniqueIndexColumn = DbAdminHelper.keyOrFirstColumnName(tableName);
        }
        String typeName = DbAdminHelper.columnTypeOf(tableName, uniqueIndexColumn);
        String selectPart = null;
        if (SqlTypes.isNumericType(typeName)) {
          // For a numeric column id this yields "id >= 0", a line break, then " and id <= 1000".
          selectPart = uniqueIndexColumn + " >= 0";
          selectPart += SdaUtil.LINE_SEPARATOR;
          selectPart += " and " + uniqueIndexColumn + " <= 1000";
        } else if (SqlTypes.isStringLikeType(typeName)) {
          selectPart = uniqueIndexColumn + " >= '00'";
          selectPart += SdaUtil.LINE_SEPARATOR;
          selectPart += " and " + uniqueIndexColumn + " <= " + SdaUtil.quoteSingle("zz");
        } else if (SqlTypes.isDateOrTimestampType(typeName)) {
          boolean testDatabase = DbAdminHelper.isTestDatabase();
          int dayOffset = -30;
          if (testDatabase) {
            dayOffset = -2000;
          }
          selectPart = uniqueIndexColumn + " >= today(" + dayOffset + ")";
        }
        // A column with none of these types gets no where part, so the query lists the whole
        // table.
        actualSql = "Select * from " + tableName;
        if (selectPart != null) {
          // The line break comes before whereKeyword, which keeps its leading space, so
          // currentWhereClause can still find " where ".
          actualSql += SdaUtil.LINE_SEPARATOR + whereKeyword + selectPart;
        }
      }
      String dialogCaption = Messages.getMessageOrKey("Query Table");
      // Nothing runs until the user confirms; the listener then saves the text and loads it.
      Dialogs.showInputConfirm(this, dialogCaption, actualSql, getQueryConfirmListener());
    } catch(Exception ex) {
      Dialogs.showMessage(this, "etqtb", SdaUtil.describeError(ex));
      return false;
    }
    return true;
  }
  /**
   * Replaces columns and rows first and then renders from offset 0. Above the free row limit, a
   * result beyond the premium (largeDpSizeFor) limit is not rendered and returns false. Within it, phones
   * render at once. Tablets get one message per database/table session key and render after it is
   * clicked.
   */
  private boolean loadTable(String sql) {
    if (sql == null) {
      return false;
    }
    try {
      TableDef tableDef = DbAdminHelper.queryAll(sql);
      // The grid's columns and rows are replaced before any size check, so even a result that is
      // not rendered stays loaded.
      columns = tableDef.getColumns();
      rows = tableDef.getRows();
      if (! DbAdminHelper.adsEnabled) {
        // With ads disabled there is no row limit.
        return chromeLabel();
      }
      int rowCount = SdaUtil.sizeOf(rows);
      if (rowCount <= DbAdminHelper.mediumDpSizeFor(this)) {
        return chromeLabel();
      }
      String message = null;
      DialogInterface.OnClickListener onClickListener = null;
      boolean withinLimit = rowCount <= DbAdminHelper.largeDpSizeFor(this);
      if (!withinLimit) {
        message = Messages.getCancel();
      } else {
        if (! DbAdminHelper.isDeviceTablet(this)) {
          return chromeLabel();
        }
        // The key combines database and table, so the tablet message appears once per table while
        // the session value exists.
        String key = getCaption() + "_" + getHint() + "_supportForAppEditTableDaily";
        Object alreadyIndicator = DbAdminHelper.sessionValue(key);
        if (alreadyIndicator != null) {
          return chromeLabel();
        }
        DbAdminHelper.putSession(key, "+");
        message = Messages.getLater();
        onClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            chromeLabel();
          }
        };
      }
      // When over the limit the dialog has no click listener, so nothing is rendered.
      showUpgradeDialog(message, onClickListener);
      return withinLimit;
    } catch(Exception ex) {
      Dialogs.showDefaultMessage(this, SdaUtil.describeError(ex));
      return false;
    }
  }
  private int indexOfColumn(String columnName) {
    int columnCount = SdaUtil.sizeOf(columns);
    for (int i = 0; i< columnCount; i++) {
      ColumnDef columnDef = columns.get(i);
      String ithColumnName = columnDef.getName();
      // Matches with equalsNullSafe, so two null names count as equal; the first match wins.
      if (SdaUtil.equalsNullSafe(columnName, ithColumnName)) {
        return i;
      }
    }
    return -1;
  }
  private String buildKeyHeader(String tableName) {
    ArrayList<IndexDef> indexInfoList = DbAdminHelper.getIndexInfoList(tableName);
    int indexInfoCount = SdaUtil.sizeOf(indexInfoList);
    String list = "";
    for (int i = 0; i< indexInfoCount; i++) {
      IndexDef indexInfo = indexInfoList.get(i);
      String columnName = indexInfo.getColumnNames();
      // Builds "col:value" pairs separated by commas, for example "id:7, code:A"; an empty index
      // list gives "".
      if (i > 0) {
        list += ", ";
      }
      Object value = indexInfo.getExtra();
      String text = SdaUtil.formatValue(value);
      list += columnName + ":" + text;
    }
    return list;
  }
  private String firstUniqueIndexColumn(String tableName) {
    ArrayList<IndexDef> indexInfoList = DbAdminHelper.getIndexInfoList(tableName);
    int indexInfoCount = SdaUtil.sizeOf(indexInfoList);
    if (indexInfoCount <= 0) {
      return null;
    }
    // Only the first index entry's column names are used.
    IndexDef indexInfo = indexInfoList.get(0);
    return indexInfo.getColumnNames();
  }
  private String buildWhereClause(String tableName) {
    ArrayList<IndexDef> indexInfoList = DbAdminHelper.getIndexInfoList(tableName);
    int indexInfoCount = SdaUtil.sizeOf(indexInfoList);
    String list = "";
    // Never reached with an empty index list from a row tap, because applyUniqueKeyValues rejects
    // that case earlier.
    for (int i = 0; i< indexInfoCount; i++) {
      IndexDef indexInfo = indexInfoList.get(i);
      String columnName = indexInfo.getColumnNames();
      if (i > 0) {
        list += " and ";
      }
      Object value = indexInfo.getExtra();
      // Each value is turned into a SQL literal by DbAdminHelper.sqlLiteral before it is compared.
      String text = DbAdminHelper.sqlLiteral(value);
      list += columnName + " = " + text;
    }
    return list;
  }
  private boolean chromeLabel() {
    // Every new result starts on the first page.
    pageOffset = 0;
    return renderPage(columns, rows, pageOffset);
  }
  // Returns the part of the current query after its " where ", or null.
  private String currentWhereClause() {
    String sql = getSubtitle();
    if (StringUtil.isEmpty(sql)) {
      return null;
    }
    // The search runs on a lower-cased copy so "WHERE" also matches, but the text is cut from the
    // original so its case is kept. For "Select * from T\n where ID >= 0" the result is "ID >= 0".
    // Only the first occurrence counts.
    String sqlLower = LocaleUtils.toLowerCaseLocale(sql);
    int index = sqlLower.indexOf(whereKeyword);
    if (index < 0) {
      return null;
    }
    int k = index + whereKeyword.length();
    return sql.substring(k);
  }
  private int getPageSize() {
    return pageSize;
  }
  private DialogInterface.OnClickListener getQueryConfirmListener() {
    if (saveQueryListener != null) {
      return saveQueryListener;
    }
    saveQueryListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int operation) {
        // The confirmed text becomes the current query (the subtitle) before it is run, so later
        // reloads and currentWhereClause use it.
        String sql = Dialogs.getMultiLineText();
        setSubtitle(sql);
        loadTable(sql);
      }
    };
    return saveQueryListener;
  }
  protected TextView createTextView(String text, float textSize) {
    return createTextView(text, textSize, defaultTextColor);
  }
  protected TextView createTextView(String text, float textSize, int textColor) {
    // Forwards defaultPaddingLeft, defaultPaddingTop, rightGravity and defaultPaddingBottom as the
    // four padding arguments, in that order.
    return createTextView(text, textSize, textColor, defaultPaddingLeft, defaultPaddingTop, rightGravity, defaultPaddingBottom);
  }
  protected TextView createTextView(String text, float textSize, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    return createTextView(text, textSize, defaultTextColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
  }
  protected TextView createTextView(String text, float textSize, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextSize(textSize);
    view.setTextColor(textColor);
    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    // At least one line is kept, so an empty cell still takes a row's height.
    view.setMinLines(1);
    return view;
  }
  @Override
  public boolean isSupported() {
    LinearLayout linearLayout = (LinearLayout)findViewById(R.id.adLayout);
    // The result is whatever attachAdBanner returns for the ad layout.
    return DbAdminHelper.attachAdBanner(this, linearLayout);
  }
  //
  protected TextView createCellView(String value) {
    // Every grid cell, header included, uses 18-point text with the default color and padding.
    return createTextView(value, 18.0F);
  }
  //
  @Override
  protected boolean startExport() {
    if (AppConfig.isDev) {
      DebugLog.debug(this, "doExportPrepare_NP_ET, startActivityForResult: RepListDesignActivity");
    }
    Intent designIntent = new Intent(this, RepListDesignActivity.class);
    // 1401 brings the design result back to onActivityResult, which runs the returned query.
    designIntent.putExtra("requestId", 1401);
    designIntent.putExtra("dbName", getCaption());
    String tableName = getHint();
    designIntent.putExtra("tableName", tableName);
    String keyListTableColumnMetadata = tableName + "+ListTableColumnMetadata";
    designIntent.putExtra("keyListTableColumnMetadata", keyListTableColumnMetadata);
    DbAdminHelper.putSession(keyListTableColumnMetadata, columns);
    // Passes only the part after " where " of the current query, or null when it has none.
    designIntent.putExtra("sqlWhere", currentWhereClause());
    startActivityForResult(designIntent, 1401);
    return true;
  }
  //
  protected ArrayList<Object> getRecordOperationItems() {
    if (headerCaptions != null) {
      return headerCaptions;
    }
    headerCaptions = new ArrayList<Object>();
    // The order must stay show, delete, update, because openRecordEditor maps positions 0, 1 and 2
    // to those operations.
    headerCaptions.add(showRecordLabel());
    headerCaptions.add(deleteRecordLabel());
    headerCaptions.add(updateRecordLabel());
    return headerCaptions;
  }
  public void setUpScreen() {
    try {
      Bundle bundle = getIntent().getExtras();
      // Without extras there is no database or table to show, so the screen closes.
      if (bundle == null) {
        Dialogs.showDefaultMessage(this, "No bundle extras!");
        finish();
        return;
      }
      final String databaseName = bundle.getString("dbName");
      // The database name is kept as the caption and the table name as the hint; later handlers
      // read them back from there.
      setCaption(databaseName);
      final String tableName = bundle.getString("tableName");
      setHint(tableName);
      setContentView(R.layout.edittable);
      String titleMessage = Messages.getDbTable() + ": " + tableName;
      TextView titleTextView = (TextView)findViewById(R.id.tvTitle);
      View.OnLongClickListener titleLongClickListener = null;
      // Only in development builds: the title gets a marker and a long click saves the debug logs.
      if (AppConfig.isDev) {
        titleMessage += "[:]";
        titleLongClickListener = new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            return DebugLog.saveLogs(__returnActivity()) > 0;
          }
        };
      }
      titleTextView.setText(titleMessage);
      titleTextView.setOnLongClickListener(titleLongClickListener);
      tableLayout = (TableLayout) findViewById(R.id.tableLayoutEditTable);
      ImageButton imageButton = (ImageButton)findViewById(R.id.imgBtnReturn);
      imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finishCancelled();
        }
      });
      imageButton = (ImageButton)findViewById(R.id.imgBtnHelp);
      imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showHelp(tableName);
        }
      });
      imageButton = (ImageButton)findViewById(R.id.imgBtnAdd);
      imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openAddRecord(databaseName, tableName);
        }
      });
      imageButton = (ImageButton)findViewById(R.id.imgBtnQuery);
      imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          queryTable(tableName);
        }
      });
      btnPageDown = (ImageButton)findViewById(R.id.imgBtnPgDn);
      btnPageDown.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          nextPage(tableName);
        }
      });
      // The page buttons start hidden until renderPage decides whether they are needed.
      btnPageDown.setVisibility(View.INVISIBLE);
      btnPageUp = (ImageButton)findViewById(R.id.imgBtnPgUp);
      btnPageUp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          previousPage(tableName);
        }
      });
      btnPageUp.setVisibility(View.INVISIBLE);
      // This is the inherited field, unlike the local imageButton above; renderPage hides it when
      // there are no rows.
      this.imageButton = (ImageButton)findViewById(R.id.imgBtnExport);
      this.imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Stores the table name in the session under "exportFileNameThatLastInput" before
          // showExportTypes runs.
          DbAdminHelper.putSession("exportFileNameThatLastInput", tableName);
          showExportTypes();
        }
      });
      // Opens the query dialog right away, so the table is only loaded after the user confirms a
      // query.
      queryTable(tableName);
      isSupported();
    } catch(Exception ex) {
      Dialogs.showMessage(this, "etocc", SdaUtil.describeError(ex));
    }
  }
  protected String deleteRecordLabel() {
    return Messages.getMessageOrKey("Delete Record");
  }
  protected String showRecordLabel() {
    return Messages.getMessageOrKey("Show Record");
  }
  protected String updateRecordLabel() {
    return Messages.getMessageOrKey("Update Record");
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode != Activity.RESULT_OK) {
      // Cancelled or failed results go to the parent class unchanged.
      super.onActivityResult(requestCode, resultCode, intent);
      return;
    }
    // 1401: report list design finished
    if (requestCode == 1401) {
      Bundle parameterBundle = null;
      if (intent != null) {
        parameterBundle = intent.getExtras();
      }
      if (parameterBundle == null) {
        // A design result with no extras is ignored.
        return;
      }
      String sql = parameterBundle.getString("sql");
      String summaryColumns = parameterBundle.getString("summaryColumns");
      // The "summaryColumns" extra is passed on to addTotalsRow in exportWithTotals in the place of
      // the table name.
      runSqlQuery(sql, summaryColumns);
    } else {
      int rowCount = SdaUtil.sizeOf(rows);
      // With no rows loaded there is nothing to patch, so the whole current query runs again.
      if (rowCount <= 0) {
        loadTable(getSubtitle());
        return;
      }
      // 1304: record deleted
      if (requestCode == 1304) {
        // The bounds check keeps a stale or -1 selectedRow from removing the wrong row.
        if (this.selectedRow >= 0 && this.selectedRow < rowCount) {
          rows.remove(selectedRow);
        }
        this.refreshPage();
        return;
      }
      // 1303: record updated, 1301: record added; the row is read again below
      if (requestCode == 1303) {
        if (this.selectedRow >= 0 && this.selectedRow < rowCount) {
          // The old version is removed now, and the fresh row read below goes back at the same
          // index.
          rows.remove(selectedRow);
        }
      } else if (requestCode == 1301) {
        this.selectedRow = -1;
      } else {
        return;
      }
      int columnCount = SdaUtil.sizeOf(columns2);
      // Needs more than one column of metadata for the record to be read back.
      if (columnCount <= 1) {
        return;
      }
      String tableName = getHint();
      String keyWhereClause = buildKeyWhereClause(tableName, columns2);
      if (keyWhereClause == null) {
        return;
      }
      String selectSql = "Select * from " + tableName;
      selectSql += " where " + keyWhereClause;
      String whereClause = currentWhereClause();
      if (whereClause != null) {
        // Adding the current query's condition means a record that no longer matches it is not
        // read back, and so drops from the grid.
        selectSql += " and (" + whereClause + ")";
      }
      TableDef tableDef = DbAdminHelper.loadTable(this, selectSql);
      ArrayList<Object[]> rows2 = null;
      if (tableDef != null) {
        rows2 = tableDef.getRows();
      }
      if (SdaUtil.sizeOf(rows2) >= 1) {
        Object[] rowValues = rows2.get(0);
        // rowCount was taken before the removal, so after an update of the last row selectedRow
        // equals the new size, and add places the row at the end.
        if (this.selectedRow >= 0 && this.selectedRow < rowCount) {
          rows.add(selectedRow, rowValues);
        } else {
          rows.add(rowValues);
        }
      }
      this.refreshPage();
    }
  }
  // Called when the activity is first created.
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    // For a subclass instance setUpScreen is not called from here.
    if (! this.getClass().equals(EditTableActivity.class)) {
      return;
    }
    this.setUpScreen();
  }
}
