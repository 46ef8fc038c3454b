/*
 * Holds one condition in two forms: its text parts, kept for messages and toString, and parsed
 * Column2 operands. matches evaluates the operands against a row and hands them, with the
 * operator, to SqlFunctions.compare.
 */
package app.dravovik;

import java.sql.SQLException;
import java.util.HashMap;

import app.sql.parse2.SqlFunctions;

/**
 * One condition: left operand, operator (= < > <= >= <> != LIKE, NOT LIKE) and right operand,
 * as text and as parsed columns.
 */
public class Comparison {
    private String operator;
    private String left;
    private String right;
    private Column2 leftColumn;
    private Column2 rightColumn;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setLeftColumn(Column2 leftColumn) {
        this.leftColumn = leftColumn;
    }

    public Column2 getRightColumn() {
        return rightColumn;
    }

    public void setRightColumn(Column2 rightColumn) {
        this.rightColumn = rightColumn;
    }

    /**
     * Compares with SqlFunctions.compare, where null equals null and is less than any value.
     */
    public boolean matches(HashMap row) throws Exception {
        // All three parts must be set before a row is tested, so a half-built condition fails here
        // instead of comparing nulls.
        if (leftColumn == null || rightColumn == null || operator == null) {
            throw new SQLException("Condition <" + left + " " + operator + " " + right + "> is invalid!");
        }
        // Both sides are evaluated with no group rows, so an aggregate such as COUNT inside a
        // condition throws in Column2.aggregate.
        return SqlFunctions.compare(leftColumn.evaluate(row, null), rightColumn.evaluate(row, null), operator);
    }

    @Override
    public String toString() {
        return left + " " + operator + " " + right;
    }
}
