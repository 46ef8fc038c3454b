package app.dravovik;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import midavia.common.FileUtils;
import midavia.common.ValueUtil;

/**
 * Connection settings plus cached metadata maps. encodeFlag and cacheFlag are derived on first use
 * and then kept.
 */
public class ConnectionInfo {

    private String rootName;
    private String connectionType;
    private String serverHost;
    private String dbPath;
    private String clientId;
    private String dirName;
    private String rootDir;
    private String clientMode;
    private String encoding;
    private String connectionUrl;
    private String authToken;

    private HashMap sessionMap;
    private HashMap tableMap;
    private HashMap indexMap;
    private HashMap rowMap;
    private ArrayList columnList;
    private Short serverStatus;
    private HashMap userMap;

    private Long sessionId;
    private Byte encodeFlag;   // encode 여부
    private Byte cacheFlag;
    private Short recordSize;
    private Double fileVersion;
    private String databaseName;
    private Long conServerId;
    private String serverVersion;
    private int connectionMode;

    public ConnectionInfo() {
        this.rootName = null;
        this.connectionType = null;
        this.serverHost = null;
        this.dbPath = null;
        this.clientId = null;
        this.dirName = null;
        this.rootDir = null;
        this.clientMode = null;
        this.encoding = null;
        this.connectionUrl = null;
        this.authToken = null;

        this.sessionMap = null;
        this.tableMap = null;
        this.indexMap = null;
        this.rowMap = null;
        this.columnList = null;
        this.recordSize = null;
        this.databaseName = null;

        this.encodeFlag = null;
        this.serverStatus = null;

        this.userMap = null;
        this.conServerId = null;
        this.serverVersion = null;
        this.connectionMode = 0;
        this.cacheFlag = null;
        this.fileVersion = null;
        this.sessionId = null;
    } // Constructor

    /**
     * Builds "[keyName:findKey]" and returns the key as stored, matched ignoring case. For example
     * "TableColumns","emp" finds "[TableColumns:EMP]". A null map or no match gives null. This is
     * a linear scan over all keys.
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

    public String getDirName() {
        return dirName;
    } // getDirName

    /**
     * Sorted names from "[TableColumns:...]" keys only. Other keys are skipped. A null tableMap
     * gives null, not an empty set.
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

    public String getDbPath() {
        return dbPath;
    } // getDbPath

    public boolean isEncodingEnabled() {
        Byte flag = getEncodeFlag();
        // Any flag value of 1 or more counts as enabled.
        return flag == null || flag.byteValue() >= 1;
    } // isEncodingEnabled

    public boolean isRemoteMode() {
        // Both isRemoteMode and isLocalMode are false while the protocol is undetermined (0).
        return getProtocolType() == 2;
    } // isRemoteMode

    public boolean isLocalMode() {
        return getProtocolType() == 1;
    } // isLocalMode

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
     * A null status is reported as a lost connection.
     */
    public Short getServerStatusChecked() throws SQLException {
        if (serverStatus == null) throw new SQLException(ValueUtil.getResource("Db.connection.has.been.lost.Later.try.again"));
        return serverStatus;
    } // getServerStatusChecked

    /**
     * No separator is inserted between parts: rootDir "/db/", dirName "main/" and table "EMP" give
     * "/db/main/EMP.sin". The same holds for the other path builders.
     */
    public String getIndexFilePath(String tableName) {
        return rootDir + dirName + tableName + ".sin";
    } // getIndexFilePath

    /**
     * Null when the map, the key or the sub-map is missing. The entry value must be a String.
     */
    public String getMapEntry(HashMap sessionMap, String key, String valueName) {
        HashMap deleteRowMap = getSubMap(sessionMap, key);
        return (deleteRowMap == null) ? null : (String)deleteRowMap.get(valueName);
    } // getMapEntry

    public HashMap getSubMap(HashMap sessionMap, String key) {
        return (sessionMap != null && key != null) ? (HashMap)sessionMap.get(key) : null;
    } // getSubMap

    public void setConnectionMode(int connectionMode) {
        this.connectionMode = connectionMode;
    } // setConnectionMode

    public void setEncodeFlag(Byte encodeFlag) {
        this.encodeFlag = encodeFlag;
    } // setEncodeFlag

