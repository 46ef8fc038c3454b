/*
 * Implements a JDBC connection to a database kept either in local files or on a remote server. The
 * three-argument constructor turns the path into a database folder and four catalog file paths,
 * stores them in a ConnectionInfo, and hands that to a ConnectionHandle that serves as the
 * metadata and as the open flag. The four-argument constructor then creates or drops the database
 * through ConnectionRegistry and connects. commit, rollback, setAutoCommit and close send a
 * request to the server for a network connection, or act through ConnectionRegistry for a local
 * one.
 */
package midavia.jdbc;

import android.annotation.TargetApi;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import app.dravovik.ConnectionInfo;
import app.talnotix.ConnectionRegistry;
import midavia.common.ValueUtil;

/**
 * Provides a MidaVia database to a connection interface.
 *
 * This class implements the java.sql.Connection for database data and access.
 */
public class DbConnection implements Connection{
	private boolean             readOnly  = false;
	/**
	 * Serves as the DatabaseMetaData and marks the connection as open; close() sets it to null and
	 * isClosed() tests only that.
	 */
	private ConnectionHandle        metaData  = null;
	/**
	 * Statements handed out by createStatement and prepareStatement; the list is created on the
	 * first registration, and close() closes every entry.
	 */
	private ArrayList        statements = null;
	/**
	 * Kept locally; for a network connection setAutoCommit changes it only after the server has
	 * accepted the change.
	 */
	private boolean             autoCommit = true;
	/**
	 * Cache for getCatalog; null means not yet looked up, or reset by setCatalog(null).
	 */
	private String              catalog;
	private ConnectionInfo      connInfo;

	public DbConnection(String url, String path, String user) throws SQLException {
		final String dbType;
		int p1;
		final String ext;
		final String f1, oldAdminPath;
		final String oldTablePath;
		final String admPath, mnpPath;
		final String basePath;
		final String dbBaseName;
		String appDir;
		String fileName;
		String separator;
		boolean rebuildPath = false;

		// Splits path at ':' into a mode, stored as the connection type, and a file name; for
		// example 'fileNewDatabase:db02.sdb' gives the mode 'fileNewDatabase' and the name
		// 'db02.sdb'.
		basePath = ValueUtil.substringBefore(path, ":");
		fileName = ValueUtil.substringAfter(path, ":");
		appDir = ValueUtil.getAppDir();

		// subPath and baseName are taken from fileName before it is rebuilt, so a rebuilt path
		// keeps the directories but drops the extension.
		final String subPath = ValueUtil.parentPath(fileName);
		final String baseName = ValueUtil.stripDirectory(fileName);

		// dbBaseName is the base name without its last extension. For example, "db02.sdb" gives dbBaseName
		// "db02" and ext "sdb".
		if(baseName == null)
			p1 = -1;
		else
			p1 = baseName.lastIndexOf(".");//Find last "."
		if (p1 < 0) {
			dbBaseName = baseName;
			ext = null;
		} else {
			dbBaseName = baseName.substring(0, p1);
			ext = baseName.substring(p1 + 1);
		}

		// A name without an extension, or a new database, gets the type 'sdb'; otherwise the
		// file's own extension becomes the type used in every catalog file name below.
		if(ext == null || isNewDatabase(basePath)){//New database
			dbType = "sdb";//MidaVia database
		}
		else{//Existing database
			dbType = ext;
		}

		// The separator is taken from fileName itself so that the built paths use the same style;
		// p1 is its first position, or -1 if there is none.
		separator = ValueUtil.detectSeparator(fileName);

		if (separator == null)
			p1 = -1;
		else
			p1 = fileName.indexOf(separator);

		if (p1 < 0){//fileName = db02
			separator = ValueUtil.detectSeparator(appDir);
			if(separator == null) separator = ValueUtil.FILE_SEPARATOR;
			rebuildPath = true;
		}
		else if(p1 != 0 && (p1 > 3 || fileName.charAt(p1 - 1) != ':')){//fileName = cde/appName/DB02
			final String appDirSeparator = ValueUtil.detectSeparator(appDir);

			// appDir is converted to the separator used in fileName so that the joined path does
			// not mix styles.
			if(ValueUtil.isNotEqual(separator, appDirSeparator)){
				appDir = ValueUtil.replaceAll(appDir, appDirSeparator, separator);
			}
			rebuildPath = true;
		}
		//otherwise fileName = /db/db02 or c:/db/db02 is used as given

		if(rebuildPath){//relative name is placed under the application directory
			// Example: with appDir '/data/app', separator '/' and no subPath, 'db02.sdb' becomes
			// the folder '/data/app/db02'.
			if(subPath != null)
				fileName = appDir + separator + subPath + separator + dbBaseName;
			else
				fileName = appDir + separator + dbBaseName;
		}

		// Catalog files sit inside the folder and repeat the base name; in that example admPath is
		// '/data/app/db02/db02Adm.sdb' and mnpPath is '/data/app/db02/db02Mnp.sdb'.
		f1         = fileName + separator + dbBaseName;
		oldAdminPath         = f1 + "A." + dbType;
		oldTablePath = f1 + "M." + dbType;
		admPath    = f1 + "Adm." + dbType;
		mnpPath    = f1 + "Mnp." + dbType;

		catalog = null;
		connInfo = new ConnectionInfo();
		connInfo.setRootName(url);
		connInfo.setUser(user);
		connInfo.setConnectionType(basePath);
		connInfo.setDbBaseName(dbBaseName);
		connInfo.setAppDir(appDir);
		connInfo.setDbFolder(fileName);
		connInfo.setPathSeparator(separator);
		connInfo.setOldAdminCatalogPath(oldAdminPath);
		connInfo.setOldTableCatalogPath(oldTablePath);
		connInfo.setAdminCatalogPath(admPath);
		connInfo.setTableCatalogPath(mnpPath);

		// The handle is created without connecting; only the four-argument constructor calls
		// metaData.connect.
		metaData = new ConnectionHandle(this, connInfo);
	}
	
