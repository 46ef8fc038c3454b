/*
 * An index entry that adds four file positions to a TableRow2: its own place (rowIndexPos), its
 * parent, and the links for smaller and greater-or-equal keys, which hold other rows' rowIndexPos
 * values, as the match methods compare them. setPosition and getPosition index positions 0 to 3 as
 * data row position, parent, less and greater-equal; rowIndexPos is not among them. Every position
 * setter calls markChanged. checkPositions rejects a row in which two of its own four position
 * fields hold the same value.
 */
package app.dravovik;

import midavia.common.ValueUtil;

public class IndexRow extends TableRow2 {
    private static final long serialVersionUID = 1840364079899681338L;

    private Long rowIndexPos;
    private Long rowParentPos;
    private Long rowLess;
    private Long rowGreaterEqual;
    private byte statusFlag;

    public IndexRow() {
        this.rowIndexPos = null;
        this.rowParentPos = null;
        this.rowLess = null;
        this.rowGreaterEqual = null;
        
        // -1 is the unset status; copyInto does not carry it over, so copies also start at -1.
        this.statusFlag = -1;
    } // Constructor

    /**
     * copyInto fills in the four position fields, then TableRow2's state through copyTo.
     */
    public IndexRow copy() {
        return copyInto(new IndexRow());
    } // copy
  
    public Long getRowGreaterEqual() {
        return rowGreaterEqual;
    } // getRowGreaterEqual

    public Long getRowIndexPos() {
        return rowIndexPos;
    } // getRowIndexPos

    public Long getRowLess() {
        return rowLess;
    } // getRowLess

    public Long getRowParentPos() {
        return rowParentPos;
    } // getRowParentPos

    public byte getStatusFlag() {
        return statusFlag;
    } // getStatusFlag

    /**
     * Joins the values with commas, using ValueUtil.toText for each; returns null when the row has
     * no values array.
     */
    public String getValuesString() {
        Object[] rowDatas = getValues();
        if (rowDatas == null) return null;
        short columnCount = (short)rowDatas.length;

        String valueStr = ValueUtil.toText(rowDatas[0]);

        for (int i = 1; i < columnCount; i++) {
            valueStr = valueStr + "," + ValueUtil.toText(rowDatas[i]);
        } // for

        return valueStr;
    } // getValuesString

    /**
     * Each setter marks the destination changed; subclasses can pass their own instance to reuse
     * this copy.
     */
    protected IndexRow copyInto(IndexRow destRow) {
        destRow.setRowIndexPos(rowIndexPos);
        destRow.setRowParentPos(rowParentPos);
        destRow.setRowLess(rowLess);
        destRow.setRowGreaterEqual(rowGreaterEqual);

        super.copyTo(destRow);
        return destRow;
    } // copyInto

    /**
     * Index 0 writes rowDataPos in TableRow2, not rowIndexPos; indices outside 0..3 are ignored.
     */
    public void setPosition(int posIndex, Long posValue) {
        if (posIndex == 0) {
            setRowDataPos(posValue);
        } else if (posIndex == 1) {
            setRowParentPos(posValue);
        } else if (posIndex == 2) {
            setRowLess(posValue);
        } else if (posIndex == 3) {
            setRowGreaterEqual(posValue);
        } // if
    } // setPosition

    /**
     * The value passed is itself one of the four fields, so a count of 2 means another field
     * shares it: rowIndexPos 500 together with rowLess 500 counts 2 and throws. A null value
     * counts 0 and passes.
     */
    public void checkPosition(Long rowPos, String posName) {
       if (countPositionMatches(rowPos) >= 2) {
           throw new RuntimeException("IdxF." + posName + " is wrong!, indexRow:"
               + ValueUtil.LINE_SEPARATOR + this);
       } // if
    } // checkPosition

    /**
     * Compares element by element with ValueUtil.isNotEqual over this row's values; both arrays
     * null counts as equal, and only one null as different.
     */
    public boolean hasSameValues(IndexRow targetRow) {
        if (targetRow == null) return false;
        Object[] values1 = getValues();
        Object[] values2 = targetRow.getValues();

        if (values1 == null && values2 == null) {
            return true;
        } else if (values1 == null || values2 == null) {
            return false;
        } else {
            for (int i = 0; i < values1.length; i++) {
                if (ValueUtil.isNotEqual(values1[i], values2[i])) return false;
            } // for

            return true;
        } // if
    } // hasSameValues

