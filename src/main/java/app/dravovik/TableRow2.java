/*
 * Base state for a table row: data and temp positions, record and temp status bytes, original and
 * new connection ids and signature nanos, a values array, and flags for newness, time-out and temp
 * tracking. Most setters call markChanged, which counts changes only after markFromTemp has
 * started the counter, so hasMultipleChanges reports edits made after that point. The paired
 * original/new fields feed isUnchanged and keyDescription.
 */
package app.dravovik;

import java.io.Serializable;

import midavia.common.ValueUtil;

/**
 * Base class of table row object
 */
public class TableRow2 implements Serializable {
    private static final long serialVersionUID = -7953126079320785255L;
    private Long rowDataPos = null;
    private Byte recStatus = null;
    private Short conIdNew = null;
    private Short conIdOrig = null;
    private Byte tempStatus = null;
    private Long signNanoNew = null;
    private Long signNanoOrig = null;
    private Long rowTempPos = null;
    private Object values[] = null;
    /**
     * 1 by default. markNew sets 0, which isNew and statusDescription treat as a new row.
     */
    private byte origin = 1;
    private boolean timedOut = false;
    /**
     * 0 means not tracking. markFromTemp sets 1 and each later markChanged adds one, so 3 means
     * two changes since then.
     */
    private int fromTemp = 0;

    /**
     * Copy all data from current object into parameter object and then return the parameter object.
     */
    public TableRow2 copyTo(TableRow2 p_dest) {
        // Each setter called here runs the destination's markChanged. setFromTemp runs last, so
        // the destination ends with this row's counter whatever those calls added. setSignNanoOrig
        // follows setSignNanoNew, so any original that setSignNanoNew seeded is overwritten with
        // the source's. The values array reference is shared, not copied.
        p_dest.setRowDataPos(this.rowDataPos);
        p_dest.setRecStatus(this.recStatus);
        p_dest.setConIdNew(this.conIdNew);
        p_dest.setConIdOrig(this.conIdOrig);
        p_dest.setTempStatus(this.tempStatus);
        p_dest.setSignNanoNew(this.signNanoNew);
        p_dest.setSignNanoOrig(this.signNanoOrig);
        p_dest.setValues(this.values);
        p_dest.setRowTempPos(this.rowTempPos);
        p_dest.setOrigin(this.origin);
        p_dest.setTimedOut(this.timedOut);
        p_dest.setFromTemp(this.fromTemp);
        return p_dest;
    }

    public Object getValue(int index) {
        // An index at or past the array length gives null instead of throwing.
        return index >= ValueUtil.lengthOf(this.values) ? null : values[index];
    }

    public Short getConIdNew() {
        return this.conIdNew;
    }

    public Short getConIdOrig() {
        return this.conIdOrig;
    }

    public void setRecStatus(byte p_recStatus) {
        this.setRecStatus(Byte.valueOf(p_recStatus));
    }

    public void setRecStatus(Byte p_recStatus) {
        this.recStatus = p_recStatus;
        this.markChanged();
    }

    public void setRowDataPos(Long p_rowDataPos) {
        this.rowDataPos = p_rowDataPos;
        this.markChanged();
    }

    public boolean setValue(int index, Object p_newValue) {
        // Writes into the existing array. An index at or past its length returns false and nothing
        // is marked changed.
        if (index >= ValueUtil.lengthOf(this.values)) {
            return false;
        }
        this.values[index] = p_newValue;
        this.markChanged();
        return true;
    }

    public void setValues(Object p_values[]) {
        this.values = p_values;
        this.markChanged();
    }

    public void setConIdNew(Short conIdNew) {
        this.conIdNew = conIdNew;
        this.markChanged();
    }

    public void setTempStatus(Byte tempStatus) {
        this.tempStatus = tempStatus;
        this.markChanged();
    }

    public void setTempStatus(byte tempStatus) {
        this.tempStatus = tempStatus;
        this.markChanged();
    }

    public void setRowTempPos(Long rowTempPos) {
        this.rowTempPos = rowTempPos;
        this.markChanged();
    }

    public void setOrigin(byte p_origin) {
        this.origin = p_origin;
        this.markChanged();
    }

    /**
     * This setter and setTimedOut skip markChanged, so setting the counter does not advance it.
     */
    public void setFromTemp(int p_fromTemp) {
        this.fromTemp = p_fromTemp;
    }

    public void setTimedOut(boolean p_timedOut) {
        this.timedOut = p_timedOut;
    }

    public void setConIdOrig(Short p_conIdOrig) {
        this.conIdOrig = p_conIdOrig;
        this.markChanged();
    }

    public void setSignNanoNew(Long newVal) {
        this.signNanoNew = newVal;
        // The first new signature also becomes the original when none is set, so isSignNanoSame
        // stays true until a later, different new value arrives.
        if (this.signNanoOrig == null) {
            this.signNanoOrig = this.signNanoNew;
        }
        this.markChanged();
    }

    public String getRecStatusName() {
        if (this.recStatus == null) {
            return null;
        }
        // Status bytes are compared as ASCII characters, and a digit code and a symbol code share
        // each name, so '1' and '+' both read INS.
        switch (this.recStatus.byteValue()) {
        case '1':
        case '+':
            return "INS";
        case '2':
        case '*':
            return "UPD";
        case '0':
        case '-':
            return "DEL";
        case '9':
        case 'b':
            return "BLK";
        default:
            return "?";
        }
    }

