/*
 * Runs a file-based database engine through one shared registry: it creates, opens and drops
 * database folders, tracks open connections, and serves definitions, inserts, updates, deletes and
 * selects. Catalogs are read with ValueUtil.parseIniFile by the first connection to a database,
 * and later connections with the same admin catalog path take their maps from it; execute writes
 * both catalogs back after each definition. Changes under a connection id add an entry to a
 * journal table, which endTx replays on commit, rollback, close and the first open, unlocking rows
 * and, on rollback, undoing them. Every public instance method is synchronized on the single
 * instance, so statements run one at a time, and lock and unlock add a re-entrant session lock on
 * the same monitor.
 */
package app.talnotix;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dravovik.Column;
import app.dravovik.Column2;
import app.dravovik.Comparison;
import app.dravovik.ConditionGroup;
import app.dravovik.ConnectionInfo;
import app.dravovik.DmlContext;
import app.dravovik.IndexRowMetadata;
import app.dravovik.ObjectName;
import app.dravovik.RowMetadata;
import app.dravovik.TableRow2;
import app.parse.ExecResult;
import app.sql.parse.SelectParser;
import app.sql.parse2.SqlFunctions;
import app.sql.parse2.Tokenizer;
import midavia.common.DbConstants;
import midavia.common.FileUtils;
import midavia.common.ValueUtil;
import midavia.dto.ColMetaDTO;

/**
 * The local database engine: creates, opens and drops databases, keeps the open connections and
 * their transactions, runs the definitions (BUILD, DROP, RENAME, ALTER) and the queries and
 * changes of the JDBC driver. A database is a folder with its catalog files and, per table, the
 * row, index and long data files. Connections to the same database share its catalog maps.
 */
public class ConnectionRegistry {
    /**
     * Name of the journal table of uncommitted changes; checkName refuses user names starting with
     * "_DB_" in any case, so no user table can take it.
     */
    private static final String JOURNAL_TABLE = "_DB_Journal";
    /**
     * A letter or underscore, then up to 29 more letters, digits or underscores, so a name has 1
     * to 30 characters; "_1abc" passes, "1abc" does not.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]{0,29}");
    /**
     * Keywords match in any case, and DOTALL lets "." cross line breaks, so statements written
     * over several lines still match.
     */
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    /**
     * Group 1 is the table, group 2 the optional column list, group 3 the text inside VALUES(...)
     * taken greedily up to the last closing parenthesis, and group 4 a whole SELECT when there is
     * no VALUES part.
     */
    private static final Pattern INSERT = Pattern.compile(
        "INSERT\\s+INTO\\s+([^\\s(]+)\\s*(?:\\(([^)]*)\\))?\\s*(?:VALUES\\s*\\((.*)\\)|(SELECT\\s.*))", FLAGS);
    /**
     * Group 1 is the table name and group 2 everything between the first "(" after it and the last
     * ")", which createTable receives unsplit.
     */
    private static final Pattern BUILD_TABLE = Pattern.compile("(?:BUILD|CREATE)\\s+TABLE\\s+([^\\s(]+)\\s*\\((.*)\\)", FLAGS);
    /**
     * Group 1 is set only when UNIQUE is written; group 2 is the index name, group 3 the table and
     * group 4 the comma list of columns.
     */
    private static final Pattern BUILD_INDEX = Pattern.compile(
        "(?:BUILD|CREATE)\\s+(UNIQUE\\s+)?INDEX\\s+(\\S+)\\s+ON\\s+([^\\s(]+)\\s*\\((.*)\\)", FLAGS);
    /**
     * Group 1 tells TABLE from INDEX and group 2 is the name to drop.
     */
    private static final Pattern DROP = Pattern.compile("DROP\\s+(TABLE|INDEX)\\s+(\\S+)", FLAGS);
    /**
     * Group 1 is the current table name and group 2 the new one.
     */
    private static final Pattern RENAME = Pattern.compile("RENAME\\s+TABLE\\s+(\\S+)\\s+TO\\s+(\\S+)", FLAGS);
    /**
     * Group 1 tells a new user from an altered one; group 3 is the rest of the text, the password,
     * which may be quoted.
     */
    private static final Pattern USER = Pattern.compile("(BUILD|CREATE|ALTER)\\s+USER\\s+(\\S+)\\s+BY\\s+PASSWORD\\s*(.*)", FLAGS);

    /**
     * Created lazily by getInstance, which is synchronized on the class so two threads cannot
     * create two registries.
     */
    private static ConnectionRegistry instance;
    /**
     * Open local connections in opening order: openDatabase adds, removeConnection removes, and
     * openDatabase, activate and indexOf read it.
     */
    private final ArrayList connections = new ArrayList();
    /**
     * Last connection id handed out; openDatabase cycles it through 1 to 32767, so an id is never
     * 0 or negative.
     */
    private short lastConId = 0;
    /**
     * Session holding the lock, null when free; lockCount is how many nested lock calls it has not
     * yet undone.
     */
    private String lockOwner;
    private int lockCount;

    public static synchronized ConnectionRegistry getInstance() {
        if (instance == null) instance = new ConnectionRegistry();
        return instance;
    }

    // ------------------------------------------------------------------ catalog

    /**
     * Users and attributes: "<db>Adm.sdb", or "<db>A.sdb" in the old format.
     */
    private static String adminCatalog(ConnectionInfo ci) {
        // Local mode selects the old catalog file name for the users and attributes.
        return ci.isLocalMode() ? ci.getOldAdminCatalogPath() : ci.getAdminCatalogPath();
    }

    /**
     * Tables and indexes: "<db>Mnp.sdb", or "<db>M.sdb" in the old format.
     */
    private static String tableCatalog(ConnectionInfo ci) {
        // Unlike the admin catalog, the table catalog path is passed through TableFile.filePath.
        return TableFile.filePath(ci, ci.isLocalMode() ? ci.getOldTableCatalogPath() : ci.getTableCatalogPath());
    }

