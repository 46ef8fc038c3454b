/*
 * Manages a bookkeeping table of 13 positional columns, where each row points at one row of a
 * table, index or long-data file by file name and start position. newRowValues builds rows in the
 * order that createTableDefinition declares, and the get methods read them back by fixed position.
 * updateBlockingRows applies queued entries to their files and marks the applied ones StartOp;
 * setCommitOk and setRollbackOk later overwrite that Status. insertDeleteRowsByLock deletes
 * checked rows and inserts new ones while a per-session lock is held.
 */
package app.talnotix;

import app.dravovik.DmlContext;
import app.dravovik.IndexRow;
import app.dravovik.LongDataRow;
import app.dravovik.TableRow2;

import midavia.common.ValueUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TempTableDml extends DravoVik {
  /**
   * Text values of the Status column: newRowValues and updateBlockingRows write StartOp,
   * setCommitOk and setRollbackOk write the other two, and the is methods compare against them.
   */
  private static final String STATUS_START_OP = "StartOp";
  private static final String STATUS_COMMIT_OK = "CommitOk";
  private static final String STATUS_ROLLBACK_OK = "RollbackOk";
  /**
   * Public type names; createTableDefinition uses INTEGER, BIGINT and BYTE.
   */
  public static final String LONG_CHAR_TYPE = "LONGCHAR";
  public static final String LONG_TEXT_TYPE = "LONGTEXT";
  public static final String BIG_INT_TYPE = "BIGINT";
  public static final String INTEGER_TYPE = "INTEGER";
  public static final String SMALL_INT_TYPE = "SMALLINT";
  public static final String BYTE_TYPE = "BYTE";

  private final byte STATUS_MARK = 13;
  private final byte STATUS_NONE = 0;
  private final byte STATUS_NEW = 1;
  private final byte STATUS_UPDATE = 2;
  private final byte STATUS_DELETE = 3;
  private final byte STATUS_COMMITTED = 4;
  private final byte STATUS_ROLLED_BACK = 5;
  private final byte STATUS_LOCKED = 6;
  private final byte STATUS_PENDING = 7;
  private final byte STATUS_ERROR = 8;
  private final byte STATUS_RETRY = 9;

  /**
   * Column names in the order createTableDefinition declares them; that order fixes the array
   * positions the get methods read, from Status at 0 to FileTempRowStartPos at 9.
   */
  private final String COL_STATUS = "Status";
  private final String COL_CON_ID = "ConId";
  private final String COL_REQ_TIME_MSN_ID = "ReqTimeMsnId";
  private final String COL_REC_STATUS = "RecStatus";
  private final String COL_TABLE_NAME = "TableName";
  private final String COL_TABLE_LD_NAME = "TableLDName";
  private final String COL_INDEX_NAME = "IndexName";
  private final String COL_FILE_NAME_EXT = "FileNameExt";
  private final String COL_FILE_ROW_START_POS = "FileRowStartPos";
  private final String COL_FILE_TEMP_ROW_START_POS = "FileTempRowStartPos";

  protected TempTableDml(DmlContext dmlContext) {
    super(dmlContext);
  }
  protected TempTableDml(DmlContext dmlContext, byte openMode, boolean treeModified) {
    super(dmlContext, openMode, treeModified);
  }

  /**
   * Looks up the index file named at position 6 of the row. A missing index map and an unknown
   * name both end in an exception, so callers never receive null.
   */
  private IndexFile findIndexFile(TableFile tableFile, Object[] tempRow) throws Exception {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    String indexName = ValueUtil.toText(tempRow[6]);
    HashMap indexFileMap = tableFile.getIndexFileMap();
    IndexFile indexFile;
    if (indexFileMap == null) {
      indexFile = null;
    } else {
      indexFile = (IndexFile) indexFileMap.get(indexName);
    }
    if (indexFile == null) {
      throw new Exception("IndexFile.indexName:" + indexName + " is unknown for DML!");
    }
    return indexFile;
  }
  /**
   * Builds the key by joining the text of FileNameExt and FileRowStartPos with no separator, so
   * "t1.dat" and 42 give "t1.dat42". Throws when keyMap has no entry for that key.
   */
  private Object findRowByKey(HashMap keyMap, Object[] tempRow) throws Exception {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    Object fileNameExt = tempRow[7];
    Object fileRowStartPos = tempRow[8];
    String keyRow = ValueUtil.toText(fileNameExt) + ValueUtil.toText(fileRowStartPos);
    Object tableRow = keyMap.get(keyRow);
    if (tableRow == null) {
      throw new Exception("KeyRow:" + keyRow + " for DML is absent!");
    }
    return tableRow;
  }
  /**
   * Creates the list on first use and returns it, so callers must keep the returned list;
   * positions arrive in the caller's ascending loop order.
   */
  private ArrayList appendIndex(ArrayList blockingList, int indexPos) {
    ArrayList lst;
    if (blockingList == null) {
      lst = new ArrayList();
    } else {
      lst = blockingList;
    }
    lst.add(indexPos);
    return lst;
  }
  protected void setRollbackOk(TableRow2 tempRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    tempRow.setValue(0, STATUS_ROLLBACK_OK);
  }
  /**
   * Returns the index in resultList of the first entry with the same FileNameExt and, unless
   * curRow has no start position, the same FileRowStartPos; returns -1 when there is none.
   * Example: curRow at "a.dat"/100 matches an entry "a.dat"/100, while curRow with a null position
   * matches the first "a.dat" entry at any position.
   */
  protected int findFirstConflict(TableRow2 curRow, ArrayList resultList) {
    Long curRowStartPos = getFileRowStartPos(curRow);
    String fileNameExt = getFileNameExt(curRow);
    int num = ValueUtil.sizeOf(resultList);
    for (int i = 0; i < num; i++) {
      Object[] otherRow = (Object[]) resultList.get(i);
      // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName,
      //    IndexName, FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
      Object otherRowStartPos = otherRow[8];
      // A null start position on curRow acts as a wildcard, but the file name must always match.
      if ((curRowStartPos == null || !ValueUtil.isNotEqual(curRowStartPos, otherRowStartPos)) &&
          !ValueUtil.isNotEqual(fileNameExt, otherRow[7])) {
        return i;
      }
    }
    return -1; // not found
  }

  /**
   * Applies each queued entry in resultList to its file and returns how many were applied. keyMap
   * resolves each entry to a row object, and the row's type picks the target: IndexRow goes to the
   * index file, LongDataRow to the long-data file, and anything else to the table file. Entries
   * whose signature already matches are skipped and not counted. Entries that are neither active
   * nor inactive are blocked: their new signNano is stored and they are removed from resultList,
   * so the caller sees a shorter list.
   */
  protected int updateBlockingRows(TableFile tableFile, ArrayList resultList,
         HashMap keyMap) throws Exception {
    int num = ValueUtil.sizeOf(resultList);
    ArrayList blockingList = null;
    int numRows = 0;
    for (int i = 0; i < num; i++) {
      Object[] tempRow = (Object[]) resultList.get(i);
      TableRow2 tableRow = (TableRow2) findRowByKey(keyMap, tempRow);
      // The record status picks the branch; a status that counts as neither inactive nor active
      // marks the entry as blocked.
      byte recStatusCont = ValueUtil.toByteOrZero(tableRow.getRecStatus());
      boolean isNotActive = isNotActiveStatus(recStatusCont);
      boolean isActive = isActiveStatus(recStatusCont);
      byte tempStatusDML = ValueUtil.toByteOrZero(tableRow.getTempStatus());
      // Stays null unless a removal succeeds, so applied additions and updates leave
      // FileTempRowStartPos null.
      Long newTempPos = null;
      if (tableRow instanceof IndexRow) {
        // ******************** update IndexFile ********************
        IndexRow indexRow = (IndexRow) tableRow;
        IndexFile indexFile = findIndexFile(tableFile, tempRow);
        if (isNotActive) {
          // For an inactive index row, temp status 117 removes it and 100 adds it, each followed
          // by unlocking, and any other value throws. If the removal returns false, the row is not
          // unlocked but is still marked and counted below.
          if (tempStatusDML == 117) {
            boolean btreeDel = indexFile.removeRow(indexRow);
            if (btreeDel) {
              indexFile.unlockRow(indexRow);
              newTempPos = indexRow.getRowTempPos();
            }
          } else if (tempStatusDML == 100) {
            indexFile.addRow(indexRow);
            indexFile.unlockRow(indexRow);
          } else {
            throw new Exception("updateListByBlockingTempRowIndex.tempStatusDML:" + tempStatusDML +
                " is invalid!");
          }
        } else if (isActive) {
          // An active row whose signature is unchanged needs no write and is neither marked nor
          // counted.
          boolean isSignSame = indexRow.isSignNanoSame();
          if (isSignSame) {
            continue;
          }
          indexFile.updateRow(indexRow);
        } else {
          // Blocked entries are only recorded here and are handled after the loop.
          blockingList = appendIndex(blockingList, i);
          continue;
        }
      } else if (tableRow instanceof LongDataRow) {
        // ******************** update LDFile ********************
        LongDataRow dbRow = (LongDataRow) tableRow;
        LdfFile ldf = tableFile.getLdfFile();
        if (isNotActive) {
          // An inactive long-data row can only be added, and it must carry temp status 100.
          if (tempStatusDML != 100) {
            throw new Exception("updateListByBlockingTempRowLDF.tempStatusDML:" + tempStatusDML +
                  " is invalid!");
          }
          ldf.addRow(dbRow);
          ldf.unlockRow(dbRow);
        } else if (isActive) {
          // An active long-data row is never rewritten: a matching signature is skipped and a
          // differing one throws.
          boolean isSignSame = dbRow.isSignNanoSame();
          if (!isSignSame) {
            throw new Exception("updateListByBlockingTempRowLDF.recStatusDMLBlock:" + isActive +
                  " is invalid!");
          }
          continue;
        } else {
          blockingList = appendIndex(blockingList, i);
          continue;
        }  
      } else {
        // ******************** update TableFile ********************
        if (isNotActive) {
          // Same remove and add rules as for index rows, applied to the table file itself.
          if (tempStatusDML == 117) {
            boolean btreeDel = tableFile.removeRow(tableRow);
            if (btreeDel) {
              tableFile.unlockRow(tableRow);
              newTempPos = tableRow.getRowTempPos();
            }
          } else if (tempStatusDML == 100) {
            tableFile.addRow(tableRow);
            tableFile.unlockRow(tableRow);
          } else {
            throw new Exception("updateListByBlockingTempRowTable.tempStatusDML:" + tempStatusDML +
                  " is invalid!");
          }
        } else if (isActive) {
          boolean isSignSame = tableRow.isSignNanoSame();
          if (isSignSame) {
            continue;
          }
          tableFile.updateRow(tableRow);
        } else {
          blockingList = appendIndex(blockingList, i);
          continue;
        }
      }
      // Reached only by entries whose change was applied. Sets Status back to StartOp and records
      // the temp position from a successful removal, or null.
      tempRow[0] = STATUS_START_OP; // Status
      tempRow[9] = newTempPos; // FileTempRowStartPos
      numRows++;
    }
    if (blockingList == null) {
      return numRows;
    }
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    int numBlock = blockingList.size();
    // Blocked rows: store their new signNano at their row positions
    for (int j = 0; j < numBlock; j++) {
      // Each blocked entry is resolved again through keyMap; only its signNano is written, and the
      // row is neither added, removed nor unlocked.
      Object[] tempRow = (Object[]) resultList.get(ValueUtil.toInt(blockingList.get(j)));
      TableRow2 tableRow = (TableRow2) findRowByKey(keyMap, tempRow);
      Long signNanoNew = tableRow.getSignNanoNew();
      if (tableRow instanceof IndexRow) {
        IndexRow indexRow = (IndexRow) tableRow;
        IndexFile indexFile = findIndexFile(tableFile, tempRow);
        indexFile.updateSignNano(indexRow.getRowIndexPos(), signNanoNew);
      } else if (tableRow instanceof LongDataRow) {
        LongDataRow dbRow = (LongDataRow) tableRow;
        tableFile.getLdfFile().updateSignNano(dbRow.getRowDataPos(), signNanoNew);
      } else {
        tableFile.updateSignNano(tableRow.getRowDataPos(), signNanoNew);
      }
    }
    // remove the blocked rows from resultList, last first
    for (int j = numBlock - 1; j >= 0; j--) {
      // Blocked positions were recorded in ascending order, so walking them backwards removes the
      // higher indexes first and keeps the lower ones pointing at the right entries. For example,
      // blocked [1, 3] removes 3, then 1.
      resultList.remove(ValueUtil.toInt(blockingList.get(j)));
    }
    return numRows;
  }
  /**
   * Holding a lock keyed by the session id, first checks that every row in listDel still has its
   * original signNano in storage, then deletes them all and inserts resultList. Returns the insert
   * count, or -1 if any signature differs. The check finishes before any delete, so a mismatch
   * deletes and inserts nothing, and the finally block releases the lock on every exit, including
   * the -1 return.
   */
  protected int insertDeleteRowsByLock(ArrayList listDel, ArrayList resultList) throws Exception {
    ConnectionRegistry reg = ConnectionRegistry.getInstance();
    String sessionId = SessionContext.getSessionId();
    reg.lock(sessionId);
    int rowCount;
    try {
      boolean detail = ValueUtil.isDetailTestMode();
      // A null listDel skips both passes, and the call only inserts.
      if (listDel != null) {
        int numDel = ValueUtil.sizeOf(listDel);
        if (detail) {
          ValueUtil.printLine(ValueUtil.LINE_SEPARATOR + "->insertDeleteRowsByLock.numberConflict:" +
                 numDel);
        }
        for (int i = 0; i < numDel; i++) {
          TableRow2 delTableRow = (TableRow2) listDel.get(i);
          Long delTableRowPos = delTableRow.getRowDataPos();
          Long signNanoTup = readSignNano(delTableRowPos);
          if (ValueUtil.isNotEqual(delTableRow.getSignNanoOrig(), signNanoTup)) {
            return -1;
          }
        }
        // All target rows MATCH stored rows
        // Second: delete all Conflict rows
        for (int i = 0; i < numDel; i++) {
          TableRow2 delTableRow = (TableRow2) listDel.get(i);
          if (detail) {
            ValueUtil.printLine(ValueUtil.LINE_SEPARATOR + "->insertDeleteRowsByLock.deleteTableRow(Conflict" +
                  Integer.toString(i + 1) + ").rowPos:" + delTableRow.getRowDataPos());
          }
          deleteRow(delTableRow);
        }
      }
      // add new rows
      rowCount = insertRows(resultList);

      if (detail) {
        ValueUtil.printLine(ValueUtil.LINE_SEPARATOR + "->insertDeleteRowsByLock.insertedRowCount:" +
               rowCount);
      }
    } finally {
      reg.unlock(sessionId);
    }
    return rowCount;
  }

  /**
   * Builds one row in createTableDefinition's column order. Status is StartOp for insert, active
   * or delete record statuses and null otherwise; FileTempRowStartPos and the three spare columns
   * start null.
   */
  protected Object[] newRowValues(Short conId, Long reqTimeMsnId, Byte recStatus, String tableName,
         String tableLDName, String indexName, String fileNameExt, Long fileRowStartPos) {
    String status;
    if (isInsertStatus(recStatus) || isActiveStatus(recStatus) ||
        isDeleteStatus(recStatus)) {
      status = STATUS_START_OP;
    } else {
      status = null;
    }
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    Object[] rowValues = new Object[] {status, conId, reqTimeMsnId, recStatus, tableName, tableLDName,
               indexName, fileNameExt, fileRowStartPos, null, null, null, null};
    return rowValues;
  }
  /**
   * Counts the rows whose TableName equals tableName, using the inherited countMode.
   */
  protected int countByTable(String tableName) throws Exception  {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    String[] colNames = new String[] {COL_TABLE_NAME};
    String[] conditions = new String[] {"="};
    Object[] values = new Object[] {tableName};
    return countRows(colNames, conditions, values, countMode);
  }
  /**
   * Like countByTable, but IndexName must also equal indexName; the names, operators and values
   * arrays pair up by position.
   */
  protected int countByTableAndIndex(String tableName, String indexName) throws Exception  {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    String[] colNames = new String[] {COL_TABLE_NAME, COL_INDEX_NAME};
    String[] conditions = new String[] {"=", "="};
    Object[] values = new Object[] {tableName, indexName};
    return countRows(colNames, conditions, values, countMode);
  }
  /**
   * True when at least one row has this TableName; closeQuery runs in finally, so the query is
   * closed even when selectRows throws.
   */
  protected boolean hasTableRows(String tableName) throws Exception  {
    try {
      ArrayList resultList = selectRows(COL_TABLE_NAME, (Object) tableName, selectMode);
      return ValueUtil.sizeOf(resultList) > 0;
    } finally {
      closeQuery();
    }
  }
  /**
   * Each get method reads one fixed position that matches createTableDefinition's order and
   * converts it through ValueUtil; reordering the columns means changing these indexes too.
   */
  protected String getConId(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toText(dbRow.getValue(1));
  }
  protected String getFileNameExt(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toText(dbRow.getValue(7));
  }
  protected Long getFileRowStartPos(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toLongOrNull(dbRow.getValue(8));
  }
  protected Long getFileTempRowStartPos(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toLongOrNull(dbRow.getValue(9));
  }
  protected String getIndexName(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toText(dbRow.getValue(6));
  }
  protected Byte getRecStatus(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toByteOrNull(dbRow.getValue(3));
  }
  protected Long getReqTimeMsnId(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toLongOrNull(dbRow.getValue(2));
  }
  protected String getStatus(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toText(dbRow.getValue(0));
  }
  protected String getTableLDName(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toText(dbRow.getValue(5));
  }
  protected String getTableName(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    return ValueUtil.toText(dbRow.getValue(4));
  }
  /**
   * Declares the 13 columns in the order that all positional access relies on; ConId,
   * ReqTimeMsnId, RecStatus, TableName and FileNameExt are NOT NULL, and the rest allow nulls.
   */
  public boolean createTableDefinition() throws Exception {
    String[] colDefArray = new String[] {
        COL_STATUS + " VARCHAR(20)",
        COL_CON_ID + " " + INTEGER_TYPE + " NOT NULL",
        COL_REQ_TIME_MSN_ID + " " + BIG_INT_TYPE + " NOT NULL",
        COL_REC_STATUS + " " + BYTE_TYPE + " NOT NULL",
        COL_TABLE_NAME + " VARCHAR(30) NOT NULL",
        COL_TABLE_LD_NAME + " VARCHAR(30)",
        COL_INDEX_NAME + " VARCHAR(30)",
        COL_FILE_NAME_EXT + " VARCHAR(40) NOT NULL",
        COL_FILE_ROW_START_POS + " " + BIG_INT_TYPE,
        COL_FILE_TEMP_ROW_START_POS + " " + BIG_INT_TYPE,
        "Spare1 VARCHAR(10)",
        "Spare2 VARCHAR(10)",
        "Spare3 VARCHAR(10)"
    };
    return createTable(colDefArray, true);
  }
  /**
   * The Status checks compare the text at position 0 with the constants through
   * ValueUtil.isEqualNullSafe.
   */
  protected boolean isCommitOk(TableRow2 dbRow) {
    return ValueUtil.isEqualNullSafe(getStatus(dbRow), STATUS_COMMIT_OK);
  }
  protected boolean isRollbackOk(TableRow2 dbRow) {
    return ValueUtil.isEqualNullSafe(getStatus(dbRow), STATUS_ROLLBACK_OK);
  }
  protected boolean isStartOp(TableRow2 dbRow) {
    return ValueUtil.isEqualNullSafe(getStatus(dbRow), STATUS_START_OP);
  }
  /**
   * Accepts a row that is still at StartOp or already committed; isStartOrRollbackOk is the
   * rollback counterpart.
   */
  protected boolean isStartOrCommitOk(TableRow2 dbRow) {
    return isStartOp(dbRow) || isCommitOk(dbRow);
  }
  protected boolean isStartOrRollbackOk(TableRow2 dbRow) {
    return isStartOp(dbRow) || isRollbackOk(dbRow);
  }
  /**
   * Writes CommitOk into position 0, replacing StartOp or any earlier value.
   */
  protected void setCommitOk(TableRow2 dbRow) {
    // -> Status, ConId, ReqTimeMsnId, RecStatus, TableName, TableLDName, IndexName,
    //    FileNameExt, FileRowStartPos, FileTempRowStartPos, Spare1, Spare2, Spare3
    dbRow.setValue(0, STATUS_COMMIT_OK);
  }
}
