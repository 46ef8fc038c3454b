/*
 * Holds the metadata of one result column (position, name, SQL type name, display size, not-null
 * flag) and builds text forms of it. getColumnTypeNameSize gives the type with an optional size
 * suffix, and getTypeLongString builds the same text and may add a NOT NULL suffix.
 * getNameTypeString and toString put the column name in front of that.
 */
package midavia.sdaresthttp.dto;

import app.support.io.SqlTypes;
import app.support.io.ValueConverter;

public class ColMetaDTO {
	
	private Integer		columnIndex;
	private String		columnName;
	private String		columnTypeName;
	private Integer		columnDisplaySize;
	private Boolean		columnNotNull;
	
	/**
	 * Only the index is set here; the other fields stay null until their setters run. The text
	 * builders read a null flag as false, and a null type name is appended as the text null.
	 */
	public ColMetaDTO(Integer columnIndex) {
		this.columnIndex = columnIndex;
		this.columnName  = null;
		this.columnTypeName = null;
		this.columnDisplaySize = null;
		this.columnNotNull = null;
	}
	
	public Integer getColumnDisplaySize() {
		return columnDisplaySize;
	}
	
	public Integer getColumnIndex() {
		return columnIndex;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public Boolean getColumnNotNull() {
		return columnNotNull;
	}
	
	public String getColumnTypeName() {
		return columnTypeName;
	}
	
	public String getColumnTypeNameSize() {
		
		StringBuilder builder = new StringBuilder();
		
		String columnTypeName = getColumnTypeName();
		builder.append(columnTypeName);
		
		// The size suffix is added only when ValueConverter.toIntOrZero gives a value above zero
		// and SqlTypes.isVarcharType accepts the type name; if it accepts VARCHAR, a size of 40
		// gives VARCHAR(40).
		int size = ValueConverter.toIntOrZero(
			getColumnDisplaySize()
		);
		
		if ( (size > 0) && SqlTypes.isVarcharType(
			columnTypeName
		) ) {
			builder.append("(" + size + ")");
		}
		
		return builder.toString();
	}
	
	public String getNameTypeString() {
		return getColumnName() + " " + getTypeLongString();
	}
	
	public String getTypeLongString() {
		
		StringBuilder builder = new StringBuilder();
		
		String columnTypeName = getColumnTypeName();
		builder.append(columnTypeName);
		
		int size = ValueConverter.toIntOrZero(
			getColumnDisplaySize()
		);
		
		if ( (size > 0) && SqlTypes.isVarcharType(
			columnTypeName
		) ) {
			builder.append("(" + size + ")");
		}
		
		// Goes through isColumnNotNull, so a null flag adds nothing; with name title, type
		// VARCHAR, size 40 and flag true, getNameTypeString gives title VARCHAR(40) NOT NULL.
		if (isColumnNotNull()) {
			builder.append(" NOT NULL");
		}
		
		return builder.toString();
	}
	
	public boolean isColumnNotNull() {
		
		Boolean columnNotNull = this.columnNotNull;
		
		if (columnNotNull == null) {
			return false;
		}
		
		return columnNotNull;
	}
	
	public void setColumnDisplaySize(Integer columnDisplaySize) {
		this.columnDisplaySize = columnDisplaySize;
	}
	
	public void setColumnIndex(Integer columnIndex) {
		this.columnIndex = columnIndex;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public void setColumnNotNull(Boolean columnNotNull) {
		this.columnNotNull = columnNotNull;
	}
	
	public void setColumnTypeName(String columnTypeName) {
		this.columnTypeName = columnTypeName;
	}
	
	@Override
	public String toString() {
		return (
			ColMetaDTO.class.getSimpleName()
			+ "; columnIndex:" + columnIndex
			+ "; " + getNameTypeString()
		);
	}
	
} // class
