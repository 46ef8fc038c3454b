package app.dravovik;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import app.sql.parse2.SqlFunctions;
import midavia.common.ValueUtil;

/**
 * One parsed expression of a SELECT list, WHERE side, GROUP BY or ORDER BY item. It is either a
 * bound parameter, a list of operand groups (each with its operator and parsed inner column), a
 * function call over sub columns, or a plain term: a literal or a column reference.
 */
public class Column2 {
    private String expression;
    private String alias;
    private String name;
    private byte operator;
    private boolean negative;
    private boolean parameter;
    private boolean ascending = true;
    private Object value;
    private Column column;
    private ArrayList subColumns;
    private Column2 innerColumn;
    private String functionName;

    public Column2(String expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    /**
     * An operand group that an operator (+ - * /) joins to the groups before it.
     */
    public Column2(byte operator) {
        this.operator = operator;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Tokens are joined with single blanks.
     */
    public void appendToken(String token) {
        expression = ValueUtil.concatWithSeparator(expression, " ", token);
    }

    /**
     * Takes the sign and text of the only operand group, so "- price" leaves "price", negated.
     */
    public void setExpressionColumn(Column2 group) {
        if (group == null || ValueUtil.isEmpty(group.getExpression())) return;
        expression = group.getExpression();
        negative = group.operator == '-';
    }

    /**
     * With copyName the group also takes the inner column's name.
     */
    public void setInnerColumn(Column2 innerColumn, boolean copyName) {
        this.innerColumn = innerColumn;
        if (copyName && innerColumn != null) name = innerColumn.getName();
    }

    public void setSubColumns(ArrayList subColumns) {
        this.subColumns = subColumns;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setParameter(boolean parameter) {
        this.parameter = parameter;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * True when this column or one inside it is COUNT, SUM, MIN or MAX.
     */
    public boolean hasAggregate() {
        if (functionName != null && SqlFunctions.isAggregateFunction(functionName)) return true;
        if (innerColumn != null && innerColumn.hasAggregate()) return true;
        for (int i = 0; subColumns != null && i < subColumns.size(); i++) {
            if (((Column2) subColumns.get(i)).hasAggregate()) return true;
        }
        return false;
    }

    /**
     * True for a plain term: no function, no operand groups, no parameter and no sign.
     */
    public boolean isColumnTerm() {
        return functionName == null && subColumns == null && !parameter && !negative;
    }

    /**
     * Throws for a column reference the row does not hold.
     */
    public void checkColumns(HashMap row) throws Exception {
        if (parameter || SqlFunctions.isStar(expression)) return;
        if (innerColumn != null) innerColumn.checkColumns(row);
        for (int i = 0; subColumns != null && i < subColumns.size(); i++) {
            ((Column2) subColumns.get(i)).checkColumns(row);
        }
        if (functionName == null && subColumns == null && innerColumn == null) term(row);
    }

    /**
     * Value of this expression for one row, whose map holds each column under its upper case
     * name, "TABLE.NAME" and "ALIAS.NAME". groupRows, when given, are the rows an aggregate runs
     * over.
     */
    public Object evaluate(HashMap row, ArrayList groupRows) throws Exception {
        if (parameter) return value;
        Object result;
        if (functionName != null) {
            result = SqlFunctions.isAggregateFunction(functionName) ? aggregate(groupRows)
                : SqlFunctions.callFunction(functionName, evaluateAll(subColumns, row, groupRows));
        } else if (subColumns != null) {
            result = null;
            for (int i = 0; i < subColumns.size(); i++) {
                Column2 group = (Column2) subColumns.get(i);
                Object v = group.innerColumn == null ? null : group.innerColumn.evaluate(row, groupRows);
                result = (i == 0 && group.operator == '+') ? v : SqlFunctions.calculate(result, v, group.operator);
            }
        } else {
            result = term(row);
        }
        return negative ? SqlFunctions.calculate(null, result, (byte) '-') : result;
    }

    public static Object[] evaluateAll(ArrayList columns, HashMap row, ArrayList groupRows) throws Exception {
        int count = columns == null ? 0 : columns.size();
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            values[i] = ((Column2) columns.get(i)).evaluate(row, groupRows);
        }
        return values;
    }

    /**
     * COUNT counts the rows whose argument is not null ("*" counts every row), SUM adds, MIN and
     * MAX compare; nulls are skipped, so SUM, MIN and MAX of no values are null.
     */
    private Object aggregate(ArrayList groupRows) throws Exception {
        if (groupRows == null || subColumns == null || subColumns.size() != 1) {
            throw new SQLException(functionName + "(" + ValueUtil.nullToEmpty(expression) + ") is invalid here!");
        }
        Column2 argument = (Column2) subColumns.get(0);
        boolean all = SqlFunctions.isStar(argument.getExpression());
        boolean count = SqlFunctions.isCount(functionName);
        Object result = count ? (Object) ValueUtil.ZERO_INT : null;
        for (int i = 0; i < groupRows.size(); i++) {
            Object v = all ? ValueUtil.ONE_BYTE
                : SqlFunctions.callFunction(functionName, new Object[] {argument.evaluate((HashMap) groupRows.get(i), null)});
            if (v == null) continue;
            if (count) {
                result = (Integer) result + 1;
            } else if (result == null) {
                result = v;
            } else if (SqlFunctions.isSum(functionName)) {
                result = SqlFunctions.calculate(result, v, (byte) '+');
            } else {
                byte comp = SqlFunctions.compareValues(v, result);
                if (SqlFunctions.isMin(functionName) ? SqlFunctions.isLess(comp) : SqlFunctions.isGreater(comp)) result = v;
            }
        }
        return result;
    }

    /**
     * A literal (NULL, TRUE, FALSE, quoted text, number) or else a column of the row.
     */
    private Object term(HashMap row) throws Exception {
        if (SqlFunctions.isNull(expression)) return null;
        Object literal = SqlFunctions.parseLiteral(expression);
        if (literal != null) return literal;
        String key = ValueUtil.toUpperEnglish(expression);
        if (row == null || !row.containsKey(key)) {
            throw new SQLException(expression + " " + ValueUtil.getResource("screen.named.column.invalid"));
        }
        return row.get(key);
    }

    @Override
    public String toString() {
        return "Column2(" + expression + (alias == null ? "" : " AS " + alias) + ")";
    }
}
