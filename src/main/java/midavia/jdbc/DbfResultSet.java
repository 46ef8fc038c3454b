/*
 * Holds the rows of a select result in memory and serves them as a JDBC ResultSet with a read-only
 * cursor. A caller fills it through setRows, setColumnInfo and setCursorKey. It then moves with
 * next, previous, absolute or relative, each of which goes through loadRow to make one stored
 * Object[] the current row. Typed getters all read through getObject, which turns a stream header
 * cell into a DbFileInputStream, records it for close and writes it back into the row; getBlob and
 * getBytes likewise write their converted value back through updateObject. Name-based getters find
 * the 1-based column with findColumn against the row metadata, and many update and positioning
 * methods throw SQLException.
 */
package midavia.jdbc;

import app.dravovik.BlobImpl;
import app.dravovik.ConnectionInfo;
import app.dravovik.DbFileInputStream;
import app.dravovik.RowMetadata;

import android.annotation.TargetApi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import midavia.common.FileUtils;
import midavia.common.ValueUtil;
import midavia.dto.DbfInStrmDTO;

/**
 * This class is used to contain, edit and move among sql select results.
 * <p>
 * BU SINIF SELECT SONUCLARINI KONTROL EDER, ICER VE DEGISTIRIR
 * Bu modelde birden fazla satir sonucu icin ards dizisi kullanilir.
 */
public class DbfResultSet implements ResultSet {

  /** statement of which scanner is created. */
  private Statement statement;
  /** class that gives information about columns. */
  private ResultSetMetaDataImpl metaData;
  /** column meta data */
  private RowMetadata columnInfo;
  /** Value list */
  private ArrayList rows;
  // Type-concurrency parameters.
  int typeForwardOnly, typeScrollInsensitive,
      typeScrollSensitive, concurrencyReadOnly, concurrencyUpdatable;
  /** current row number starting from one, zero before the first row */
  private int rowIndex;
  /** order of column starting from zero */
  private int columnIndex;
  /** current row content */
  private Object[] currentValues;
  /** holds open streams from columns */
  private ArrayList openStreams;
  /** unique counter of connection that send request */
  private Long cursorKey;

  /**
   * Constructor
   *
   * @param stmt scanner that owns this object
   */
  public DbfResultSet(Statement stmt) {
    // The statement is kept so getConnection can reach its server connection for streamed columns
    // and so getStatement can return it.
    statement = stmt;
    metaData = null;
    columnInfo = null;
    // rows stays null until setRows is called; countRows treats null as an empty result, so moving
    // on a fresh object fails instead of throwing.
    rows = null;
    // The type and concurrency fields are copied from the ResultSet constants; getConcurrency
    // returns concurrencyReadOnly.
    typeForwardOnly = ResultSet.TYPE_FORWARD_ONLY;
    typeScrollInsensitive = ResultSet.TYPE_SCROLL_INSENSITIVE;
    typeScrollSensitive = ResultSet.TYPE_SCROLL_SENSITIVE;
    concurrencyReadOnly = ResultSet.CONCUR_READ_ONLY;
    concurrencyUpdatable = ResultSet.CONCUR_UPDATABLE;
    // rowIndex 0 means before the first row; moving keeps it one above the zero-based list index
    // of the current row.
    rowIndex = 0;
    // -1 marks that no column has been read yet; getObject and updateObject set it, and wasNull
    // reads it back.
    columnIndex = -1;
    currentValues = null;
    openStreams = null;
    cursorKey = null;
  }

  /**
   * Writes the session, cursor key, row order and column order into a stream
   * whose data is not fully buffered.
   *
   * @param stream stream of the column
   * @param columnOrder1 column order starting from one
   * @throws SQLException if connection is broken
   */
  private void writeRowInfo(DbFileInputStream stream,
                            int columnOrder1) throws SQLException {
    // Each call goes through getConnection, which throws SQLException when the statement has no
    // server connection, so a partly sent stream cannot be prepared without one. The row order is
    // the 1-based getRow value at the time of the read, so the stream carries the row that was
    // current when getObject opened it.
    stream.setSession(getConnection());
    stream.setResultSetId(getCursorKey());
    stream.setRowOrder(Integer.valueOf(getRow()));
    stream.setColumnOrder(Integer.valueOf(columnOrder1));
  }

  /**
   * Positions on the given row and loads its values as the current row.
   *
   * @param rowIndex row order starting from zero
   * @return true if row is positioned successfully
   */
  private boolean loadRow(int rowIndex) {
    // Takes a zero-based index, and callers convert from the 1-based rowIndex. An index out of
    // range returns false before currentValues is touched, so the previous row stays current.
    if (rowIndex < 0) {
      return false;
    }
    int size = countRows();
    if (rowIndex >= size) {
      return false;
    }
    // The stored array itself becomes currentValues, not a copy, so writes made through getObject
    // or updateObject persist in rows and are seen again when the cursor comes back to this row. A
    // null entry sets currentValues to null and reports failure, leaving no current row.
    currentValues = (Object[]) (rows.get(rowIndex));
    return currentValues != null;
  }

  /**
   * Adds opened streams to a container in order to close all of them
   * when result set is closed.
   *
   * @param openStrm stream to add
   * @return true if stream is not already included in array
   */
  private boolean registerStream(InputStream openStrm) {
    // The list is created on first use, so close on a result that never opened a stream finds null
    // and skips the loop.
    if (openStreams == null) {
      openStreams = new ArrayList();
    }
    // contains compares with equals, so registering the same stream twice returns false and the
    // stream is closed only once.
    if (openStreams.contains(openStrm)) {
      return false;
    }
    return openStreams.add(openStrm);
  }

