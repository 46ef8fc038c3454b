/*
 * Wraps the name of one column to select; the no-argument constructor leaves it null until
 * setColumnName runs, and toString prints it as is.
 */
package midavia.sdaresthttp.dto;

public class ColSelectDTO {
	
	private String columnName;
	
	public ColSelectDTO() {
		this(null);
	}
	
	public ColSelectDTO(String columnName) {
		this.columnName = columnName;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	@Override
	public String toString() {
		return (
			ColSelectDTO.class.getSimpleName()
			+ "; columnName:" + columnName
		);
	}
	
} // class
