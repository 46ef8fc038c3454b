/*
 * Opens and closes JDBC connections for subclass services through one driver class named by a
 * string. connect turns a host and database name into a driver URL, loads the driver by
 * reflection, connects with the user and password sent as connection properties, and reports every
 * failure as an SQLException. closeConnection discards uncommitted work before closing and reports
 * the outcome as a number instead of throwing.
 */
package app.db.service;

import app.sql.SequenceProvider;
import app.support.io.ValueConverter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public abstract class BaseDbConnector implements BaseService {

    private final String userKey     = "user";
    private final String passwordKey = "password";
    /**
     * Holds the concrete subclass's class, captured at construction, rather than BaseDbConnector
     * itself.
     */
    protected final Class<?> runtimeClass;
    public BaseDbConnector() {
        runtimeClass = this.getClass();
    }
    public void setListener (SequenceProvider sequenceProvider) {}
    /**
     * With a host the URL takes the remote form host:9933/ followed by dbName, with protocol:
     * inserted before the name unless protocol is file; for host db1, protocol file and dbName
     * sales the tail is //db1:9933/sales. Without a host the URL ends in protocol:dbName.
     */
    private String buildUrl(String host, String protocol, String dbName) {
        String url;
        if (host != null) {
            url = "jdbc:midavia://" + host + ":9933/";
            if (ValueConverter.isNotEqual(protocol, "file")) url += protocol + ":";
            url += dbName;
        } else {
            url = "jdbc:midavia:" + protocol + ":" + dbName;
        }
        return url;
    }

    private Connection openConnection(String driverCN,
                                      String url,
                                      String userName,
                                      String userPass)
            throws SQLException, ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        Driver drv               = (Driver) Class.forName(driverCN).newInstance();
        return openConnection(drv, url, userName, userPass);
    }

    private Connection openConnection(Driver      driver,
                                      String      url,
                                      String      userName,
                                      String      userPass)
            throws SQLException
    {
        // A null user name or password is left out of the properties instead of being set.
        Properties properties = new Properties();
        if (userName != null)
            properties.setProperty(userKey, userName);
        if (userPass != null)
            properties.setProperty(passwordKey, userPass);

        return driver.connect(url, properties);
    }

    /**
     * Returns 0 when the connection is null or already closed, 1 after closing it, and -1 when the
     * driver throws, so callers never get an SQLException from here.
     */
    protected int closeConnection(Connection conn, String userName) {
        int     closeResult;
        try {
            if (conn == null || conn.isClosed() ) {
                closeResult = 0;
            } else {
                // Rolls back first so that open, uncommitted changes are explicitly discarded
                // instead of being left to the driver's close.
                if (conn.getAutoCommit() == false) {
                    conn.rollback();
                }
                conn.close();
                closeResult = 1;
            }
            return closeResult;
        } catch (SQLException e) {
            return -1;
        }
    }

    protected Connection connect(String url, String dbmName, String userName, String userPass)
            throws SQLException
    {
        // The url argument is really the host handed to buildUrl, so null selects the local form;
        // with the type fixed to file, a remote URL never gets a protocol segment.
        String dbmType = "file";
        url      = buildUrl(url, dbmType, dbmName);
        try {
            return openConnection("midavia.jdbc.DbDriver", url, userName, userPass);
        } catch (ClassNotFoundException e) {
            throw new SQLException(ValueConverter.describeStack(e));
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(ValueConverter.describeStack(e));
        }
    }
}
