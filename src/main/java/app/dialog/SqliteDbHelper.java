package app.dialog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import app.schema.ColumnDef;
import app.schema.IndexDef;
import app.sql2.SqlTypes;
import midavia.sdautil.AppConfig;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.DebugLog;
import midavia.sdautil.LocaleUtils;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

/** <b>SqliteDbHelper</b>:<br>
 */
public class SqliteDbHelper extends SQLiteOpenHelper
{
  //Constant Fields
  public  static final String         NORMAL_TABLE_MARK  = "[+]";
  /**
   * listTables starts each table's comment with one of these marks: SYSTEM_TABLE_MARK for
   * sqlite_master, android_metadata and sqlite_sequence, and NORMAL_TABLE_MARK for every other
   * table.
   */
  public  static final String         SYSTEM_TABLE_MARK  = "[!]";
  /**
   * Handed only to the SQLiteOpenHelper constructor; onCreate and onUpgrade just log, so this
   * version never changes the file.
   */
  private static final int            DB_VERSION         = 1;
  /**
   * A null factory makes rawQuery return the platform's default cursors.
   */
  private static final SQLiteDatabase.CursorFactory  cursorFactory      = null;
  //Object Fields
  private final Context      context;
  private final String       dbPath;
  /**
   * Derived once from dbPath by SdaUtil.baseName and returned unchanged by getNormalizedPath.
   */
  private final String       normalizedPath;
  /**
   * Null until ensureOpen succeeds and again after close; every query method checks it first and
   * returns 0 or null instead of failing.
   */
  private SQLiteDatabase     database;
  /**
   * Stays 0 until listTablesAndVersion runs, and is set back to 0 when that listing fails.
   */
  private int                schemaVersion;
  /**
   * Holds the open "Select *" cursor of copyTableRows between batch calls, so a later call reads
   * on from where the previous one stopped. ensureOpen resets it when it opens a new connection.
   */
  private Cursor             cachedCursor;

  /** Constructor
   * @param dbPath : path of the SQLite database file
   */
  public SqliteDbHelper(Context context, String dbPath)
  {
    // Passes dbPath as the database name to SQLiteOpenHelper; the connection the queries use is
    // opened separately in ensureOpen.
    super(context, dbPath, cursorFactory, DB_VERSION);

    this.context = context;
    this.dbPath = dbPath;
    this.normalizedPath = SdaUtil.baseName(dbPath);
    this.database = null;
    this.schemaVersion = 0;
    this.cachedCursor = null;

    if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.construct("+dbPath+")");
  }//SqliteDbHelper

  /** findSortedIndex
   * @param  dbTableNameNew;
   * @param  listTable;
   * @return index;
   */
  private int findSortedIndex(final String dbTableNameNew, ArrayList<Object> listTable)
  {
    // Returns the position of the first entry whose name sorts after dbTableNameNew, ignoring
    // case, or -1 to mean append. With entries [sqlite_master, orders], "alpha" gives 0 and "zeta"
    // gives -1.
    int index  = -1;
    int count = SdaUtil.sizeOf(listTable);

    if(dbTableNameNew != null && count != 0)
    {
      for(int i=0; i < count; i++)
      {
       // Each element is an Object[] pair, and its first value is the table name that is compared.
       String dbTableNameCur = SdaUtil.toText((Object) SdaUtil.firstValueText(listTable.get(i)));

       if(dbTableNameNew.compareToIgnoreCase(dbTableNameCur) < 0)
       {
         index = i;
         break;
       }//if_1
      }//for_i
    }//if_0

    return index;
  }//findSortedIndex

