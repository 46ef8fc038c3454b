/*
 * Collects shared constants for the database driver and its tools: size limits, JDBC URL parts,
 * the driver class name, default port and user, action names, database type codes, status codes
 * and length limits. Every member is a public static final value, and the class has no behavior.
 */
package midavia.sdautil;

public class DbConstants {

    public static final int MAX_FILE_SIZE = 50000000;
    /**
     * Evaluates to 65536; the next constant evaluates to 262144.
     */
    public static final int BUFFER_SIZE_SMALL = 64*1024;
    public static final int BUFFER_SIZE_LARGE = 256*1024;
    public static final String DRIVER_CLASS = "midavia.jdbc.DbDriver";  // name of driver class
    public static final String URL_PREFIX = "jdbc:midavia:";
    public static final String PROTOCOL_FILE = "file";
    public static final String URL_SLASHES = "//";
    public static final int DEFAULT_PORT= 9933;    //default port

    public static final String NEW_DB_ACTION = "fileNewDatabase", DROP_DB_ACTION = "fileDropDatabase";

    public static final String DB_TYPE_SDB = "sdb";
    public static final String DB_TYPE_STB = "stb";
    public static final String DB_TYPE_SIN = "sin";
    /**
     * DbCon uses this as the starting login name for every new entry.
     */
    public static final String DEFAULT_USER = "admin";  //default user name
    public static final byte FETCH_SIZE_DEFAULT = 20;

    public static final String PROTOCOL_FILE_ALT = "file";
    public static final String URL_SLASHES_ALT = "//";
    public static final String CHARSET = "UTF-8";
    public static final byte STATUS_OK    = 0;
    public static final byte STATUS_ERROR = 1;
    public static final byte STATUS_FATAL = 3;

    /**
     * The byte and short types cap these limits at 127 and 32767, so raising a byte limit such as
     * MAX_NAME_LENGTH past 127 needs a wider type.
     */
    public static final short MAX_STATEMENT_LENGTH = 4000;
    public static final byte MAX_NAME_LENGTH = 40;
    public static final short MAX_ALIAS_LENGTH = 30;
    public static final byte MAX_TOKEN_LENGTH = 15;
    public static final byte MAX_PARAM_COUNT = 10;

    public static final String ACCESS_READ = "A";
    public static final String ACCESS_ADMIN_LABEL = "Adm";
    public static final int MAX_ROWS = 1000000000;

}
