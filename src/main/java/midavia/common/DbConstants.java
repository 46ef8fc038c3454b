/*
 * Holds shared constants for the database layer: numeric limits and codes, names of configuration
 * sections and keys, permission names, sample statement text and the sequence table's field names.
 * Nearly every field is static final with a constant initializer, so the compiler copies its value
 * into each class that reads it, and changing one means recompiling its users. The only runtime
 * code is the static block that assigns BYTE_2_H1.
 */
package midavia.common;

public class DbConstants {

	/**
	 * Int literals can be assigned to short fields because each value fits the short range of
	 * -32768 to 32767; 4000 is the largest here.
	 */
	public static final short SHORT_ZERO_D = 0;
	public static final short SHORT_ZERO_E = 0;
	public static final short SHORT_20_E0 = 20;
	public static final short SHORT_24_F = 24;
	public static final short SHORT_20_F0 = 20;
	public static final short SHORT_48_G = 48;
	public static final short SHORT_50_G0 = 50;
	public static final short SHORT_200_H0 = 200;
	public static final short SHORT_100_O0 = 100;
	public static final short SHORT_50_P0 = 50;
	public static final short SHORT_4000_E1 = 4000;
	/**
	 * This is the same 60-second span as TIMEOUT_MILLIS, 60 × 1000 = 60000, so the two must change
	 * together.
	 */
	public static final short TIMEOUT_SECONDS = 60;

	/**
	 * Byte constants must stay within -128 to 127; a literal above 127 without a cast will not
	 * compile. Several names share a value (for example 0, 1 and 20), so code comparing by value
	 * cannot tell those names apart.
	 */
	public static final byte BYTE_ZERO_E0 = 0;
	public static final byte BYTE_ONE_J0 = 1;
	public static final byte BYTE_FIVE_J1 = 5;
	public static final byte BYTE_ZERO_I0 = 0;
	public static final byte BYTE_ONE_I1 = 1;
	public static final byte BYTE_TWO_K0 = 2;
	public static final byte BYTE_ONE_K1 = 1;
	public static final byte BYTE_THREE_L0 = 3;
	public static final byte BYTE_SEVEN_L1 = 7;
	public static final byte BYTE_SEVEN_O1 = 7;
	public static final byte BYTE_13_P1 = 13;
	public static final byte BYTE_ONE_U0 = 1;
	public static final byte BYTE_42_U1 = 42;
	public static final byte BYTE_THREE_V0 = 3;
	public static final byte BYTE_47_V1 = 47;
	public static final byte BYTE_43_W0 = 43;
	public static final byte BYTE_ONE_W1 = 1;
	public static final byte BYTE_49_X0 = 49;
	public static final byte BYTE_16_X1 = 16;
	public static final byte BYTE_42_Y0 = 42;
	public static final byte BYTE_17_Y1 = 17;
	public static final byte BYTE_50_Z0 = 50;
	public static final byte BYTE_64_Z1 = 64;
	public static final byte BYTE_45_A1 = 45;
	public static final byte BYTE_80_A2 = 80;
	public static final byte BYTE_48_B1 = 48;
	public static final byte BYTE_105_B2 = 105;
	public static final byte BYTE_98_C1 = 98;
	public static final byte BYTE_117_C2 = 117;
	public static final byte BYTE_57_D1 = 57;
	public static final byte BYTE_100_D2 = 100;
	public static final byte BYTE_ONE_F0 = 1;
	public static final byte BYTE_40_F1 = 40;
	public static final byte BYTE_TWO_G0 = 2;
	public static final byte BYTE_30_G1 = 30;
	public static final byte BYTE_18_H1 = 18;
	/**
	 * A blank final with no initializer, assigned exactly once in the static block at the end of
	 * the class. Because it is not a constant variable, other classes read it at runtime after
	 * this class initializes instead of having the value copied into them.
	 */
	public static final byte BYTE_2_H1;
	public static final byte BYTE_14_I1 = 14;
	public static final byte BYTE_13_J1 = 13;
	public static final byte BYTE_15_K1 = 15;
	public static final byte BYTE_10_L1 = 10;
	public static final byte BYTE_9_M1 = 9;
	public static final byte CODE_24_M1 = 24;
	public static final byte CODE_C_D1 = 67;
	public static final byte CODE_B_E1 = 66;
	public static final byte CODE_E_C1 = 101;
	public static final byte CODE_T_A1 = 116;
	public static final byte CODE_N_B1 = 110;