  /** mapColumnType
   * @param  dbTableName
   * @param  colName
   * @param  colTypeName
   * @return colTypeName
   */
  private String mapColumnType(final String dbTableName, final String colName, final String colTypeName) throws Exception
  {
    // mapColumnType turns a declared column type into one of a fixed set of type names and throws
    // for empty or unrecognised types. The error message quotes the type as it was passed in.
    if(StringUtil.isEmpty(colTypeName)) throw new Exception(Messages.format("Column.type.is.unknown.for.TableNameX.and.ColumnNameY", dbTableName, colName));

    // The type is upper-cased before all the equality checks below, so "int8" and "INT8" map the
    // same way.
    String colTypeNameNeu = LocaleUtils.toUpperCaseEnglish(colTypeName);

    // Drops a size or precision suffix, so "VARCHAR(30)" becomes "VARCHAR". Otherwise it drops a
    // leading "UNSIGNED ", so "UNSIGNED INT" becomes "INT". Because of the else, a type with both
    // keeps its "UNSIGNED " prefix.
    if(colTypeNameNeu.indexOf("(") >= 0)
      colTypeNameNeu = StringUtil.beforeFirst(colTypeNameNeu, "(");
    else if(colTypeNameNeu.startsWith("UNSIGNED "))
      colTypeNameNeu = StringUtil.afterFirst(colTypeNameNeu, " ");

    // The first matching branch wins, so the order matters for any name that more than one
    // SqlTypes test accepts. For example "INT8" maps to INTEGER, "DOUBLE" to DECIMAL, "NUMERIC" to
    // BIGDECIMAL and "DATETIME" to DATE.
    if(SqlTypes.isIntegerType(colTypeNameNeu) || colTypeNameNeu.equals("INT") ||  colTypeNameNeu.equals("INT2") || colTypeNameNeu.equals("INT4") || colTypeNameNeu.equals("INT8") || colTypeNameNeu.equals("MEDIUMINT"))
      return "INTEGER";
    else if(SqlTypes.isTextType(colTypeNameNeu) || colTypeNameNeu.equals("STRING") || colTypeNameNeu.equals("CHARACTER") || colTypeNameNeu.equals("NCHAR") || colTypeNameNeu.equals("NVARCHAR") || colTypeNameNeu.equals("NATIVE CHARACTER"))
      return "VARCHAR";
    else if(SqlTypes.isSmallIntType(colTypeNameNeu) || colTypeNameNeu.equals("SHORT"))
      return "SMALLINT";
    else if(SqlTypes.isByteType(colTypeNameNeu) || colTypeNameNeu.equals("TINYINT") || colTypeNameNeu.equals("BOOLEAN"))
      return "BYTE";
    else if(SqlTypes.isBigIntType(colTypeNameNeu) || colTypeNameNeu.equals("LONG"))
      return "BIGINT";
    else if(colTypeNameNeu.equals("DOUBLE") || colTypeNameNeu.equals("FLOAT") || colTypeNameNeu.equals("DECIMAL"))
      return "DECIMAL";
    else if(colTypeNameNeu.equals("REAL") || colTypeNameNeu.equals("NUMERIC") || colTypeNameNeu.equals("BIGDECIMAL"))
      return "BIGDECIMAL";
    else if(SqlTypes.isDateType(colTypeNameNeu) || colTypeNameNeu.equals("DATETIME"))
      return "DATE";
    else if(colTypeNameNeu.equals("TIME") || colTypeNameNeu.equals("TIMESTAMP"))
      return "TIMESTAMP";
    else if(SqlTypes.isLongCharOrTextType(colTypeNameNeu) || SqlTypes.isClobType(colTypeNameNeu))
      return "LONGCHAR";
    else if(SqlTypes.isBinaryType(colTypeNameNeu) || colTypeNameNeu.equals("BINARY"))
      return "BLOB";
    else
      throw new Exception(Messages.format("ColumnTypeX.is.not.supported.for.TableNameX.and.ColumnNameY", colTypeName, dbTableName, colName));
  }//mapColumnType

  /** countRows
   * @param  dbTableName
   * @return rowCount
   */
  public int countRows(final String dbTableName)
  {
    // Returns 0 both when the database is not open and when the table is empty, so callers cannot
    // tell these cases apart.
    if(database == null) return 0;

    int  rowCount = 0;
    String query  = "Select count(1) from "+quoteIdentifier(dbTableName);
    Cursor cursor = null;

    try
    {
      cursor = database.rawQuery(query, null);

      // count(1) always yields one row. The moveToFirst guard keeps rowCount at 0 if no row comes
      // back.
      if(cursor.moveToFirst()) rowCount = cursor.getInt(0);
      if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.countTableRow("+rowCount+")");
    }
    finally
    {
      // The cursor is closed even when rawQuery or getInt throws; the exception itself still
      // reaches the caller.
      if(cursor != null) cursor.close();
    }

    return rowCount;
  }//countRows

