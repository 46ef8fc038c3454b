/*
 * Describes one filter condition: a column name, an expression text and a value of any type used
 * with it. toString prints the name and expression as they are and shortens the value's text
 * through ValueConverter.asString and ValueConverter.abbreviate with a limit of 30.
 */
package midavia.sdaresthttp.dto;

import app.support.io.ValueConverter;

public class ColWhereDTO {
	
	private  	String	columnName;
	private  	String	conditionExpression;
	/**
	 * Typed Object, so any value type is accepted; nothing here checks it against the expression
	 * or the column.
	 */
	private  	Object	conditionData;
	
	public ColWhereDTO() {
		this(null, null, null);
	}
	
	public ColWhereDTO(
		String columnName
		, String conditionExpression
		, Object conditionData
	) {
		this.columnName = columnName;
		this.conditionExpression = conditionExpression;
		this.conditionData = conditionData;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public Object getConditionData() {
		return conditionData;
	}
	
	public String getConditionExpression() {
		return conditionExpression;
	}
	
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
	public void setConditionData(Object conditionData) {
		this.conditionData = conditionData;
	}
	
	public void setConditionExpression(String conditionExpression) {
		this.conditionExpression = conditionExpression;
	}
	
	@Override
	public String toString() {
		
		return (
			ColWhereDTO.class.getSimpleName()
			+ "; columnName:" + columnName
			+ ", conditionExpression:" + conditionExpression
			+ ", conditionData:" + ValueConverter.abbreviate(
				ValueConverter.asString(
					conditionData
				)
				, 30
			)
			
		);
	}
	
} // class