	public static final byte CODE_A_N1 = 65;
	public static final byte BYTE_7_N1 = 7;
	public static final byte BYTE_6_O1 = 6;
	public static final byte BYTE_20_P = 20;
	public static final byte BYTE_20_S = 20;
	public static final byte BYTE_20_Y = 20;
	public static final byte BYTE_4_P1 = 4;
	public static final byte BYTE_4_Q1 = 4;
	public static final byte BYTE_3_R1 = 3;
	public static final byte BYTE_2_S1 = 2;
	public static final byte BYTE_3_T1 = 3;
	public static final byte BYTE_99_U1 = 99;
	public static final byte BYTE_108_V1 = 108;
	public static final byte BYTE_105_W1 = 105;
	public static final byte BYTE_20_R1 = 20;
	public static final byte BYTE_43_S1 = 43;
	public static final byte BYTE_45_T1 = 45;
	public static final byte BYTE_115_X1 = 115;
	public static final byte BYTE_98_Y1 = 98;
	public static final byte BYTE_30_Z = 30;
	public static final byte BYTE_100_Z1 = 100;
	public static final byte BYTE_ONE_Q1 = 1;

	/**
	 * Evaluated at compile time in int arithmetic: 1000 × 1000 × 1000 = 1,000,000,000, below
	 * Integer.MAX_VALUE of 2,147,483,647. One more factor of ten would overflow silently.
	 */
	public static final int INT_1E9_E2 = 1000 * 1000 * 1000;
	public static final int INT_50M_F2 = 50 * 1000 * 1000;
	public static final int INT_200M_G2 = 200 * 1000 * 1000;
	/**
	 * 256 × 1024 = 262144 and, on the next line, 64 × 1024 = 65536.
	 */
	public static final int INT_256K_I2 = 256 * 1024;
	public static final int BUFFER_SIZE_64K = 64 * 1024;
	public static final double RATIO_D = 1.2;
	public static final double RATIO_E = 1.3;
	public static final long TIMEOUT_MILLIS = 60000L;

	/**
	 * Protected, so this flag is visible only to this package and subclasses, while the other
	 * flags are public.
	 */
	protected static final boolean FLAG_A = true;
	public static final boolean FLAG_B = false;
	public static final boolean FLAG_C = true;
	public static final boolean FLAG_F = true;

	public static final String KEY = "Key";
	public static final String VALUE = "Value";
	public static final String GRANTS_KEY = "Grants";
	public static final String ROW_START_KEY = "RowStart";
	public static final String ROW_END_KEY = "RowEnd";
	/**
	 * Each header is a section name wrapped in square brackets: "DbAttributes" becomes
	 * "[DbAttributes]". The connection header is singular, while DB_CONNECTIONS is plural.
	 */
	public static final String DB_ATTRIBUTES_HEADER = "[DbAttributes]";
	public static final String DB_ATTRIBUTES_SECTION = "DbAttributes";
	public static final String DB_CONNECTIONS = "DbConnections";
	public static final String DB_CONNECTION_HEADER = "[DbConnection]";
	public static final String DB_USERS = "DbUsers";

	public static final String DB_USER = "DbUser";
	public static final String KEY_MAIN_GROUP = "KeyMainGroup";
	public static final String KEY_SUB_GROUP = "KeySubGroup";
	public static final String FIELDS_KEY = "fields";
	public static final String NAME_KEY = "name";
	public static final String UNIQUE_KEY = "unique";
	public static final String PASS_KEY = "pass";
	public static final String DB_TYPE_KEY = "dbType";
	public static final String VERSION_KEY = "version";
	public static final String DB_ENCODE_KEY = "dbEncode";
	public static final String FILE_ENCODING_KEY = "fileEncoding";
	public static final String DB_MAX_CONNECTIONS_KEY = "dbMaxCon";
	public static final String SCAN_DELETED_ROWS = "ScanDeletedRows";
	public static final String BUSY_KEY = "busy";
	public static final String LAST_OPEN_REFRESH_TIME_KEY = "lastOpenRefreshTime";
	public static final String CON_KEY = "con";
	public static final String TABLE_COLUMNS = "TableColumns";
	public static final String TABLE_INDEXES = "TableIndexes";
	public static final String DB_USER_OBJ_GRANTS = "DbUserObjGrants";
	/**
	 * A fixed carriage return and line feed pair, the same on every platform.
	 */
	public static final String NEWLINE = "\r\n";
	public static final String COMMENT_PREFIX = "//";

	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String SIN_PREFIX = "sin";
	public static final String SDB_PREFIX = "sdb";
	public static final String STB_PREFIX = "stb";
	public static final String SDT_PREFIX = "sdt";
	public static final String GENERIC = "Generic";
	public static final String TWELVE_STRING = "12";
	
