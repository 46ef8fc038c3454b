/*
 * Names a database and table and carries column-value pairs for one row as a list of ColDataDTO;
 * toString shows the names and the list size, not the values.
 */
package midavia.sdaresthttp.dto;

import java.util.List;

public class RowRequestDTO {
	
	private String 					dbName;
	private String					tableName;
	private List<ColDataDTO>		listColData;
	
	public RowRequestDTO() {
		this(null, null, null);
	}
	
	public RowRequestDTO(
		String dbName
		, String tableName
		, List<ColDataDTO> listColData
	) {
		this.dbName = dbName;
		this.tableName = tableName;
		this.listColData = listColData;
	}
	
	public String getDbName() {
		return dbName;
	}
	
	public List<ColDataDTO> getListColData() {
		return listColData;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	public void setListColData(List<ColDataDTO> listColData) {
		this.listColData = listColData;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public String toString() {
		
		// A null list counts as 0, so listColDataCount:0 does not tell a missing list from an
		// empty one.
		List<ColDataDTO> listColData = this.listColData;
		int count = (
			(listColData == null)
				? 0
				: listColData.size()
		);
		
		return (
			RowRequestDTO.class.getSimpleName()
			+ "." + "dbName:" + dbName
			+ ", tableName:" + tableName
			+ ", listColDataCount:" + count
		);
	}
	
} // class
