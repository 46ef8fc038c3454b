/*
 * Describes one index of a table by name, uniqueness and column list, and renders it as text in
 * the style of an index definition; toString reuses getNameTypeString for that text.
 */
package midavia.sdaresthttp.dto;

public class IndexMetaDTO {
	
	private String	tableName;
	private String 	indexName;
	private Boolean indexUnique;
	private String  indexColumns;
	
	public IndexMetaDTO() {
		this(null, null, null, null);
	}
	
	public IndexMetaDTO(
		String tableName
		, String indexName
		, Boolean indexUnique
		, String  indexColumns
	) {
		this.tableName = tableName;
		this.indexName = indexName;
		this.indexUnique = indexUnique;
		this.indexColumns = indexColumns;
	}
	
	public String getIndexColumns() {
		return indexColumns;
	}
	
	public String getIndexName() {
		return indexName;
	}
	
	public Boolean getIndexUnique() {
		return indexUnique;
	}
	
	/**
	 * Example: unique true, index ix_a, table t and columns a,b give unique index ix_a on t(a,b);
	 * null names print as null.
	 */
	public String getNameTypeString() {
		
		return (
			(isIndexUnique() ? ("unique " + "index ") : "index ")
			+ indexName + " on "
			+ tableName + "(" + indexColumns + ")"
		);
	}
	
	public boolean isIndexUnique() {
		
		// A null uniqueness flag is read as false, so such an index prints as a plain index.
		Boolean indexUnique = this.indexUnique;
		
		if (indexUnique == null) {
			return false;
		}
		
		return indexUnique;
	}
	
	public void setIndexColumns(String indexColumns) {
		this.indexColumns = indexColumns;
	}
	
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	
	public void setIndexUnique(Boolean indexUnique) {
		this.indexUnique = indexUnique;
	}
	
	@Override
	public String toString() {
		return (
			IndexMetaDTO.class.getSimpleName()
			+ ";" + getNameTypeString()
		);
	}
	
	
} // class
