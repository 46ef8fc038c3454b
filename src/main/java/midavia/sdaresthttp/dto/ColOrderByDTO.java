/*
 * Names one column to sort by and its direction; asc is a Boolean that may stay null, so a
 * direction need not be set, and toString prints both values as they stand.
 */
package midavia.sdaresthttp.dto;

public class ColOrderByDTO {
	
	private String columnName;
	private Boolean asc;
	
	public ColOrderByDTO() {
		this(null, null);
	}
	
	public ColOrderByDTO(String columnName, Boolean asc) {
		this.columnName = columnName;
		this.asc   = asc;
	}
	
	public Boolean getAsc() {
		return asc;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public void setAsc(Boolean asc) {
		this.asc = asc;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	@Override
	public String toString() {
		return (
			ColOrderByDTO.class.getSimpleName()
			+ "; columnName:" + columnName
			+ ", asc:" + asc
		);
	}
	
} // class
