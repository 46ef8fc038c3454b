package app.dravovik;

import java.util.HashMap;

/**
 * Rows kept in memory, keyed by position. Mode 0 keeps no rows, so getRowMap gives null.
 */
public class RowBase {
    private final HashMap rowMap;

    public RowBase(byte mode) {
        this.rowMap = (mode == 0) ? null : new HashMap();
    }

    public HashMap getRowMap() {
        return rowMap;
    }

    public String describeMap() {
        return "mapRow:" + rowMap;
    }
}
