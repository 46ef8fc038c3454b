/*
 * Holds an object's full name with an optional plain name and alias, set independently. The
 * constructor stores only the full name and leaves the other two null. Nothing derives one field
 * from another.
 */
package app.dravovik;

import midavia.common.ValueUtil;

/**
 * Fully qualified object name with or without alias
 */
public class ObjectName {
    private String fullName;
    private String alias;
    private String name;

    public ObjectName(String p_sFullName) {
        this.fullName = p_sFullName;
        this.name = null;
        this.alias = null;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String p_sTableAlias) {
        this.alias = p_sTableAlias;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String p_sTableFullName) {
        this.fullName = p_sTableFullName;
    }

    public String getName() {
        return name;
    }

    public void setName(String p_sTableName) {
        this.name = p_sTableName;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("fullName:" + this.fullName);
        // Name and alias appear only when ValueUtil.isNotEmpty accepts them. The full name always
        // appears, even when null.
        if (ValueUtil.isNotEmpty(this.name)) {
            s.append(", name:" + this.name);
        }
        if (ValueUtil.isNotEmpty(this.alias)) {
            s.append(", alias:" + this.alias);
        }
        return s.toString();
    }

}
