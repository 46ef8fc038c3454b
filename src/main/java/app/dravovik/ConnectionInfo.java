/*
 * Holds the state of one database connection: catalog and file paths, parsed catalog maps, and
 * server details for network use. Catalog maps are keyed by bracketed strings such as
 * "[TableColumns:EMP]" or "[DbUser:ADMIN]", and the key builders, the parsers and the
 * case-insensitive finder all share that format. The protocol type is worked out from which admin
 * catalog file exists, and it is cached in cacheFlag once it is 1 or 2. The encode flag and the
 * header size are derived from the protocol type, so the catalog paths must be set before either
 * of them is asked for.
 */
package app.dravovik;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import midavia.common.FileUtils;
import midavia.common.ValueUtil;

public class ConnectionInfo {

    /**
     * Fields start null (serverPort 0) and are filled through setters; the derived flags below are
     * computed lazily on first use.
     */
    private String rootName;
    private String connectionType;
    private String dbBaseName;
    private String user;
    private String appDir;
    /**
     * Placed between dbFolder and the table name by every file path builder in this class.
     */
    private String pathSeparator;
    private String dbFolder;
    /**
     * If adminCatalogPath's file is absent and this file exists, getProtocolType selects 1
     * (local).
     */
    private String oldAdminCatalogPath;
    private String oldTableCatalogPath;
    /**
     * If this file exists, getProtocolType selects 2 (remote); it is checked before the old path.
     */
    private String adminCatalogPath;
    private String tableCatalogPath;

    /**
     * Catalog map keyed by bracketed names such as "[DbAttributes]" or "[DbUser:name]"; each value
     * read through getSubMap or getMapEntry is itself a HashMap of attribute values.
     */
    private HashMap sessionMap;
    /**
     * Holds "[TableColumns:name]" and "[TableIndexes:name]" entries; getTableNames and the index
     * lookups scan its keys.
     */
    private HashMap tableMap;
    private HashMap indexMap;
    private HashMap rowMap;
    private ArrayList columnList;
    /**
     * Null is treated as a lost connection by getConIdActiveChecked.
     */
    private Short conIdActive;
    private HashMap userMap;

    private Long sessionId;
    /**
     * Null until it is set or first computed by getEncodeFlag.
     */
    private Byte encodeFlag;   // encode 여부
    /**
     * Caches the protocol type found by getProtocolType; it stays null while the type is
     * undetermined.
     */
    private Byte cacheFlag;
    private Short recordSize;
    private Double fileVersion;
    private String databaseName;
    private Long conServerId;
    private String serverHost;
    private int serverPort;

    public ConnectionInfo() {
        this.rootName = null;
        this.connectionType = null;
        this.dbBaseName = null;
        this.user = null;
        this.appDir = null;
        this.pathSeparator = null;
        this.dbFolder = null;
        this.oldAdminCatalogPath = null;
        this.oldTableCatalogPath = null;
        this.adminCatalogPath = null;
        this.tableCatalogPath = null;

        this.sessionMap = null;
        this.tableMap = null;
        this.indexMap = null;
        this.rowMap = null;
        this.columnList = null;
        this.recordSize = null;
        this.databaseName = null;

        this.encodeFlag = null;
        this.conIdActive = null;

        this.userMap = null;
        this.conServerId = null;
        this.serverHost = null;
        this.serverPort = 0;
        this.cacheFlag = null;
        this.fileVersion = null;
        this.sessionId = null;
    } // Constructor

    /**
     * Builds "[keyName:findKey]" and returns the map's own key that equals it ignoring case, so a
     * lookup for table "emp" yields the stored "[TableColumns:EMP]" key that a get needs. Every
     * key is scanned and cast to String, so all keys must be Strings. Returns null for a null map
     * or when no key matches.
     */
    private String findBracketKey(HashMap mapLevel, String keyName, String findKey) {
        if (mapLevel == null) return null;
        String key = null;
        findKey = "[" + keyName + ":" + findKey + "]";

        Iterator iter = mapLevel.keySet().iterator();
        while (iter != null && iter.hasNext()) {
            key = (String)iter.next();
            if (ValueUtil.equalsIgnoreCaseSafe(key, findKey)) return key;
        } // while

        return null;
    } // findBracketKey

    public HashMap getIndexMap() {
        return indexMap;
    } // getIndexMap

    public String getPathSeparator() {
        return pathSeparator;
    } // getPathSeparator