    private static HashMap readCatalog(String path) throws Exception {
        // A missing file, or a parse that gives null, yields an empty LinkedHashMap, so callers
        // can put into the result without a null check.
        HashMap map = new File(path).exists() ? ValueUtil.parseIniFile(path) : null;
        return map == null ? new LinkedHashMap() : map;
    }

    private static void saveCatalog(ConnectionInfo ci) throws Exception {
        // Both catalogs are written whole from the maps the connection holds, encoded according to
        // its setting.
        ValueUtil.writeIniFile(adminCatalog(ci), ci.getSessionMap(), ci.isEncodingEnabled());
        ValueUtil.writeIniFile(tableCatalog(ci), ci.getTableMap(), ci.isEncodingEnabled());
    }

    /**
     * Up to 30 letters, digits and underscores, not starting with a digit or with "_DB_".
     */
    private static String checkName(String name) throws SQLException {
        // A null name throws too, and the "_DB_" test ignores case, so "_db_x" is refused as well.
        if (name == null || !NAME.matcher(name).matches() || name.toUpperCase().startsWith("_DB_")) {
            throw new SQLException(ValueUtil.formatMessage("Name.X.is.invalid", name));
        }
        return name;
    }

    private static String tableName(ConnectionInfo ci, String name) throws SQLException {
        // The name returned is parsed back from the catalog key that was found, not the text
        // passed in, so later calls use the catalog's spelling.
        String key = ci.findTableColumnsKey(name);
        if (key == null) throw new SQLException(ValueUtil.formatMessage("Table.X.not.found", name));
        return ci.parseTableColumnsKey(key);
    }

    /**
     * The table whose [TableIndexes:T] section holds the index, or null.
     */
    private static String indexTable(ConnectionInfo ci, String indexName) {
        // Index names are compared ignoring case, and the first table whose index section holds a
        // match is returned.
        for (Iterator it = ci.getTableNames().iterator(); it.hasNext();) {
            String table = (String) it.next();
            if (indexKey(ci.getIndexesForTable(table), indexName) != null) return table;
        }
        return null;
    }

    private static String indexKey(HashMap indexes, String indexName) {
        // A null map gives a null iterator and the loop ends at once, so a table without an index
        // section gives null.
        for (Iterator it = indexes == null ? null : indexes.keySet().iterator(); it != null && it.hasNext();) {
            String key = (String) it.next();
            if (key.equalsIgnoreCase(indexName)) return key;
        }
        return null;
    }

    // ------------------------------------------------------------------ databases and connections

    private ConnectionInfo openConnectionTo(ConnectionInfo ci) {
        // Connections are to the same database when their old admin catalog paths are equal, null
        // matching null; the first such registered connection is returned.
        for (int i = 0; i < connections.size(); i++) {
            ConnectionInfo other = (ConnectionInfo) connections.get(i);
            if (ValueUtil.isEqualNullSafe(other.getOldAdminCatalogPath(), ci.getOldAdminCatalogPath())) return other;
        }
        return null;
    }

    private static void checkUser(ConnectionInfo ci, String user, String password) throws SQLException {
        String key = ci.getUserEntry(user);
        String pass = ci.getMapEntry(ci.getSessionMap(), key, DbConstants.PASS_KEY);
        // Null and empty passwords count as equal, so a user stored with an empty password
        // connects with none; an unknown user and a wrong password give the same message.
        if (key == null || !ValueUtil.nullToEmpty(password).equals(ValueUtil.nullToEmpty(pass))) {
            throw new SQLException(ValueUtil.getResource("Invalid.user.or.password"));
        }
    }

    /**
     * Creates the database folder and its catalog in the new format, with the connecting user
     * (admin when none is given) and the password.
     */
    public synchronized void createDatabase(ConnectionInfo ci, String password) throws SQLException {
        // A protocol type other than 0 is treated as the database already existing.
        String name = checkName(ci.getDbBaseName());
        if (ci.getProtocolType() != 0) throw new SQLException(ValueUtil.formatMessage("Database.X.already.exists", name));
        // The user name must pass checkName as well, so a name with a space or over 30 characters
        // is refused before any file is written.
        String user = checkName(ValueUtil.firstNonEmpty(ci.getUser(), DbConstants.ADMIN_USER_NAME));
        HashMap attributes = new LinkedHashMap();
        attributes.put(DbConstants.DB_TYPE_KEY, DbConstants.SDB_PREFIX);
        attributes.put(DbConstants.VERSION_KEY, ValueUtil.VERSION_TEXT);
        attributes.put(DbConstants.DB_ENCODE_KEY, ValueUtil.YES_TEXT);
        attributes.put(DbConstants.FILE_ENCODING_KEY, DbConstants.ENCODING_UTF8);
        // openDatabase later reads this value as the most connections that may be open to the
        // database.
        attributes.put(DbConstants.DB_MAX_CONNECTIONS_KEY, Short.toString(DbConstants.SHORT_100_O0));
        HashMap userSection = new LinkedHashMap();
        userSection.put(DbConstants.PASS_KEY, ValueUtil.nullToEmpty(password));
        HashMap admin = new LinkedHashMap();
        admin.put(DbConstants.DB_ATTRIBUTES_HEADER, attributes);
        // User sections are keyed "[<DB_USER>:<user>]", the same form setUser builds for a new
        // user.
        admin.put("[" + DbConstants.DB_USER + ":" + user + "]", userSection);
        // The maps are set on the connection before saving, because saveCatalog writes whatever
        // the connection holds.
        ci.setSessionMap(admin);
        ci.setTableMap(new LinkedHashMap());
        try {
            new File(ci.getDbFolder()).mkdirs();
            // Any exception from making the folder or writing either catalog comes out as an
            // SQLException labelled CreateDatabase.
            saveCatalog(ci);
        } catch (Exception e) {
            throw ValueUtil.toSqlException("CreateDatabase", e);
        }
    }

