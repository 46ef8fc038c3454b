/*
 * Names a database and a table within it, both null until set; toString prints them in the form
 * DbTableParamsDTO.dbName:x, tableName:y.
 */
package midavia.sdaresthttp.dto;

public class DbTableParamsDTO {
	
	private String dbName;
	private String tableName;
	
	public DbTableParamsDTO() {
		this.dbName = null;
		this.tableName = null;
	}
	
	public String getDbName() {
		return dbName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public String toString() {
		
		return (
			DbTableParamsDTO.class.getSimpleName()
			+ "." + "dbName:" + dbName
			+ ", tableName:" + tableName
		);
	}
	
} // class
