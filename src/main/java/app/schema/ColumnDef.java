/*
 * Holds one column's attributes, all starting as null and filled through plain setters, and
 * renders part of them as SQL text. buildSqlDefinition emits the type name, an optional length in
 * parentheses and NOT NULL. getFullDefinition puts the name in front, and toString adds the
 * default value after it.
 */
package app.schema;

import midavia.sdautil.SdaUtil;
import midavia.sdautil.StringUtil;

public class ColumnDef {
  private String name;
  private String dataType;
  private String typeName;
  private Integer length;
  private Boolean notNull;
  private Integer scale;
  private Integer precision;
  private Object defaultValue;
  private Object checkValue;
  private String remarks;
  private String constraint;

  /**
   * Every field starts null, so a fresh instance renders its type as "null" through
   * StringBuilder.append, and isNotNull reports false.
   */
  public ColumnDef() {
    super();
    name = null;
    dataType = null;
    typeName = null;

    length = null;
    notNull = null;
    scale = null;
    precision = null;
    defaultValue = null;
    checkValue = null;
    remarks = null;
    constraint = null;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setNotNull(Boolean notNull) {
    this.notNull = notNull;
  }

  public void setLength(Integer length) {
    this.length = length;
  }

  public void setDefaultValue(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public String getConstraint() {
    return constraint;
  }

  public void setScale(Integer scale) {
    this.scale = scale;
  }

  public void setCheckValue(Object checkValue) {
    this.checkValue = checkValue;
  }

  public void setConstraint(String constraint) {
    this.constraint = constraint;
  }

  public String getDataType() {
    return dataType;
  }

  public void setPrecision(Integer precision) {
    this.precision = precision;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Object getCheckValue() {
    return checkValue;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public Integer getLength() {
    return length;
  }

  public String getName() {
    return name;
  }

  public Boolean getNotNull() {
    return notNull;
  }

  public String getTypeName() {
    return typeName;
  }

  /**
   * Example: name "code", type name "VARCHAR", length 20 and notNull true give "code VARCHAR(20)
   * NOT NULL".
   */
  public String getFullDefinition() {
    return getName() + " " + buildSqlDefinition();
  }

  public Integer getScale() {
    return scale;
  }

  public Integer getPrecision() {
    return precision;
  }

  /**
   * Only the type name, length and not-null flag are used; precision, scale, default, check value,
   * remarks and constraint never appear in this text.
   */
  public String buildSqlDefinition() {
    StringBuilder sb = new StringBuilder();
    sb.append(getTypeName());
    Integer iLength = getLength();
    // The length suffix is added only when SdaUtil.toIntDefault turns the length into a positive
    // number.
    if (SdaUtil.toIntDefault(iLength) > 0) {
      sb.append("(" + iLength + ")");
    }
    if (isNotNull()) {
      sb.append(" NOT NULL");
    }
    return sb.toString();
  }

  /**
   * A null flag counts as false here, while getNotNull returns the raw Boolean.
   */
  public boolean isNotNull() {
    return notNull != null && notNull;
  }

  @Override
  public String toString() {
    // The default value's text is passed to StringUtil.abbreviateTrimmed with a limit of 30 before
    // it is appended.
    return getFullDefinition() +
           ", value:" + StringUtil.abbreviateTrimmed(SdaUtil.toText(getDefaultValue()), 30);
  }
}