    /**
     * Deletes the database folder, for a user of the database with the right password, when no
     * connection has it open.
     */
    public synchronized void dropDatabase(ConnectionInfo ci, String password) throws SQLException {
        String name = ci.getDbBaseName();
        if (ci.getProtocolType() == 0) throw new SQLException(ValueUtil.formatMessage("Database.X.not.found", name));
        // Refused while any registered connection has the same old admin catalog path, so the
        // files of an open database are not deleted.
        if (openConnectionTo(ci) != null) throw new SQLException(ValueUtil.formatMessage("Database.X.is.in.use", name));
        try {
            // The admin catalog is read from disk here, since no open connection could supply its
            // maps.
            ci.setSessionMap(readCatalog(adminCatalog(ci)));
        } catch (Exception e) {
            throw ValueUtil.toSqlException("DropDatabase", e);
        }
        // A missing or empty user falls back to the admin name, as in createDatabase.
        checkUser(ci, ValueUtil.firstNonEmpty(ci.getUser(), DbConstants.ADMIN_USER_NAME), password);
        File folder = new File(ci.getDbFolder());
        File[] files = folder.listFiles();
        // The folder is emptied first because File.delete removes a folder only when it is empty;
        // listFiles gives null when the folder cannot be listed, and the loop then does nothing.
        for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        folder.delete();
    }

    /**
     * Opens a connection for a user of the catalog. The first connection to a database rolls back
     * what an earlier run left in its journal.
     */
    public synchronized void openDatabase(ConnectionInfo ci, String user, String password) throws SQLException {
        String name = ci.getDbBaseName();
        if (ci.getProtocolType() == 0) throw new SQLException(ValueUtil.formatMessage("Database.X.not.found", name));
        // An open connection to the same database supplies both catalog maps, so only the first
        // connection reads the files.
        ConnectionInfo other = openConnectionTo(ci);
        try {
            ci.setSessionMap(other != null ? other.getSessionMap() : readCatalog(adminCatalog(ci)));
            ci.setTableMap(other != null ? other.getTableMap() : readCatalog(tableCatalog(ci)));
        } catch (Exception e) {
            throw ValueUtil.toSqlException("OpenDatabase", e);
        }
        // The user is checked only after the maps are set, because checkUser reads this
        // connection's session map.
        checkUser(ci, ValueUtil.firstNonEmpty(user, DbConstants.ADMIN_USER_NAME), password);
        String attributes = DbConstants.DB_ATTRIBUTES_HEADER;
        // Without a usable limit in the attributes the fallback is Short.MAX_VALUE, 32767
        // connections.
        int maxConnections = ValueUtil.toIntOr(ci.getMapEntry(ci.getSessionMap(), attributes, DbConstants.DB_MAX_CONNECTIONS_KEY), Short.MAX_VALUE);
        int open = 0;
        // Counts connections already registered for this database before this one is added; with a
        // limit of 2 and two open, a third gets the in-use error.
        for (int i = 0; i < connections.size(); i++) {
            if (ValueUtil.isEqualNullSafe(((ConnectionInfo) connections.get(i)).getOldAdminCatalogPath(), ci.getOldAdminCatalogPath())) open++;
        }
        if (open >= maxConnections) throw new SQLException(ValueUtil.formatMessage("Database.X.is.in.use", name));
        // The stored catalog version is kept on the connection as a Double.
        ci.setFileVersion(ValueUtil.toDoubleOrNull(ci.getMapEntry(ci.getSessionMap(), attributes, DbConstants.VERSION_KEY)));
        // Example: after 32767 comes 32767 % 32767 + 1 = 1, and from 0 the first id is 1.
        lastConId = (short) (lastConId % Short.MAX_VALUE + 1);
        ci.setConIdActive(lastConId);
        // A fresh session id per connection is what activate stores for the thread and what lock
        // and unlock tell sessions apart by.
        ci.setSessionId(ValueUtil.nextNanoId());
        connections.add(ci);
        // Only the first connection to a database replays the journal, with a null id so the
        // entries of every connection id are rolled back; a later connection must not undo changes
        // of connections still open.
        if (other == null) endTx(ci, null, false);
    }

    public synchronized int indexOf(ConnectionInfo ci) {
        return connections.indexOf(ci);
    }

    /**
     * Closing a connection rolls back its open transaction.
     */
    public synchronized void removeConnection(ConnectionInfo ci) throws SQLException {
        try {
            // Rolls back this connection's entries first; the finally still removes the connection
            // when the rollback throws, and the exception reaches the caller.
            endTx(ci, ci.getConIdActive(), false);
        } finally {
            connections.remove(ci);
        }
    }

    /**
     * Makes the connection the one the current thread works for; a closed or unknown local
     * connection throws.
     */
    public synchronized void activate(ConnectionInfo ci) throws SQLException {
        // Network connections skip the list check; a local one must still be registered here.
        if (ci == null || (!ci.isNetworkConnection() && connections.indexOf(ci) < 0)) {
            throw new SQLException(ValueUtil.getResource("Db.connection.has.been.lost.Later.try.again"));
        }
        // Stores the connection's session id for the current thread in SessionContext.
        SessionContext.setSessionId(ci.getSessionId());
    }

    /**
     * Waits until no other session holds the lock; a session may take it again while it holds it.
     */
    public synchronized void lock(String sessionId) throws InterruptedException {
        while (lockOwner != null && !lockOwner.equals(sessionId)) wait();
        // Reached only when the lock is free or already held by this session; two lock calls then
        // need two unlock calls.
        lockOwner = sessionId;
        lockCount++;
    }

    public synchronized void unlock(String sessionId) {
        // A call from a session that does not hold the lock does nothing.
        if (!ValueUtil.isEqualNullSafe(lockOwner, sessionId)) return;
        // The lock is freed only when the last nested hold ends, and notifyAll wakes every waiting
        // lock call to test its loop again.
        if (--lockCount == 0) {
            lockOwner = null;
            notifyAll();
        }
    }

    // ------------------------------------------------------------------ transactions

    private static TempTableDml journal(ConnectionInfo ci) throws Exception {
        // Each call opens the journal table afresh, and the caller must close it with closeQuery.
        TempTableDml journal = new TempTableDml(new DmlContext(ci, JOURNAL_TABLE, null));
        // The table definition is set up before any read or write.
        journal.createTableDefinition();
        return journal;
    }