  /** copyTableRows
   * @param  dbTableName
   * @param  dbTableNameTgt
   * @param  listColumnMetadata
   * @param  startRow :;
   * @param  maxRows  :;
   * @param  isLastCall
   * @return copyCount
   */
  public int copyTableRows(final String dbTableName, final String dbTableNameTgt, final ArrayList<ColumnDef> listColumnMetadata, final int startRow, final int maxRows, boolean isLastCall) throws Exception
  {
    // copyTableRows copies up to maxRows source rows into the target table and returns the sum of
    // executeUpdate results. It can be called repeatedly over the same cached cursor to copy a
    // large table in batches.
    if(database == null) return 0;

    int copyCount   = 0;
    int countCol    = SdaUtil.sizeOf(listColumnMetadata);
    // With no column metadata there is nothing to bind, so no cursor is opened and 0 is returned.
    if(countCol == 0) return copyCount;

    String valueList = null;
    // Builds one "?" placeholder per column, e.g. three columns give "?,?,?". The INSERT names no
    // columns, so the values bind by position to the target table's column order.
    for(short i=0; i < countCol; i++) valueList = SdaUtil.joinComma(valueList, "?");

    String querySql = "Insert into "+dbTableNameTgt+" values("+valueList+")";
    Cursor srcCursor  = null;
    boolean isFailed  = true;

    try
    {
      // A cached cursor continues after the last row read by the previous call. A fresh cursor
      // starts before the first row.
      if(cachedCursor != null)
        srcCursor = cachedCursor;
      else
      {
        srcCursor = null;
        String query = "Select * from "+quoteIdentifier(dbTableName);
        srcCursor    = database.rawQuery(query, null);
        cachedCursor = srcCursor;
      }//if_2

      // rowCursor counts only rows read in this call, so startRow is counted from the cursor's
      // current position. With startRow 1 and maxRows 50, rows 1 to 50 of this call are copied,
      // since endRow = 1+50-1 = 50.
      int endRow     = startRow + maxRows - 1;
      int rowCursor  = 0;

      while(true)
      {
        //no more source rows: the cursor can be released
        if(!srcCursor.moveToNext())
        {
          isLastCall = true;
          break;
        }

        rowCursor++;

        // Rows before startRow are read and skipped without being copied.
        if(rowCursor >= startRow)
        {
          ArrayList<Object> listValues = new ArrayList<Object>();

          for(short i=0; i < countCol; i++)
          {
            // Nulls are tested first so the typed getters below never read an SQL NULL.
            if(srcCursor.isNull(i))
              listValues.add(null);
            else
            {
              // The column type comes from listColumnMetadata at the same index as the "Select *"
              // column, so the metadata must list columns in the source table's order.
              ColumnDef cd = listColumnMetadata.get(i);
              String colTypeSQLite = cd.getTypeName();

              if(SqlTypes.isIntegerType(colTypeSQLite))
                listValues.add(srcCursor.getInt(i));
              else if(SqlTypes.isStringLikeType(colTypeSQLite))
                listValues.add(srcCursor.getString(i));
              else if(SqlTypes.isSmallIntType(colTypeSQLite))
                listValues.add(srcCursor.getShort(i));
              else if(SqlTypes.isBigIntType(colTypeSQLite))
                listValues.add(srcCursor.getLong(i));
              else if(SqlTypes.isByteType(colTypeSQLite))
                listValues.add((byte)srcCursor.getShort(i));
              else if(SqlTypes.isDecimalType(colTypeSQLite))
                listValues.add(srcCursor.getDouble(i));
              else if(SqlTypes.isBigDecimalType(colTypeSQLite))
              {
                // A comma decimal separator becomes a dot before BigDecimal parses it, e.g.
                // "12,50" becomes 12.50. A non-numeric string throws and is reported as a copy
                // error.
                String value = srcCursor.getString(i);
                value = StringUtil.replaceAll(value, ",", ".");
                listValues.add(new BigDecimal(value));
              }
              else if(SqlTypes.isDateType(colTypeSQLite))
              {
                String value = srcCursor.getString(i);
                listValues.add(SdaUtil.parseSqlDateAuto(value));
              }
              else if(SqlTypes.isTimestampType(colTypeSQLite))
              {
                String value = srcCursor.getString(i);
                listValues.add(SdaUtil.parseTimestamp(value));
              }
              else if(SqlTypes.isBinaryType(colTypeSQLite))
                listValues.add(srcCursor.getBlob(i));
              else
                throw new Exception(Messages.format("ColumnTypeX.is.not.supported.for.TableNameX.and.ColumnNameY", colTypeSQLite, dbTableNameTgt, cd.getName()));
            }//if_3
          }//for_i

          // The row is inserted at once, so rows copied before a later failure stay in the target.
          copyCount += DbAdminHelper.executeUpdate(querySql, listValues);
          // Stopping at endRow leaves the cursor open on the last copied row so that the next call
          // can continue from there.
          if(rowCursor >= endRow) break;
        }//if_2
      }//while_0

      isFailed = false;
    }
    catch(Exception e)
    {
      // Any failure is rethrown as a plain Exception naming the target table. The row position is
      // copyCount+1, i.e. counted within this call's batch, not from the start of the table.
      String errorText = Messages.getMessageOrKey("DbTable")+":"+dbTableNameTgt+", "+Messages.getMessageOrKey("Row Order")+":"+Integer.toString(copyCount+1)+", "+SdaUtil.LINE_SEPARATOR + Messages.getMessageOrKey("Error")+": "+SdaUtil.describeError(e);
      throw new Exception(errorText);
    }
    finally
    {
      // The cursor is closed and the cache cleared only after the last batch or after an error.
      // Otherwise it stays open for the next call.
      if(srcCursor != null && (isLastCall || isFailed))
      {
        srcCursor.close();
        cachedCursor = null;
      }
    }//try

    return copyCount;
  }//copyTableRows

