/*
 * Evaluates a nested tree of AND and OR conditions against one row, recursing through groups down
 * to Comparison leaves.
 */
package app.dravovik;

import java.util.ArrayList;
import java.util.HashMap;

import app.sql.parse2.SqlFunctions;

/**
 * Conditions joined by AND or by OR; each is a Comparison or another ConditionGroup.
 */
public class ConditionGroup {
    private final String joinType;
    private final ArrayList conditions = new ArrayList();

    public ConditionGroup(String joinType) {
        this.joinType = joinType;
    }

    public void addCondition(Object condition) {
        conditions.add(condition);
    }

    /**
     * A null condition holds for every row.
     */
    public static boolean matches(Object condition, HashMap row) throws Exception {
        if (condition == null) return true;
        if (condition instanceof Comparison) return ((Comparison) condition).matches(row);
        ConditionGroup group = (ConditionGroup) condition;
        // Any join type other than AND works as OR.
        boolean and = SqlFunctions.isAnd(group.joinType);
        for (int i = 0; i < group.conditions.size(); i++) {
            // Stops at the first condition that decides the group: under AND a false returns
            // false, and under OR a true returns true. An empty group gives true for AND and false
            // for OR.
            if (matches(group.conditions.get(i), row) != and) return !and;
        }
        return and;
    }

    @Override
    public String toString() {
        return joinType + conditions;
    }
}