    /**
     * The connection id that locks the rows a change writes: null while the connection commits
     * each statement, and always in the old format, which has no transactions.
     */
    private static Short txConId(ConnectionInfo ci, SelectParser parser) throws SQLException {
        Connection con = parser.getConnection();
        // Example: in the new format with auto-commit off, a change by connection 5 gets id 5 and
        // is journaled; with auto-commit on, or without a JDBC connection, it gets null.
        return (ci.isLocalMode() || con == null || con.getAutoCommit()) ? null : ci.getConIdActive();
    }

    private static void record(ConnectionInfo ci, DmlContext context, byte recStatus, Long pos, Long copyPos) throws Exception {
        // A root context writes no journal entry.
        if (context.isRoot()) return;
        TempTableDml journal = journal(ci);
        try {
            // The entry holds the connection id, a fresh id, the change kind ('+' insert, '-'
            // delete, '*' update), the table and the position of the changed row.
            Object[] entry = journal.newRowValues(context.getTxConId(), ValueUtil.nextNanoId(), recStatus,
                context.getTableName(), null, null, DbConstants.STB_PREFIX, pos);
            // Slot 9 keeps where the copy of the old row was written, which endTx reads back to
            // undo an update; inserts and deletes pass null.
            entry[9] = copyPos; // FileTempRowStartPos
            // insertRows takes a list, so the single entry is wrapped in a one-row list.
            journal.insertRows(new ArrayList(Arrays.asList(new Object[][] {entry})));
        } finally {
            // Closed in finally so a failed insert does not leave the journal open.
            journal.closeQuery();
        }
    }

    public synchronized void commitTx(ConnectionInfo ci) throws SQLException {
        // The active connection id limits the commit to this connection's entries; rollbackTx does
        // the same for a rollback.
        endTx(ci, ci.getConIdActive(), true);
    }

    public synchronized void rollbackTx(ConnectionInfo ci) throws SQLException {
        endTx(ci, ci.getConIdActive(), false);
    }

    /**
     * Goes through the journal entries of the connection id (of all when null), last first, and
     * unlocks each changed row; a rollback also undoes the change: an insert is deleted, a delete
     * put back and an update given its kept values again. The entries are then deleted.
     */
    private void endTx(ConnectionInfo ci, Short conId, boolean commit) throws SQLException {
        try {
            TempTableDml journal = journal(ci);
            int left = 0;
            try {
                // All entries are read first, then walked from the last back, so a later change to
                // a row is undone before an earlier one.
                ArrayList entries = journal.readRows();
                for (int i = entries.size() - 1; i >= 0; i--) {
                    TableRow2 entry = (TableRow2) entries.get(i);
                    // Entries of other connection ids are counted and kept; a null conId takes
                    // every entry, as at recovery.
                    if (conId != null && !conId.toString().equals(journal.getConId(entry))) {
                        left++;
                        continue;
                    }
                    // Each entry opens its own table handle, because entries of one transaction
                    // can name different tables.
                    DravoVik dml = new DravoVik(new DmlContext(ci, journal.getTableName(entry), null));
                    try {
                        // The row at the recorded position is unlocked on commit and on rollback
                        // alike.
                        TableRow2 row = dml.getTableFile().readRow(journal.getFileRowStartPos(entry));
                        dml.getTableFile().unlockRow(row);
                        byte status = journal.getRecStatus(entry);
                        // Rollback of an insert deletes the row.
                        if (!commit && status == '+') {
                            dml.deleteRow(row);
                        } else if (!commit && status == '-') {
                            // Rollback of a delete puts the row back.
                            dml.restoreRow(row);
                        } else if (!commit && status == '*') {
                            // Rollback of an update reads the copy kept at the temp position and
                            // writes its values back into the row.
                            dml.replaceValues(row, dml.getTableFile().readRow(journal.getFileTempRowStartPos(entry)).getValues());
                        }
                    } finally {
                        dml.closeQuery();
                    }
                    // Each entry is deleted only after its row is handled, so a failure partway
                    // leaves the remaining entries for a later replay.
                    journal.deleteRow(entry);
                }
            } finally {
                journal.closeQuery();
            }
            // When no entry of another connection id is left, the journal files are deleted;
            // otherwise they stay for their owners.
            if (left == 0) TableFile.deleteFiles(ci, JOURNAL_TABLE);
        } catch (Exception e) {
            // A failure comes out as an SQLException labelled Commit or Rollback.
            throw ValueUtil.toSqlException(commit ? "Commit" : "Rollback", e);
        }
    }

    // ------------------------------------------------------------------ definitions

    /**
     * Runs BUILD|CREATE TABLE, BUILD|CREATE [UNIQUE] INDEX, DROP TABLE|INDEX, RENAME TABLE and
     * BUILD|CREATE|ALTER USER, then writes the catalog.
     */
    public synchronized int execute(ConnectionInfo ci, SelectParser parser) throws SQLException {
        String sql = parser.getSql();
        try {
            Matcher m;
            // Patterns are tried in this order with matches(), so the whole statement must fit one
            // of them, and the first that fits wins.
            if ((m = BUILD_TABLE.matcher(sql)).matches()) {
                String table = checkName(m.group(1));
                if (ci.findTableColumnsKey(table) != null) throw new SQLException(ValueUtil.formatMessage("Table.X.already.exists", table));
                new DravoVik(new DmlContext(ci, table, null)).createTable(new String[] {m.group(2)}, false);
                // Once the table is defined, its files are deleted with TableFile.deleteFiles.
                TableFile.deleteFiles(ci, table);
            } else if ((m = BUILD_INDEX.matcher(sql)).matches()) {
                // The index name must pass checkName and the table is resolved to its catalog
                // name.
                buildIndex(ci, m.group(1) != null, checkName(m.group(2)), tableName(ci, m.group(3)), m.group(4));
            } else if ((m = DROP.matcher(sql)).matches() && SqlFunctions.isTable(m.group(1))) {
                String table = tableName(ci, m.group(2));
                checkNoJournal(ci, table);
                // Both the columns section and the indexes section of the table are removed before
                // its files go.
                ci.getTableMap().remove(ci.findTableColumnsKey(table));
                ci.getTableMap().remove(ci.findTableIndexesKey(table));
                TableFile.deleteFiles(ci, table);
            } else if (m.matches()) {
                String table = indexTable(ci, m.group(2));
                if (table == null) throw new SQLException(ValueUtil.formatMessage("Index.X.not.found", m.group(2)));
                dropIndex(ci, table, m.group(2));
            } else if ((m = RENAME.matcher(sql)).matches()) {
                // The old name must exist and the new one must pass checkName.
                renameTable(ci, tableName(ci, m.group(1)), checkName(m.group(2)));
            } else if ((m = USER.matcher(sql)).matches()) {
                // isAlter tells ALTER from BUILD or CREATE, and the password text is trimmed
                // before setUser strips quotes.
                setUser(ci, SqlFunctions.isAlter(m.group(1)), checkName(m.group(2)), ValueUtil.trimText(m.group(3)));
            } else {
                throw new SQLException(ValueUtil.formatMessage("The.sql.starts.with.token.is.not.supported",
                    "<" + ValueUtil.firstWord(sql) + ">"));
            }
            // Each successful definition rewrites both catalog files.
            saveCatalog(ci);
            return 0;
        } catch (Exception e) {
            throw ValueUtil.toSqlException("Execute", e);
        }
    }

