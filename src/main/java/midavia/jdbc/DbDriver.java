package midavia.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import app.dravovik.ConnectionInfo;
import midavia.common.ValueUtil;

/// <p>JDBC driver for MidaVia databases.</p>
/// <p>A url of the form "jdbc:midavia://host:port/dbName" connects through a server,
/// any other "jdbc:midavia:" url opens a local database.</p>
public class DbDriver implements java.sql.Driver{
	/**
	 * connect strips exactly this prefix from the url.
	 */
	private final String urlPrefix = "jdbc:midavia:";

	static{	//Register driver to driver manager
		try{
			DriverManager.registerDriver(new DbDriver());
		}
		catch (final Exception e){
			e.printStackTrace();//Log exception
		}
	}

	/// <summary>
	/// Driver constructor
	/// </summary>
	public DbDriver(){
		super();
	}
	
	private Connection connectViaServer(String url, String server, String port, String dataPath, String dbName, String userName, String passCode) throws SQLException{
		HashMap    request = null;
		Long       conServerId;
		Double     dbVersion;
		Object     o;
		Byte       dbModel;
		int        portNumber;
		Short      conIdActive;
		DbConnection conn;
		ConnectionInfo dbData;
		
		request = ValueUtil.buildRequest("connect");
		// The user name is sent under both "user" and "username".
		request.put("dbName",   dbName);
		request.put("user", userName);
		request.put("username", userName);
		request.put("password", passCode);
		
		portNumber = ValueUtil.toInt(port);
		o = ValueUtil.sendSocketRequest(server, portNumber, request);
		if (o instanceof SQLException){
			throw (SQLException)o;
		}
		else{
			request      = (HashMap)o;
			conServerId  = (Long)request.get("conServerId");
			// A reply without conServerId means the server opened no session, so no connection
			// object is built.
			if(conServerId == null) throw new SQLException(ValueUtil.getResource("No.connection.established"));
			dbModel      = (Byte)request.get("dbModel");
			dbVersion    = (Double)request.get("dbVersion");
			conIdActive  = (Short)request.get("conIdActive");
			conn = new DbConnection(url, dataPath, userName);
			dbData = conn.getConnInfo();	  
			dbData.setConServerId(conServerId);
			dbData.setCacheFlag(dbModel);
			dbData.setFileVersion(dbVersion);
			dbData.setConIdActive(conIdActive);
			
			// The local file fields are cleared. The server host and port stored below in
			// serverVersion and connectionMode are what close, commit, rollback and setAutoCommit
			// use to reach the server.
			dbData.setConnectionType("//");
			dbData.setAppDir(null);
			dbData.setDbFolder(null);
			dbData.setOldAdminCatalogPath(null);
			dbData.setOldTableCatalogPath(null);
			dbData.setAdminCatalogPath(null);
			dbData.setTableCatalogPath(null);

			dbData.setServerHost(server);
			dbData.setServerPort(portNumber);

			dbData.setRootName(url);
			return conn;
		}
	}
	
	/// <summary>
	/// Indicates whether or not this driver can connect to a given URL.
	/// </summary>
	/// <param name="url">Database URL</param>
	/// <returns>true if url is a database URL, false otherwise.</returns>
	public boolean acceptsURL(String url){
		return (url != null && url.startsWith(urlPrefix));
	}
	  
	public Connection connect(String url, Properties info) throws SQLException{
		if (!acceptsURL(url)){
			throw new SQLException("Invalid url!");
		}
		Connection con;
		final String dataPath = ValueUtil.substringFrom(url, urlPrefix.length());

		final String user = info.getProperty("user");
		// "user" takes precedence over "username".
		final String userName = user == null ? info.getProperty("username") : user;
		final String passCode = info.getProperty("password");

		if(dataPath.startsWith("//")){
			// The search starts at index 3, so a slash must follow at least one host character.
			// For "//h:9000/db1", p is 8, the server is "h:9000" and dbName is "db1". Without such
			// a slash the url falls through to a local open.
			final int p = dataPath.indexOf("/", 3);
			if(p > 2){//"//" , followed by server and port of "hostName:port/"
				final String server = dataPath.substring(2, p);//server:port
				final String host = ValueUtil.substringBefore(server, ":");
				final String port = ValueUtil.substringAfter(server, ":");
				
				final String dbName = ValueUtil.substringFrom(dataPath, p + 1);
				
				return connectViaServer(url, host, port, dataPath, dbName, userName, passCode);
			}
		}

	    try{
	    	con = new DbConnection(url, dataPath, userName, passCode);
		}
		catch (final Exception e){
			final SQLException se = ValueUtil.toSqlException("Connect", e);
			throw se;
		}
		return con;
	}
	
	/// <def>The major version number of this driver.</def>
	/// <returns>This driver's major version number.</returns>
	public int getMajorVersion(){
		return 1;
	}

	/// <def>The minor version number of this driver.</def>
	/// <returns>This driver's minor version number.</returns>
	public int getMinorVersion(){
		return 0;
	}
	
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException{
		return new DriverPropertyInfo[0];// no properties are supported
	}
	
	/// <def>This driver's ability to support true ANSI-92 Entry Level SQL queries.</def>
	/// <returns>False.</returns>
	public boolean jdbcCompliant(){
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException{
		throw new java.sql.SQLFeatureNotSupportedException("getParentLogger is not supported!");
	}
}
