/*
 * Holds IndexRows in memory in RowBase's row map, keyed by each row's rowIndexPos; cacheName
 * appears only in describeMap output. addRow checks a row's positions before storing it, findRow
 * searches linearly by data position and key values, and nextRowId hands out increasing ids.
 * findRow returns null until nextRowId has been called, because it checks the counter rather than
 * the map.
 */
package app.dravovik;

import java.util.HashMap;
import java.util.Iterator;

import midavia.common.ValueUtil;

public class IndexTemp extends RowBase {

    private String cacheName;
    private short rowCount; // 임시 index row의 id부여용

    public IndexTemp(byte memoryMode, String cacheName) {
        super(memoryMode);
        this.cacheName = cacheName;
        this.rowCount = 0;
    } // Constructor

    /**
     * Both the data position and every key value must match (ValueUtil.arraysEqual); the first
     * match in HashMap iteration order is returned.
     */
    public IndexRow findRow(Long rowDataPos, Object[] keyValues) throws Exception {
        if (rowCount <= 0) return null;
        HashMap rowMap = getRowMap();
        if (rowMap == null) return null;

        Long rowPos = null;
        IndexRow indexRow = null;

        for (Iterator iter = rowMap.keySet().iterator(); iter.hasNext();) {
            rowPos = (Long)iter.next();
            indexRow = (IndexRow)rowMap.get(rowPos);

            if (ValueUtil.isNotEqual(indexRow.getRowDataPos(), rowDataPos)) continue;
            if (!ValueUtil.arraysEqual(indexRow.getValues(), keyValues)) continue;
            return indexRow;
        } // for

        return null;
    } // findRow

    /**
     * Returns false for a null row, a row without rowIndexPos, or a missing map. A row with the
     * same rowIndexPos replaces the earlier one. A position clash is tolerated, and only traced,
     * for record status 48 or 45; otherwise the RuntimeException propagates and nothing is stored.
     */
    public boolean addRow(IndexRow indexRow) {
        if (indexRow == null) return false;

        Long rowPos = indexRow.getRowIndexPos();
        if (rowPos == null) return false;
        HashMap rowMap = getRowMap();
        if (rowMap == null) return false;
        boolean traceMode = ValueUtil.isTraceMode();

        try {
            indexRow.checkPositions();
        } catch (RuntimeException e) {
            byte recStatus = ValueUtil.toByteOrZero(indexRow.getRecStatus());

            if ((recStatus == 48) || (recStatus == 45)) {
                if (traceMode) ValueUtil.printLine(
                    ValueUtil.LINE_SEPARATOR + "!!! checkParentChildReferences:" + ValueUtil.LINE_SEPARATOR + indexRow
                );
            } else { // if
                throw e;
            } // if
        } // try indexRow

        // The row is marked as coming from this temporary store before it becomes visible in the
        // map.
        indexRow.markFromTemp();
        rowMap.put(rowPos, indexRow);

        if (traceMode) ValueUtil.printLine(
            ValueUtil.LINE_SEPARATOR + "IndexTemp.put(RowSize:" + rowMap.size() + ")" 
            + ValueUtil.LINE_SEPARATOR 
            + ValueUtil.repeatChar(25, '-')
            + ValueUtil.LINE_SEPARATOR + indexRow
        );

        return true;
    } // addRow

    @Override
    public String describeMap() {
        HashMap rowMap = getRowMap();
        if (rowMap == null) return null;
        return "mapRow(" + cacheName + "):" + ValueUtil.LINE_SEPARATOR + rowMap.toString();
    } // describeMap

    /**
     * Pre-increment, so the first id is 1.
     */
    public short nextRowId() {
        return ++rowCount;
    } // nextRowId

} // IndexTemp
