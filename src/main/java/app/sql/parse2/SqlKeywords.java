/*
 * Holds the words and symbols of the SQL dialect parsed in this package: statement and clause
 * keywords, column type names, function names, arithmetic and comparison operators, and the
 * whitespace set used for splitting. The class has no state or methods, only string constants, and
 * several of them are built by joining others. Callers compare token text against these constants,
 * so the exact spelling and case of each value matters.
 */
package app.sql.parse2;

public class SqlKeywords {
	/**
	 * Statement keywords such as SELECT and FROM are public, while most clause words below are
	 * protected and so visible only to this package and to subclasses.
	 */
	public static final String SELECT="SELECT";
	public static final String FROM="FROM";
	protected static final String AS="AS";
	protected static final String ON="ON";
	protected static final String BY="BY";
	protected static final String JOIN="JOIN";
	protected static final String INNER="INNER";
	protected static final String CROSS="CROSS";
	protected static final String IS="IS";
	public static final String NOT="NOT";
	protected static final String TRUE="TRUE";
	protected static final String FALSE="FALSE";
	public static final String NULL="NULL";
	public static final String AND="AND";
	public static final String OR="OR";
	protected static final String LIKE="LIKE";
	/**
	 * Joined from NOT and LIKE with one space, giving "NOT LIKE"; as a constant expression it is
	 * folded at compile time, so classes compiled against it keep the old text until they are
	 * recompiled.
	 */
	protected static final String NOT_LIKE=NOT+" "+LIKE;
	public static final String INSERT="INSERT";
	public static final String INTO="INTO";
	public static final String VALUES="VALUES";
	public static final String GROUP="GROUP";
	/**
	 * Yields "GROUP BY" with exactly one space, the same form Tokenizer.rangeText produces when it
	 * rejoins the tokens GROUP and BY.
	 */
	public static final String GROUP_BY=GROUP+" "+BY;
	public static final String ORDER="ORDER";
	public static final String ORDER_BY= ORDER+" "+BY;
	protected static final String TO="TO";
	protected static final String ASC="ASC";
	protected static final String DESC="DESC";
	public static final String UPDATE="UPDATE";
	public static final String SET="SET";
	public static final String WHERE="WHERE";
	public static final String DELETE="DELETE";
	protected static final String IFVALUE="IFVALUE";
	protected static final String ISNULL="ISNULL";
	protected static final String CASEVALUE="CASEVALUE";
	protected static final String TABLE="TABLE";
	protected static final String CREATE="CREATE";
	protected static final String ALTER="ALTER";
	protected static final String ADD="ADD";
	protected static final String RENAME="RENAME";
	protected static final String MODIFY="MODIFY";
	protected static final String DROP="DROP";
	protected static final String INDEX="INDEX";
	/**
	 * A set of single characters, one per operator; PERCENT is declared separately and is not part
	 * of this set.
	 */
	protected static final String ARITHMETIC_OPERATORS="+-*/";
	public static final String PLUS="+";
	protected static final String MINUS="-";
	public static final String ASTERISK="*";
	protected static final String SLASH="/";
	protected static final String PERCENT="%";
	protected static final String LOWER="LOWER";
	protected static final String UPPER="UPPER";
	protected static final String TRIM="TRIM";
	/**
	 * Column type names follow, with several spellings of integer types (INT, INT2, INT4, INT8,
	 * INTEGER, SMALLINT, BIGINT) kept as separate constants.
	 */
	protected static final String CHAR="CHAR";
	protected static final String TEXT="TEXT";
	protected static final String LONGTEXT="LONGTEXT";
	public static final String LONGCHAR="LONGCHAR";
	public static final String VARCHAR="VARCHAR";
	protected static final String NUMBER="NUMBER";
	protected static final String NUMERIC="NUMERIC";
	public static final String BIGINT="BIGINT";
	public static final String BIGDECIMAL="BIGDECIMAL";
	public static final String INTEGER="INTEGER";
	public static final String SMALLINT="SMALLINT";
	public static final String BYTE="BYTE";
	public static final String DECIMAL="DECIMAL";
	public static final String TIMESTAMP="TIMESTAMP";
	public static final String DATE="DATE";
	protected static final String BOOLEAN="BOOLEAN";
	protected static final String INT="INT";
	protected static final String INT4="INT4";
	protected static final String INT2="INT2";
	protected static final String INT8="INT8";
	protected static final String BIGSERIAL="BIGSERIAL";
	/**
	 * The characters from which the one- and two-character comparison operators below are made;
	 * "!" appears only in NOT_EQUAL.
	 */
	public static final String COMPARISON_OPERATORS="=<>!";
	public static final String EQUALS="=";
	public static final String LESS="<";
	public static final String GREATER=">";
	/**
	 * Both orders of the two-character operators are declared, "<=" and "=<", ">=" and "=>", along
	 * with two spellings of not-equal, "<>" and "!=".
	 */
	public static final String LESS_EQUAL="<=";
	protected static final String EQUAL_LESS="=<";
	public static final String NOT_EQUAL_ANGLE="<>";
	public static final String GREATER_EQUAL=">=";
	protected static final String EQUAL_GREATER="=>";
	protected static final String NOT_EQUAL="!=";
	protected static final String INSTR="INSTR";
	protected static final String MOD="MOD";
	protected static final String SUM="SUM";
	protected static final String MAX="MAX";
	protected static final String MIN="MIN";
	protected static final String COUNT="COUNT";
	protected static final String LONGRAW="LONGRAW";
	protected static final String LONGBINARY="LONGBINARY";
	protected static final String MONEY="MONEY";
	public static final String BLOB="BLOB";
	protected static final String CURDATE="CURDATE";
	protected static final String CURDATENUMBER="CURDATENUMBER";
	protected static final String CURDATETIMESTAMP="CURDATETIMESTAMP";
	protected static final String CURDATETIMESTAMPNUMBER="CURDATETIMESTAMPNUMBER";
	protected static final String CURDATETIME="CURDATETIME";
	protected static final String CURDATETIMENUMBER="CURDATETIMENUMBER";
	protected static final String INSTRSET="INSTRSET";
	protected static final String NOW="NOW";
	protected static final String TODAY="TODAY";
	protected static final String YEAR="YEAR";
	protected static final String DAY="DAY";
	protected static final String MONTH="MONTH";
	protected static final String WEEKDAY="WEEKDAY";
	protected static final String HOUR="HOUR";
	protected static final String MINUTE="MINUTE";
	protected static final String SECOND="SECOND";
	protected static final String STRLEN="STRLEN";
	protected static final String SUBSTR="SUBSTR";
	/**
	 * Space, tab, newline, carriage return and form feed; Tokenizer's one-argument constructor
	 * splits on these, and its split method appends the first one, a space, to the statement as a
	 * terminator.
	 */
	public static final String WHITESPACE=" \t\n\r\f";
	protected static final String DATEDIFMONTH="DATEDIFMONTH";
	protected static final String ROUND="ROUND";
	protected static final String FLOOR="FLOOR";
	protected static final String DATEFROMSTR="DATEFROMSTR";
	protected static final String STRFROMNUMBER="STRFROMNUMBER";
	protected static final String STRFROMDATE="STRFROMDATE";
	protected static final String PASSWORD="PASSWORD";
	protected static final String USER="USER";
	protected static final String GRANT="GRANT";
	protected static final String SEQUENCE="SEQUENCE";
	/**
	 * Unlike the surrounding upper-case words, these two values are spelled in mixed case.
	 */
	protected static final String SEQUENCE_NEXT_VALUE="SequenceNextValue";
	protected static final String SEQUENCE_CURRENT_VALUE="SequenceCurrentValue";
	protected static final String BUILD="BUILD";
	protected static final String BINARYFROMFILE="BINARYFROMFILE";
	protected static final String CURTIMESTAMPNUMBER="CURTIMESTAMPNUMBER";
	protected static final String UNIQUE="UNIQUE";
	protected static final String CURTIMENUMBER="CURTIMENUMBER";
}
