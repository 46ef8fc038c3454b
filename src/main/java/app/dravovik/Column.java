/*
 * Holds one table column's descriptor in a ColMetaDTO, together with its current and original
 * value and a key flag. The descriptor is filled in one of three ways: by the caller, with a name
 * only, or by parsing a text definition. Parsing picks a one-letter type code, a display size and
 * a stored byte size for each type. getDefinition writes the type part back as text, and the
 * getters read from the descriptor.
 */
package app.dravovik;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sql.parse2.SqlFunctions;
import midavia.common.DbConstants;
import midavia.common.ValueUtil;
import midavia.dto.ColMetaDTO;

/**
 * One column: its descriptor (name, type code, sizes, nullable) and a current and an original
 * value. The byte size is what one value takes in a row slot, its null flag included.
 */
public class Column implements Serializable {
    private static final long serialVersionUID = 4310875563215044521L;
    /**
     * "NAME TYPE", then an optional "(size)" or "(size,scale)" and an optional "NOT NULL".
     */
    private static final Pattern DEFINITION = Pattern.compile(
        "([A-Za-z_][A-Za-z0-9_]*)\\s+([A-Za-z]+[0-9]?)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?(\\s+NOT\\s+NULL)?",
        Pattern.CASE_INSENSITIVE);

    private final ColMetaDTO descriptor;
    /**
     * Current value. originalValue is kept beside it, and each is changed only through its own
     * setter.
     */
    private Object value;
    private Object originalValue;
    private boolean key;

    public Column(ColMetaDTO descriptor) {
        this.descriptor = descriptor;
    }

    public Column(String name, Object value) {
        // Only the name is set on the fresh descriptor, so type, sizes and nullability stay as
        // ColMetaDTO leaves them.
        this(new ColMetaDTO());
        descriptor.setName(name);
        this.value = value;
    }

    /**
     * Parses a definition such as "NAME VARCHAR(20) NOT NULL". VARCHAR defaults to 255 characters
     * and BIGDECIMAL to 30 digits; a given size of a number or date type is its display size.
     */
    public Column(String definition) throws SQLException {
        this(new ColMetaDTO());
        Matcher m = DEFINITION.matcher(ValueUtil.nullToEmpty(ValueUtil.trimText(definition)));
        // The groups are 1 name, 2 type name, 3 size, 4 scale and 5 the NOT NULL suffix. The whole
        // trimmed text must match, so any trailing words fail here.
        if (!m.matches()) throw new SQLException("Column definition <" + definition + "> is invalid!");
        String typeName = ValueUtil.toUpperEnglish(m.group(2));
        int size = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        int store;
        byte code;
        short display;
        // The first predicate that accepts the type name decides, so a name accepted by several
        // predicates takes the earliest branch. For a text type of size 20, display is 20 and
        // store is 2 + 2 * 20 = 42.
        if (SqlFunctions.isTextType(typeName)) {
            code = 'c'; display = (short) (size > 0 ? size : 255); store = 2 + 2 * display;
        } else if (SqlFunctions.isBigDecimal(typeName) || SqlFunctions.isExactDecimalType(typeName)) {
            // A decimal with no size gets display 30 and store 2 + 2 * 32 = 66.
            code = 'e'; display = (short) (size > 0 ? size : 30); store = 2 + 2 * (display + 2);
        } else if (SqlFunctions.isLargeTextType(typeName)) {
            code = 'C'; display = 0; store = 8;
        } else if (SqlFunctions.isBinaryType(typeName)) {
            code = 'B'; display = 0; store = 8;
        } else if (SqlFunctions.isIntType(typeName)) {
            code = 'i'; display = 11; store = 4;
        } else if (SqlFunctions.isLongType(typeName)) {
            code = 'l'; display = 20; store = 8;
        } else if (SqlFunctions.isShortType(typeName)) {
            code = 's'; display = 6; store = 2;
        } else if (SqlFunctions.isByteOrBoolean(typeName)) {
            code = 'b'; display = 4; store = 1;
        } else if (SqlFunctions.isDecimalType(typeName)) {
            code = 'n'; display = 20; store = 8;
        } else if (SqlFunctions.isDate(typeName)) {
            code = 'd'; display = 10; store = 8;
        } else if (SqlFunctions.isTimestamp(typeName)) {
            code = 't'; display = 23; store = 8;
        } else {
            throw new SQLException(ValueUtil.getResource("Unknown.data.type") + ": " + typeName);
        }
        // Checked only after the type is known, so an unknown type is reported first.
        if (size > DbConstants.SHORT_4000_E1) throw new SQLException(m.group(1) + " size " + size + " is too big!");
        descriptor.setName(m.group(1));
        descriptor.setTypeLong(typeName);
        descriptor.setTypeShort(code);
        // Text and exact decimal types keep their display size here. Other types take a given size
        // instead, so an 'i' type given size 5 keeps 5 here rather than 11, while its store stays
        // 4.
        descriptor.setSizeDecimal(size > 0 && code != 'c' && code != 'e' ? (short) size : display);
        descriptor.setSizeFraction(m.group(4) == null ? 0 : Short.parseShort(m.group(4)));
        // The added byte is the slot's null flag, so the text type of size 20 above stores 43.
        descriptor.setSizeStore((short) (store + 1));
        descriptor.setNullable(m.group(5) == null);
    }

    /**
     * The definition as the catalog keeps it after the name, e.g. "VARCHAR(20) NOT NULL".
     */
    public String getDefinition() {
        byte code = getTypeCode();
        // 'C' and 'B' types carry no size. Other types give "(display)", or "(display,scale)" when
        // the scale is above zero. For example, DECIMAL with display 10 and scale 2, not nullable,
        // yields "DECIMAL(10,2) NOT NULL".
        String size = (code != 'C' && code != 'B') ? "(" + getDisplaySize()
            + (getScale() > 0 ? "," + getScale() : "") + ")" : "";
        return getTypeName() + size + (isNullable() ? "" : " NOT NULL");
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(Object originalValue) {
        this.originalValue = originalValue;
    }

    /**
     * True for a column of a unique index.
     */
    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public String getName() {
        return descriptor.getName();
    }

    public ColMetaDTO getDescriptor() {
        return descriptor;
    }

    public byte getTypeCode() {
        return descriptor.getTypeShort();
    }

    public int getDisplaySize() {
        return descriptor.getColumnDisplaySize();
    }

    public String getTypeName() {
        return descriptor.getTypeLong();
    }

    public int getScale() {
        return descriptor.getSizeFraction();
    }

    public boolean isNullable() {
        return descriptor.isNullable();
    }

    public int getByteSize() {
        return descriptor.getSizeStore();
    }

    @Override
    public String toString() {
        return getName() + " " + getDefinition();
    }
}