  /** updateTextColumnSizes
   * @param  dbTableName
   * @param  listColumnMetadata
   * @param  maxRows;
   * @param  isGrowTextSize: text length * 1.1 + 10
   * @return rowCount;
   */
  public int updateTextColumnSizes(final String dbTableName, final ArrayList<ColumnDef> listColumnMetadata, final int maxRows, final boolean isGrowTextSize) throws Exception
  {
    // updateTextColumnSizes changes listColumnMetadata in place: names are ASCII-folded, types
    // mapped through mapColumnType, and text columns given a length or LONGCHAR. It returns the
    // table's row count and throws when the table has more than maxRows rows and maxRows is
    // positive.
    if(database == null) return 0;

    int countColumns = SdaUtil.sizeOf(listColumnMetadata);
    if(countColumns == 0) return 0;

    Cursor cursor = null;
    short countTextColToScan = 0;
    String columnList = null;
    boolean[] isScanColumn = new boolean[countColumns];

    for(short colIndex=0; colIndex < countColumns; colIndex++)
    {
      ColumnDef cd = listColumnMetadata.get(colIndex);
      String columnName = cd.getName();

      // The folded name is stored, but the original columnName is still used below to quote the
      // column in the SELECT, because that name exists in the source table.
      cd.setName(SdaUtil.asciiFold(columnName));
      String columnTypeOld = cd.getTypeName();
      // An unsupported or empty type throws here and stops the whole method. Entries before it
      // have already been changed.
      String columnTypeNew = mapColumnType(dbTableName, columnName, columnTypeOld);
      cd.setTypeName(columnTypeNew);

      if(SqlTypes.isTextType(columnTypeNew))
      {
        // The size is read from the originally declared type, e.g. "VARCHAR(30)" gives 30. A type
        // without parentheses leaves no positive size, so the column's values must be measured.
        int size = SdaUtil.toIntDefault((Object) SdaUtil.substringBetween(columnTypeOld, "(", ")"));

        // Columns without a declared size are collected, in metadata order, for the scan below.
        // isScanColumn marks which metadata entries take part.
        if(size <= 0)
        {
          columnList = SdaUtil.joinComma(columnList, quoteIdentifier(columnName));
          countTextColToScan++;
          isScanColumn[colIndex] = true;
        }
        else if(size > 4000)
          cd.setTypeName("LONGCHAR");
        else
          cd.setLength(size);

        if(AppConfig.isDev && size > 0) DebugLog.debug(context, "SQLiteDbHelper.checkUpdateColumnMetadataForSSql(colNameSQLite:"+columnName+", colTypeSQLite:"+columnTypeOld+")");
      }//if_2
    }//for_i

    // When every text column has a declared size, no data is scanned and only the row count is
    // checked against maxRows.
    if(columnList == null)
    {
      int rowCount = countRows(dbTableName);
      if(AppConfig.isDev)  DebugLog.debug(context, "SQLiteDbHelper.countTableRow(tableName:"+dbTableName+", countRow:"+rowCount+")");

      if(rowCount > maxRows && maxRows > 0)
        throw new Exception(Messages.format("TableX.has.more.than.Y.rows", dbTableName, Integer.toString(maxRows)));

      return rowCount;
    }//if_2

    int rowCount  = 0;
    // Each maximum starts at 1, so a column that is empty or all null still ends up with length 1
    // (or 12 after growing).
    int[] textColumnValueMax = new int[countTextColToScan];
    for(short i=0; i < countTextColToScan; i++) textColumnValueMax[i] = 1;

    try
    {
      // Only the collected columns are selected, in metadata order, so cursor column k belongs to
      // the k-th scanned column.
      String query = "Select "+columnList+" from "+quoteIdentifier(dbTableName);
      cursor = database.rawQuery(query, null);

      while(cursor.moveToNext())
      {
        rowCount++;
        // The row limit is checked while scanning, so an oversized table fails before all rows are
        // read.
        if(rowCount > maxRows && maxRows > 0)
          throw new Exception(Messages.format("TableX.has.more.than.Y.rows", dbTableName, Integer.toString(maxRows)));

        for(short textColIndex=0; textColIndex < countTextColToScan; textColIndex++)
        {
          String value = cursor.getString(textColIndex);
          int length = StringUtil.length(value);

          if(length > textColumnValueMax[textColIndex])
            textColumnValueMax[textColIndex] = length;
        }//for_i
      }//while_0

      short textColIndex = 0;

      for(short colIndex=0; colIndex < countColumns; colIndex++)
      {
        ColumnDef cd = listColumnMetadata.get(colIndex);
        String columnType = cd.getTypeName();

        //only the scanned text columns own a slot in textColumnValueMax
        if(isScanColumn[colIndex] && SqlTypes.isTextType(columnType))
        {
          int length = textColumnValueMax[textColIndex];
          if(length > 4000)
            cd.setTypeName("LONGCHAR");
          else
          {
            if(isGrowTextSize)
            {
              // Adds headroom to the longest value seen, e.g. 20 gives 20*1.1+10 = 32. Values
              // above 4000 after growth are capped, e.g. 3700 gives 4080 and then 4000. Only a
              // measured length already above 4000 becomes LONGCHAR.
              length = SdaUtil.roundToInt(length * 1.1 + 10.0);
              if(length > 4000) length = 4000;
            }//if_3

            cd.setLength(length);
          }//if_3

          textColIndex++;
        }//if_3
      }//for_i

      if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.checkUpdateTextColumnSizes(countRow:"+rowCount+")");
    }
    finally
    {
      // The scan cursor is closed on both normal exit and a row-limit exception.
      if(cursor != null) cursor.close();
    }

    return rowCount;
  }//updateTextColumnSizes

