/*
 * Carries one column name paired with a value of any type, both null after the no-argument
 * constructor; toString renders the value through ValueConverter.asString and passes that text to
 * ValueConverter.abbreviate with a limit of 30.
 */
package midavia.sdaresthttp.dto;

import app.support.io.ValueConverter;

public class ColDataDTO {
	
	private String columnName;
	private Object data;
	
	public ColDataDTO() {
		this(null, null);
	}
	
	public ColDataDTO(String columnName, Object data) {
		this.columnName = columnName;
		this.data = data;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public Object getData() {
		return data;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return (
			ColDataDTO.class.getSimpleName()
			+ "; columnName:" + columnName
			+ ", data:" + ValueConverter.abbreviate(
				ValueConverter.asString(data)
				, 30
			)
		);
	}
	
} // class
