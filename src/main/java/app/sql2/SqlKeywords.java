/*
 * Holds the string constants that the sql2 code compares against: sort directions, logical,
 * comparison and arithmetic operators, statement keywords and column type names. Several keywords
 * appear twice, once upper-case and once mixed-case, and some operators have an alternate
 * spelling, so a caller matching input text can use either form. SqlTypes matches operators and
 * NULL without regard to case, but it matches type names with case-sensitive equals, so it
 * recognises only the upper-case type spellings here.
 */
package app.sql2;

/**
 * SQL kelime sabitleri.
 */
public class SqlKeywords {

    public static final String ORDER_ASC = "ASC";

    public static final String ORDER_DESC = "DESC";

    public static final String OR_OP = "OR";

    public static final String AND_OP = "AND";

    public static final String EQ_OP = "=";

    public static final String DOUBLE_EQ_OP = "==";

    public static final String LT_OP = "<";

    public static final String LE_OP = "<=";

    public static final String LE_ALT_OP = "=<";

    public static final String GT_OP = ">";

    public static final String GE_OP = ">=";

    public static final String GE_ALT_OP = "=>";

    public static final String NE_OP = "<>";

    public static final String NE_ALT_OP = "!=";

    /**
     * Mixed case does not matter here because isLikeOp and isNotLikeOp ignore case; NOT_LIKE_OP
     * still needs exactly one space between its two words to match.
     */
    public static final String LIKE_OP = "Like";

    public static final String NOT_LIKE_OP = "Not Like";

    public static final String IS_OP = "IS";

    public static final String NULL_KEYWORD = "NULL";

    public static final String AS_KEYWORD = "AS";

    public static final String PLUS_OP = "+";

    public static final String MINUS_OP = "-";

    public static final String MULTIPLY_OP = "*";

    public static final String DIVIDE_OP = "/";

    public static final String MODULO_OP = "%";

    public static final String TRUE_KEYWORD = "TRUE";

    public static final String FALSE_KEYWORD = "FALSE";

    /**
     * Mixed-case keyword variants are interleaved with the type names, and the upper-case forms of
     * the same words follow further down, e.g. SELECT_MIXED "Select" and SELECT_KEYWORD "SELECT".
     */
    public static final String SELECT_MIXED = "Select";
    public static final String ON_KEYWORD = "ON";
    public static final String FROM_MIXED = "From";
    public static final String INSERT_KEYWORD = "Insert";
    public static final String WHERE_MIXED = "Where";
    public static final String UPDATE_KEYWORD = "Update";
    public static final String GROUP_MIXED = "Group";
    public static final String DELETE_KEYWORD = "Delete";
    public static final String BY_MIXED = "By";
    public static final String INTO_KEYWORD = "Into";
    public static final String GROUP_BY_MIXED = "Group By";
    public static final String VALUES_KEYWORD = "Values";
    /**
     * Joined spelling with no space, kept next to the spaced "Group By" form; ORDERBY_MIXED does
     * the same for "Order By".
     */
    public static final String GROUPBY_MIXED = "GroupBy";
    public static final String SET_KEYWORD = "Set";
    public static final String ORDER_MIXED = "Order";

    /**
     * Type names are upper-case because SqlTypes tests them with case-sensitive equals, so a
     * column typed "varchar" matches none of its checks.
     */
    public static final String VARCHAR_TYPE = "VARCHAR";

    public static final String ORDER_BY_MIXED = "Order By";

    public static final String CHAR_TYPE = "CHAR";

    public static final String ORDERBY_MIXED = "OrderBy";

    public static final String TEXT_TYPE = "TEXT";

    public static final String TO_MIXED = "To";

    public static final String LONGCHAR_TYPE = "LONGCHAR";

    public static final String SELECT_KEYWORD = "SELECT";

    public static final String LONGTEXT_TYPE = "LONGTEXT";

    public static final String FROM_KEYWORD = "FROM";

    /**
     * CLOB is tested only by isClobType and belongs to none of the grouped checks in SqlTypes, so
     * convertValue returns its text unchanged through its final fallback.
     */
    public static final String CLOB_TYPE = "CLOB";

    public static final String WHERE_KEYWORD = "WHERE";

    public static final String BIGINT_TYPE = "BIGINT";

    public static final String GROUP_KEYWORD = "GROUP";

    public static final String INTEGER_TYPE = "INTEGER";

    public static final String BY_KEYWORD = "BY";

    public static final String SMALLINT_TYPE = "SMALLINT";

    public static final String GROUP_BY_KEYWORD = "GROUP BY";

    public static final String BYTE_TYPE = "BYTE";

    public static final String ORDER_KEYWORD = "ORDER";

    public static final String DECIMAL_TYPE = "DECIMAL";

    public static final String ORDER_BY_KEYWORD = "ORDER BY";

    /**
     * SqlTypes has no check for MONEY, NUMBER or LONGRAW, so these names reach the final fallbacks
     * of convertValue and toSqlLiteral, which return the text as given.
     */
    public static final String MONEY_TYPE = "MONEY";

    public static final String TO_KEYWORD = "TO";

    public static final String NUMBER_TYPE = "NUMBER";

    public static final String BUILD_KEYWORD = "BUILD";

    public static final String BIGDECIMAL_TYPE = "BIGDECIMAL";

    public static final String TABLE_KEYWORD = "TABLE";

    public static final String DATE_TYPE = "DATE";

    public static final String INDEX_KEYWORD = "INDEX";

    public static final String TIMESTAMP_TYPE = "TIMESTAMP";

    public static final String DROP_KEYWORD = "DROP";

    public static final String BLOB_TYPE = "BLOB";
    public static final String RENAME_KEYWORD = "RENAME";
    public static final String LONGRAW_TYPE = "LONGRAW";

    public static final String UNIQUE_KEYWORD = "UNIQUE";
    public static final String LONGBINARY_TYPE = "LONGBINARY";

    /**
     * Lists 11 of the type names above; CHAR, TEXT, LONGTEXT, CLOB, MONEY, NUMBER, LONGRAW and
     * LONGBINARY are not in it.
     */
    public static final String[] SUPPORTED_TYPE_NAMES = {
            INTEGER_TYPE, VARCHAR_TYPE, SMALLINT_TYPE, BYTE_TYPE,
            BIGINT_TYPE, DECIMAL_TYPE, BIGDECIMAL_TYPE, DATE_TYPE,
            TIMESTAMP_TYPE, LONGCHAR_TYPE, BLOB_TYPE
    };
}