  /** listTables
   * @return listDbTable:(tableName, comment)
   */
  public ArrayList<Object> listTables()
  {
    // listTables returns (name, comment) pairs sorted case-insensitively by name, or null when the
    // database is not open or the query fails.
    if(database == null) return null;

    // sqlite_master has one row per schema object, and the type filter keeps only tables.
    String query = "Select name from "+quoteIdentifier("sqlite_master")+" where type = "+SdaUtil.quoteSingle("table");
    ArrayList<Object> listDbTable = null;
    Cursor cursor = null;

    try
    {
      cursor = database.rawQuery(query, null);

      listDbTable = new ArrayList<Object>();
      // sqlite_master is not listed in itself, so it is added by hand as a system table. It is
      // sorted along with the rest, so it does not stay first.
      Object[] linkListElementNew = new Object[]{"sqlite_master", SYSTEM_TABLE_MARK+Messages.getMessageOrKey("System Table")};
      listDbTable.add(linkListElementNew);

      while(cursor.moveToNext())
      {
          String dbTableNameNew = cursor.getString(0);
          String comment;

          if(SdaUtil.equalsIgnoreCaseNullSafe(dbTableNameNew, "android_metadata") || SdaUtil.equalsIgnoreCaseNullSafe(dbTableNameNew, "sqlite_sequence"))
            comment = SYSTEM_TABLE_MARK+Messages.getMessageOrKey("System Table");
          else
            comment = NORMAL_TABLE_MARK+Messages.getMessageOrKey("Normal Table");

          linkListElementNew = new Object[]{dbTableNameNew, comment};
          // Inserting each name before the first greater one keeps the list sorted after every
          // step, a simple insertion sort.
          int index = findSortedIndex(dbTableNameNew, listDbTable);

          if(index < 0)
            listDbTable.add(linkListElementNew);
          else
            listDbTable.add(index, linkListElementNew);
      }//while_0

      if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.fixDbTableList(Size:"+listDbTable.size()+")");
    }
    catch(SQLException e)
    {
      // Only SQLException is caught here. In dev builds the error is logged, otherwise it is shown
      // in a dialog, and null is returned.
      if(context != null)
      {
        String errorText = Messages.getMessageOrKey("Connect SQLiteDb")+"("+Messages.getMessageOrKey("File")+": "+dbPath+"),"+SdaUtil.LINE_SEPARATOR + Messages.getMessageOrKey("Error")+": "+SdaUtil.describeError(e);
        if(AppConfig.isDev)
          DebugLog.debug(context, errorText);
        else
          Dialogs.showDefaultMessage(context, errorText);
      }

      listDbTable = null;
    }
    finally
    {
      if(cursor != null) cursor.close();
    }

    return listDbTable;
  }//listTables