	public DbConnection(String url, String path, String user, String password) throws SQLException {
		this(url, path, user);
		// dbType here holds the mode taken from the path, not the file type.
		String dbType = connInfo.getConnectionType();
		
		// Mode "file" skips the registry. "fileNewDatabase" creates the database first.
		// "fileDropDatabase" drops it and returns without metaData.connect. Any other
		// mode throws.
		if(!ValueUtil.isEqualNullSafe(dbType, "file") && !isNewDatabase(dbType )){
			if(ValueUtil.isEqualNullSafe(dbType, "fileDropDatabase")){
				ConnectionRegistry.getInstance().dropDatabase(connInfo, password);
				return;
			}
			throw new SQLException("dbType:" + dbType + " " + ValueUtil.getResource("screen.invalid"));
		}
		if(!ValueUtil.isEqualNullSafe(dbType, "file")){
			ConnectionRegistry.getInstance().createDatabase(connInfo, password);
		}
		
		metaData.connect(user, password);
	}
	
	/**
	 * True only for the exact mode 'fileNewDatabase'.
	 */
	private boolean isNewDatabase(String dbType ){
		return ValueUtil.isEqualNullSafe(dbType, "fileNewDatabase");
	}

	/**
	 * Adds stmt to the list, creating the list on first use; once the list holds more than 100
	 * entries, the oldest one at index 0 is closed. Returns the result of add, which for an
	 * ArrayList is true.
	 */
	private boolean registerStatement(Statement stmt){
		if(statements == null) statements = new ArrayList();
		final boolean res = statements.add(stmt);
		if(res && ValueUtil.sizeOf(statements) > 100){
			final Statement s = (Statement)statements.get(0);
			closeStatement(s);//Close first statement to save resources
		}
		return res;
	}

	/**
	 * Reports false instead of throwing when close fails, so loops over many statements keep
	 * going.
	 */
	private boolean closeStatement(Statement stmt){
		boolean result = true;
		
		try{
			stmt.close();
		}
		catch(final Exception e){
			result = false;
		}
		return result;
	}
	