    /**
     * Collects the names from every "[TableColumns:...]" key, sorted in String order, and skips
     * other keys such as index entries. Returns null rather than an empty set when tableMap is
     * unset.
     */
    public Set getTableNames() {
        if (tableMap == null) return null;
        Set tableNames = new TreeSet();
        String tmpName = null;

        Iterator iter = tableMap.keySet().iterator();
        while (iter != null && iter.hasNext()) {
            tmpName = parseTableColumnsKey((String)iter.next());
            if (tmpName != null) tableNames.add(tmpName);
        } // while

        return tableNames;
    } // getTableNames

    public String getRootName() {
        return rootName;
    } // getRootName

    public String getUser() {
        return user;
    } // getUser

    /**
     * A null flag would count as enabled, but getEncodeFlag always yields a value; any value of 1
     * or more enables encoding.
     */
    public boolean isEncodingEnabled() {
        Byte flag = getEncodeFlag();
        return flag == null || flag.byteValue() >= 1;
    } // isEncodingEnabled

    /**
     * Both mode checks go through getProtocolType, which may touch the file system until a type is
     * cached; when neither catalog file exists, both checks return false.
     */
    public boolean isRemoteMode() {
        return getProtocolType() == 2;
    } // isRemoteMode

    public boolean isLocalMode() {
        return getProtocolType() == 1;
    } // isLocalMode

    /**
     * connectionType "file" marks a file connection and "//" a network connection;
     * DbFileInputStream reads over the socket only in the network case.
     */
    public boolean isFileConnection() {
        return ValueUtil.isEqualNullSafe((Object)connectionType, (Object)"file");
    } // isFileConnection

    public boolean isNetworkConnection() {
        return ValueUtil.isEqualNullSafe((Object)connectionType, (Object)"//");
    } // isNetworkConnection

    public void clearUserMap() {
        userMap = null;
    } // clearUserMap

    public void initRowMap() {
        rowMap = new HashMap();
    } // initRowMap

    public void initIndexMap() {
        indexMap = new HashMap();
    } // initIndexMap

    /**
     * For code that needs a live connection: a null id becomes an SQLException with a localized
     * message instead of a null return.
     */
    public Short getConIdActiveChecked() throws SQLException {
        if (conIdActive == null) throw new SQLException(ValueUtil.getResource("Db.connection.has.been.lost.Later.try.again"));
        return conIdActive;
    } // getConIdActiveChecked

    /**
     * The table's files lie in the database folder: dbFolder "/db/main", pathSeparator "/" and
     * table "EMP" give "/db/main/EMP.sin". The same holds for the other path builders.
     */
    public String getIndexFilePath(String tableName) {
        return dbFolder + pathSeparator + tableName + ".sin";
    } // getIndexFilePath

    /**
     * Two-level lookup: first the sub-map under key, then its valueName entry cast to String.
     * Returns null when the map, the key or the sub-map is absent. The sessionMap parameter
     * shadows the field, so any map can be passed; getEncodeFlag passes the field itself.
     */
    public String getMapEntry(HashMap sessionMap, String key, String valueName) {
        HashMap deleteRowMap = getSubMap(sessionMap, key);
        return (deleteRowMap == null) ? null : (String)deleteRowMap.get(valueName);
    } // getMapEntry