  /** listTablesAndVersion
   * @return listDbTable:(tableName, comment)
   */
  public ArrayList<Object> listTablesAndVersion()
  {
    // listTablesAndVersion opens the connection, lists the tables and reads the version number,
    // then always closes the connection in finally. The database field is therefore null
    // afterwards, and later query calls need ensureOpen again.
    ArrayList<Object> listDbTable;

    try
    {
      listDbTable = (ensureOpen())? listTables() : null;
      // getVersion reads the file's user_version. It is only read when the listing succeeded;
      // otherwise 0 is stored.
      schemaVersion = (listDbTable == null)? 0 : database.getVersion();
    }
    finally
    {
      close();
    }

    return listDbTable;
  }//listTablesAndVersion

  /** describeTable
   * @param  dbTableName :
   * @return columns
   */
  public HashMap<String, Object> describeTable(final String dbTableName)
  {
    // describeTable returns a map with "listColumnMetadata" (ColumnDef per column, in table order)
    // and "listIndexMetadata". It returns null when the database is not open, table_info lacks an
    // expected column, or the query fails.
    if(database == null) return null;
    String primaryKeyColumns = null;

    ArrayList<ColumnDef> listColumnMetadata = new ArrayList<ColumnDef>();
    ArrayList<IndexDef> listIndexMetadata;
    StringBuilder report = null;
    Cursor cursor = null;

    try
    {
      // table_info gives one row per column with name, type, notnull and pk fields. The table name
      // is passed as a quoted string literal.
      String query = "PRAGMA table_info("+SdaUtil.quoteSingle(dbTableName)+")";
      cursor = database.rawQuery(query, null);
      int colCount = cursor.getColumnCount();
      if(AppConfig.isDev)
      {
        report = new StringBuilder("table_info(colCount:"+colCount+")");
        for(short i=0; i < colCount; i++) report.append(cursor.getColumnName(i)+",");
      }//if_2

      int       colIndexName    = cursor.getColumnIndex("name");
      // A missing expected column ends the method with null; the finally block still closes the
      // cursor and writes the dev report.
      if(colIndexName < 0) return null;

      int       colIndexType    = cursor.getColumnIndex("type");
      if(colIndexType < 0) return null;

      int       colIndexNotNull = cursor.getColumnIndex("notnull");
      if(colIndexNotNull < 0) return null;

      int       colIndexPk      = cursor.getColumnIndex("pk");
      if(colIndexPk   < 0) return null;

      while(cursor.moveToNext())
      {
        if(report != null)
        {
          report.append(SdaUtil.LINE_SEPARATOR);
          for(short i=0; i < colCount; i++) report.append(cursor.getString(i)+",");
        }//if_2

        String colName    = cursor.getString(colIndexName);
        int    isPk       = cursor.getInt(colIndexPk);
        // Key columns are joined in table column order, because rows come in that order regardless
        // of their pk position.
        if(isPk > 0) primaryKeyColumns = SdaUtil.joinComma(primaryKeyColumns, colName);

        ColumnDef cd = new ColumnDef();
        cd.setName(colName);
        cd.setTypeName(cursor.getString(colIndexType));
        cd.setNotNull(cursor.getInt(colIndexNotNull) > 0);

        listColumnMetadata.add(cd);
      }//while_0
    }
    catch(Exception e)
    {
      if(context != null)
      {
        StringBuilder errorText = new StringBuilder(Messages.getMessageOrKey("Error")+"(ColumnsAndIndexes): "+SdaUtil.describeError(e));
        if(AppConfig.isDev)
          DebugLog.debug(context, errorText.toString());
        else
          Dialogs.showDefaultMessage(context, errorText.toString());
      }

      listColumnMetadata = null;
    }
    finally
    {
      if(cursor != null) cursor.close();

      if(AppConfig.isDev && report != null)
      {
        if(primaryKeyColumns != null) report.append(SdaUtil.newlines(2)+"PkColumns:"+primaryKeyColumns);
        DebugLog.debug(context, "SQLiteDbHelper.fixDbTableColumnsAndIndexes("+dbTableName+"):"+SdaUtil.LINE_SEPARATOR+report);
      }//if_2
    }//try

    if(listColumnMetadata == null) return null;

    HashMap<String, Object> resultDescribe = new HashMap<String, Object>();
    resultDescribe.put("listColumnMetadata", listColumnMetadata);

    // Indexes are listed first with no columns, then each index's column list is filled in from
    // getIndexColumns.
    listIndexMetadata = listIndexes(dbTableName);
    int uniqueIndexCount = 0;
    int countIndexes = SdaUtil.sizeOf(listIndexMetadata);

    for(short indexLfd=0; indexLfd < countIndexes; indexLfd++)
    {
      IndexDef id = listIndexMetadata.get(indexLfd);
      String idxColNameList = getIndexColumns(id.getName());
      id.setColumns(idxColNameList);
      if(id.isUnique()) uniqueIndexCount++;
    }//for_indexLfd

    // When no unique index exists but the table has a primary key, a unique index built from the
    // key columns is added. For table "Orders" with key "id" it is named "Orders_PKIdx". A null
    // index list is replaced by a new list first.
    if(uniqueIndexCount == 0 && primaryKeyColumns != null)
    {
      IndexDef indexMetadataPk = new IndexDef(dbTableName+"_PKIdx", true, primaryKeyColumns);
      if(listIndexMetadata == null) listIndexMetadata = new ArrayList<IndexDef>();
      listIndexMetadata.add(indexMetadataPk);
      if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.fixDbTableColumnsAndIndexes(indexMetadataPk:"+indexMetadataPk+")");
    }//if_2

    resultDescribe.put("listIndexMetadata", listIndexMetadata);
    return resultDescribe;
  }//describeTable

