package app.dravovik;

/**
 * What a change to one table runs in: the connection, the table name and, inside a transaction,
 * the connection id that locks the rows it changes. Without that id the change is a root one,
 * written for good at once.
 */
public class DmlContext {
    private final ConnectionInfo connectionInfo;
    private final String tableName;
    private final Short txConId;

    public DmlContext(ConnectionInfo connectionInfo, String tableName, Short txConId) {
        this.connectionInfo = connectionInfo;
        this.tableName = tableName;
        this.txConId = txConId;
    }

    public boolean isRoot() {
        return txConId == null;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public String getTableName() {
        return tableName;
    }

    public Short getTxConId() {
        return txConId;
    }
}