    /**
     * A table with changes of an open transaction can not be dropped or renamed.
     */
    private static void checkNoJournal(ConnectionInfo ci, String table) throws Exception {
        // A journal entry naming the table blocks the drop or rename, whichever connection wrote
        // it.
        if (journal(ci).hasTableRows(table)) {
            throw new SQLException(ValueUtil.formatMessage("Table.X.has.uncommitted.changes", table));
        }
    }

    private static void buildIndex(ConnectionInfo ci, boolean unique, String name, String table, String fields) throws Exception {
        // Index names must be unique across all tables of the database, compared ignoring case.
        if (indexTable(ci, name) != null) throw new SQLException(ValueUtil.formatMessage("Index.X.already.exists", name));
        DravoVik dml = new DravoVik(new DmlContext(ci, table, null));
        RowMetadata md = dml.getMetadata();
        IndexRowMetadata index = new IndexRowMetadata(null, name, fields, (short) 0);
        index.setUnique(unique);
        // Columns come from splitting the list on commas; an unknown one throws before the catalog
        // map is touched.
        String[] names = ValueUtil.splitBy(fields, ",");
        for (int i = 0; i < names.length; i++) {
            Column c = md.getColumn(names[i]);
            if (c == null) throw new SQLException(names[i] + " " + ValueUtil.getResource("screen.named.column.invalid"));
            index.addColumn(c);
        }
        HashMap indexes = ci.getIndexesForTable(table);
        // A table's first index creates its index section under tableIndexesKey.
        if (indexes == null) ci.getTableMap().put(ci.tableIndexesKey(table), indexes = new LinkedHashMap());
        indexes.put(name, index.describeIndex());
        // The index is already in the catalog map; if the rebuild fails, dropIndex takes it out
        // and rebuilds again, and the original error is rethrown.
        try {
            dml.rebuildIndexes();
        } catch (Exception e) {
            dml.closeQuery();
            dropIndex(ci, table, name);
            throw e;
        } finally {
            dml.closeQuery();
        }
    }

    private static void dropIndex(ConnectionInfo ci, String table, String name) throws Exception {
        HashMap indexes = ci.getIndexesForTable(table);
        // Callers pass a table that holds the index, and the key is matched ignoring case.
        indexes.remove(indexKey(indexes, name));
        // When the last index goes, the whole section is removed, then the indexes that remain are
        // rebuilt.
        if (indexes.isEmpty()) ci.getTableMap().remove(ci.findTableIndexesKey(table));
        DravoVik dml = new DravoVik(new DmlContext(ci, table, null));
        try {
            dml.rebuildIndexes();
        } finally {
            dml.closeQuery();
        }
    }

    private static void renameTable(ConnectionInfo ci, String table, String newName) throws Exception {
        if (ci.findTableColumnsKey(newName) != null) throw new SQLException(ValueUtil.formatMessage("Table.X.already.exists", newName));
        checkNoJournal(ci, table);
        // The row, index and long data files are moved before the catalog entries change.
        FileUtils.renameFileLenient(ci.getStbPath(table), ci.getStbPath(newName));
        FileUtils.renameFileLenient(ci.getIndexFilePath(table), ci.getIndexFilePath(newName));
        FileUtils.renameFileLenient(ci.getDataFilePath(table), ci.getDataFilePath(newName));
        // The columns section moves to the key for the new name.
        Object columns = ci.getTableMap().remove(ci.findTableColumnsKey(table));
        ci.getTableMap().put(ci.tableColumnsKey(newName), columns);
        Object indexes = ci.getTableMap().remove(ci.findTableIndexesKey(table));
        // An indexes section moves only when the table had one.
        if (indexes != null) ci.getTableMap().put(ci.tableIndexesKey(newName), indexes);
    }

    /**
     * BUILD USER adds a user, ALTER USER changes a user's password; a quoted password loses its
     * quotes.
     */
    private static void setUser(ConnectionInfo ci, boolean alter, String user, String password) throws SQLException {
        String key = ci.getUserEntry(user);
        if (alter && key == null) throw new SQLException(ValueUtil.formatMessage("User.X.not.found", user));
        if (!alter && key != null) throw new SQLException(ValueUtil.formatMessage("User.X.already.exists", user));
        // Example: 'secret' becomes secret; a lone "'" is kept as it is, because stripping needs
        // at least two characters.
        if (password.length() >= 2 && password.startsWith("'") && password.endsWith("'")) {
            password = password.substring(1, password.length() - 1);
        }
        // A new user gets an empty section under the key form createDatabase uses; the password is
        // then put for new and altered users alike.
        if (key == null) ci.getSessionMap().put(key = "[" + DbConstants.DB_USER + ":" + user + "]", new LinkedHashMap());
        ci.getSubMap(ci.getSessionMap(), key).put(DbConstants.PASS_KEY, password);
    }