  //GETTERS
  public String  getDbPath() { return dbPath; }

  /** getIndexColumns
   * @param  indexName
   * @return colNameList
   */
  public String getIndexColumns(final String indexName)
  {
    // getIndexColumns returns the index's column names joined in index_info row order. It returns
    // null when the database is not open, the index has no rows, or the query fails.
    if(database == null) return null;

    String colNameList = null;
    StringBuilder report = null;
    String query = "PRAGMA index_info("+SdaUtil.quoteSingle(indexName)+")";
    Cursor cursor       = null;

    try
    {
      cursor = database.rawQuery(query, null);
      int colCount = cursor.getColumnCount();

      if(AppConfig.isDev)
      {
        report = new StringBuilder("index_info(colCount:"+colCount+")");
        for(short i=0; i < colCount; i++) report.append(cursor.getColumnName(i)+",");
      }//if_2

      int colIndexName = cursor.getColumnIndex("name");
      if(colIndexName < 0) return null;

      while(cursor.moveToNext())
      {
        if(report != null)
        {
          report.append(SdaUtil.LINE_SEPARATOR);
          for(short i=0; i < colCount; i++) report.append(cursor.getString(i)+",");
        }//if_2

        String idxColName = cursor.getString(colIndexName);
        colNameList = SdaUtil.joinComma(colNameList, idxColName);
      }//while_1
    }
    catch(Exception e)
    {
      if(context != null)
      {
        String errorText = Messages.getMessageOrKey("Error")+"(IndexColumns): "+SdaUtil.describeError(e);
        if(AppConfig.isDev)
          DebugLog.debug(context, errorText);
        else
          Dialogs.showDefaultMessage(context, errorText);
      }

      colNameList = null;
    }
    finally
    {
      if(cursor != null) cursor.close();
      if(AppConfig.isDev && report != null) DebugLog.debug(context, "SQLiteDbHelper.fixDbTableIndexColumns("+indexName+"):"+SdaUtil.LINE_SEPARATOR+report);
    }

    return colNameList;
  }//getIndexColumns

  /** close
   */
  @Override
  public synchronized void close()
  {
    // Closes the connection opened by ensureOpen, then lets SQLiteOpenHelper close any connection
    // it opened itself. Calling it twice does no harm because database is nulled.
    if(database != null)
    {
      database.close();
      database = null;

      if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.close("+dbPath+")");
    }//if_2

    super.close();
  }//close