    /**
     * Returns null for a null map, a null key or a missing entry; a value that is not a HashMap
     * fails the cast.
     */
    public HashMap getSubMap(HashMap sessionMap, String key) {
        return (sessionMap != null && key != null) ? (HashMap)sessionMap.get(key) : null;
    } // getSubMap

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    } // setServerPort

    public void setEncodeFlag(Byte encodeFlag) {
        this.encodeFlag = encodeFlag;
    } // setEncodeFlag

    public void setFileVersion(Double fileVersion) {
        this.fileVersion = fileVersion;
    } // setFileVersion

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    } // setSessionId

    public void setConIdActive(Short conIdActive) {
        this.conIdActive = conIdActive;
    } // setConIdActive

    public void setColumnList(ArrayList columnList) {
        this.columnList = columnList;
    } // setColumnList

    public void setSessionMap(HashMap sessionMap) {
        this.sessionMap = sessionMap;
    } // setSessionMap

    /**
     * Computed once and stored in encodeFlag, so later changes to sessionMap or the protocol do
     * not alter it unless setEncodeFlag replaces it. Example: in local mode, with no
     * "[DbAttributes]" entry, the dbEncode lookup is null and the flag becomes 0. In remote or
     * still-undetermined mode it is always 1, whatever the attributes say.
     */
    public Byte getEncodeFlag() {
        if (encodeFlag != null) return encodeFlag;
        // local 접속에서 dbEncode 속성이 없거나 DB파일 암호화가 꺼져 있으면 0, 그 외는 1
        boolean noDbEncode = isLocalMode() && (ValueUtil.isNoText(getMapEntry(sessionMap, "[DbAttributes]", "dbEncode")) || !ValueUtil.isDbFileEncoded());

        return encodeFlag = noDbEncode ? (byte)0 : (byte)1;
    } // getEncodeFlag

    /**
     * Data rows use the "LD.sdt" suffix, so table "EMP" maps to "EMPLD.sdt" in dbFolder.
     */
    public String getDataFilePath(String tableName) {
        return dbFolder + pathSeparator + tableName + "LD.sdt";
    } // getDataFilePath

    public void setCacheFlag(Byte cacheFlag) {
        this.cacheFlag = cacheFlag;
    } // setCacheFlag

    public void setConServerId(Long conServerId) {
        this.conServerId = conServerId;
    } // setConServerId

    public void setRecordSize(Short recordSize) {
        this.recordSize = recordSize;
    } // setRecordSize

    public void setTableMap(HashMap tableMap) {
        this.tableMap = tableMap;
    } // setTableMap

    /**
     * The adminCatalogPath file is checked before the oldAdminCatalogPath file. Only a determined result (1 or
     * 2) is cached, so 0 is recomputed on every call.
     */
    public byte getProtocolType() {
        //  cacheFlag 0 : 미확정, 1 : local / 2 : remote
        if (cacheFlag != null) return cacheFlag;

        byte recentProtocol = 0;
        // When both files exist, the newer admin catalog wins and the result is 2.
        if (FileUtils.fileExists(getAdminCatalogPath())) {
            recentProtocol = 2;
        } else if (FileUtils.fileExists(getOldAdminCatalogPath())) {
            recentProtocol = 1;
        } // if

        // setCacheFlag can replace this cache; setting it to null makes the next call check the
        // files again.
        if (recentProtocol > 0) cacheFlag = recentProtocol;
        return recentProtocol;
   } // getProtocolType

    public String getStbPath(String tableName) {
        return dbFolder + pathSeparator + tableName + ".stb";
    } // getStbPath

    public void setUserMap(HashMap userMap) {
        this.userMap = userMap;
    } // setUserMap

    public Short getConIdActive() {
        return conIdActive;
    } // getConIdActive

    /**
     * Returns the stored "[DbUser:...]" key that matches userName ignoring case, not the entry
     * itself; pass that key to getSubMap to read the entry.
     */
    public String getUserEntry(String userName) {
        return findBracketKey(sessionMap, "DbUser", userName);
    } // getUserEntry

    public Long getSessionId() {
        return sessionId;
    } // getSessionId

    /**
     * Builds a key in the same bracket format that the finders and parsers use; the table name is
     * inserted exactly as given, with no case folding.
     */
    public String scanDeletedRowsKey(String tableName) {
        return "[ScanDeletedRows:" + tableName + "]";
    } // scanDeletedRowsKey

    public Long getConServerId() {
        return conServerId;
    } // getConServerId

    /**
     * Resolves the stored "[TableIndexes:...]" key case-insensitively, then returns its sub-map,
     * or null if the table has no index entry.
     */
    public HashMap getIndexesForTable(String tableName) {
        String key = findTableIndexesKey(tableName);
        return getSubMap(tableMap, key);
    } // getIndexesForTable

    public String getServerHost() {
        return serverHost;
    } // getServerHost

    /**
     * Example: "[TableColumns:EMP]" has length 18, and the name starts at 13 + 1 = 14, so
     * substring(14, 17) gives "EMP". The prefix check is case-sensitive, unlike findBracketKey, so
     * "[tablecolumns:EMP]" yields null.
     */
    public String parseTableColumnsKey(String key) {
        if (key == null) return null;
        String headerKey = "TableColumns:";
        if ((key.startsWith("[" + headerKey)) && (key.endsWith("]"))) {
            return key.substring(headerKey.length() + 1, key.length() - 1);
        } // if

        return null;
    } // parseTableColumnsKey

    public int getServerPort() {
        return serverPort;
    } // getServerPort

    /**
     * Same scheme as parseTableColumnsKey: "[DbUser:ADMIN]" gives substring from index 8 to length
     * - 1, which is "ADMIN".
     */
    public String parseDbUserKey(String key) {
        if (key == null) return null;
        String headerKey = "DbUser:";
        if ((key.startsWith("[" + headerKey)) && (key.endsWith("]"))) {
            return key.substring(headerKey.length() + 1, key.length() - 1);
        } // if

        return null;
    } // parseDbUserKey

    public String getAppDir() {
        return appDir;
    } // getAppDir

    public String tableColumnsKey(String tableName) {
        return "[TableColumns:" + tableName + "]";
    } // tableColumnsKey

    public String getAdminCatalogPath() {
        return adminCatalogPath;
    } // getAdminCatalogPath

    /**
     * The argument is a table name; the result is the map's stored key, which may differ from it
     * in case.
     */
    public String findTableColumnsKey(String key) {
        return findBracketKey(tableMap, "TableColumns", key);
    } // findTableColumnsKey

    public String getTableCatalogPath() {
        return tableCatalogPath;
    } // getTableCatalogPath

    public String tableIndexesKey(String tableName) {
        return "[TableIndexes:" + tableName + "]";
    } // tableIndexesKey

    public Short getRecordSize() {
        return recordSize;
    } // getRecordSize

    public String findTableIndexesKey(String key) {
        return findBracketKey(tableMap, "TableIndexes", key);
    } // findTableIndexesKey
 
    public Byte getCacheFlag() {
        return cacheFlag;
    } // getCacheFlag

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    } // setServerHost

    public String getDbBaseName() {
        return dbBaseName;
    } // getDbBaseName

    public void setAppDir(String appDir) {
        this.appDir = appDir;
    } // setAppDir

    public String getDbFolder() {
        return dbFolder;
    } // getDbFolder

    public void setAdminCatalogPath(String adminCatalogPath) {
        this.adminCatalogPath = adminCatalogPath;
    } // setAdminCatalogPath

    public String getOldAdminCatalogPath() {
        return oldAdminCatalogPath;
    } // getOldAdminCatalogPath

    public void setTableCatalogPath(String tableCatalogPath) {
        this.tableCatalogPath = tableCatalogPath;
    } // setTableCatalogPath

    public String getOldTableCatalogPath() {
        return oldTableCatalogPath;
    } // getOldTableCatalogPath

    public void setDbBaseName(String dbBaseName) {
        this.dbBaseName = dbBaseName;
    } // setDbBaseName

    public String getConnectionType() {
        return connectionType;
    } // getConnectionType

    public void setDbFolder(String dbFolder) {
        this.dbFolder = dbFolder;
    } // setDbFolder

    public Double getFileVersion() {
        return fileVersion;
    } // getFileVersion

    public void setOldAdminCatalogPath(String oldAdminCatalogPath) {
        this.oldAdminCatalogPath = oldAdminCatalogPath;
    } // setOldAdminCatalogPath

    public String getDatabaseName() {
        return databaseName;
    } // getDatabaseName

    public void setOldTableCatalogPath(String oldTableCatalogPath) {
        this.oldTableCatalogPath = oldTableCatalogPath;
    } // setOldTableCatalogPath

    /**
     * Returns 24 in local mode and 65 otherwise, which includes the undetermined mode; these are
     * the same header sizes that IndexRowMetadata.getRowSize uses.
     */
    public byte getHeaderSize() {
        return isLocalMode() ? (byte)24 : (byte)65;
    } // getHeaderSize

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    } // setConnectionType

    public ArrayList getColumnList() {
        return columnList;
    } // getColumnList

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    } // setDatabaseName

    public HashMap getSessionMap() {
        return sessionMap;
    } // getSessionMap

    public void setPathSeparator(String pathSeparator) {
        this.pathSeparator = pathSeparator;
    } // setPathSeparator

    public HashMap getTableMap() {
        return tableMap;
    } // getTableMap

    public void setRootName(String rootName) {
        this.rootName = rootName;
    } // setRootName

    public HashMap getUserMap() {
        return userMap;
    } // getUserMap

     public void setUser(String user) {
        this.user = user;
    } // setUser

    public HashMap getRowMap() {
        return rowMap;
    } //getRowMap

} // ConnectionInfo
