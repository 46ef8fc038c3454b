/*
 * Pairs a parameter expression string with the list of values to bind to it, with no check that
 * the two match in count.
 */
package midavia.sdaresthttp.model;

import java.util.List;

public class QueryParams {

    private String paramsExpression;
    private List<Object> listParamValue;

    public QueryParams(String paramsExpression, List<Object> listParamValue) {
        this.paramsExpression = paramsExpression;
        // The caller's list is kept by reference, so later changes to that list show through
        // getListParamValue.
        this.listParamValue = listParamValue;
    }

    public List<Object> getListParamValue() {
        return listParamValue;
    }

    public void setParamsExpression(String paramsExpression) {
        this.paramsExpression = paramsExpression;
    }

    public void setListParamValue(List<Object> listParamValue) {
        this.listParamValue = listParamValue;
    }

    public String getParamsExpression() {
        return paramsExpression;
    }

    @Override
    public String toString() {
        return QueryParams.class.getSimpleName() + "; paramsExpression:"
                + paramsExpression + ", listParamValue:" + listParamValue;
    }
}
