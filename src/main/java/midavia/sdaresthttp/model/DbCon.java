/*
 * Holds the settings for one named database on a server: its address, database name, login name,
 * password and an optional open JDBC connection. A new entry starts with the shared default login
 * name and with a null password and connection, which callers fill in through the setters.
 * isUsable treats the entry as ready once it has a connection or both credentials.
 */
package midavia.sdaresthttp.model;

import midavia.sdautil.DbConstants;

import java.sql.Connection;

public class DbCon {
    private String serverIp, dbName, userName, password;
    private Connection connection;

    public DbCon(String serverIp, String dbName) {
        this.serverIp = serverIp;
        this.dbName = dbName;
        this.userName = DbConstants.DEFAULT_USER;
        this.password = null;
        connection = null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName){
        this.userName = userName;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * A present connection is enough even when the password is null; without one, both the
     * password and the user name must be non-null.
     */
    public boolean isUsable() {
        if (connection != null) return true;
        return (password != null && userName != null);
    }

    public boolean isConnected() {
        return (connection != null);
    }

    @Override
    public String toString() {
        return DbCon.class.getSimpleName() + ".dbName:" + dbName + ", connectionActive:" + (connection != null);
    }
}