    // ------------------------------------------------------------------ changes

    private static DravoVik dml(ConnectionInfo ci, String table, SelectParser parser) throws SQLException {
        // Resolves the table to its catalog name; without a parser the context gets a null
        // transaction id, as in select.
        return new DravoVik(new DmlContext(ci, tableName(ci, table), parser == null ? null : txConId(ci, parser)));
    }

    /**
     * Puts a row's values into the map under "NAME", "TABLE.NAME" and "ALIAS.NAME", upper case; a
     * name already there from an earlier table keeps its value.
     */
    private static void putRow(HashMap map, String table, String alias, RowMetadata md, Object[] values) {
        // Example: column id of table t with alias a puts ID, T.ID and A.ID. The bare name keeps
        // its first value, so in a join ID means the earliest table that has it, while qualified
        // names are overwritten.
        for (int i = 0; i < values.length; i++) {
            String name = ValueUtil.toUpperEnglish(md.getColumnName(i));
            if (!map.containsKey(name)) map.put(name, values[i]);
            map.put(ValueUtil.toUpperEnglish(table) + "." + name, values[i]);
            if (alias != null) map.put(ValueUtil.toUpperEnglish(alias) + "." + name, values[i]);
        }
    }

    private static int whereIndex(Tokenizer tk, int from) {
        // Returns the first WHERE token at or after from, or -1; update and delete start at 3,
        // past their fixed leading tokens.
        for (int i = from; i < tk.size(); i++) {
            if (SqlFunctions.isWhere(tk.tokenAt(i))) return i;
        }
        return -1;
    }

    /**
     * INSERT INTO t[(columns)] VALUES(values) or INSERT INTO t[(columns)] SELECT ...
     */
    public synchronized int insert(ConnectionInfo ci, SelectParser parser, Tokenizer tk, int maxRows) throws Exception {
        Matcher m = INSERT.matcher(parser.getSql());
        // The error shows a sample statement when the whole text does not fit INSERT.
        if (!m.matches()) throw new SQLException(ValueUtil.getResource("screen.Invalid.expression") + ": " + DbConstants.SAMPLE_INSERT_SQL);
        DravoVik dml = dml(ci, m.group(1), parser);
        try {
            RowMetadata md = dml.getMetadata();
            // Without a column list, the values fill the table's columns in order.
            String[] names = m.group(2) == null ? null : ValueUtil.splitBy(m.group(2), ",");
            ArrayList rows = new ArrayList();
            if (m.group(3) != null) {
                // The single VALUES row is evaluated with an empty row map.
                rows.add(Column2.evaluateAll(parser.parseColumns("VALUES", m.group(3), 0), new HashMap(), null));
            } else {
                // For INSERT ... SELECT the parser is pointed at the SELECT text, and every
                // selected row, at most maxRows, becomes an insert.
                parser.setSql(m.group(4));
                rows = select(ci, parser, maxRows).getRows();
            }
            for (int r = 0; r < rows.size(); r++) {
                Object[] given = (Object[]) rows.get(r);
                // Example: with columns (a, b) each row needs exactly 2 values; without a list it
                // needs one per table column.
                if (given.length != (names == null ? md.getColumnCount() : names.length)) {
                    throw new SQLException(ValueUtil.getResource("Column.and.value.counts.differ"));
                }
                // Table columns not named stay null.
                Object[] values = new Object[md.getColumnCount()];
                for (int k = 0; k < given.length; k++) {
                    // Named columns are mapped to their table positions, so a list (b, a) fills
                    // them in that order.
                    int i = names == null ? k : md.indexOf(names[k]);
                    if (i < 0) throw new SQLException(names[k] + " " + ValueUtil.getResource("screen.named.column.invalid"));
                    values[i] = given[k];
                }
                // insertRow gives the new row's position, journaled as '+' so a rollback can
                // delete the row.
                record(ci, dml.getContext(), (byte) '+', dml.insertRow(values), null);
            }
            return rows.size();
        } finally {
            dml.closeQuery();
        }
    }

    /**
     * UPDATE t SET a = x, b = y [WHERE ...]: the new values are computed from each matching row,
     * at most maxRows rows when it is above 0.
     */
    public synchronized int update(ConnectionInfo ci, SelectParser parser, Tokenizer tk, int maxRows) throws Exception {
        // Tokens 0 to 2 are UPDATE, the table and SET, so the SET list starts at token 3 and ends
        // before WHERE or at the last token.
        int where = whereIndex(tk, 3);
        DravoVik dml = dml(ci, tk.second(), parser);
        try {
            RowMetadata md = dml.getMetadata();
            // Each assignment is parsed as a comparison; only "=" with a known left column is
            // accepted below.
            ArrayList sets = parser.parseConditions(tk.rangeText(3, where < 0 ? tk.size() - 1 : where - 1));
            Object condition = where < 0 ? null : parser.parseWhereClause(tk.rangeText(where + 1, tk.size() - 1));
            ArrayList rows = dml.readRows();
            int count = 0;
            // All rows are read first; maxRows above 0 stops after that many matching rows are
            // updated.
            for (int r = 0; r < rows.size() && (maxRows <= 0 || count < maxRows); r++) {
                TableRow2 row = (TableRow2) rows.get(r);
                HashMap map = new HashMap();
                // The row's values are put under NAME and TABLE.NAME, which both the condition and
                // the SET expressions read.
                putRow(map, dml.getContext().getTableName(), null, md, dml.toResultValues(row.getValues()));
                if (!ConditionGroup.matches(condition, map)) continue;
                HashMap changes = new HashMap();
                for (int s = 0; s < sets.size(); s++) {
                    Comparison set = (Comparison) sets.get(s);
                    int i = md.indexOf(set.getLeft());
                    if (i < 0 || !SqlFunctions.isEqualSymbol(set.getOperator())) {
                        throw new SQLException(ValueUtil.getResource("screen.Invalid.expression") + ": " + DbConstants.SAMPLE_UPDATE_SQL);
                    }
                    // Right-hand sides are evaluated against the old values, so SET a = b, b = a
                    // swaps them.
                    changes.put(i, set.getRightColumn().evaluate(map, null));
                }
                // The old row is copied first so a rollback can restore it; a root context makes
                // no copy.
                Long copyPos = dml.getContext().isRoot() ? null : dml.copyRow(row);
                dml.updateRow(row, changes);
                // Journaled with the row's data position and the copy's position.
                record(ci, dml.getContext(), (byte) '*', row.getRowDataPos(), copyPos);
                count++;
            }
            return count;
        } finally {
            dml.closeQuery();
        }
    }