	public static final String CODE_A_STR = "A";
	public static final String CODE_M_STR = "M";
	public static final String ADMIN_ROLE_CODE = "Adm";
	public static final String MNP_CODE = "Mnp";
	public static final String ADMIN_USER_NAME = "admin";

	public static final String PERM_ALL = "ALL";
	public static final String PERM_NONE = "NONE";
	public static final String PERM_BUILD_TABLE = "BUILDTABLE";
	public static final String PERM_DROP_TABLE = "DROPTABLE";
	public static final String PERM_RENAME_TABLE = "RENAMETABLE";
	public static final String PERM_BUILD_USER = "BUILDUSER";
	public static final String PERM_DROP_USER = "DROPUSER";
	public static final String PERM_ALTER_USER = "ALTERUSER";
	/**
	 * Private, yet it is folded into TABLE_PERMISSION_LIST, so outside code sees this name only
	 * inside that list string.
	 */
	private static final String PERM_ALTER_TABLE = "ALTERTABLE";
	public static final String PERM_BUILD_INDEX = "BUILDINDEX";
	public static final String PERM_DROP_INDEX = "DROPINDEX";
	public static final String PERM_SELECT = "SELECT";
	public static final String PERM_INSERT = "INSERT";
	public static final String PERM_UPDATE = "UPDATE";
	public static final String PERM_DELETE = "DELETE";

	/**
	 * The result is one comma-separated string with no spaces:
	 * "ALL,NONE,BUILDTABLE,DROPTABLE,RENAMETABLE,BUILDUSER,DROPUSER,ALTERUSER". Because it is
	 * built only from constants, it is itself a compile-time constant.
	 */
	public static final String USER_PERMISSION_LIST = PERM_ALL + ","
			+ PERM_NONE + "," + PERM_BUILD_TABLE + "," + PERM_DROP_TABLE + ","
			+ PERM_RENAME_TABLE + "," + PERM_BUILD_USER + "," + PERM_DROP_USER
			+ "," + PERM_ALTER_USER;
	/**
	 * Nine table-level names; like the user list, it starts with ALL and NONE.
	 */
	public static final String TABLE_PERMISSION_LIST = PERM_ALL + ","
			+ PERM_NONE + "," + PERM_ALTER_TABLE + "," + PERM_BUILD_INDEX + ","
			+ PERM_DROP_INDEX + "," + PERM_SELECT + "," + PERM_INSERT + ","
			+ PERM_UPDATE + "," + PERM_DELETE;

	/**
	 * In these sample statements, square brackets mark an optional where clause.
	 */
	public static final String SAMPLE_INSERT_SQL = "Insert into Table(X,Y,Z) values(1,'Test',3.5)";
	public static final String SAMPLE_UPDATE_SQL = "Update Table Set X = 1, Y = 'Test' [Where Z <= 100]";
	public static final String SAMPLE_DELETE_SQL = "Delete from Table [where ID = 33]";

	/**
	 * Name of the sequence table and the keys of its fields: name, current value, increment,
	 * bounds and cycle.
	 */
	public static final String SEQUENCE_TABLE_NAME = "_DB_Sequence";
	public static final String SEQUENCE_NAME_KEY = "SequenceName";
	public static final String CURRENT_VALUE_KEY = "CurrentValue";
	public static final String INCREMENT_KEY = "Increment";
	public static final String MIN_VALUE_KEY = "MinValue";
	public static final String MAX_VALUE_KEY = "MaxValue";
	public static final String CYCLE_KEY = "Cycle";

	public static final String FILE_SCHEME = "file";

	static {
		// Runs once when the class initializes and is the only assignment to this blank final.
		BYTE_2_H1 = (byte) 2;
	}

}