    /**
     * Mirrors setPosition; returns null outside 0..3.
     */
    public Long getPosition(int posIndex) {
        if (posIndex == 0) {
            return getRowDataPos();
        } else if (posIndex == 1) {
            return getRowParentPos();
        } else if (posIndex == 2) {
            return getRowLess();
        } else if (posIndex == 3) {
            return getRowGreaterEqual();
        } // if

        return null;
    } // getPosition

    /**
     * True when this row's greater-equal link points at targetRow's own position; false if either
     * the link or the target is missing.
     */
    public boolean matchesRowGreaterEqual(IndexRow targetRow) {
        if (rowGreaterEqual == null) return false;
        if (targetRow == null) return false;

        return ValueUtil.isEqualNullSafe(rowGreaterEqual, targetRow.getRowIndexPos());
    } // matchesRowGreaterEqual

    public void setStatusFlag(byte statusFlag) {
        this.statusFlag = statusFlag;
    } // setStatusFlag

    public boolean matchesRowLess(IndexRow targetRow) {
        if (rowLess == null) return false;
        if (targetRow == null) return false;

        return ValueUtil.isEqualNullSafe(rowLess, targetRow.getRowIndexPos());
    } // matchesRowLess

    /**
     * Counts the parent, index, less and greater-equal fields equal to rowPos; the data position
     * is not counted.
     */
    public short countPositionMatches(Long rowPos) {
        if (rowPos == null) return 0;
        short result = 0;
        long rowPosValue = rowPos.longValue();

        if (rowParentPos != null && rowParentPos.longValue() == rowPosValue) {
            result++;
        } // if

        if (rowIndexPos != null && rowIndexPos.longValue() == rowPosValue) {
            result++;
        } // if

        if (rowLess != null && rowLess.longValue() == rowPosValue) {
            result++;
        } // if

        if (rowGreaterEqual != null && rowGreaterEqual.longValue() == rowPosValue) {
            result++;
        } // if

        return result;
    } // countPositionMatches

    /**
     * Copies the data, parent, less and greater-equal positions from refRow, keeping rowIndexPos
     * and the values; refRow must not be null.
     */
    public void copyFrom(IndexRow refRow) {
        for (int i = 0; i < 4; i++) {
            setPosition(i, refRow.getPosition(i));
        } // for
    } // copyFrom

    public void setRowGreaterEqual(Long rowGreaterEqual) {
        this.rowGreaterEqual = rowGreaterEqual;
        markChanged();
    } // setRowGreaterEqual

    public void setRowIndexPos(Long rowIndexPos) {
        this.rowIndexPos = rowIndexPos;
        markChanged();
    } // setRowIndexPos

    public void setRowLess(Long rowLess) {
        this.rowLess = rowLess;
        markChanged();
    } // setRowLess

    public void setRowParentPos(Long rowParentPos) {
        this.rowParentPos = rowParentPos;
        markChanged();
    } // setRowParentPos

    public String toString() {
        StringBuilder valueBuilder = new StringBuilder();
        valueBuilder.append("IndexRow");
        valueBuilder.append(", values:" + getValuesString());
        valueBuilder.append(", rowIndexPos:" + rowIndexPos);
        valueBuilder.append(", " + statusDescription());
        valueBuilder.append(ValueUtil.LINE_SEPARATOR);

        valueBuilder.append(", rowDataPos:" + getRowDataPos());
        valueBuilder.append(", rowParentPos:" + rowParentPos);
        valueBuilder.append(", rowLess:" + rowLess);
        valueBuilder.append(", rowGreateEqual:" + rowGreaterEqual);
        String keyInfo = keyDescription();
        if (keyInfo != null) {
            valueBuilder.append(ValueUtil.LINE_SEPARATOR);
            valueBuilder.append(keyInfo);
        } // if

        valueBuilder.append(ValueUtil.LINE_SEPARATOR);
        return valueBuilder.toString();
    } // toString
 
    public void checkPositions() { // 4개의 position중 2곳이상 동일 position을 가지면 에러
        // The exception names the first clashing field, checked in the order index, parent, less,
        // greater-equal.
        checkPosition(rowIndexPos, "rowIndexPos");
        checkPosition(rowParentPos, "rowParentPos");
        checkPosition(rowLess, "rowLess");
        checkPosition(rowGreaterEqual, "rowGreateEqual");
    } // checkPositions

} // IndexRow
