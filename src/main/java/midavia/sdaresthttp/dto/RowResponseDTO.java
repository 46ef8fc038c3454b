/*
 * Carries either the database and table names or one row's values with its column metadata,
 * depending on which constructor is used. Each constructor leaves the other pair null, and the
 * setters can fill any field afterwards.
 */
package midavia.sdaresthttp.dto;

import java.util.List;

public class RowResponseDTO {
	
	private String 					dbName;
	private String					tableName;
	private List<ColMetaDTO>		listColMeta;
	/**
	 * One row's values as an Object array; nothing here ties its length to the size of
	 * listColMeta.
	 */
	private Object[]				rowColDatas;
	
	public RowResponseDTO(
		String dbName
		, String tableName
	) {
		this.dbName 		= dbName;
		this.tableName 		= tableName;
		this.listColMeta 	= null;
		this.rowColDatas 	= null;
	}
	
	public RowResponseDTO(
		List<ColMetaDTO> listColMeta
		, Object[] rowColDatas
	) {
		this.dbName 		= null;
		this.tableName 		= null;
		this.listColMeta 	= listColMeta;
		this.rowColDatas 	= rowColDatas;
	}
	
	public String getDbName() {
		return dbName;
	}
	
	public List<ColMetaDTO> getListColMeta() {
		return listColMeta;
	}
	
	public Object[] getRowColDatas() {
		return rowColDatas;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	public void setListColMeta(List<ColMetaDTO> listColMeta) {
		this.listColMeta = listColMeta;
	}
	
	public void setRowColDatas(Object[] rowColDatas) {
		this.rowColDatas = rowColDatas;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public String toString() {
		
		// A null metadata list counts as 0; the row values themselves are not printed.
		List<ColMetaDTO> listColMeta = this.listColMeta;
		int count = (
			(listColMeta == null)
				? 0
				: listColMeta.size()
		);
		
		return (
			RowResponseDTO.class.getSimpleName()
			+ "." + "dbName:" + dbName
			+ ", tableName:" + tableName
			+ ", listColMetaCount:" + count
		);
	}
	
	// end of class
}