    public void setFileVersion(Double fileVersion) {
        this.fileVersion = fileVersion;
    } // setFileVersion

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    } // setSessionId

    public void setServerStatus(Short serverStatus) {
        this.serverStatus = serverStatus;
    } // setServerStatus

    public void setColumnList(ArrayList columnList) {
        this.columnList = columnList;
    } // setColumnList

    public void setSessionMap(HashMap sessionMap) {
        this.sessionMap = sessionMap;
    } // setSessionMap

    /**
     * Computed once and cached. In local mode it should not run before sessionMap is loaded,
     * because a missing dbEncode entry caches 0. Non-local sessions get 1 when the flag is not
     * set.
     */
    public Byte getEncodeFlag() {
        if (encodeFlag != null) return encodeFlag;
        // local 접속에서 dbEncode 속성이 없거나 DB파일 암호화가 꺼져 있으면 0, 그 외는 1
        boolean noDbEncode = isLocalMode() && (ValueUtil.isNoText(getMapEntry(sessionMap, "[DbAttributes]", "dbEncode")) || !ValueUtil.isDbFileEncoded());

        return encodeFlag = noDbEncode ? (byte)0 : (byte)1;
    } // getEncodeFlag

    public String getDataFilePath(String tableName) {
        return rootDir + dirName + tableName + "LD.sdt";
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
     * The connectionUrl file is checked before the clientMode file. Only a determined result (1 or
     * 2) is cached, so 0 is recomputed on every call.
     */
    public byte getProtocolType() {
        //  cacheFlag 0 : 미확정, 1 : local / 2 : remote
        if (cacheFlag != null) return cacheFlag;

        byte recentProtocol = 0;
        if (FileUtils.fileExists(getConnectionUrl())) {
            recentProtocol = 2;
        } else if (FileUtils.fileExists(getClientMode())) {
            recentProtocol = 1;
        } // if

        if (recentProtocol > 0) cacheFlag = recentProtocol;
        return recentProtocol;
   } // getProtocolType

    public String getStbPath(String tableName) {
        return rootDir + dirName + tableName + ".stb";
    } // getStbPath

    public void setUserMap(HashMap userMap) {
        this.userMap = userMap;
    } // setUserMap

    public Short getServerStatus() {
        return serverStatus;
    } // getServerStatus

    public String getUserEntry(String userName) {
        return findBracketKey(sessionMap, "DbUser", userName);
    } // getUserEntry

    public Long getSessionId() {
        return sessionId;
    } // getSessionId

    public String scanDeletedRowsKey(String tableName) {
        return "[ScanDeletedRows:" + tableName + "]";
    } // scanDeletedRowsKey

    public Long getConServerId() {
        return conServerId;
    } // getConServerId

    /**
     * Null when no "[TableIndexes:...]" key matches, since getSubMap returns null for a null key.
     */
    public HashMap getIndexesForTable(String tableName) {
        String key = findTableIndexesKey(tableName);
        return getSubMap(tableMap, key);
    } // getIndexesForTable

    public String getServerVersion() {
        return serverVersion;
    } // getServerVersion

    /**
     * The +1 skips the leading '['; "[TableColumns:EMP]" -> "EMP". The prefix match is
     * case-sensitive, unlike findBracketKey.
     */
    public String parseTableColumnsKey(String key) {
        if (key == null) return null;
        String headerKey = "TableColumns:";
        if ((key.startsWith("[" + headerKey)) && (key.endsWith("]"))) {
            return key.substring(headerKey.length() + 1, key.length() - 1);
        } // if

        return null;
    } // parseTableColumnsKey

    public int getConnectionMode() {
        return connectionMode;
    } // getConnectionMode

    /**
     * The same parsing as parseTableColumnsKey for "[DbUser:...]" keys.
     */
    public String parseDbUserKey(String key) {
        if (key == null) return null;
        String headerKey = "DbUser:";
        if ((key.startsWith("[" + headerKey)) && (key.endsWith("]"))) {
            return key.substring(headerKey.length() + 1, key.length() - 1);
        } // if

        return null;
    } // parseDbUserKey

    public String getClientId() {
        return clientId;
    } // getClientId

    /**
     * Builds the key exactly as given. Lookups through findTableColumnsKey ignore case.
     */
    public String tableColumnsKey(String tableName) {
        return "[TableColumns:" + tableName + "]";
    } // tableColumnsKey

    public String getConnectionUrl() {
        return connectionUrl;
    } // getConnectionUrl

    public String findTableColumnsKey(String key) {
        return findBracketKey(tableMap, "TableColumns", key);
    } // findTableColumnsKey

    public String getAuthToken() {
        return authToken;
    } // getAuthToken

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

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    } // setServerVersion

    public String getServerHost() {
        return serverHost;
    } // getServerHost

    public void setClientId(String clientId) {
        this.clientId = clientId;
    } // setClientId

    public String getRootDir() {
        return rootDir;
    } // getRootDir

    public void setConnectionUrl(String connectionUrl) {
        this.connectionUrl = connectionUrl;
    } // setConnectionUrl

    public String getClientMode() {
        return clientMode;
    } // getClientMode

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    } // setAuthToken

    public String getEncoding() {
        return encoding;
    } // getEncoding

    public void setServerHost(String serverFullHost) {
        serverHost = serverFullHost;
    } // setServerHost

    public String getConnectionType() {
        return connectionType;
    } // getConnectionType

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    } // setRootDir

    public Double getFileVersion() {
        return fileVersion;
    } // getFileVersion

    public void setClientMode(String clientMode) {
        this.clientMode = clientMode;
    } // setClientMode

    public String getDatabaseName() {
        return databaseName;
    } // getDatabaseName

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    } // setEncoding

    public byte getHeaderSize() {
        // Local mode uses 24, and every other mode, including undetermined, uses 65. These are the
        // same sizes IndexRowMetadata.getRowSize uses for fixed and variable headers.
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

    public void setDirName(String dirName) {
        this.dirName = dirName;
    } // setDirName

    public HashMap getTableMap() {
        return tableMap;
    } // getTableMap

    public void setRootName(String rootName) {
        this.rootName = rootName;
    } // setRootName

    public HashMap getUserMap() {
        return userMap;
    } // getUserMap

     public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    } // setDbPath

    public HashMap getRowMap() {
        return rowMap;
    } //getRowMap

} // ConnectionInfo
