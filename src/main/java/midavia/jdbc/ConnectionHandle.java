/*
 * Answers JDBC metadata questions for one connection from its ConnectionInfo. getTables and
 * getColumns filter names through matches. The listing methods build each row as an Object[] in a
 * fixed column order and hand the rows to resultSet, which wraps them in a DbfResultSet described
 * by definition strings. For a network connection, tableNames and getIndexInfo first call
 * loadServerCatalog, which asks the server for its table map and stores it in connectionInfo, so
 * reading metadata changes that shared object. The version and feature questions get fixed answers
 * or values from connectionInfo, and the listings it cannot fill throw
 * SQLFeatureNotSupportedException.
 */
package midavia.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.dravovik.Column;
import app.dravovik.ConnectionInfo;
import app.dravovik.RowMetadata;
import app.sql.parse2.SqlFunctions;
import app.talnotix.ConnectionRegistry;
import app.talnotix.DravoVik;
import midavia.common.DbConstants;
import midavia.common.ValueUtil;

/**
 * The metadata of a connection, read from the database catalog: catalogs, tables, their columns
 * and indexes. It also opens the connection for its user.
 */
public class ConnectionHandle implements DatabaseMetaData {
    /**
     * Returned as it is by getConnection.
     */
    private final DbConnection connection;
    /**
     * The object passed in is held, not copied: loadServerCatalog replaces its table map, and
     * every metadata answer reads from it.
     */
    private final ConnectionInfo connectionInfo;

    public ConnectionHandle(DbConnection connection, ConnectionInfo connectionInfo) {
        this.connection = connection;
        this.connectionInfo = connectionInfo;
    }