  /** @return the number of rows in the result */
  private int countRows() {
    return rows == null ? 0 : rows.size();
  }

  /**
   * @return the session of the connection to which
   * this object sends requests
   * @throws SQLException if connection is broken
   */
  protected ConnectionInfo getConnection() throws SQLException {
    ConnectionInfo cnn = null;
    Statement stmt = getStatement();
    // Only PlainStatement and PreparedStatementImpl can supply a connection; for any other
    // statement type, or a null statement, cnn stays null and the method throws.
    if (stmt instanceof PlainStatement) {
      PlainStatement stmtImpl = (PlainStatement) stmt;
      if (stmtImpl != null) {
        cnn = stmtImpl.getServerConnection();
      }
    } else if (stmt instanceof PreparedStatementImpl) {
      PreparedStatementImpl stmtImpl = (PreparedStatementImpl) stmt;
      if (stmtImpl != null) {
        cnn = stmtImpl.getServerConnection();
      }
    }
    if (cnn == null) {
      throw new SQLException(ValueUtil.getResource("Db.connection.has.been.lost.Later.try.again"));
    }
    return cnn;
  }

  /**
   * Updates column meta data.
   *
   * @param info column metadata
   */
  public void setColumnInfo(RowMetadata info) {
    // findColumn searches this metadata, so until it is set every name-based getter and updater
    // throws.
    columnInfo = info;
  }

  /**
   * Assign a unique id to connection that send request.
   *
   * @param theId the id
   */
  public void setCursorKey(Long theId) {
    // The key is handed to each stream that was not fully buffered, through writeRowInfo.
    cursorKey = theId;
  }

  /**
   * Changes the statement and drops the cached metadata.
   *
   * @param stmt new statement
   */
  protected void setStatement(Statement stmt) {
    // Dropping metaData makes the next getMetaData build a new ResultSetMetaDataImpl.
    statement = stmt;
    metaData = null;
  }

  /**
   * Sets the rows of the result.
   *
   * @param valueList List of series data rows.
   */
  public void setRows(ArrayList valueList) {
    // Each element must be an Object[] holding one row, because loadRow casts it; the list is kept
    // by reference and the cursor position is not reset.
    rows = valueList;
  }

  /** {@inheritDoc} */
  public boolean absolute(int row) throws SQLException {
    // Row 0 is rejected without moving. A positive row r loads list index r-1. A negative row
    // counts back from the end, so with 10 rows absolute(-1) computes 10 + -1 = 9, loads index 9
    // and sets rowIndex to 10, while absolute(-11) computes -1 and fails. On failure rowIndex
    // keeps its old value.
    if (row == 0) {
      return false;
    }
    if (row > 0) {
      boolean rowFound = loadRow(row - 1);
      if (rowFound) {
        rowIndex = row;
      }
      return rowFound;
    } else {
      row = countRows() + row;
      boolean rowFound = loadRow(row);
      if (rowFound) {
        rowIndex = row + 1;
      }
      return rowFound;
    }
  }

  /** {@inheritDoc} */
  public void afterLast() throws SQLException {
    // On an empty result nothing changes, so isAfterLast stays false. Otherwise rowIndex goes one
    // past the count, e.g. 6 for 5 rows, and clearing currentValues makes getObject return null
    // until the cursor moves.
    int rowCount = countRows();
    if (rowCount <= 0) {
      return;
    }
    this.rowIndex = rowCount + 1;
    this.currentValues = null;
  }

  /**
   * @return rows buffer
   */
  public ArrayList getRows() {
    return rows;
  }

  /** {@inheritDoc} */
  public void beforeFirst() throws SQLException {
    // Same guard for an empty result; resetting rowIndex to 0 makes the next call to next load
    // list index 0.
    if (countRows() <= 0) {
      return;
    }
    this.rowIndex = 0;
    this.currentValues = null;
  }

  /**
   * @return Anahtar
   */
  public Long getCursorKey() {
    return cursorKey;
  }

  /** {@inheritDoc} */
  public void cancelRowUpdates() throws SQLException {
    throw (new SQLException("cancelRowUpdate is not supported!"));
  }

  /** {@inheritDoc} */
  public void clearWarnings() throws SQLException {
  }

  /** {@inheritDoc} */
  public void close() throws SQLException {
    // Each registered stream is closed in turn; an IOException is printed and the loop goes on
    // with the rest. Dropping the list means a second close does nothing, while rows and position
    // are left as they are.
    int streamCount = (openStreams == null ? 0 : openStreams.size());
    if (streamCount > 0) {
      for (int i = 0; i < streamCount; i++) {
        InputStream inStrm = (InputStream) openStreams.get(i);
        try {
          inStrm.close();
        } catch (IOException ioEx) {
          ioEx.printStackTrace();
        }
      } // end of for
    }
    openStreams = null;
  }

  /**
   * @return column metadata
   */
  public RowMetadata getColumnInfo() {
    return columnInfo;
  }

  /** {@inheritDoc} */
  public void deleteRow() throws SQLException {
    throw (new SQLException("deleteRow is not supported!"));
  }

  /**
   * @param columnLabel column name
   * @return the order of column starting from one
   * @throws SQLException if the column is unknown
   */
  public int findColumn(String columnLabel) throws SQLException {
    if (ValueUtil.isEmpty(columnLabel)) {
      throw (new SQLException("Column name unknown!"));
    }
    if (columnInfo == null) {
      throw (new SQLException("Row column metadata unknown!"));
    }
    // Names are matched case-insensitively in column order, so with duplicate names the first
    // match wins. The returned order is 1-based, e.g. a match at metadata index 2 returns 3. An
    // empty label, missing metadata or no match throws SQLException.
    int colCnt = columnInfo.getColumnCount();
    for (int i = 0; i < colCnt; i++) {
      if (ValueUtil.equalsIgnoreCaseSafe(columnLabel, columnInfo.getColumnName(i))) {
        return i + 1;
      }
    }
    throw (new SQLException(columnLabel + " " + ValueUtil.getResource("screen.named.column.invalid")));
  }