	/**
	 * Return ConnectionInfo for this connection
	 * @return ConnectionInfo
	 */
	public ConnectionInfo getConnInfo() {
		return connInfo;
	}

	/**
	 * Returns false when no statement was ever registered or stmt is not in the list; otherwise it
	 * removes stmt.
	 */
	protected boolean removeStatement(Statement stmt){
		boolean notFound = statements == null || !statements.contains(stmt);
		
		if(notFound) return false;
		return statements.remove(stmt);
	}

	public void clearWarnings() throws SQLException{
		// Ignore warnings
	}

	public void close() throws SQLException{
		boolean result;
		HashMap    request = null;
		Object     o;
		int        size;
		
		// A second call finds metaData null and does nothing.
		if(metaData != null && connInfo != null){
			if(connInfo.isNetworkConnection()){
				request = ValueUtil.buildRequest("close");
				request.put("conServerId",   connInfo.getConServerId());
				
				// An error reply is thrown before the statements are closed and the fields are
				// cleared, so the connection then still reports as open.
				o = ValueUtil.sendSocketRequest(connInfo.getServerHost(), connInfo.getServerPort(), request);
				if (o instanceof SQLException){
					throw (SQLException)o;
				}
			}
			else{
		        final ConnectionRegistry cmm = ConnectionRegistry.getInstance();
		        // The registry entry is removed only when it is present, so a connection that was
		        // never registered is skipped.
		        result = cmm.indexOf(connInfo) >= 0;//Check if database is open
		        if(result) cmm.removeConnection(connInfo);
			}
			
			size = ValueUtil.sizeOf(statements);
			if(size > 0){
				// Walks from the newest statement to the oldest.
				for(int i = size - 1; i >= 0; i--){
					final Statement stmt = (Statement)statements.get(i);
					closeStatement(stmt);//Close open statements
				}
			}
			statements = null;//Do not need this connection anymore
 			metaData = null;
 			connInfo =null;
		}
	}

	/**
	 * Does nothing once the connection is closed or when isLocalMode() is true. Otherwise the
	 * server commits for a network connection, while a local connection is first activated in the
	 * registry and then committed.
	 */
	public void commit() throws SQLException{
		HashMap    request = null;
		Object     o;
		
		if(connInfo != null && !connInfo.isLocalMode()){//[null] - database is released
			if(connInfo.isNetworkConnection()){
				request = ValueUtil.buildRequest("commit");
				request.put("conServerId",   connInfo.getConServerId());
				
				o = ValueUtil.sendSocketRequest(connInfo.getServerHost(), connInfo.getServerPort(), request);
				if (o instanceof SQLException){
					throw (SQLException)o;
				}
			}
			else{
				final ConnectionRegistry cmm = ConnectionRegistry.getInstance();
				
				cmm.activate(connInfo);
				cmm.commitTx(connInfo);
			}
		}
	}

	/**
	 * The create methods for arrays, LOBs, XML and structs return null rather than an object.
	 */
	public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException{
		return null;
	}

	public Blob createBlob() throws SQLException{
		return null;
	}

	public Clob createClob() throws SQLException{
		return null;
	}

	@TargetApi(9)
	public NClob createNClob() throws SQLException{
		return null;
	}

	@TargetApi(9)
	public SQLXML createSQLXML() throws SQLException{
		return null;
	}

	public Statement createStatement() throws SQLException{
		PlainStatement stmt;
		
		// The connection is activated in the registry before the statement is built, and the
		// statement is then registered so that close() can shut it.
		ConnectionRegistry.getInstance().activate(connInfo);
		stmt = new PlainStatement(this);
		registerStatement(stmt);
		return stmt;
	}

	public Statement createStatement(final int resultSetType, final int resultSetConcurrency) throws SQLException{
		throw new SQLException("createStatement by concurrency is not supported!");
	}