    /**
     * Checks the user and password against the catalog's users and registers the connection.
     */
    public void connect(String user, String password) throws SQLException {
        // Goes through the ConnectionRegistry singleton with the same connectionInfo the metadata
        // methods read. Nothing here catches, so any SQLException from openDatabase reaches the
        // caller unchanged.
        ConnectionRegistry.getInstance().openDatabase(connectionInfo, user, password);
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * A result set over rows, its columns given as definitions such as "TABLE_NAME VARCHAR(30)".
     */
    private ResultSet resultSet(String[] definitions, ArrayList rows) throws SQLException {
        // Each definition is parsed by Column into a column, and the columns keep the array's
        // order, so every Object[] row must list its values in that same order.
        RowMetadata md = new RowMetadata();
        for (String definition : definitions) md.addColumn(new Column(definition));
        DbfResultSet rs = new DbfResultSet(null);
        rs.setColumnInfo(md);
        // Each element of rows is one Object[] row of the result set.
        rs.setRows(rows);
        return rs;
    }

    /**
     * SQL LIKE with "%", ignoring case; a null pattern matches every name.
     */
    private static boolean matches(String name, String pattern) throws SQLException {
        try {
            // A null pattern returns true before like is called. Both sides are upper-cased with
            // English rules, so the pattern cust% matches CUSTOMER and Customer alike.
            return pattern == null || SqlFunctions.like(ValueUtil.toUpperEnglish(name), ValueUtil.toUpperEnglish(pattern));
        } catch (Exception e) {
            // Any exception from like or the upper-casing becomes an SQLException labelled
            // Metadata, so callers only ever see SQLException.
            throw ValueUtil.toSqlException("Metadata", e);
        }
    }

    /**
     * A server connection holds no catalog: the tables and indexes are read from the server's
     * connection each time.
     */
    private void loadServerCatalog() throws SQLException {
        // For a local connection this does nothing, and the table map connectionInfo already holds
        // is used.
        if (!connectionInfo.isNetworkConnection()) return;
        HashMap request = ValueUtil.buildRequest("connectionInfo.getTableMap");
        // conServerId tells the server which of its connections to read the table map from.
        request.put("conServerId", connectionInfo.getConServerId());
        // One socket round trip per call. tableNames and getIndexInfo each trigger it, so
        // getColumns pays it once for all its tables.
        Object o = ValueUtil.sendSocketRequest(connectionInfo.getServerHost(), connectionInfo.getServerPort(), request);
        // An SQLException sent back by the server is rethrown here instead of being stored as the
        // table map.
        if (o instanceof SQLException) throw (SQLException) o;
        // Replaces the table map on connectionInfo, so the later getTableNames and
        // getIndexesForTable calls see the server's current tables.
        connectionInfo.setTableMap((HashMap) o);
    }

    private ArrayList tableNames(String pattern) throws SQLException {
        // Must run before getTableNames so that a network connection lists the server's current
        // tables.
        loadServerCatalog();
        ArrayList names = new ArrayList();
        // Names keep the order getTableNames gives them; nothing is sorted here.
        for (Iterator it = connectionInfo.getTableNames().iterator(); it.hasNext();) {
            String name = (String) it.next();
            if (matches(name, pattern)) names.add(name);
        }
        return names;
    }

    public ResultSet getCatalogs() throws SQLException {
        ArrayList rows = new ArrayList();
        // One row: this database's base name is the only catalog listed.
        rows.add(new Object[] {connectionInfo.getDbBaseName()});
        return resultSet(new String[] {"TABLE_CAT VARCHAR(30)"}, rows);
    }

    /**
     * Tables of the catalog whose names match the pattern, all of type TABLE.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        // tableNames runs before the type check, so a network connection asks the server even when
        // the types leave out TABLE.
        ArrayList rows = new ArrayList(), names = tableNames(tableNamePattern);
        // Every table is reported as type TABLE. A types array without TABLE, for example
        // {"VIEW"}, gives an empty result set with the same five columns.
        boolean tables = types == null || ValueUtil.indexOfItem(types, "TABLE") >= 0;
        // catalog and schemaPattern are not read, and TABLE_SCHEM and REMARKS are always null.
        for (int i = 0; tables && i < names.size(); i++) {
            rows.add(new Object[] {connectionInfo.getDbBaseName(), null, names.get(i), "TABLE", null});
        }
        return resultSet(new String[] {"TABLE_CAT VARCHAR(30)", "TABLE_SCHEM VARCHAR(30)", "TABLE_NAME VARCHAR(30)",
            "TABLE_TYPE VARCHAR(20)", "REMARKS VARCHAR(100)"}, rows);
    }

    /**
     * Columns 4, 6, 7 and 11 are the name, type name, display size and nullable flag.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        // The table pattern is applied once; each matching table then has its columns read from
        // the catalog.
        ArrayList rows = new ArrayList(), names = tableNames(tableNamePattern);
        for (int t = 0; t < names.size(); t++) {
            // md holds the table's columns in the order that ORDINAL_POSITION counts below.
            RowMetadata md = DravoVik.catalogColumns(connectionInfo, (String) names.get(t));
            // An empty result set is built only to borrow its metadata: after setColumnInfo(md),
            // its getColumnType gives each column's java.sql.Types code for DATA_TYPE.
            DbfResultSet typed = (DbfResultSet) resultSet(new String[0], new ArrayList());
            typed.setColumnInfo(md);
            for (int i = 0; i < md.getColumnCount(); i++) {
                Column c = md.getColumn(i);
                // Columns are filtered after the table's metadata is read, so a column pattern
                // that matches nothing still costs one catalogColumns call per table.
                if (!matches(c.getName(), columnNamePattern)) continue;
                // Eighteen values in the order of the definitions below. getColumnType is 1-based,
                // hence i + 1. ORDINAL_POSITION is also i + 1, counted over all the table's
                // columns: if the pattern NAME matches only the third column, its row carries 3,
                // not 1. NUM_PREC_RADIX is always 10, BUFFER_LENGTH is null and DECIMAL_DIGITS is
                // the column's scale.
                rows.add(new Object[] {connectionInfo.getDbBaseName(), null, names.get(t), c.getName(),
                    typed.getMetaData().getColumnType(i + 1), c.getTypeName(), c.getDisplaySize(), null, c.getScale(), 10,
                    c.isNullable() ? columnNullable : columnNoNulls, null, null, null, null, null, i + 1, c.isNullable() ? "YES" : "NO"});
            }
        }
        // COLUMN_SIZE carries the display size. NULLABLE and IS_NULLABLE state the same fact
        // twice: as columnNullable or columnNoNulls, and as YES or NO.
        return resultSet(new String[] {"TABLE_CAT VARCHAR(30)", "TABLE_SCHEM VARCHAR(30)", "TABLE_NAME VARCHAR(30)",
            "COLUMN_NAME VARCHAR(30)", "DATA_TYPE INTEGER", "TYPE_NAME VARCHAR(20)", "COLUMN_SIZE INTEGER",
            "BUFFER_LENGTH INTEGER", "DECIMAL_DIGITS INTEGER", "NUM_PREC_RADIX INTEGER", "NULLABLE INTEGER",
            "REMARKS VARCHAR(100)", "COLUMN_DEF VARCHAR(100)", "SQL_DATA_TYPE INTEGER", "SQL_DATETIME_SUB INTEGER",
            "CHAR_OCTET_LENGTH INTEGER", "ORDINAL_POSITION INTEGER", "IS_NULLABLE VARCHAR(3)"}, rows);
    }

    /**
     * One row per column of each index: 4 is NON_UNIQUE, 6 the index name, 7 the type
     * (tableIndexOther) and 9 the column name. With unique only unique indexes are listed.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // Unlike getTables and getColumns, this takes table as an exact name, not a pattern, and
        // it does not read catalog, schema or approximate.
        loadServerCatalog();
        ArrayList rows = new ArrayList();
        // A table with no index entry gives null here. The loop below then runs no times, so the
        // result set is empty.
        HashMap indexes = connectionInfo.getIndexesForTable(table);
        for (Iterator it = indexes == null ? null : indexes.entrySet().iterator(); it != null && it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String definition = (String) e.getValue();
            // Uniqueness comes from searching the whole definition text for the unique key set to
            // the yes text; any other value, or none, counts as not unique.
            boolean isUnique = definition.contains(DbConstants.UNIQUE_KEY + "=" + ValueUtil.YES_TEXT);
            // The field list is everything after the fields key and its equals sign, split on
            // commas. A fields part of A,B gives two rows: ORDINAL_POSITION 1 with A, and 2 with
            // B.
            String[] fields = ValueUtil.splitBy(ValueUtil.substringAfter(definition, DbConstants.FIELDS_KEY + "="), ",");
            // When unique is true, a non-unique index fails the first test and adds no rows; when
            // unique is false, every index is listed.
            for (int i = 0; (isUnique || !unique) && i < fields.length; i++) {
                // TABLE_NAME is the name parsed from the catalog key found for table, not the
                // argument as passed. NON_UNIQUE holds the Boolean !isUnique in a BYTE column.
                rows.add(new Object[] {connectionInfo.getDbBaseName(), null, connectionInfo.parseTableColumnsKey(
                    connectionInfo.findTableColumnsKey(table)), !isUnique, null, e.getKey(), tableIndexOther, i + 1, fields[i]});
            }
        }
        return resultSet(new String[] {"TABLE_CAT VARCHAR(30)", "TABLE_SCHEM VARCHAR(30)", "TABLE_NAME VARCHAR(30)",
            "NON_UNIQUE BYTE", "INDEX_QUALIFIER VARCHAR(30)", "INDEX_NAME VARCHAR(30)", "TYPE SMALLINT",
            "ORDINAL_POSITION SMALLINT", "COLUMN_NAME VARCHAR(30)"}, rows);
    }

    public String getUserName() throws SQLException {
        return connectionInfo.getUser();
    }

    public String getURL() throws SQLException {
        // Returns the connection's root name as the URL.
        return connectionInfo.getRootName();
    }

    /**
     * 1 for the old format, 2 for the new one.
     */
    public int getDatabaseMinorVersion() throws SQLException {
        // With the major version fixed at 1, tools comparing versions see 1.1 or 1.2.
        return connectionInfo.getProtocolType();
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return 1;
    }

    public String getDatabaseProductName() throws SQLException {
        return "MidaVia";
    }

    public String getDatabaseProductVersion() throws SQLException {
        // The database's file version as text, not a driver release number.
        return ValueUtil.toText(connectionInfo.getFileVersion());
    }

    /**
     * Together with getDriverMinorVersion, this reports driver version 1.0.
     */
    public int getDriverMajorVersion() {
        return 1;
    }

    public int getDriverMinorVersion() {
        return 0;
    }

    /**
     * The old format has no transactions.
     */
    public boolean supportsTransactions() throws SQLException {
        // Reported as true only when the connection is not in local mode.
        return !connectionInfo.isLocalMode();
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // unwrap always throws and isWrapperFor always answers false, so the JDBC wrapper calls
        // cannot reach DbConnection or the engine behind it.
        throw new SQLFeatureNotSupportedException("unwrap is not supported!");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    // What this engine does not describe:
    public boolean allProceduresAreCallable() throws SQLException { return false; }
    public boolean allTablesAreSelectable() throws SQLException { return false; }
    public boolean isReadOnly() throws SQLException { return false; }
    /**
     * All four null-sorting answers are false, so a tool cannot learn from here where nulls fall
     * in a sort.
     */
    public boolean nullsAreSortedHigh() throws SQLException { return false; }
    public boolean nullsAreSortedLow() throws SQLException { return false; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    /**
     * Driver name and version are null; the driver numbers come only from getDriverMajorVersion
     * and getDriverMinorVersion.
     */
    public String getDriverName() throws SQLException { return null; }
    public String getDriverVersion() throws SQLException { return null; }
    public boolean usesLocalFiles() throws SQLException { return false; }
    public boolean usesLocalFilePerTable() throws SQLException { return false; }
    /**
     * Every identifier-case answer is false. Name matching in getTables and getColumns upper-cases
     * both sides, so case does not change which names are found.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    /**
     * These string answers are null, so a caller that builds SQL text from them, for example to
     * quote identifiers, must handle null.
     */
    public String getIdentifierQuoteString() throws SQLException { return null; }
    public String getSQLKeywords() throws SQLException { return null; }
    public String getNumericFunctions() throws SQLException { return null; }
    public String getStringFunctions() throws SQLException { return null; }
    public String getSystemFunctions() throws SQLException { return null; }
    public String getTimeDateFunctions() throws SQLException { return null; }
    public String getSearchStringEscape() throws SQLException { return null; }
    public String getExtraNameCharacters() throws SQLException { return null; }
    /**
     * The grammar and feature flags from here to supportsLimitedOuterJoins all answer false; they
     * are fixed answers, not checks against the engine.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
    public boolean supportsColumnAliasing() throws SQLException { return false; }
    public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
    public boolean supportsConvert() throws SQLException { return false; }
    public boolean supportsConvert(int a0, int a1) throws SQLException { return false; }
    public boolean supportsTableCorrelationNames() throws SQLException { return false; }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
    public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
    public boolean supportsOrderByUnrelated() throws SQLException { return false; }
    public boolean supportsGroupBy() throws SQLException { return false; }
    public boolean supportsGroupByUnrelated() throws SQLException { return false; }
    public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
    public boolean supportsLikeEscapeClause() throws SQLException { return false; }
    public boolean supportsMultipleResultSets() throws SQLException { return false; }
    public boolean supportsMultipleTransactions() throws SQLException { return false; }
    public boolean supportsNonNullableColumns() throws SQLException { return false; }
    public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
    public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
    public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
    public boolean supportsANSI92FullSQL() throws SQLException { return false; }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
    public boolean supportsOuterJoins() throws SQLException { return false; }
    public boolean supportsFullOuterJoins() throws SQLException { return false; }
    public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
    /**
     * The schema, procedure and catalog terms are null, even though getCatalogs lists one catalog.
     */
    public String getSchemaTerm() throws SQLException { return null; }
    public String getProcedureTerm() throws SQLException { return null; }
    public String getCatalogTerm() throws SQLException { return null; }
    public boolean isCatalogAtStart() throws SQLException { return false; }
    public String getCatalogSeparator() throws SQLException { return null; }
    /**
     * Schemas and catalogs are reported as unsupported in every kind of statement, matching
     * TABLE_SCHEM being null in every listing here.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
    /**
     * Positioned updates, subqueries, unions and open cursors across commit or rollback are all
     * reported as unsupported.
     */
    public boolean supportsPositionedDelete() throws SQLException { return false; }
    public boolean supportsPositionedUpdate() throws SQLException { return false; }
    public boolean supportsSelectForUpdate() throws SQLException { return false; }
    public boolean supportsStoredProcedures() throws SQLException { return false; }
    public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
    public boolean supportsSubqueriesInExists() throws SQLException { return false; }
    public boolean supportsSubqueriesInIns() throws SQLException { return false; }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
    public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
    public boolean supportsUnion() throws SQLException { return false; }
    public boolean supportsUnionAll() throws SQLException { return false; }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
    /**
     * Every limit answers 0, which JDBC reads as no limit or an unknown one.
     */
    public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
    public int getMaxCharLiteralLength() throws SQLException { return 0; }
    public int getMaxColumnNameLength() throws SQLException { return 0; }
    public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
    public int getMaxColumnsInIndex() throws SQLException { return 0; }
    public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
    public int getMaxColumnsInSelect() throws SQLException { return 0; }
    public int getMaxColumnsInTable() throws SQLException { return 0; }
    public int getMaxConnections() throws SQLException { return 0; }
    public int getMaxCursorNameLength() throws SQLException { return 0; }
    public int getMaxIndexLength() throws SQLException { return 0; }
    public int getMaxSchemaNameLength() throws SQLException { return 0; }
    public int getMaxProcedureNameLength() throws SQLException { return 0; }
    public int getMaxCatalogNameLength() throws SQLException { return 0; }
    public int getMaxRowSize() throws SQLException { return 0; }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
    public int getMaxStatementLength() throws SQLException { return 0; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 0; }
    public int getMaxTablesInSelect() throws SQLException { return 0; }
    public int getMaxUserNameLength() throws SQLException { return 0; }
    /**
     * 0 equals Connection.TRANSACTION_NONE, and the next method reports no isolation level as
     * supported.
     */
    public int getDefaultTransactionIsolation() throws SQLException { return 0; }
    public boolean supportsTransactionIsolationLevel(int a0) throws SQLException { return false; }
    /**
     * All questions about DDL inside transactions answer false.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    /**
     * These listings throw SQLFeatureNotSupportedException instead of returning an empty result
     * set, so callers must catch it rather than test for no rows.
     */
    public ResultSet getProcedures(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getProcedures is not supported!"); }
    public ResultSet getProcedureColumns(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getProcedureColumns is not supported!"); }
    public ResultSet getSchemas() throws SQLException { throw new SQLFeatureNotSupportedException("getSchemas is not supported!"); }
    public ResultSet getTableTypes() throws SQLException { throw new SQLFeatureNotSupportedException("getTableTypes is not supported!"); }
    public ResultSet getColumnPrivileges(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getColumnPrivileges is not supported!"); }
    public ResultSet getTablePrivileges(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getTablePrivileges is not supported!"); }
    public ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException { throw new SQLFeatureNotSupportedException("getBestRowIdentifier is not supported!"); }
    public ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getVersionColumns is not supported!"); }
    /**
     * The key listings throw too; a table's keys show only as unique indexes through getIndexInfo.
     */
    public ResultSet getPrimaryKeys(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getPrimaryKeys is not supported!"); }
    public ResultSet getImportedKeys(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getImportedKeys is not supported!"); }
    public ResultSet getExportedKeys(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getExportedKeys is not supported!"); }
    public ResultSet getCrossReference(String a0, String a1, String a2, String a3, String a4, String a5) throws SQLException { throw new SQLFeatureNotSupportedException("getCrossReference is not supported!"); }
    public ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException("getTypeInfo is not supported!"); }
    /**
     * No result set type, concurrency or visibility of changes is claimed.
     */
    public boolean supportsResultSetType(int a0) throws SQLException { return false; }
    public boolean supportsResultSetConcurrency(int a0, int a1) throws SQLException { return false; }
    public boolean ownUpdatesAreVisible(int a0) throws SQLException { return false; }
    public boolean ownDeletesAreVisible(int a0) throws SQLException { return false; }
    public boolean ownInsertsAreVisible(int a0) throws SQLException { return false; }
    public boolean othersUpdatesAreVisible(int a0) throws SQLException { return false; }
    public boolean othersDeletesAreVisible(int a0) throws SQLException { return false; }
    public boolean othersInsertsAreVisible(int a0) throws SQLException { return false; }
    public boolean updatesAreDetected(int a0) throws SQLException { return false; }
    public boolean deletesAreDetected(int a0) throws SQLException { return false; }
    public boolean insertsAreDetected(int a0) throws SQLException { return false; }
    /**
     * Batch updates, savepoints, named parameters, multiple open results and generated keys all
     * answer false.
     */
    public boolean supportsBatchUpdates() throws SQLException { return false; }
    public ResultSet getUDTs(String a0, String a1, String a2, int[] a3) throws SQLException { throw new SQLFeatureNotSupportedException("getUDTs is not supported!"); }
    public boolean supportsSavepoints() throws SQLException { return false; }
    public boolean supportsNamedParameters() throws SQLException { return false; }
    public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
    public ResultSet getSuperTypes(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTypes is not supported!"); }
    public ResultSet getSuperTables(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getSuperTables is not supported!"); }
    public ResultSet getAttributes(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getAttributes is not supported!"); }
    public boolean supportsResultSetHoldability(int a0) throws SQLException { return false; }
    /**
     * Holdability, the JDBC version and the SQLSTATE type all answer 0.
     */
    public int getResultSetHoldability() throws SQLException { return 0; }
    public int getJDBCMajorVersion() throws SQLException { return 0; }
    public int getJDBCMinorVersion() throws SQLException { return 0; }
    public int getSQLStateType() throws SQLException { return 0; }
    public boolean locatorsUpdateCopy() throws SQLException { return false; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    /**
     * Rows carry no RowId for callers.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public ResultSet getSchemas(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("getSchemas is not supported!"); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    /**
     * The client info, function and pseudo-column listings throw like the other listings without
     * catalog data.
     */
    public ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException("getClientInfoProperties is not supported!"); }
    public ResultSet getFunctions(String a0, String a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctions is not supported!"); }
    public ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getFunctionColumns is not supported!"); }
    public ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException { throw new SQLFeatureNotSupportedException("getPseudoColumns is not supported!"); }
    /**
     * False, matching supportsGetGeneratedKeys above.
     */
    public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
}
