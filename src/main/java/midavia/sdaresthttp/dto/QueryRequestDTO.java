/*
 * Collects the parts of a table query: database and table names, lists of columns to select, where
 * conditions and sort columns, and a page index and size. The class only carries these values.
 * toString summarises them and reports each list by its element count, not its contents.
 */
package midavia.sdaresthttp.dto;

import java.util.List;

public class QueryRequestDTO {
	
	/**
	 * Page index and size are Integer and not set by the constructor, so they stay null until
	 * their setters run.
	 */
	private Integer						pageIndex;
	private Integer						pageSize;
	
	private String						dbName;
	private String						tableName;
	private List<ColSelectDTO>			listColSelect;
	private List<ColWhereDTO>			listColWhere;
	private List<ColOrderByDTO>			listColOrder;
	
	/**
	 * All three lists start null rather than empty, so code reading them must check for null
	 * before iterating.
	 */
	public QueryRequestDTO() {
		
		this.dbName = null;
		this.tableName = null;
		this.listColSelect = null;
		this.listColWhere = null;
		this.listColOrder = null;
	}
	
	public String getDbName() {
		return dbName;
	}
	
	public List<ColOrderByDTO> getListColOrder() {
		return listColOrder;
	}
	
	public List<ColSelectDTO> getListColSelect() {
		return listColSelect;
	}
	
	public List<ColWhereDTO> getListColWhere() {
		return listColWhere;
	}
	
	public Integer getPageIndex() {
		return pageIndex;
	}
	
	public Integer getPageSize() {
		return pageSize;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	public void setListColOrder(List<ColOrderByDTO> listColOrder) {
		this.listColOrder = listColOrder;
	}
	
	public void setListColSelect(List<ColSelectDTO> listColSelect) {
		this.listColSelect = listColSelect;
	}
	
	public void setListColWhere(List<ColWhereDTO> listColWhere) {
		this.listColWhere = listColWhere;
	}
	
	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public String toString() {
		
		// Each list is read into a local, and a null list counts as 0, so a request with no select
		// list shows countSelect:0.
		List<ColSelectDTO> listColSelect = this.listColSelect;
		int countSelect = (
			(listColSelect == null)
				? 0
				: listColSelect.size()
		);
		
		List<ColWhereDTO> listColWhere = this.listColWhere;
		int countWhere = (
			(listColWhere == null)
				? 0
				: listColWhere.size()
		);
		
		List<ColOrderByDTO> listColOrder = this.listColOrder;
		int countOrder = (
			(listColOrder == null)
				? 0
				: listColOrder.size()
		);
		
		return (
			QueryRequestDTO.class.getSimpleName()
			+ "." + "dbName:" + dbName
			+ ", tableName:" + tableName
			+ ", countSelect:" + countSelect
			+ ", countWhere:" + countWhere
			+ ", countOrder:" + countOrder
			+ ", pageIndex:" + pageIndex
			+ ", pageSize:" + pageSize
		);
	}
	
} // class