  //GETTERS
  public String  getNormalizedPath() { return normalizedPath; }

  /** listIndexes
   * @param  dbTableName;
   * @return listIndexes;
   */
  public ArrayList<IndexDef> listIndexes(final String dbTableName)
  {
    // listIndexes returns one IndexDef per index with its name and unique flag and null columns;
    // describeTable fills those in later. It returns an empty list for a table without indexes,
    // and null when the database is not open or on error.
    if(database == null) return null;

    ArrayList<IndexDef> listIndexes = null;
    StringBuilder      report  = null;
    String query = "PRAGMA index_list("+SdaUtil.quoteSingle(dbTableName)+")";
    Cursor cursor       = null;

    try
    {
      cursor = database.rawQuery(query, null);
      int colCount = cursor.getColumnCount();

      if(AppConfig.isDev)
      {
        report = new StringBuilder("index_list(colCount:"+colCount+")");
        for(short i=0; i < colCount; i++) report.append(cursor.getColumnName(i)+",");
      }//if_2

      int colIndexName = cursor.getColumnIndex("name");
      if(colIndexName < 0) return null;

      int colIndexUnique = cursor.getColumnIndex("unique");
      if(colIndexUnique < 0) return null;

      listIndexes = new ArrayList<IndexDef>();

      while(cursor.moveToNext())
      {
        if(report != null)
        {
          report.append(SdaUtil.LINE_SEPARATOR);
          for(short i=0; i < colCount; i++) report.append(cursor.getString(i)+",");
        }//if_2

        String indexName       = cursor.getString(colIndexName);
        boolean isUniqueIndex  = cursor.getInt(colIndexUnique) > 0;

        IndexDef indexMetadata = new IndexDef(indexName, isUniqueIndex, null);
        listIndexes.add(indexMetadata);
        if(report != null) report.append(SdaUtil.LINE_SEPARATOR+"(indexMetadata:"+indexMetadata.toString()+")");
      }//while_1
    }
    catch(Exception e)
    {
      if(context != null)
      {
        String errorText = Messages.getMessageOrKey("Error")+"(IndexList): "+SdaUtil.describeError(e);
        if(AppConfig.isDev)
          DebugLog.debug(context, errorText);
        else
          Dialogs.showDefaultMessage(context, errorText);
      }

      listIndexes = null;
    }
    finally
    {
      if(cursor != null) cursor.close();
      if(AppConfig.isDev && report != null) DebugLog.debug(context, "SQLiteDbHelper.fixDbTableIndexList("+dbTableName+"):"+SdaUtil.LINE_SEPARATOR+report);
    }

    return listIndexes;
  }//listIndexes

  //GETTERS:
  public int getSchemaVersion() { return schemaVersion; }

  /**
   * Square brackets are SQLite's accepted identifier quotes, so "my table" becomes "[my table]"
   * and can contain spaces or keywords.
   */
  public String quoteIdentifier(String identifier)
  {
    return "["+identifier+"]";
  }//quoteIdentifier

  /** ensureOpen
   * @return ok:
   */
  public boolean ensureOpen()
  {
    // ensureOpen opens the file read-only and directly, without going through SQLiteOpenHelper. It
    // opens only when no connection is held and returns whether one is held afterwards. On failure
    // it reports the error and returns false.
    try
    {
      if(database == null)
      {
        // A cursor cached from an earlier connection must not be reused, so copyTableRows starts a
        // fresh query after reopening.
        cachedCursor = null;
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.openDataBase("+ dbPath + ")");
      }
    }
    catch(Exception e)
    {
      String errorText;

      if(context != null)
      {
        errorText = Messages.getMessageOrKey("Connect SQLiteDb")+"("+dbPath+"), "+Messages.getMessageOrKey("Error")+": "+SdaUtil.describeError(e);
        if(AppConfig.isDev)
          DebugLog.debug(context, errorText);
        else
          Dialogs.showDefaultError(context, errorText);
      }//if_2

      database = null;
    }//try

    return (database != null);
  }//ensureOpen

  /**
   * onCreate and onUpgrade only log. SQLiteOpenHelper calls them only when its own database
   * getters open the file, not when ensureOpen opens it.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.onCreate("+dbPath+")");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    if(AppConfig.isDev) DebugLog.debug(context, "SQLiteDbHelper.onUpgrade("+dbPath+", oldVersion:"+oldVersion+", newVersion:"+newVersion+")");
  }

}//class SqliteDbHelper
