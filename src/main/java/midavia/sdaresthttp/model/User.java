/*
 * Tracks one user's session on a server: its identity, access code, status, and a map from
 * database name to DbCon. replaceDbNames rebuilds that map from a new name list after closing any
 * open connections, and getOrCreateDb adds single entries on demand. The isDb queries look names
 * up through findDb and return false for unknown names. activeDb points at one entry chosen by the
 * caller and is cleared whenever the list is replaced.
 */
package midavia.sdaresthttp.model;

import app.support.enums.RecordStatus;
import app.support.io.ValueConverter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
    private Long id;
    private String serverIp, accessCode;
    private Integer status;
    private List<String> dbNames;
    /**
     * Null until replaceDbNames or getOrCreateDb first runs; findDb checks for this, so lookups
     * work before then.
     */
    private Map<String, DbCon> dbConnections;
    private DbCon activeDb;

    public User() {
        this(null, null, null);
    }
    /**
     * Each new DbCon copies serverIp when it is created, so a later setServerIp does not change
     * entries that already exist.
     */
    public User(Long id, String serverIp, String accessCode) {
        this.id = id;
        this.serverIp = serverIp;
        this.accessCode = accessCode;
        this.status = null;
        dbNames = null;
        dbConnections = null;
        activeDb = null;
    }

    private DbCon findDb(String dbName) {
        return (dbConnections != null) ? dbConnections.get(dbName) : null;
    }

    /**
     * Rebuilds the map in list order. Every open connection is closed first. Entries for names
     * already known are kept but lose their password and connection, names missing from the list
     * are dropped, and the active entry is cleared. A null list leaves an empty map and returns 0;
     * a duplicate name yields one entry but is still counted.
     */
    public int replaceDbNames(List<String> dbNames) {
        Map<String, DbCon> dbCons = new HashMap<>();
        DbCon dbCon;
        String dbName;
        if (dbConnections != null) {
            for (DbCon oldDbCon : dbConnections.values()) {
                try {
                    // A close failure is ignored, so one bad connection does not stop the others
                    // from being closed or the map from being rebuilt.
                    if (oldDbCon.getConnection() != null) oldDbCon.getConnection().close();
                } catch (SQLException ignored) {
                }
            }
        }
        int dbCount = (dbNames != null) ? dbNames.size() : 0;
        for (int dbi=0; dbi<dbCount; dbi++) {
            dbName = dbNames.get(dbi);
            dbCon = findDb(dbName);
            // Reused entries are reset because their connections were just closed. For example,
            // replacing [a, b] with [b, c] keeps b's DbCon without a password or connection,
            // creates a new DbCon for c, and drops a.
            if (dbCon != null) {
                dbCon.setPassword(null);
                dbCon.setConnection((Connection) null);
            } else dbCon = new DbCon(serverIp, dbName);
            dbCons.put(dbName, dbCon);
        }
        // The list is stored by reference, not copied.
        this.dbNames = dbNames;
        dbConnections = dbCons;
        this.activeDb = null;
        return dbCount;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * The map is created lazily. The name is not added to dbNames, so getDbNames and the count in
     * toString leave it out.
     */
    public DbCon getOrCreateDb(String dbName) {
        Map<String, DbCon> dbCons = (dbConnections != null) ? dbConnections
                : (dbConnections = new HashMap<>());
        DbCon dbCon = dbCons.get(dbName);
        if (dbCon == null) {
            dbCon = new DbCon(serverIp, dbName);
            dbCons.put(dbName, dbCon);
        }
        return dbCon;
    }

    public void setStatus(Integer status){
        this.status = status;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setActiveDb(DbCon activeDb) {
        this.activeDb = activeDb;
    }

    public DbCon getActiveDb() {
        return activeDb;
    }

    public boolean isDbUsable(String dbName) {
        DbCon dbCon = findDb(dbName);
        return (dbCon != null) && dbCon.isUsable();
    }

    public Long getId() {
        return id;
    }

    public boolean isDbConnected(String dbName) {
        DbCon dbCon = findDb(dbName);
        return (dbCon != null) && dbCon.isConnected();
    }

    public List<String> getDbNames() {
        return dbNames;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public Integer getStatus() {
        return status;
    }

    public boolean isActive() {
        // Only a non-null status equal to the ACTIVE code counts; a null status means inactive.
        return  (status != null) && (status.intValue() == RecordStatus.ACTIVE.getCode());
    }

    @Override
    public String toString() {
        int countDb = (dbNames != null) ? dbNames.size() : 0;
        String str = User.class.getSimpleName() + ".id:" + id + ", serverIp:" + serverIp + ", status:" + status
                + ", countDb:" + countDb;
        // Only a marker is printed, never the access code itself.
        if (ValueConverter.isNotEmpty(accessCode)) {
            str += ", accessCode:X";
        }
        return str;
    }
}