    /**
     * DELETE FROM t [WHERE ...], at most maxRows rows when it is above 0.
     */
    public synchronized int delete(ConnectionInfo ci, SelectParser parser, Tokenizer tk, int maxRows) throws Exception {
        int where = whereIndex(tk, 3);
        // In DELETE FROM t the table is token 2.
        DravoVik dml = dml(ci, tk.third(), parser);
        try {
            Object condition = where < 0 ? null : parser.parseWhereClause(tk.rangeText(where + 1, tk.size() - 1));
            ArrayList rows = dml.readRows();
            int count = 0;
            for (int r = 0; r < rows.size() && (maxRows <= 0 || count < maxRows); r++) {
                TableRow2 row = (TableRow2) rows.get(r);
                HashMap map = new HashMap();
                putRow(map, dml.getContext().getTableName(), null, dml.getMetadata(), dml.toResultValues(row.getValues()));
                if (!ConditionGroup.matches(condition, map)) continue;
                dml.deleteRow(row);
                // Journaled as '-' so a rollback puts the row back.
                record(ci, dml.getContext(), (byte) '-', row.getRowDataPos(), null);
                count++;
            }
            return count;
        } finally {
            dml.closeQuery();
        }
    }

    // ------------------------------------------------------------------ queries

    /**
     * Runs a SELECT: the rows of the FROM tables joined, filtered by WHERE, grouped when there is
     * a GROUP BY or an aggregate, computed, sorted by ORDER BY (equal keys keep their order) and
     * cut to maxRows when it is above 0.
     */
    public synchronized ExecResult select(ConnectionInfo ci, SelectParser parser, int maxRows) throws Exception {
        parser.parse();
        ArrayList joined = new ArrayList();
        // Starts from one empty row, so each later table multiplies the count: 3 rows in t and 4
        // in u give 12 joined maps for FROM t, u.
        joined.add(new HashMap());
        // template maps every column name to null, for checking select items and as the row of an
        // empty group; columns maps the same names to their column descriptors.
        HashMap template = new HashMap(), columns = new HashMap();
        ArrayList tables = new ArrayList();
        for (int t = 0; t < parser.getFromTableCount(); t++) {
            ObjectName ref = parser.getFromTable(t);
            // No parser is passed, so reading takes no transaction id.
            DravoVik dml = dml(ci, ref.getName(), null);
            try {
                RowMetadata md = dml.getMetadata();
                String table = dml.getContext().getTableName();
                tables.add(new Object[] {table, ref.getAlias(), md});
                putRow(template, table, ref.getAlias(), md, new Object[md.getColumnCount()]);
                putRow(columns, table, ref.getAlias(), md, md.getColumns().toArray());
                ArrayList rows = dml.readRows(), next = new ArrayList();
                // Stored values are turned into result values before joining.
                for (int r = 0; r < rows.size(); r++) rows.set(r, dml.toResultValues(((TableRow2) rows.get(r)).getValues()));
                for (int j = 0; j < joined.size(); j++) {
                    for (int r = 0; r < rows.size(); r++) {
                        // Each combination gets its own copy, so joined rows never share one map.
                        HashMap map = new HashMap((HashMap) joined.get(j));
                        putRow(map, table, ref.getAlias(), md, (Object[]) rows.get(r));
                        next.add(map);
                    }
                }
                joined = next;
            } finally {
                dml.closeQuery();
            }
        }
        ArrayList matched = new ArrayList();
        for (int j = 0; j < joined.size(); j++) {
            // WHERE is applied only after the full cross product is built.
            if (ConditionGroup.matches(parser.getWhereClause(), (HashMap) joined.get(j))) matched.add(joined.get(j));
        }
        // the select items, with "*" and "T.*" spread over the columns they stand for
        ArrayList items = new ArrayList(), names = new ArrayList();
        ArrayList selectColumns = parser.getSelectColumns();
        boolean grouping = parser.getGroupByColumns() != null;
        for (int i = 0; i < selectColumns.size(); i++) {
            Column2 c = (Column2) selectColumns.get(i);
            String text = ValueUtil.replaceAll(ValueUtil.nullToEmpty(c.getExpression()), " ", "");
            // Spaces are removed first, so "t . *" counts as t.* too.
            if (c.isColumnTerm() && (text.equals("*") || text.endsWith(".*"))) {
                String qualifier = text.equals("*") ? null : text.substring(0, text.length() - 2);
                for (int t = 0; t < tables.size(); t++) {
                    Object[] table = (Object[]) tables.get(t);
                    // A qualifier matches a table's name or alias, ignoring case; a plain "*"
                    // takes every table.
                    if (qualifier != null && !qualifier.equalsIgnoreCase((String) table[0]) && !qualifier.equalsIgnoreCase((String) table[1])) continue;
                    RowMetadata md = (RowMetadata) table[2];
                    for (int k = 0; k < md.getColumnCount(); k++) {
                        // Each expanded item refers to TABLE.COLUMN, keeping equal names of
                        // different tables apart, while the result name is the bare column.
                        items.add(new Column2(table[0] + "." + md.getColumnName(k), null));
                        names.add(md.getColumnName(k));
                    }
                }
                continue;
            }
            // Other items are checked against template, where every column of every FROM table is
            // present.
            c.checkColumns(template);
            // An aggregate turns on grouping even without GROUP BY.
            grouping |= c.hasAggregate();
            items.add(c);
            // The result name is the alias, else the item's name, else the part after the last dot
            // of a column, else the expression text.
            names.add(c.getAlias() != null ? c.getAlias() : c.getName() != null ? c.getName()
                : c.isColumnTerm() && text.contains(".") ? ValueUtil.substringAfterLast(text, ".") : c.getExpression());
        }
        // A select left with no items, such as "x.*" naming no table, is refused.
        if (items.isEmpty()) throw new SQLException(ValueUtil.getResource("screen.Invalid.expression") + ": *");
        // each result row comes from one row, or from one group of rows
        ArrayList units = new ArrayList();
        if (grouping) {
            LinkedHashMap groups = new LinkedHashMap();
            // Aggregates without GROUP BY form one group with an empty key made in advance, so an
            // empty table still gives one result row.
            if (parser.getGroupByColumns() == null) groups.put(Collections.EMPTY_LIST, new ArrayList());
            for (int j = 0; j < matched.size(); j++) {
                HashMap row = (HashMap) matched.get(j);
                // The key is the list of grouping values; Arrays.asList compares element by
                // element, so equal values share a group, kept in first-seen order.
                Object key = Arrays.asList(Column2.evaluateAll(parser.getGroupByColumns(), row, null));
                if (!groups.containsKey(key)) groups.put(key, new ArrayList());
                ((ArrayList) groups.get(key)).add(row);
            }
            for (Iterator it = groups.values().iterator(); it.hasNext();) {
                ArrayList group = (ArrayList) it.next();
                // An empty group uses template, all nulls, as its row.
                units.add(new Object[] {group.isEmpty() ? template : group.get(0), group});
            }
        } else {
            for (int j = 0; j < matched.size(); j++) units.add(new Object[] {matched.get(j), null});
        }
        ArrayList order = parser.getOrderByColumns();
        final ArrayList results = new ArrayList();
        for (int u = 0; u < units.size(); u++) {
            Object[] unit = (Object[]) units.get(u);
            // Copied so that adding item values below leaves the source row as it was.
            HashMap row = new HashMap((HashMap) unit[0]);
            ArrayList group = (ArrayList) unit[1];
            Object[] values = Column2.evaluateAll(items, row, group);
            // Item values are added under their upper-cased result names, so ORDER BY can refer to
            // a select alias.
            for (int i = 0; i < values.length; i++) row.put(ValueUtil.toUpperEnglish((String) names.get(i)), values[i]);
            results.add(new Object[] {values, Column2.evaluateAll(order, row, group)});
        }
        // Sorting comes before the cut, so maxRows takes the first rows in ORDER BY order.
        if (order != null) sortRows(results, order);
        ArrayList rows = new ArrayList();
        for (int r = 0; r < results.size() && (maxRows <= 0 || r < maxRows); r++) rows.add(((Object[]) results.get(r))[0]);
        RowMetadata md = new RowMetadata();
        for (int i = 0; i < items.size(); i++) {
            Column2 item = (Column2) items.get(i);
            // Only plain column items look up a source column, by their upper-cased expression
            // such as T.NAME.
            Column source = item.isColumnTerm() ? (Column) columns.get(ValueUtil.toUpperEnglish(item.getExpression())) : null;
            md.addColumn(resultColumn((String) names.get(i), source, rows, i));
        }
        return new ExecResult(md, rows);
    }