  /** {@inheritDoc} */
  public boolean first() throws SQLException {
    // Goes through absolute(1), which loads list index 0 and sets rowIndex to 1.
    return absolute(1);
  }

  /** {@inheritDoc} */
  public Array getArray(int arg0) throws SQLException {
    throw (new SQLException("getArray is not supported!"));
  }

  /** {@inheritDoc} */
  public Array getArray(String arg0) throws SQLException {
    return getArray(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public InputStream getAsciiStream(int arg0) throws SQLException {
    // ASCII streams are served by getBinaryStream, so a String cell is encoded there with the
    // platform default charset.
    return getBinaryStream(arg0);
  }

  /** {@inheritDoc} */
  public InputStream getAsciiStream(String arg0) throws SQLException {
    return getAsciiStream(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public BigDecimal getBigDecimal(int arg0) throws SQLException {
    try {
      // A null cell yields null. Otherwise ValueUtil.toBigDecimalOrNull converts it. A null result
      // is thrown as an Exception so that the catch below wraps it, like any failure from
      // getObject, into one SQLException with the invalid-object message.
      Object currObj = getObject(arg0);
      if (currObj == null) {
        return null;
      }
      BigDecimal val = ValueUtil.toBigDecimalOrNull(currObj);
      if (val == null) {
        throw new Exception(currObj + ", BigDecimal convert error!");
      }
      return val;
    } catch (Exception e) {
      throw new SQLException(ValueUtil.getResource("screen.Invalid.object") + ": " +
                             ValueUtil.describeException(e));
    }
  }

  /** {@inheritDoc} */
  public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
    throw (new SQLException("getBigDecimal is not supported!"));
  }

  /** {@inheritDoc} */
  public BigDecimal getBigDecimal(String arg0) throws SQLException {
    return getBigDecimal(findColumn(arg0));
  }

  /** {@inheritDoc} */
  @Deprecated
  public BigDecimal getBigDecimal(String arg0, int arg1) throws SQLException {
    // The name form delegates to getBigDecimal(int, int), which throws unconditionally, so this
    // overload throws too once the column is found.
    return getBigDecimal(findColumn(arg0), arg1);
  }

  /** {@inheritDoc} */
  public InputStream getBinaryStream(int arg0) throws SQLException {
    Object obj = getObject(arg0);
    if (obj == null) {
      return null;
    }
    // A cell that already holds an InputStream, including a DbFileInputStream opened by getObject,
    // is returned itself, so repeated calls hand back the same stream at its current read
    // position.
    if (obj instanceof InputStream) {
      return (InputStream) obj;
    }
    if (obj instanceof String) {
      // String text is turned into bytes with the platform default charset before being wrapped.
      obj = ((String)obj).getBytes();
    }
    if (obj instanceof byte[]) {
      return new ByteArrayInputStream((byte[]) obj);
    }
    // Any other type, e.g. a Number or a Date, is rejected.
    String clsName = obj.getClass().getName();
    throw (new SQLException("Object type:" + clsName + " is not supported for BinaryStream!"));
  }

  /** {@inheritDoc} */
  public InputStream getBinaryStream(String arg0) throws SQLException {
    return getBinaryStream(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Blob getBlob(int arg0) throws SQLException {
    Object colValue = getObject(arg0);
    if (colValue == null) {
      return null;
    }
    Blob blbObj = null;
    // A BlobImpl cell is returned as is. Streams, Strings (encoded with the default charset) and
    // byte arrays are wrapped in a new BlobImpl, and other types throw.
    if (colValue instanceof BlobImpl) {
      return (BlobImpl) colValue;
    }
    if (colValue instanceof InputStream) {
      blbObj = new BlobImpl((InputStream) colValue);
    } else {
      if (colValue instanceof String) {
        colValue = ((String)colValue).getBytes();
      }
      if (colValue instanceof byte[]) {
        blbObj = new BlobImpl((byte[]) colValue);
      } else {
        String className = colValue.getClass().getName();
        throw (new SQLException("Object type:" + className + " is not supported for Blob!"));
      }
    }
    // Writing the BlobImpl back into the current row means later reads of this column return the
    // same Blob instead of wrapping the stream again.
    updateObject(arg0, blbObj);
    return blbObj;
  }

  /** {@inheritDoc} */
  public Blob getBlob(String arg0) throws SQLException {
    return getBlob(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public boolean getBoolean(int arg0) throws SQLException {
    Object currObj = getObject(arg0);
    // A Boolean cell is used directly. Other values go through getString: null or empty text gives
    // false, and other text is compared with "0", so the text "0" reads as false.
    if (currObj instanceof Boolean) {
      return ((Boolean) currObj).booleanValue();
    }
    String currStr = getString(arg0);
    if (ValueUtil.isEmpty(currStr)) {
      return false;
    }
    return ValueUtil.isNotEqual(currStr, "0");
  }

  /** {@inheritDoc} */
  public boolean getBoolean(String arg0) throws SQLException {
    return getBoolean(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public byte getByte(int arg0) throws SQLException {
    // The narrowing cast keeps the low 8 bits of the long, so a stored 300 comes back as 44 and no
    // overflow error is raised.
    return (byte) getLong(arg0);
  }

  /** {@inheritDoc} */
  public byte getByte(String arg0) throws SQLException {
    return getByte(findColumn(arg0));
  }

  /**
   * @param arg0 column order starting from one
   */
  public byte[] getBytes(int arg0) throws SQLException {
    Object obj = getObject(arg0);
    if (obj == null) {
      return null;
    }
    // A byte array cell is returned as the same array object, so changes made by the caller show
    // in the row.
    if (obj instanceof byte[]) {
      return (byte[]) obj;
    }
    byte val[] = null;
    try {
      if (obj instanceof InputStream) {
        // Stream content is read with FileUtils.readAllBytes, passing 50000000. Any other value is
        // encoded from its toString with the default charset.
        val = FileUtils.readAllBytes((InputStream) obj,
                                     Integer.valueOf(50000000));
      } else {
        val = obj.toString().getBytes();
      }
      // Storing the bytes back replaces a stream in the row, so the stream is consumed once and
      // later calls return the array.
      updateObject(arg0, val);
      return val;
    } catch (java.lang.OutOfMemoryError e) {
      String msg = ValueUtil.getResource("OutOfMemoryError") +
                   "(getBytes):" +
                   ValueUtil.nullToEmpty(e.getMessage());
      throw (new SQLException(msg));
    } catch (Exception e) {
      throw (new SQLException(ValueUtil.describeException(e)));
    }
  }

  /** {@inheritDoc} */
  public byte[] getBytes(String arg0) throws SQLException {
    return getBytes(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Reader getCharacterStream(int arg0) throws SQLException {
    throw (new SQLException("getCharacterStream is not supported!"));
  }

  /** {@inheritDoc} */
  public Reader getCharacterStream(String arg0) throws SQLException {
    return getCharacterStream(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Clob getClob(int arg0) throws SQLException {
    throw (new SQLException("getClob is not supported!"));
  }

  /** {@inheritDoc} */
  public Clob getClob(String arg0) throws SQLException {
    return getClob(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public int getConcurrency() throws SQLException {
    // Reports the value copied from CONCUR_READ_ONLY, even though updateObject can change cached
    // cell values.
    return this.concurrencyReadOnly;
  }

  /** {@inheritDoc} */
  public String getCursorName() throws SQLException {
    throw (new SQLException("getCursorName is not supported!"));
  }

  /** {@inheritDoc} */
  public Date getDate(int arg0) throws SQLException {
    try {
      Object objVal = getObject(arg0);
      if (objVal == null) {
        return null;
      }
      // A java.sql.Date is returned as is, another java.util.Date is converted by
      // ValueUtil.toSqlDate, and anything else is parsed from its text.
      if (objVal instanceof Date) {
        return (Date) objVal;
      }
      if (objVal instanceof java.util.Date) {
        return ValueUtil.toSqlDate((java.util.Date) objVal);
      }
      if (!(objVal instanceof String)) {
        objVal = objVal.toString();
      }
      String msg = (String) objVal;
      String dbPtrn = ValueUtil.COMPACT_DATE_PATTERN + "HHmmssSSS";  //HHmmss + 3 digits for milliseconds
      // The parse pattern is cut to the length of the text, so shorter values use only the leading
      // pattern letters. For example, text six characters longer than COMPACT_DATE_PATTERN is
      // parsed with that pattern plus "HHmmss", and text of full length also takes "SSS". Text
      // longer than the full pattern keeps the whole pattern.
      int timeLen = Math.min(dbPtrn.length(), msg.length());
      String javaPtrn = ValueUtil.substringRange(dbPtrn, 0, timeLen);
      return ValueUtil.parseSqlDate(msg, javaPtrn);
    } catch (Exception e) {
      throw new SQLException(ValueUtil.getResource("screen.Invalid.object") + ": " +
                             ValueUtil.describeException(e));
    }
  }

  /** {@inheritDoc} */
  public Date getDate(int arg0, Calendar arg1) throws SQLException {
    throw (new SQLException("getDate is not supported!"));
  }

  /** {@inheritDoc} */
  public Date getDate(String arg0) throws SQLException {
    return getDate(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Date getDate(String columnName, Calendar cal) throws SQLException {
    throw (new SQLException("getDate is not supported!"));
  }

  /** {@inheritDoc} */
  public double getDouble(int arg0) throws SQLException {
    try {
      Object objVal = getObject(arg0);
      // A null cell returns 0.0, which only wasNull can tell apart from a stored zero.
      if (objVal == null) {
        return 0.0D;
      }
      if (objVal instanceof Double) {
        return ((Number) objVal).doubleValue();
      }
      if (objVal instanceof BigDecimal) {
        return ((BigDecimal) objVal).doubleValue();
      }
      if (objVal instanceof Float) {
        return ((Float) objVal).doubleValue();
      }
      // Double, BigDecimal and Float are converted numerically. Other types, such as Integer or
      // Long, go through toString and ValueUtil.parseLocalDouble, so an Integer 5 is parsed from
      // the text "5".
      if (!(objVal instanceof String)) {
        objVal = objVal.toString();
      }
      String msg = (String) objVal;
      return ValueUtil.parseLocalDouble(msg);
    } catch (Exception e) {
      throw new SQLException(ValueUtil.getResource("screen.Invalid.object") + ": " +
                             ValueUtil.describeException(e));
    }
  }

  /** {@inheritDoc} */
  public double getDouble(String arg0) throws SQLException {
    return getDouble(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public int getFetchDirection() throws SQLException {
    return ResultSet.FETCH_FORWARD;
  }

  /** {@inheritDoc} */
  public int getFetchSize() throws SQLException {
    throw (new SQLException("getFetchSize is not supported!"));
  }

  /** {@inheritDoc} */
  public float getFloat(int arg0) throws SQLException {
    // Narrowing double to float can lose precision, and values beyond float range become infinity.
    return (float) getDouble(arg0);
  }

  /** {@inheritDoc} */
  public float getFloat(String arg0) throws SQLException {
    return getFloat(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public int getHoldability() throws SQLException {
    return 0;
  }

  /** {@inheritDoc} */
  public int getInt(int arg0) throws SQLException {
    // The cast keeps the low 32 bits of the long, so 4294967301 (2^32 + 5) becomes 5.
    return (int) getLong(arg0);
  }

  /** {@inheritDoc} */
  public int getInt(String arg0) throws SQLException {
    return getInt(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public long getLong(int arg0) throws SQLException {
    try {
      // A null cell gives 0. Numbers use longValue, which truncates, so a Double 2.9 gives 2. Text
      // goes through Long.parseLong, so "2.9" throws NumberFormatException, which is wrapped in
      // SQLException like any failure from getObject.
      Object num = getObject(arg0);
      if (num == null) {
        return 0;
      }
      if (num instanceof Number) {
        return ((Number) num).longValue();
      }
      if (num instanceof String) {
        return Long.parseLong((String) num);
      }
      return Long.parseLong(num.toString());
    } catch (Exception e) {
      throw new SQLException(ValueUtil.getResource("screen.Invalid.object") + ": " +
                             ValueUtil.describeException(e));
    }
  }

  /** {@inheritDoc} */
  public long getLong(String arg0) throws SQLException {
    return getLong(findColumn(arg0));
  }

  /**
   * @return the entire meta data object.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    // Built on first request and reused until setStatement drops it.
    if (metaData == null) {
      metaData = new ResultSetMetaDataImpl(this);
    }
    return metaData;
  }

  public Reader getNCharacterStream(int arg0) throws SQLException {
    return null;
  }

  public Reader getNCharacterStream(String arg0) throws SQLException {
    return null;
  }

  @TargetApi(9)
  public NClob getNClob(int arg0) throws SQLException {
    return null;
  }

  @TargetApi(9)
  public NClob getNClob(String arg0) throws SQLException {
    return null;
  }

  public String getNString(int arg0) throws SQLException {
    return null;
  }

  public String getNString(String arg0) throws SQLException {
    return null;
  }

  /** {@inheritDoc} */
  public Object getObject(int columnOrder) throws SQLException {
    // With no current row (before the first, after afterLast, or after a move to a null entry)
    // every column reads as null instead of throwing. Otherwise the 1-based order must lie within
    // the row length.
    if (currentValues == null) {
      return null;
    }
    if ((columnOrder <= 0) || (columnOrder > currentValues.length)) {
      throw (new SQLException("Invalid column order!"));
    }
    // wasNull relies on the column recorded here; it is set before the value is read, null cells
    // included.
    columnIndex = columnOrder - 1;
    Object currVal = currentValues[columnIndex];
    if (currVal != null) {
      // A DbfInStrmDTO cell is a stream header. It is opened as a DbFileInputStream and registered
      // so close will close it. When not all data came with the header, it is also given the
      // session, cursor key, row and column.
      if (currVal instanceof DbfInStrmDTO) {
        DbfInStrmDTO strmHdr = (DbfInStrmDTO) currVal;
        DbFileInputStream dbStrm = new DbFileInputStream(strmHdr);
        registerStream(dbStrm);
        if (!dbStrm.isWholeDataBuffered()) {  //Eger stream in tamami gonderilmediyse column info da gidecek
          writeRowInfo(dbStrm, columnOrder);
        }
        // Because currentValues is the stored row array, the replacement persists: reading this
        // column again, even after moving away and back, returns this stream instead of opening
        // another.
        currentValues[columnIndex] = dbStrm;  // the opened stream replaces its header
        return dbStrm;
      }
      return currVal;
    }
    return null;
  }

  /** {@inheritDoc} */
  public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
    throw(new SQLException("Does not support getObject."));
  }

  /** {@inheritDoc} */ 
  public Object getObject(String columnName) throws SQLException {
    return getObject(findColumn(columnName));
  }

  /** {@inheritDoc} */
  public Object getObject(String colName, Map<String, Class<?>> map) throws SQLException {
    throw(new SQLException("Does not support getObject."));
  }

  /** {@inheritDoc} */
  public Ref getRef(int arg0) throws SQLException {
    throw (new SQLException("getRef is not supported!"));
  }

  /** {@inheritDoc} */
  public Ref getRef(String arg0) throws SQLException {
    return getRef(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public int getRow() throws SQLException {
    // rowIndex is returned directly, so this is 0 before the first row and count + 1 after
    // afterLast.
    return rowIndex;
  }

  @TargetApi(9)
  public RowId getRowId(int arg0) throws SQLException {
    return null;
  }

  @TargetApi(9)
  public RowId getRowId(String arg0) throws SQLException {
    return null;
  }

  @TargetApi(9)
  public SQLXML getSQLXML(int arg0) throws SQLException {
    return null;
  }

  @TargetApi(9)
  public SQLXML getSQLXML(String arg0) throws SQLException {
    return null;
  }

  /** {@inheritDoc} */
  public short getShort(int arg0) throws SQLException {
    // The cast keeps the low 16 bits, so a stored 70000 becomes 4464.
    return (short) getLong(arg0);
  }

  /** {@inheritDoc} */
  public short getShort(String arg0) throws SQLException {
    return getShort(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Statement getStatement() throws SQLException {
    return statement;
  }

  /** {@inheritDoc} */
  public String getString(int arg0) throws SQLException {
    try {
      // ValueUtil.toText renders the cell. Any failure, including an SQLException from getObject,
      // is wrapped again with the invalid-object message.
      return ValueUtil.toText(getObject(arg0));
    } catch (Exception e) {
      throw new SQLException(ValueUtil.getResource("screen.Invalid.object") + ": " +
                             ValueUtil.describeException(e));
    }
  }

  /** {@inheritDoc} */
  public String getString(String arg0) throws SQLException {
    return getString(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Time getTime(int arg0) throws SQLException {
    // The Time is built from the full timestamp's milliseconds, so the date part stays inside the
    // returned value.
    Timestamp timStmp = getTimestamp(arg0);
    if (timStmp == null) {
      return null;
    }
    return new Time(timStmp.getTime());
  }

  /** {@inheritDoc} */
  public Time getTime(int arg0, Calendar arg1) throws SQLException {
    throw (new SQLException("getTime is not supported!"));
  }

  /** {@inheritDoc} */
  public Time getTime(String arg0) throws SQLException {
    return getTime(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Time getTime(String columnName, Calendar cal) throws SQLException {
    throw (new SQLException("getTime is not supported!"));
  }

  /**
   * Handles following conditions:
   * <li>current value is already timestamp: no need to instantiate
   * <li>current value is a java.util.Date, then it is converted
   * <li>current value is string
   *
   * @param arg0 column order starting from one
   */
  public Timestamp getTimestamp(int arg0) throws SQLException {
    try {
      Object objVal = getObject(arg0);
      if (objVal == null) {
        return null;
      }
      // A Timestamp is returned as is, another java.util.Date is converted by
      // ValueUtil.toTimestamp, and anything else is parsed from its text.
      if (objVal instanceof Timestamp) {
        return (Timestamp) objVal;
      }
      if (objVal instanceof java.util.Date) {
        return ValueUtil.toTimestamp((java.util.Date) objVal);
      }
      if (!(objVal instanceof String)) {
        objVal = objVal.toString();
      }
      String msg = (String) objVal;
      String dbPtrn = ValueUtil.COMPACT_DATE_PATTERN + "HHmmssSSS";  //HHmmss + 3 digits for milliseconds
      // Same cutting as in getDate: text three characters shorter than the full pattern is parsed
      // without the "SSS" milliseconds part.
      int timeLen = Math.min(dbPtrn.length(), msg.length());
      String javaPtrn = ValueUtil.substringRange(dbPtrn, 0, timeLen);
      return ValueUtil.parseTimestamp(msg, javaPtrn);
    } catch (Exception e) {
      throw new SQLException(ValueUtil.getResource("screen.Invalid.object") + ": " +
                             ValueUtil.describeException(e));
    }
  }

  /** {@inheritDoc} */
  public Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException {
    throw (new SQLException("getTimestamp is not supported!"));
  }

  /** {@inheritDoc} */
  public Timestamp getTimestamp(String arg0) throws SQLException {
    return getTimestamp(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
    throw new SQLException("getTimestamp is not supported!");
  }

  /** {@inheritDoc} */
  public int getType() throws SQLException {
    throw (new SQLException("getType is not supported!"));
  }

  /** {@inheritDoc} */
  public URL getURL(int arg0) throws SQLException {
    throw (new SQLException("getURL is not supported!"));
  }

  /** {@inheritDoc} */
  public URL getURL(String arg0) throws SQLException {
    return getURL(findColumn(arg0));
  }

  /** {@inheritDoc} */
  @Deprecated
  public InputStream getUnicodeStream(int arg0) throws SQLException {
    // Unicode streams are the same object that getBinaryStream returns, with no conversion.
    return getBinaryStream(arg0);
  }

  /** {@inheritDoc} */
  @Deprecated
  public InputStream getUnicodeStream(String arg0) throws SQLException {
    return getUnicodeStream(findColumn(arg0));
  }

  /** {@inheritDoc} */
  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  /** {@inheritDoc} */
  public void insertRow() throws SQLException {
    throw (new SQLException("insertRow is not supported!"));
  }

  /** {@inheritDoc} */
  public boolean isAfterLast() throws SQLException {
    int size = countRows();
    // True only when the result has rows and rowIndex is past the count, as afterLast sets it. A
    // failed next on the last row leaves rowIndex on that row, so this stays false there.
    if ((rowIndex > size) && (size > 0)) {
      return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  public boolean isBeforeFirst() throws SQLException {
    // An empty result never reports before-first, even though rowIndex is 0.
    if ((rowIndex == 0) && (countRows() > 0)) {
      return true;
    }
    return false;
  }

  public boolean isClosed() throws SQLException {
    return false;
  }

  /** {@inheritDoc} */
  public boolean isFirst() throws SQLException {
    return (rowIndex == 1);
  }

  /** {@inheritDoc} */
  public boolean isLast() throws SQLException {
    // The guard stops an empty result, at rowIndex 0, from matching a count of 0.
    if (rowIndex <= 0) {
      return false;
    } else {
      return (rowIndex == countRows());
    }
  }

  public boolean isWrapperFor(Class<?> arg0) throws SQLException {
    return false;
  }

  /** {@inheritDoc} */
  public boolean last() throws SQLException {
    // Goes through absolute(-1), which loads list index count - 1 and sets rowIndex to count.
    return absolute(-1);
  }

  /** {@inheritDoc} */
  public void moveToCurrentRow() throws SQLException {
    throw (new SQLException("moveToCurrentRow is not supported!"));
  }

  /** {@inheritDoc} */
  public void moveToInsertRow() throws SQLException {
    throw (new SQLException("moveToInsertRow is not supported!"));
  }

  /** {@inheritDoc} */
  public boolean next() throws SQLException {
    // rowIndex, the 1-based current row, is also the zero-based index of the next row, so from 0
    // this loads index 0 and moves to 1. At the end the load fails, rowIndex stays on the last row
    // and currentValues keeps that row.
    boolean hasNext = loadRow(rowIndex);
    if (hasNext) {
      rowIndex++;
    }
    return hasNext;
  }

  /** {@inheritDoc} */
  public boolean previous() throws SQLException {
    // The previous row has zero-based index rowIndex - 2: on row 3 this loads index 1 and moves to
    // row 2. On row 1 the index is -1, the call fails and the cursor stays on row 1.
    boolean hasPrv = loadRow(rowIndex - 2);
    if (hasPrv) {
      rowIndex--;
    }
    return hasPrv;
  }

  /** {@inheritDoc} */
  public void refreshRow() throws SQLException {
    throw (new SQLException("refreshRow is not supported!"));
  }

  /** {@inheritDoc} */
  public boolean relative(int relRow) throws SQLException {
    // The target's zero-based index is rowIndex + relRow - 1, so on row 2 relative(3) loads index
    // 4 and moves to row 5, and relative(0) reloads the current row. A target outside the list
    // returns false without moving.
    boolean rowFound = loadRow(rowIndex + relRow - 1);
    if (rowFound) {
      rowIndex += relRow;
    }
    return rowFound;
  }

  /** {@inheritDoc} */
  public boolean rowDeleted() throws SQLException {
    throw (new SQLException("rowDeleted is not supported!"));
  }

  /** {@inheritDoc} */
  public boolean rowInserted() throws SQLException {
    throw (new SQLException("rowInserted is not supported!"));
  }

  /** {@inheritDoc} */
  public boolean rowUpdated() throws SQLException {
    throw (new SQLException("rowUpdated is not supported!"));
  }

  /** {@inheritDoc} */
  public void setFetchDirection(int arg0) throws SQLException {
    throw (new SQLException("setFetchDirection is not supported!"));
  }

  /** {@inheritDoc} */
  public void setFetchSize(int arg0) throws SQLException {
    // Both branches throw: a non-positive size gets a range message and a positive size a
    // not-supported one.
    if (arg0 <= 0) {
      throw (new SQLException("Condition 0 <= rows <= this.getMaxRows() is not satisfied!"));
    }
    throw (new SQLException("setFetchSize is not supported!"));
  }

  public <T> T unwrap(Class<T> arg0) throws SQLException {
    return null;
  }

  /** {@inheritDoc} */
  public void updateArray(int arg0, Array arg1) throws SQLException {
    throw (new SQLException("updateArray is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateArray(String arg0, Array arg1) throws SQLException {
    throw (new SQLException("updateArray is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateAsciiStream(int arg0, InputStream arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException {
    throw (new SQLException("updateAsciiStream is not supported!"));
  }

  public void updateAsciiStream(int arg0, InputStream x, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateAsciiStream(String arg0, InputStream arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateAsciiStream(String arg0, InputStream arg1, int arg2) throws SQLException {
    throw (new SQLException("updateAsciiStream is not supported!"));
  }

  public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateBigDecimal(int arg0, BigDecimal arg1) throws SQLException {
    throw (new SQLException("updateBigDecimal is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateBigDecimal(String arg0, BigDecimal arg1) throws SQLException {
    throw (new SQLException("updateDecimal is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateBinaryStream(int arg0, InputStream arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException {
    throw (new SQLException("updateBinaryStream is not supported!"));
  }

  public void updateBinaryStream(int i, InputStream x, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateBinaryStream(String arg0, InputStream arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateBinaryStream(String arg0, InputStream arg1, int arg2)
      throws SQLException {
    throw (new SQLException("updateBinaryStream is not supported!"));
  }

  public void updateBinaryStream(String columnName, InputStream x, long length)
      throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateBlob(int arg0, InputStream arg1) throws SQLException {
  }

  public void updateBlob(int i, InputStream inputStream, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateBlob(int arg0, Blob arg1) throws SQLException {
    throw (new SQLException("updateBlob is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateBlob(String arg0, InputStream arg1) throws SQLException {
  }

  public void updateBlob(String columnName, InputStream inputStream, long length)
      throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateBlob(String arg0, Blob arg1) throws SQLException {
    throw (new SQLException("updateBlob is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateBoolean(int arg0, boolean arg1) throws SQLException {
    throw (new SQLException("updateBoolean is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateBoolean(String arg0, boolean arg1) throws SQLException {
    throw (new SQLException("updateBoolean is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateByte(int arg0, byte arg1) throws SQLException {
    throw (new SQLException("updateByte is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateByte(String arg0, byte arg1) throws SQLException {
    throw (new SQLException("updateByte is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateBytes(int arg0, byte[] arg1) throws SQLException {
    throw (new SQLException("updateBytes is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateBytes(String arg0, byte[] arg1) throws SQLException {
    throw (new SQLException("updateBytes is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateCharacterStream(int arg0, Reader arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException {
    throw (new SQLException("updateCharacterStream is not supported!"));
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateCharacterStream(String arg0, Reader arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException {
    throw (new SQLException("updateCharacter is not supported!"));
  }

  public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateClob(int arg0, Reader arg1) throws SQLException {
  }

  @SuppressWarnings("unused")
  public void updateClob(int i, Reader reader, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateClob(int arg0, Clob arg1) throws SQLException {
    throw (new SQLException("updateClob is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateClob(String arg0, Reader arg1) throws SQLException {
  }

  @SuppressWarnings("unused")
  public void updateClob(String columnName, Reader reader, long length)
      throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateClob(String arg0, Clob arg1) throws SQLException {
    throw (new SQLException("updateClob is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateDate(int arg0, Date arg1) throws SQLException {
    throw (new SQLException("updateDate is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateDate(String arg0, Date arg1) throws SQLException {
    throw (new SQLException("updateDate is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateDouble(int arg0, double arg1) throws SQLException {
    throw (new SQLException("updateDouble is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateDouble(String arg0, double arg1) throws SQLException {
    throw (new SQLException("updateDouble is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateFloat(int arg0, float arg1) throws SQLException {
    throw (new SQLException("updateFloat is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateFloat(String arg0, float arg1) throws SQLException {
    throw (new SQLException("updateFloat is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateInt(int arg0, int arg1) throws SQLException {
    throw (new SQLException("updateInt is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateInt(String arg0, int arg1) throws SQLException {
    // Finds the column and then delegates to updateInt(int, int), which throws unconditionally.
    updateInt(findColumn(arg0), arg1);
  }

  /** {@inheritDoc} */
  public void updateLong(int arg0, long arg1) throws SQLException {
    throw (new SQLException("updateLong is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateLong(String arg0, long arg1) throws SQLException {
    throw (new SQLException("updateLong is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateNCharacterStream(int arg0, Reader arg1) throws SQLException {
  }

  public void updateNCharacterStream(int i, Reader reader, long length) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateNCharacterStream(String arg0, Reader arg1) throws SQLException {
  }

  public void updateNCharacterStream(String columnName, Reader reader, long length)
      throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateNClob(int arg0, Reader arg1) throws SQLException {
  }

  public void updateNClob(int arg0, Reader arg1, long arg2) throws SQLException {
  }

  @TargetApi(9)
  public void updateNClob(int arg0, NClob nClob) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateNClob(String arg0, Reader arg1) throws SQLException {
  }

  public void updateNClob(String arg0, Reader arg1, long arg2)
      throws SQLException {
  }

  @TargetApi(9)
  public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateNString(int arg0, String arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateNString(String arg0, String arg1) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateNull(int arg0) throws SQLException {
    throw (new SQLException("updateNull is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateNull(String arg0) throws SQLException {
    throw (new SQLException("updateNull is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateObject(int arg0, Object arg1) throws SQLException {
    // With no current row the value is dropped without error.
    if (currentValues == null) {
      return;
    }
    if ((arg0 <= 0) || (arg0 > currentValues.length)) {
      throw (new SQLException("Invalid column order!"));
    }
    columnIndex = arg0 - 1;
    // The write goes into the stored row array, so the value replaces the cell for later reads of
    // this row, typed getters included, and wasNull afterwards checks this column.
    currentValues[columnIndex] = arg1;
  }

  /** {@inheritDoc} */
  public void updateObject(int arg0, Object arg1, int arg2) throws SQLException {
    throw (new SQLException("updateObject is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateObject(String arg0, Object arg1) throws SQLException {
    updateObject(findColumn(arg0), arg1);
  }

  /** {@inheritDoc} */
  public void updateObject(String arg0, Object arg1, int arg2)
      throws SQLException {
    throw (new SQLException("updateObject is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateRef(int arg0, Ref arg1) throws SQLException {
    throw (new SQLException("updateRef is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateRef(String arg0, Ref arg1) throws SQLException {
    throw (new SQLException("updateRef is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateRow() throws SQLException {
    throw (new SQLException("updateRow is not supported!"));
  }

  @TargetApi(9)
  public void updateRowId(int arg0, RowId rowId) throws SQLException {
  }

  @TargetApi(9)
  public void updateRowId(String arg0, RowId rowId) throws SQLException {
  }

  @TargetApi(9)
  public void updateSQLXML(int arg0, SQLXML sqlXML) throws SQLException {
  }

  @TargetApi(9)
  public void updateSQLXML(String arg0, SQLXML sqlXML) throws SQLException {
  }

  /** {@inheritDoc} */
  public void updateShort(int arg0, short arg1) throws SQLException {
    throw (new SQLException("updateShort is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateShort(String arg0, short arg1) throws SQLException {
    throw (new SQLException("updateShort is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateString(int arg0, String arg1) throws SQLException {
    throw (new SQLException("updateString is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateString(String arg0, String arg1) throws SQLException {
    throw (new SQLException("updateString is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateTime(int arg0, Time arg1) throws SQLException {
    throw (new SQLException("updateTime is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateTime(String arg0, Time arg1) throws SQLException {
    throw (new SQLException("updateTime is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateTimestamp(int arg0, Timestamp arg1) throws SQLException {
    throw (new SQLException("updateTimestamp is not supported!"));
  }

  /** {@inheritDoc} */
  public void updateTimestamp(String arg0, Timestamp arg1) throws SQLException {
    throw (new SQLException("updateTimestamp is not supported!"));
  }

  /** {@inheritDoc} */
  public boolean wasNull() throws SQLException {
    // Reads again the last column touched by getObject or updateObject. Before any read
    // columnIndex is -1, so this asks for column 0, which throws when a row is current and reports
    // true when none is.
    return getObject(columnIndex + 1) == null;
  }

  /** {@inheritDoc} */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    try {
      // Class.cast passes null through, so a null cell returns null for any requested type. A cell
      // of another type becomes an SQLException naming the column and the type.
      return type.cast(getObject(columnIndex));
    } catch (ClassCastException e) {
      throw new SQLException("Column " + columnIndex + " is not a " + type.getName() + "!");
    }
  }

  /** {@inheritDoc} */
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    // The label is turned into a 1-based order by findColumn, so an unknown name throws before any
    // cast.
    return getObject(findColumn(columnLabel), type);
  }
}
