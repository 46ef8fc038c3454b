/*
 * Holds a database name and the user name and password for connecting to it, plus an optional
 * DbCon. After setDbCon has run, updateDbConParams writes a JDBC Connection and the stored
 * credentials into that DbCon. toString reports the DbCon's state through getConnectionStatus and
 * shows the password as a single asterisk.
 */
package midavia.sdaresthttp.dto;

import java.sql.Connection;

import midavia.sdaresthttp.model.DbCon;

public class DbLoginDTO {
	
	private String 	dbName;
	private String 	conUserName;
	private String 	conUserPass;
	private DbCon 	dbCon;
	
	public DbLoginDTO() {
		this(null, null, null);
	}
	
	public DbLoginDTO(
		String dbName
		, String conUserName
		, String conUserPass
	) {
		this.dbName = dbName;
		this.conUserName = conUserName;
		this.conUserPass = conUserPass;
		this.dbCon = null;
	}
	
	/**
	 * Checks in order: with no DbCon it gives Passive!, with a held Connection it gives ACTIVE,
	 * otherwise it gives CON_BEFORE when isUsable is true, else PASSIVE.
	 */
	private String getConnectionStatus() {
		
		DbCon dbCon = this.dbCon;
		
		if (dbCon == null) {
			return "Passive!";
		}
		
		if (dbCon.getConnection() != null) {
			return "ACTIVE";
		}
		
		if (this.dbCon.isUsable()) {
			return "CON_BEFORE";
		}
		
		return "PASSIVE";
	}
	
	public String getConUserName() {
		return conUserName;
	}
	
	public String getConUserPass() {
		return conUserPass;
	}
	
	public DbCon getDbCon() {
		return dbCon;
	}
	
	public String getDbName() {
		return dbName;
	}
	
	public void setConUserName(String conUserName) {
		this.conUserName = conUserName;
	}
	
	public void setConUserPass(String conUserPass) {
		this.conUserPass = conUserPass;
	}
	
	public void setDbCon(DbCon dbCon) {
		this.dbCon = dbCon;
	}
	
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	@Override
	public String toString() {
		
		return (
			DbLoginDTO.class.getSimpleName()
			+ "." + "dbName:" + dbName
			+ ", conUserName:" + conUserName
			+ ", conUserPass:" + "*"
			+ ", " + "dbConnectionInfo:" + getConnectionStatus()
		);
	}
	
	public boolean updateDbConParams(
		Connection connection
	) {
		// Returns false and changes nothing when no DbCon has been set; otherwise it writes the
		// connection, user name and password in turn and returns true.
		DbCon dbCon = this.dbCon;
		
		if (dbCon == null) {
			return false;
		}
		
		dbCon.setConnection(connection);
		
		this.dbCon.setUserName(conUserName);
		this.dbCon.setPassword(conUserPass);
		
		return true;
	}
	
} // class