    /**
     * Sorts by the ORDER BY keys of each result, a descending key turned round.
     */
    private static void sortRows(ArrayList results, final ArrayList order) throws Exception {
        // The comparator cannot throw a checked exception, so a failure is kept here and rethrown
        // once the sort ends.
        final Exception[] failure = new Exception[1];
        Collections.sort(results, (a, b) -> {
            Object[] keysA = (Object[]) ((Object[]) a)[1], keysB = (Object[]) ((Object[]) b)[1];
            try {
                for (int k = 0; k < keysA.length; k++) {
                    // Keys are compared in ORDER BY order, and the first unequal key decides.
                    byte comp = SqlFunctions.compareValues(keysA[k], keysB[k]);
                    int sign = SqlFunctions.isLess(comp) ? -1 : SqlFunctions.isGreater(comp) ? 1 : 0;
                    // Example: 3 against 5 gives -1, which a descending key turns to 1, putting 5
                    // first.
                    if (sign != 0) return ((Column2) order.get(k)).isAscending() ? sign : -sign;
                }
            } catch (Exception e) {
                // After a failure the pair is reported equal and sorting continues.
                failure[0] = e;
            }
            return 0;
        });
        if (failure[0] != null) throw failure[0];
    }

    /**
     * A table column keeps its descriptor under the result name; a computed one takes the type of
     * its first value that is not null, VARCHAR when there is none.
     */
    private static Column resultColumn(String name, Column source, ArrayList rows, int index) throws Exception {
        Object v = null;
        // Only a computed column looks at values, taking the first non-null one among the kept
        // rows.
        for (int r = 0; source == null && v == null && r < rows.size(); r++) v = ((Object[]) rows.get(r))[index];
        // Example: a first value of Long 7 gives BIGINT; Timestamp is tested before java.util.Date
        // because it extends it, and any other type gives BLOB.
        String type = source != null ? source.getTypeName() : v instanceof Integer ? "INTEGER" : v instanceof Long ? "BIGINT"
            : v instanceof Short ? "SMALLINT" : v instanceof Byte || v instanceof Boolean ? "BYTE"
            : v instanceof Double || v instanceof Float ? "DECIMAL" : v instanceof java.math.BigDecimal ? "BIGDECIMAL"
            : v instanceof java.sql.Timestamp ? "TIMESTAMP" : v instanceof java.util.Date ? "DATE"
            : v == null || v instanceof String ? "VARCHAR" : "BLOB";
        // A table column's descriptor goes through copyViaBlob before setName; a computed column
        // gets a descriptor of its type by parsing the definition "X <type>".
        ColMetaDTO descriptor = source != null ? (ColMetaDTO) ValueUtil.copyViaBlob(source.getDescriptor())
            : new Column("X " + type).getDescriptor();
        descriptor.setName(name);
        return new Column(descriptor);
    }
}
