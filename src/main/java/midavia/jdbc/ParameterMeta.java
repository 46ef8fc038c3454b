/*
 * Records parameter values by index and answers ParameterMetaData queries from that map alone:
 * whether a value is present decides the reported type and class, and the map size gives the
 * count. Queries that cannot be answered from the values throw SQLException.
 */
package midavia.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class ParameterMeta implements ParameterMetaData{
	/**
	 * Keyed by the boxed Integer index, so setting the same index again replaces the earlier
	 * value.
	 */
	private HashMap params;
	
	public ParameterMeta(){
		params = new HashMap();
	}
	
    /**
     * To retrieve the parameter value for the given parameter index
     * @param parameterIndex
     * @return parameter value
     */
    private Object getParamValue(final int parameterIndex) {
        // The int is boxed to Integer, which matches the keys written by setParamValue.
        return params.get(parameterIndex);
    }
    
    /**
     * Returns the live map, so changes made through it show up in every query here.
     */
    protected HashMap getParams() {
    	return params;
    }
    
    protected void setParamValue(final int parameterIndex, final Object parameterValue) {
        params.put(parameterIndex, parameterValue);
    }
    
    public String getParameterClassName(final int parameterIndex) throws SQLException {
        final Object o = this.getParamValue(parameterIndex);
        if (o == null) {
            return null;
        }
        return o.getClass().getName();
    }

    /**
     * Counts the distinct indexes that were set, not the highest index: setting 1 and 3 gives 2.
     */
    public int getParameterCount() throws SQLException {
        return this.params.size();
    }

    public int getParameterMode(final int parameterIndex) throws SQLException {
        return ParameterMetaData.parameterModeIn;
    }

    /**
     * An unset index and one set to null both give Types.NULL; any other value gives
     * Types.JAVA_OBJECT, whatever its class.
     */
    public int getParameterType(final int parameterIndex) throws SQLException {
        final Object o = this.getParamValue(parameterIndex);
        if (o == null) {
            return Types.NULL;
        }
        return Types.JAVA_OBJECT;
    }

    public String getParameterTypeName(final int parameterIndex) throws SQLException {
        throw new SQLException("getParameterTypeName is not supported!");
    }

    public int getPrecision(final int parameterIndex) throws SQLException {
        throw new SQLException("getPrecision is not supported!");
    }

    public int getScale(final int parameterIndex) throws SQLException {
        throw new SQLException("getScale is not supported!");
    }

    public int isNullable(final int parameterIndex) throws SQLException {
        throw new SQLException("isNullable is not supported!");
    }

    public boolean isSigned(final int parameterIndex) throws SQLException {
        throw new SQLException("isSigned is not supported!");
    }

	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException{
		return null;
	}

}
