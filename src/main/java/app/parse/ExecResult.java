package app.parse;

import java.util.ArrayList;

import app.dravovik.RowMetadata;

/**
 * Result of a query: the column metadata and the rows, each an Object[] in column order.
 */
public class ExecResult {
    private final RowMetadata metadata;
    private final ArrayList rows;

    public ExecResult(RowMetadata metadata, ArrayList rows) {
        this.metadata = metadata;
        this.rows = rows;
    }

    public RowMetadata getMetadata() {
        return metadata;
    }

    public ArrayList getRows() {
        return rows;
    }
}