	public Statement createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability)
			throws SQLException{
		throw new SQLException("createStatement by concurrency and holdability is not supported!");
	}

	public Struct createStruct(final String typeName, final Object[] attributes) throws SQLException{
		return null;
	}

	public boolean getAutoCommit() throws SQLException{
		return autoCommit;
	}

	/**
	 * Returns the cached catalog when set; otherwise it reads every row of getCatalogs and keeps
	 * the first column of the last row. If there is no row, catalog stays null and the lookup runs
	 * again on the next call.
	 */
	public String getCatalog() throws SQLException{
		final DatabaseMetaData dbmd;
		ResultSet rs = null;
		
		if(catalog != null) return catalog;
		try{
			dbmd = getMetaData();
			rs   = dbmd.getCatalogs();
			while(rs != null && rs.next()){
				catalog = rs.getString(1);
			}
    	}
		finally{
			if(rs != null) rs.close();
		}
		return catalog;
	}

	/**
	 * Only the name 'conId' is answered, with the active connection id as text; any other name, a
	 * closed connection or an unset id gives null.
	 */
	public String getClientInfo(final String name) throws SQLException{
		Short s;
		
		if(ValueUtil.isEqualNullSafe(name, "conId")){
			s = connInfo == null ? null : connInfo.getConIdActive();
			return s == null ? null : s.toString();
		}
		else return null;
	}

	public Properties getClientInfo() throws SQLException{
		return null;
	}

	public int getHoldability() throws SQLException{
		throw new SQLException("getHoldability is not supported!");
	}

	public DatabaseMetaData getMetaData() throws SQLException{
		return metaData;
	}

	public int getTransactionIsolation() throws SQLException{
		return Connection.TRANSACTION_NONE;
	}

	public Map getTypeMap() throws SQLException{
		throw new SQLException("getTypeMap is not supported!");
	}

	public SQLWarning getWarnings() throws SQLException{
		return null;
	}

	/**
	 * True after close(), the only place in this class that clears metaData.
	 */
	public boolean isClosed() throws SQLException{
		return metaData == null;
	}

	public boolean isReadOnly() throws SQLException{
		return readOnly;
	}

	public boolean isValid(final int timeout) throws SQLException{
		return false;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		return false;
	}

	public String nativeSQL(final String sql)  throws SQLException{
		return sql;
	}

	public CallableStatement prepareCall(final String sql) throws SQLException{
		throw new SQLException("prepareCall by sql is not supported!");
	}

	public CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency)
			throws SQLException{
		throw new SQLException("prepareCall by sql/resultSetType is not supported!");
	}

	public CallableStatement prepareCall(final String sql, final int resultSetType, final int resultSetConcurrency,
			final int resultSetHoldability) throws SQLException{
		throw new SQLException("prepareCall by sql/resultSetType/resultSetConcurrency is not supported!");
	}

	/**
	 * Uses the same activation and registration order as createStatement, and passes the SQL to
	 * the statement unchanged.
	 */
	public PreparedStatement prepareStatement(final String sql) throws SQLException{
		PreparedStatementImpl stmt;
		
		ConnectionRegistry.getInstance().activate(connInfo);
		stmt = new PreparedStatementImpl(this, sql);
		registerStatement(stmt);
		return stmt;
	}

	public PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException{
		throw new SQLException("prepareStatement by autoGeneratedKeys is not supported!");
	}

	public PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency)
			throws SQLException{
		throw new SQLException("prepareStatement by resultSetType is not supported!");
	}

	public PreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency,
			final int resultSetHoldability) throws SQLException{
		throw new SQLException("prepareStatement by resultSetType/resultSetConcurrency is not supported!");
	}

	public PreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException{
		throw new SQLException("prepareStatement by columnIndexes is not supported!");
	}

	public PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException{
		throw new SQLException("prepareStatement by columnNames is not supported!");
	}

	public void releaseSavepoint(final Savepoint savepoint) throws SQLException{
		throw new SQLException("releaseSavepoint is not supported!");
	}

	/**
	 * Works like commit: skipped when the connection is closed or isLocalMode() is true, sent to
	 * the server for a network connection, and otherwise activated and rolled back through the
	 * registry.
	 */
	public void rollback() throws SQLException{
		HashMap    request = null;
		Object     o;
		
		if(connInfo != null && !connInfo.isLocalMode()){//[null] - database is released
			if(connInfo.isNetworkConnection()){
				request = ValueUtil.buildRequest("rollback");
				request.put("conServerId",   connInfo.getConServerId());
				
				o = ValueUtil.sendSocketRequest(connInfo.getServerHost(), connInfo.getServerPort(), request);
				if (o instanceof SQLException){
					throw (SQLException)o;
				}
			}
			else{
				final ConnectionRegistry cmm = ConnectionRegistry.getInstance();
				cmm.activate(connInfo);
				cmm.rollbackTx(connInfo);
			}
		}
	}

	public void rollback(final Savepoint savepoint) throws SQLException{
		throw new SQLException("Rollback by savepoint is not supported!");
	}

	/**
	 * The local-mode check comes before the same-value shortcut, so setAutoCommit(false) always
	 * throws when isLocalMode() is true, while setAutoCommit(true) is accepted there.
	 */
	public void setAutoCommit(final boolean autoCommit) throws SQLException{
		HashMap    request = null;
		Object     o;
		
		if(connInfo == null) return;
		if(!autoCommit && connInfo.isLocalMode()){
			throw new SQLException("AutoCommit:false is not supported for old db version:" + 
					connInfo.getFileVersion());
		}
		if(this.autoCommit == autoCommit) return;
		
		if(connInfo.isNetworkConnection()){
			request = ValueUtil.buildRequest("setAutoCommit");
			request.put("conServerId",   connInfo.getConServerId());
			request.put("autoCommit",    autoCommit);
			
			o = ValueUtil.sendSocketRequest(connInfo.getServerHost(), connInfo.getServerPort(), request);
			
			if (o instanceof SQLException){
				throw (SQLException)o;
			}
		}
		// Reached for both local and network connections; the flag is stored only after any server
		// request has succeeded.
		ConnectionRegistry.getInstance().activate(connInfo);
		this.autoCommit = autoCommit;
	}

	/**
	 * Overrides the value that getCatalog caches; null makes the next getCatalog look it up again.
	 */
	public void setCatalog(final String catalog) throws SQLException{
		this.catalog = catalog;
	}

	public void setClientInfo(final String name, final String value) throws SQLClientInfoException{
		return;
	}

	public void setClientInfo(final Properties properties) throws SQLClientInfoException{
		return;
	}

	public void setHoldability(final int holdability) throws SQLException{
		throw new SQLException("setHoldability is not supported!");
	}

	public void setReadOnly(final boolean readOnly) throws SQLException{
		this.readOnly = readOnly;
	}

	public Savepoint setSavepoint() throws SQLException{
		throw new SQLException("setSavepoint is not supported!");
	}

	public Savepoint setSavepoint(final String name) throws SQLException{
		throw new SQLException("setSavepoint by name is not supported!");
	}

	public void setTransactionIsolation(final int level) throws SQLException{
		throw new SQLException("setTransactionIsolation is not supported!");
	}

	/**
	 * setTypeMap, setSchema and both setClientInfo methods accept their input and ignore it.
	 */
	public void setTypeMap(final Map<String, Class<?>> map) throws SQLException{
	}

	public <T> T unwrap(Class<T> iface) throws SQLException{
		return null;
	}

	public void setSchema(final String schema) throws SQLException{
	}

	public String getSchema() throws SQLException{
		return null;
	}

	/**
	 * Closes the connection; a local one has nothing running to stop.
	 */
	public void abort(final java.util.concurrent.Executor executor) throws SQLException{
		close();
	}

	public void setNetworkTimeout(final java.util.concurrent.Executor executor, final int milliseconds) throws SQLException{
		throw new SQLException("setNetworkTimeout is not supported!");
	}

	public int getNetworkTimeout() throws SQLException{
		return 0;
	}
}
