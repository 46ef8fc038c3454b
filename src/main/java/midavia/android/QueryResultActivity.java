/*
 * Shows a query's result set as a table, one page of rows at a time, with paging buttons, a
 * row-count line and an export button. onCreate takes the column and row lists from
 * DbAdminHelper's caches, binds the views and draws the first page. After that, the page buttons
 * move rowOffset and call renderPage again. renderPage sets which buttons are visible, writes the
 * row info text and rebuilds the whole table from rowOffset. It reports any exception in a message
 * dialog instead of throwing.
 */
package midavia.android;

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

import app.schema.ColumnDef;
import app.sql2.SqlTypes;
import app.dialog.Dialogs;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class QueryResultActivity  extends ExportActivity {

  //----- Local Constants
  private final short maxCellLength = 40;
  private final short defaultTextSize = 18;
  private final short paddingLeft =  8, paddingTop = 8, paddingRight = 5, paddingBottom = 8;
  /**
   * ARGB colours. Even absolute row indexes get whiteColor and odd ones get oddRowColor, so the
   * stripes stay the same across pages.
   */
  private final int defaultTextColor =  0xFF000055, headerColor2 = 0xFFFFFFA9, whiteColor = 0xFFFFFFFF, oddRowColor =  0xFFBCFFFF;
  /**
   * Page size returned by getPageSize. Paging, button visibility and the row info text all
   * derive from it.
   */
  private final short maxPageRows = 100;

  //----- Local Fields
  private String queryFileName = null;
  private TableLayout resultTable = null;
  private TextView rowInfoView;
  private ImageButton pageUpButton;
  private ImageButton pageDownButton;
  /**
   * Index of the first row on the current page. onCreate uses 0, and the page buttons move it in
   * steps of getPageSize.
   */
  private int rowOffset = 0;

  private TextView createCell(String txt, float textSize, int bkgrColor, int txtColor) {
    return createCell(txt, textSize, bkgrColor, txtColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
  }

  /**
   * Builds one plain TextView cell. Both header and data cells go through here.
   */
  private TextView createCell(String txt, float textSize, int bkgrColor, int txtColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    TextView cell = new TextView(this);
    cell.setText(txt);
    cell.setBackgroundColor(bkgrColor);
    cell.setTextSize(textSize);
    cell.setTextColor(txtColor);
    cell.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    cell.setMinLines(1);
    return cell;
  }

  /**
   * Used for data cells as well as headers. Only the background colour passed in tells them apart.
   */
  private TextView createHeaderCell(String txt, int bkgrColor) {
    return createCell(txt, defaultTextSize, bkgrColor, defaultTextColor);
  }

  /**
   * Rebuilds the table for rows pOffset up to pOffset + page size, clamped to the row count. It
   * returns false if a view is unbound, if there are no columns, or if an exception was reported.
   * It returns true once the table is drawn.
   */
  private boolean renderPage(ArrayList<ColumnDef> columns, ArrayList<Object[]> rows, int pOffset) {
    try {
      int allCount = SdaUtil.sizeOf(rows);
      int colC = -1;
      // The export button's visibility changes only on the first page. On later pages it keeps the
      // state set by an earlier render.
      if (imageButton != null && pOffset <= 0) {
        imageButton.setVisibility(allCount > 0 ? View.VISIBLE : View.INVISIBLE);
      }
      if (pageUpButton == null) return false;
      pageUpButton.setVisibility(pOffset > 0 ? View.VISIBLE : View.INVISIBLE);
      if (pageDownButton == null) return false;
      // Page down shows only while rows remain past this page. With 250 rows and pOffset 200,
      // nextOffset is 300, which is not below 250, so the button hides.
      int nextOffset = pOffset +  getPageSize();
      pageDownButton.setVisibility(nextOffset < allCount ? View.VISIBLE : View.INVISIBLE);
  
      // Clamped after the button check so the loop and the "to" number stop at the last row. In
      // the same example, 300 becomes 250.
      if (nextOffset > allCount) nextOffset = allCount;
  
      String rowsInfo;
      if (allCount <= 0) {
        rowsInfo = Messages.getMessage("No.row");
      } else if (allCount <= getPageSize()) {
        rowsInfo = Messages.getMessage("RowCount") + ": " + allCount;
      } else {
        rowsInfo = Messages.getMessage("Row") + ": " + Integer.toString(pOffset + 1)  + " - " +  Integer.toString(nextOffset) + " / " + allCount;
      }
      if (rowInfoView == null)  return false;
      rowInfoView.setText(rowsInfo);
      colC = SdaUtil.sizeOf(columns);
      // Without columns it returns before the table is cleared, so the table keeps whatever it
      // last showed.
      if (colC <= 0) return false;
    
      TextView cell;
  
      TableRow headerRow = new TableRow(this);
      cell = createHeaderCell(Messages.getMessage("RowShort"), headerColor2);
      cell.setGravity(Gravity.RIGHT);
      headerRow.addView(cell);
      // Records per column whether its type is numeric. Numeric columns are right-aligned and
      // never shortened; every other column is treated as text.
      boolean[] isString = new boolean[colC];
      for (int c = 0; c < colC; c++) {
        ColumnDef col = columns.get(c);
        cell = createHeaderCell(col.getName(), headerColor2);
        cell.setTypeface(Typeface.DEFAULT_BOLD);
        boolean isNumber = SqlTypes.isNumericType(col.getTypeName());
        isString[c] = !isNumber;
        if (isNumber) {
          cell.setGravity(Gravity.RIGHT);
        }
        headerRow.addView(cell);
      }
      if (resultTable == null)  return false;
      // Old rows are removed only after the header row has been built, just before the new rows
      // are added.
      resultTable.removeAllViews();
      resultTable.addView(headerRow);
      for (int r = pOffset; r < nextOffset; r++) {
        TableRow row = new TableRow(this);
        cell = createHeaderCell("" + (r +  1) + ".", headerColor2);
        cell.setGravity(Gravity.RIGHT);
        row.addView(cell);
        int bgColor = r %  2 == 0 ? whiteColor : oddRowColor;
        Object[] rec = rows.get(r);
        for (short c = 0; c < colC; c++) {
          boolean isStringCol = isString[c];
          // Each row array must hold at least as many entries as there are columns. A shorter
          // array throws, and the catch below reports it.
          Object value = rec[c];
          String txt = SdaUtil.formatValue(value);
          // Text columns are shortened to maxCellLength (40) characters by
          // StringUtil.abbreviateTrimmed.
          if (isStringCol) txt = StringUtil.abbreviateTrimmed(txt,  maxCellLength);
          cell = createHeaderCell(txt, bgColor);
          if (!isStringCol) cell.setGravity(Gravity.RIGHT);
          row.addView(cell);
        }
        // Tags the row with its absolute index in the row list.
        row.setTag(Integer.valueOf(r));
        resultTable.addView(row);
      }
      return true;
    } catch (Exception ex) {
      Dialogs.showMessage(this, "qrfly", SdaUtil.describeError(ex));
      return false;
    }
  }

  /**
   * Always maxPageRows. Paging steps, button checks and the row info text all read the page size
   * from here.
   */
  private int getPageSize() {
    return maxPageRows;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      // The intent must carry extras with the database name and query file name. Without them the
      // screen shows a message and closes.
      Bundle extras = getIntent().getExtras();
      if (extras == null) {
        Dialogs.showDefaultMessage(this, "No bundle extras!");
        finish();
        return;
      }
      String dbName = extras.getString("dbName");
      setCaption(dbName);
      queryFileName = extras.getString("queryFileName");
  
      // Columns and rows are read from DbAdminHelper's caches, not from the intent.
      columns = DbAdminHelper.getColumnsCache();
      rows = DbAdminHelper.getRowsCache();
      
      // The layout must be set before any findViewById call. renderPage returns false while views
      // are still unbound.
      setContentView(R.layout.queryresult);

      String msg = Messages.getMessage("Query.Database") + ":" + dbName;
      TextView titleView = (TextView) findViewById(R.id.tvTitle);
      titleView.setText(msg);
  
      resultTable = (TableLayout) findViewById(R.id.tableLayoutQueryResult);
      rowInfoView = (TextView) findViewById(R.id.tvRowInfo);
  
      ImageButton returnButton = (ImageButton) findViewById(R.id.imgBtnReturn);
      returnButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View src) {
          finishCancelled();
        }
      });
  
      pageDownButton = (ImageButton) findViewById(R.id.imgBtnPgDn);
      pageDownButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View src) {
          nextPage();
        }
      });
      // Both page buttons start hidden. The first renderPage call shows them as needed.
      pageDownButton.setVisibility(View.INVISIBLE);
  
      pageUpButton = (ImageButton) findViewById(R.id.imgBtnPgUp);
      pageUpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View src) {
          previousPage();
        }
      });
      pageUpButton.setVisibility(View.INVISIBLE);
  
      imageButton = (ImageButton) findViewById(R.id.imgBtnExport);
      imageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View src) {
          // The query file name is stored in the session before the export choices open.
          DbAdminHelper.putSession("exportFileNameThatLastInput", queryFileName);
          showExportTypes();
        }
      });
  
      // Draws the first page. This happens only after every view and listener is bound.
      renderPage(columns, rows, rowOffset);
      isSupported();
      
    }  catch (Exception ex) {
      Dialogs.showMessage(this, "qronc", SdaUtil.describeError(ex));
    }
  }
  
  @Override
  public boolean isSupported() {
    LinearLayout adWrapper = (LinearLayout) findViewById(R.id.adLayout);
    return DbAdminHelper.attachAdBanner(this, adWrapper);
  }

  /**
   * The offset is not bounded here. Page down is clickable only while renderPage has left it
   * visible.
   */
  private boolean nextPage() {
    rowOffset += getPageSize();

    return renderPage(columns, rows, rowOffset);
  }

  private boolean previousPage() {
    rowOffset -= getPageSize();
    // Going back from the first page stays at offset 0.
    if (rowOffset < 0) rowOffset = 0;

    return renderPage(columns, rows, rowOffset);
  }
}