    public void setSignNanoOrig(Long origVal) {
        this.signNanoOrig = origVal;
        this.markChanged();
    }

    public Long getRowDataPos() {
        return this.rowDataPos;
    }

    public Long getRowTempPos() {
        return this.rowTempPos;
    }

    public Long getSignNanoNew() {
        return this.signNanoNew;
    }

    public Long getSignNanoOrig() {
        return this.signNanoOrig;
    }

    public Byte getTempStatus() {
        return this.tempStatus;
    }

    public String getTempStatusName() {
        if (this.tempStatus == null) {
            return null;
        }
        switch (this.tempStatus.byteValue()) {
        case 'i':
            return "INS";
        case 'u':
            // An update on a row whose record status is '9' or 'b', the BLK codes, shows as UBLK.
            byte recByte = ValueUtil.toByteOrZero(this.recStatus);
            return recByte == '9' || recByte == 'b' ? "UBLK" : "UPD";
        case 'd':
            return "DEL";
        default:
            return "?";
        }
    }

    public Object[] getValues() {
        return values;
    }

    protected boolean markChanged() {
        // Returns false and counts nothing until markFromTemp has set the counter to 1.
        boolean ret = this.fromTemp > 0;
        if (ret) {
            this.fromTemp++;
        }
        return ret;
    }

    public boolean isConIdSame() {
        return ValueUtil.isEqualNullSafe(this.conIdNew, this.conIdOrig);
    }

    public boolean isFromTemp() {
        return this.fromTemp >= 1;
    }

    public boolean isNew() {
        return this.origin == 0;
    }

    public boolean isTimedOut() {
        return this.timedOut;
    }

    public boolean isUnchanged() {
        return this.isSignNanoSame() && this.isConIdSame();
    }

    public boolean isSignNanoSame() {
        return ValueUtil.isEqualNullSafe(this.signNanoNew, this.signNanoOrig);
    }

    /**
     * Each field is cleared through its setter, so a tracked row counts three changes. conIdOrig
     * is kept, so isConIdSame afterwards holds only if conIdOrig is also null.
     */
    public void resetTemp() {
        this.setConIdNew((Short) null);
        this.setTempStatus((Byte) null);
        this.setRowTempPos((Long) null);
    }

    public boolean hasMultipleChanges() {
        return this.fromTemp > 1;
    }

    public void markFromTemp() {
        this.fromTemp = 1;
    }

    public void markNew() {
        this.origin = 0;
        this.markChanged();
    }

    public void markTimedOut() {
        this.timedOut = true;
    }

    protected String keyDescription() {
        StringBuilder info = new StringBuilder();
        // Equal original and new values print once as SAME. Otherwise ORIG and NEW print
        // separately, with null shown as '-'.
        boolean sameTranID = ValueUtil.isEqualNullSafe(this.conIdOrig, this.conIdNew);
        info.append(", " + (sameTranID ? "conIdSAME" : "conIdORIG") + ":" + (this.conIdOrig == null ? "-" : this.conIdOrig.toString()));
        if (!sameTranID) {
            info.append(", conIdNEW:" + (this.conIdNew == null ? "-" : this.conIdNew.toString()));
        }
        boolean sameSign = ValueUtil.isEqualNullSafe(this.signNanoOrig, this.signNanoNew);
        info.append(", " + (sameSign ? "signNanoSAME" : "signNanoORIG") + ":" + (this.signNanoOrig == null ? "-" : ValueUtil.formatNanos(this.signNanoOrig.longValue())));
        if (!sameSign) {
            info.append(", signNanoNEW:" + (this.signNanoNew == null ? "-" : ValueUtil.formatNanos(this.signNanoNew.longValue())));
        }
        return info.toString();
    }

    protected String statusDescription() {
        String s;
        // A null status prints as the text null. Otherwise the byte prints as its char followed by
        // its name, so '+' gives +(INS).
        s = "recStatus:" + (this.recStatus == null ? null : (char) this.recStatus.byteValue()+"(" + this.getRecStatusName() + ")");
        if (this.tempStatus != null) {
            s += ", tempStatus:" + (char) this.tempStatus.byteValue() + "(" + this.getTempStatusName() + ")";
        }
        if (this.rowTempPos != null) {
            s += ", rowTempPos:" + this.rowTempPos;
        }
        if (this.origin == 0) {
            s += ", rowOrigin:NEW";
        }
        if (this.isFromTemp()) {
            s += ", rowFromTemp:" + this.fromTemp;
        }
        if (this.timedOut) {
            s += ", rowTimeOutForTemp:TRUE";
        }
        return s;
    }

    public Byte getRecStatus() {
        return recStatus;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("TableRow");
        info.append(", rowDataPos:" + this.rowDataPos);
        info.append(", " + this.statusDescription());
        info.append(ValueUtil.LINE_SEPARATOR);
        info.append(", values:" + ValueUtil.joinComma(this.values));
        String sKey = this.keyDescription();
        if (sKey != null) {
            info.append(ValueUtil.LINE_SEPARATOR);
            info.append(sKey);
        }
        info.append(ValueUtil.LINE_SEPARATOR);
        return info.toString();
    }

}
