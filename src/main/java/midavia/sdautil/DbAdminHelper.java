/*
 * Keeps one shared JDBC connection and a selected database name in static state, and offers
 * helpers around them: connecting, running queries and updates into TableDef objects, and reading
 * column and index metadata through a cache keyed by connection URL and table. Connecting follows
 * one path: tryConnect closes the old connection through closeAllConnections, opens the new one
 * with connectWithErrors, then setActiveConnection and setSelectedDb record it. Credentials and
 * the server address live in a session HashMap that the static initializer builds through
 * resetSession, so every getter finds it present. Other helpers read and write the per-database
 * form, sql and report files under the app folder, run xml scripts from assets, size and decode
 * bitmaps for thumbnails, and decide whether to show a banner ad.
 */
package midavia.sdautil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.dialog.Dialogs;
import app.schema.ColumnDef;
import app.schema.IndexDef;
import app.schema.TableDef;
import app.sql2.SqlTypes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * Every member is static, so all callers share the one connection, the session map and every
 * cache.
 */
public class DbAdminHelper {

    /**
     * Sent as "clientVersion" in the databaseList request that listDatabasesRemote builds.
     */
    public static final double protocolVersion = 1.2;
    public static final String appStoreUrl = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
    private static final String developerPageUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
    public static final String supportEmail = "support@mail.example";
    public static final String DEFAULT_HOST = "192.168.2.1";
    public static final String EXPORT_FOLDER = "Export";
    public static final String DOWNLOAD_FOLDER = "Download";
    private static final String EMAIL_REGEX = "^(.+)@(.+)$";
    public static final int CODE_100 = 100;
    public static final int CODE_1000 = 1000;
    /**
     * Row limit used by the default query and update wrappers (query, queryAll, queryCurrent,
     * executeUpdate, executeUpdateDefault).
     */
    public static final int CODE_10000 = 10000;
    public static final int DEFAULT_MAX_ROWS = 10000;
    public static final int CODE_100000 = 100000;
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    public static final int CODE_1003 = 1003;
    public static final int CODE_1101 = 1101;
    public static final int CODE_1102 = 1102;
    public static final int CODE_1201 = 1201;
    public static final int CODE_1301 = 1301;
    public static final int CODE_1302 = 1302;
    public static final int CODE_1303 = 1303;
    public static final int CODE_1304 = 1304;
    public static final int CODE_1401 = 1401;
    /**
     * Packed ARGB colour ints; they are negative because the alpha byte is 0xFF, which sets the
     * sign bit.
     */
    public static final int COLOR_NAVY = -16777097;
    public static final int COLOR_BLUE = -16776961;
    public static final int COLOR_DARK_RED = -7864320;
    public static final int COLOR_DARK_BLUE = -16777080;
    public static final short FONT_SIZE_MEDIUM = 18;
    public static final short FONT_SIZE_SMALL = 14;
    public static final short FONT_SIZE_LARGE = 20;
    private static final double unusedRatio = 1.2;
    /**
     * Set to false by loadPaidState when the paid flag is on, and back to true otherwise.
     */
    public static boolean adsEnabled = true;
    private static final String adMobAppId = "YOUR_ADMOB_APP_ID";
    private static final String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ENCODED_1 = "aAVOY0Nr31AJ/1Y5D67ri4A5fFrKW1Z/5FNPMAoiZADqW4BAm5APTBBF45XOa0OEbBs0mF7/tBqnp2RLp7Pr3HCBiyYbyJsrW2R/nGCbfAPfy4BP6I7Jk0pLFyY54FDry8OPBGQ5RFRfSGBLmIB5kHD5cGReW4YjcItJT5OP54AS=";
    public static final String ENCODED_2 = "7ArT4qrg4AbMFYjnGQjf5VrZ0OTLAABQ4AP34WP52OP16ArM4YJz4WP55APh8OaaECfrIqAXHXTmJpJUB7/nJr10ADFVBsj18Pfe7X0WHOTzGA5pAVroyYfYyZOm6DL7IYvY0WbU4A4VBQbz7DB3GYra7XfiHV/TIP4mBAmXGpP77O";
    public static final String ENCODED_3 = "VBD5iJBJm7D/m8rToGYBs6OXz2Nrl6RAW0pqh6PP0GtAa27AX47/L0YjY8O/AINr34ZAYGMjU1Ab027LU0VBe4p5V4YnZ4qIm4BP5Iq0XGp/yFrPU4ZLi0C5U5VL66qnn7A1hIZLAFCP6AO1OGtO";
    public static final String ENCODED_4 = "fSIBFkyYb66Mjm6s/mE7FBIRLTJZf";
    public static final String ENCODED_5 = "fSIBFkyYb66Mjm6s/mE7FBIRLTJZf";
    /**
     * scaledSize multiplies the dp sizes below by largeScaleFactor when isDeviceTablet is true and
     * by smallScaleFactor otherwise.
     */
    private static final float smallScaleFactor = 1.0f;
    private static final float largeScaleFactor = 4.0f;
    /**
     * Base sizes that tinyDpSizeFor, smallDpSizeFor, mediumDpSizeFor and largeDpSizeFor hand to
     * scaledSize.
     */
    private static final short tinyDpSize = 10;
    private static final short smallDpSize = 20;
    private static final short mediumDpSize = 200;
    private static final short largeDpSize = 400;
    public static final Double clientVersion = 1.3;
    /**
     * Unboxes clientVersion when the class initializes, so it holds 1.3.
     */
    public static final double protocolVersionValue = clientVersion;
    /**
     * Millimetres per inch, the factor dpToPx and mmToPx use to convert with the screen's dots per
     * inch.
     */
    private static final double mmPerInch = 25.4;
    /**
     * Null means ads are off; loadPaidState sets it, and scaledSize and attachAdBanner check it.
     */
    private static String adUnitIdCurrent = adUnitId;
    /**
     * null when not computed yet, zero when no ad is displayed
     */
    public static Short adHeight = null;
    /**
     * Lazily computed and kept until clearSessionCaches sets it back to null.
     */
    private static Integer installDaysCache = null;
    /**
     * Cached result of isInstalledToday.
     */
    private static Boolean isLocalCache = null;
    /**
     * Cached result of isInstalledOverThirty.
     */
    private static Boolean isRecentInstallCache = null;
    /**
     * Cached result of isDeviceTablet, which holds the network check; clearAdCache drops it.
     */
    private static Boolean isNetworkCache = null;
    /**
     * Thumbnail width and height in pixels; clearCacheLists drops both, and fingerImageWidth drops
     * the height whenever it recomputes the width.
     */
    private static Integer viewWidthCache = null;
    private static Integer viewHeightCache = null;
    /**
     * Path built once by defaultCameraDir.
     */
    private static String cameraDirCache = null;

    /**
     * Holds the server IP under serverIpKey, credentials under "<key>_user" and "<key>_pass", and
     * any value given to putSession; clearSessionCaches replaces it with an empty map.
     */
    private static HashMap<String, Object> sessionStore;
    public static final String adminEmailKey = "SSqlDbAdminSendEmailToAddress";
    public static final String installDateKey = "SDA_Install_YearMonthDay";
    public static final String adminVersionKey = "SSqlDbAdminVersion";
    public static final String proposeSupportDateKey = "SSqlDbAdminProposeSupportDate";
    /**
     * Key under which rememberServerIp stores a server IP in the ini file, unlike serverIpKey,
     * which lives only in sessionStore.
     */
    private static final String savedServerIpKey = "SSqlConnectDbServerIpSaved";
    public static final String definedClientIpsKey = "SSqlDbAdminDefinedClientIps";
    /**
     * Prefix of the ini key that connectWithLoginLimit uses to record the first failed local admin
     * login.
     */
    private static final String loginFailDateKey = "SDALoginFailDate";
    /**
     * Ini key of the paid flag that loadPaidState reads and setPaid writes.
     */
    private static final String paidKey = "SSqlDbAdminPaid";
    private static final String serverIpKey = "SSqlConnectDbServerIp";
    public static final String serverSocketDbKey = "SSqlAdmin_ServerSocketDb";
    public static final String serverSocketRestKey = "SSqlAdmin_ServerSocketRest";
    /**
     * Changed only through setActiveConnection, which also refreshes serverMinorVersion.
     */
    private static Connection activeConnection = null;
    /**
     * Minor version reported by the connected server's metadata; null while no connection is
     * active or the lookup failed.
     */
    private static Byte serverMinorVersion = null;
    /**
     * Null while no database is selected, whereas lastDbName keeps the last non-null selection
     * after a close.
     */
    private static String selectedDbName;
    private static String lastDbName;
    /**
     * Column and row lists that callers store through the setters; clearCacheLists drops both when
     * the connections close.
     */
    private static ArrayList<ColumnDef> formsCache;
    private static ArrayList<Object[]> rowsCache;
    /**
     * Built lazily by getDocumentBuilder and reused by every parse; resetSessionAll sets both to
     * null.
     */
    private static DocumentBuilderFactory documentBuilderFactory;
    private static DocumentBuilder documentBuilder;
    public static final String COUNT_OP = "COUNT";
    public static final String SUM_OP = "SUM";
    public static final String ROW_ORDER = "RowOrder";
    public static final String SQL_KEY = "sql";
    public static final String ALL_COLUMNS_MARK = "(*)";
    public static final String KEY_TABLE_COLUMN_METADATA = "keyListTableColumnMetadata";
    /**
     * Index metadata keyed by connection URL plus table name plus a suffix naming the list kind,
     * so the full, unique and first-unique lists of one table use separate entries.
     */
    private static HashMap<String, ArrayList<IndexDef>> indexCache;
    public static final String TXT_EXT = "txt";
    public static final String XML_EXT = "xml";
    public static final String HTML_EXT = "html";
    public static final String FRM_EXT = "frm";
    public static final String CSV_EXT = "csv";
    public static final String SQL_EXT = "sql";
    /**
     * Extension of report files, used by reportPath, getFormFolder and listLrsFiles.
     */
    private static final String LRS_EXT = "lrs";
    public static final String FORMS_SUFFIX = "_Forms";
    public static final String SQLS_SUFFIX = "_Sqls";
    public static final String REPORTS_SUFFIX = "_Reports";
    public static final String FORM_TEMP_SUFFIX = "_FormTemp";
    /**
     * Element name in xml scripts whose text names a form asset to copy.
     */
    private static final String LOAD_FORM_TAG = "loadForm";
    public static final String SQL_PREFIX = "Sql";
    /**
     * Attribute that limits an xml script element to one language.
     */
    private static final String LANGUAGE_ATTR = "lan";
    public static final String OPERATION_PARAM = "operation";
    public static final String DB_NAME_PARAM = "dbName";
    public static final String TABLE_NAME_PARAM = "tableName";
    public static final String SUMMARY_COLUMNS_PARAM = "summaryColumns";
    public static final String SQL_WHERE_PARAM = "sqlWhere";
    public static final String CONNECTION_PARAM = "connection";
    public static final String SERVER_IP_PARAM = "serverIpConnect";
    public static final String USER_PARAM = "user";
    public static final String PASSWORD_PARAM = "password";
    public static final String TASK_AFTER_PARAM = "taskAfter";
    private static final String INPUT_TITLE_PARAM = "inputDialogTitle";
    public static final String CON_SERVER_ID_PARAM = "conServerId";
    public static final String SQL_TYPE = "SQL";
    public static final String FORM_TYPE = "FORM";
    public static final String REPORT_TYPE = "REPORT";
    public static final String PARENT_DIR = "..";
    public static final String BRACKET_PARENT = "[..]";
    public static final String PARENT_DIR_MARK = "[..]";
    /**
     * Marker that runQuery compares loadStreams against to decide whether binary columns come back
     * as streams.
     */
    private static final String inputStreamParam = "inputStream";
    public static final String ARROW = "=>";
    public static final String REQUEST_ID_PARAM = "requestId";
    /**
     * Package names that launchIntentFor looks up to start a browser, or that openChromeInStore
     * shows in the store.
     */
    private static final String explorerPackage = "explore.web.browser";
    private static final String chromePackage = "com.android.chrome";
    private static final String firefoxPackage = "org.mozilla.firefox";
    private static final String yandexPackage = "com.yandex.browser";
    private static final String operaPackage = "com.opera.browser";
    private static final String operaMiniPackage = "com.opera.mini.native";
    private static final String ucBrowserPackage = "com.UCMobile.intl";
    /**
     * Compiled once in the static initializer for isValidEmail.
     */
    private static final Pattern emailPattern;
    /**
     * Built on the first createAdView call and reused for every later banner.
     */
    private static AdRequest adRequest;

    static {
        // Must run first: it clears the connection state and calls clearSessionCaches, which
        // creates sessionStore before any getter reads it.
        resetSession(null);
        emailPattern = Pattern.compile(EMAIL_REGEX);
        adRequest = null;
    }

    /**
     * Reads the index rows of a table of the selected database over the active connection, through
     * the URL-keyed cache.
     */
    private static ArrayList<IndexDef> getTableIndexes(String tableName) {
        return cachedIndexes(getSelectedDbName(), tableName, getActiveConnection());
    }

    /**
     * True only while a non-empty server IP is stored in the session.
     */
    public static boolean isServerMode() {
        return StringUtil.isNotEmpty(getServerIp());
    }

    /**
     * For "Orders" this yields "Orders_FormTemp", the first form name that loadFormsFromAssets
     * looks for.
     */
    private static String formTempName(String fileName) {
        return fileName + FORM_TEMP_SUFFIX;
    }

    /**
     * Negates isServerOld, so it is true while no server version is known or the minor version is
     * 2 or more.
     */
    public static boolean isNotInstalledRecently() {
        return !isServerOld();
    }

    /**
     * Null, which means no connection or a failed lookup, gives false; a minor version of 0 or 1
     * gives true, 2 gives false.
     */
    public static boolean isServerOld() {
        return serverMinorVersion != null && serverMinorVersion <= 1;
    }

    public static boolean isValidEmail(String email) {
        return StringUtil.isNotEmpty(email) && emailPattern.matcher(email).find();
    }

    /**
     * True while daysSinceInstall is 30 or fewer, computed once and then read from
     * isRecentInstallCache until the session caches are cleared.
     */
    public static boolean isInstalledOverThirty() {
        if (isRecentInstallCache == null) {
            isRecentInstallCache = daysSinceInstall() <= 30;
        }
        return isRecentInstallCache;
    }

    public static boolean isAdminName(String user) {
        return SdaUtil.equalsNullSafe(user, "admin");
    }

    /**
     * Decodes only the bounds of the image file, so the returned options hold outWidth and
     * outHeight and no pixel data; the bitmap itself is discarded because a bounds-only decode
     * yields none.
     */
    public static BitmapFactory.Options readImageOptions(String fileName) throws Exception {
        BitmapFactory.Options newOptions = newBitmapOptionsBounds();
        decodeBitmapFile(fileName, newOptions);
        return newOptions;
    }

    /**
     * String.endsWith is case sensitive, so "SalesTest" counts and "salestest" does not; with no
     * database selected the result is false.
     */
    public static boolean isTestDatabase() {
        final String dbName = getSelectedDbName();
        return dbName != null && dbName.endsWith("Test");
    }

    /**
     * Storing null turns server mode off, because isServerMode and listDbsOrDefault test this
     * value.
     */
    public static void setServerIp(String serverIp) {
        sessionStore.put(serverIpKey, serverIp);
    }

    /**
     * True when daysSinceInstall is 0 or less, computed once into isLocalCache.
     */
    public static boolean isInstalledToday() {
        if (isLocalCache == null) {
            isLocalCache = daysSinceInstall() <= 0;
        }
        return isLocalCache;
    }

    private static BitmapFactory.Options newBitmapOptionsBounds() {
        final BitmapFactory.Options newOptions = new BitmapFactory.Options();
        // With this flag BitmapFactory fills only the size fields and returns no bitmap.
        newOptions.inJustDecodeBounds = true;
        return newOptions;
    }

    public static Object storePictureDirectory(String paramDirectory) {
        // Writes to the ini file without reloading it; setPictureDirectory adds the reload.
        return IniFile.setValue("PictureDirectory", paramDirectory);
    }

    private static String closingTagOf(String fileTag) {
        // Paired with openingTagOf: "SQL" gives "</SQL>".
        return "</" + fileTag + ">";
    }

    /**
     * Called from closeAllConnections, because the index cache and the stored lists belong to the
     * connection that is closing.
     */
    private static void clearCacheLists() {
        formsCache = null;
        rowsCache = null;
        indexCache = null;
        viewWidthCache = null;
        viewHeightCache = null;
    }

    public static String openingTagOf(String fileTag) {
        return "<" + fileTag + ">";
    }

    /**
     * Replacing sessionStore drops the server IP and every remembered user and password.
     */
    private static void clearSessionCaches() {
        cameraDirCache = null;
        installDaysCache = null;
        isLocalCache = null;
        isRecentInstallCache = null;
        clearAdCache();
        sessionStore = new HashMap<>();
    }

    /**
     * Makes attachAdBanner compute its height again and isDeviceTablet repeat its check.
     */
    public static void clearAdCache() {
        isNetworkCache = null;
        adHeight = null;
    }

    /**
     * The paid flag decides ads: when it is set, adUnitIdCurrent becomes null, which scaledSize
     * and attachAdBanner read as "no ads". adHeight is reset either way so the next banner attach
     * computes it again.
     */
    public static boolean loadPaidState() {
        final boolean paidState = StringUtil.isTrue(IniFile.getValue(paidKey));
        if (paidState) {
            adsEnabled = false;
            adUnitIdCurrent = null;
        } else {
            adsEnabled = true;
            adUnitIdCurrent = adUnitId;
        }
        adHeight = null;
        return paidState;
    }

    /**
     * Parses the compact install date from the ini file and counts the days to now, keeping the
     * result until clearSessionCaches.
     */
    private static int daysSinceInstall() {
        if (installDaysCache == null) {
            installDaysCache = SdaUtil.daysSinceNow(SdaUtil.parseCompactDate(IniFile.getValue(installDateKey)));
        }
        return installDaysCache;
    }

    /**
     * Computes dp times 25.4 over the screen's dots per inch, rounded to two decimals; 160 at 160
     * dpi gives 25.4.
     */
    public static double dpToPx(Activity activity, int dp) {
        final int density = displayDensity(activity);
        return SdaUtil.roundTo2(dp * mmPerInch / density);
    }

    /**
     * A text column longer than 15 whose name contains "email" in any case, such as UserEmail
     * VARCHAR(50), gets the email keyboard; every other column, including a VARCHAR(10) email
     * field, is mapped by its SQL type name. A null columnDef passes a null type name on.
     */
    public static int inputTypeFor(ColumnDef columnDef) {
        final String typeName = columnDef == null ? null : columnDef.getTypeName();
        if (SqlTypes.isTextType(typeName)) {
            int maxLen = SdaUtil.toIntDefault(columnDef.getLength());
            if (maxLen > 15) {
                final String name = columnDef.getName();
                if (name != null && LocaleUtils.toLowerCaseEnglish(name).indexOf("email") >= 0) {
                    return inputTypeEmail();
                }
            }
        }
        return inputTypeForSqlType(typeName);
    }

    /**
     * Computes mm times dots per inch over 25.4, rounds to two decimals, then truncates: 30 mm at
     * 320 dpi gives 377.95 and so 377 pixels.
     */
    public static int mmToPx(Activity activity, double mm) {
        final int density = displayDensity(activity);
        return (int) SdaUtil.roundTo2(mm * density / mmPerInch);
    }

    /**
     * Returns the power-of-two sample size that brings the image within 110% of the thumbnail box,
     * at most 256. With a 200 by 266 box the limits are 220 and 292; a 4000 by 3000 source still
     * has width 250 at 16, so the result is 32, giving 125 by 93.
     */
    public static int calcSampleSize(Activity activity, int srcWidth, int srcHeight) {
        final int maxWidth = fingerImageWidth(activity) * 11 / 10;
        final int maxHeight = fingerImageHeight(activity) * 11 / 10;
        int inSampleSize = 1;
        // Stops the doubling at 256 even when the image would still be larger than the box.
        int maxInSampleSize = 256;
        while (srcWidth / inSampleSize > maxWidth || srcHeight / inSampleSize > maxHeight) {
            inSampleSize *= 2;
            if (inSampleSize >= maxInSampleSize) {
                break;
            }
        }
        return inSampleSize;
    }

    /**
     * Executes the sql elements of an xml script and copies the forms named by its loadForm elements.
     *
     * @param xmlContent file path (String) or InputStream
     * @return number of processed sql and loadForm elements, 0 on error
     */
    private static int runXmlScript(Context context, String dbName, Object xmlContent) {
        if (context != null && xmlContent != null) {
            // sql and loadFormValue hold the element being handled, so the error message below can
            // name the statement or form that failed; they go back to null once it succeeds.
            String sql = null;
            String loadFormValue = null;
            try {
                final Document document = parseXml(context, xmlContent);
                if (document == null) {
                    return 0;
                }
                // The "*" tag name matches every element, the root included, in document order.
                final NodeList nodes = document.getElementsByTagName("*");
                final int nodeCount = nodes == null ? 0 : nodes.getLength();
                final ArrayList<String> loadForms = new ArrayList<>();
                final String currentLan = LocaleUtils.getCapitalizedLanguage();
                int success = 0;
                for (int i = 0; i < nodeCount; i++) {
                    final Element element = (Element) nodes.item(i);
                    final String name = element.getNodeName();
                    final String lan = element.getAttribute(LANGUAGE_ATTR);
                    // elements without a language attribute are always processed
                    boolean process = true;
                    if (StringUtil.isNotEmpty(lan)) {
                        process = SdaUtil.equalsNullSafe(lan, currentLan);
                        if (AppConfig.isDev) {
                            DebugLog.debug(context, name + "Index:" + i + ".lan:" + lan + ", process:" + process);
                        }
                    }
                    if (process && SdaUtil.equalsNullSafe(name, SQL_KEY)) {
                        sql = element.getTextContent();
                        executeUpdateDefault(sql);
                        // Cleared right after a successful run, so a later failure is not reported
                        // with an earlier statement.
                        sql = null;
                        // Counted as soon as the statement runs or the form name is collected, so
                        // the total also counts loadForm entries whose copy fails below.
                        success++;
                    } else if (process && SdaUtil.equalsNullSafe(name, LOAD_FORM_TAG)) {
                        loadFormValue = element.getTextContent();
                        loadForms.add(loadFormValue);
                        loadFormValue = null;
                        success++;
                    }
                }
                AssetManager assetManager = null;
                final int size = SdaUtil.sizeOf(loadForms);
                for (int i = 0; i < size; i++) {
                    final String assetFileName = loadForms.get(i);
                    // Fetched only when at least one form is to be copied.
                    if (assetManager == null) {
                        assetManager = context.getAssets();
                    }
                    InputStream inputStream = null;
                    try {
                        // The loadForm text is used as an asset path; a missing asset raises an
                        // IOException that is shown and skipped, and the remaining forms are still
                        // copied.
                        inputStream = assetManager.open(assetFileName);
                        writeFormStream(context, dbName, assetFileName, inputStream);
                    } catch (IOException e) {
                        Dialogs.showDefaultMessage(context, "Error:" + SdaUtil.describeError(e));
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return success;
            } catch (Exception e) {
                String message;
                // Parse errors add the row and column where the xml broke.
                if (e instanceof SAXParseException) {
                    SAXParseException ee = (SAXParseException) e;
                    message = ee.toString() + ", Row:" + ee.getLineNumber() + ", Col:" + ee.getColumnNumber();
                } else {
                    message = SdaUtil.describeError(e);
                }
                if (sql != null) {
                    message += SdaUtil.LINE_SEPARATOR + Messages.getMessage("ExecutedSql") + ": " + SdaUtil.LINE_SEPARATOR + sql;
                } else if (loadFormValue != null) {
                    message += SdaUtil.LINE_SEPARATOR + Messages.getMessage("LoadingForm") + ": " + SdaUtil.LINE_SEPARATOR + loadFormValue;
                }
                Dialogs.showPlainMessage(context, message);
            }
        }
        // Reached when context or xmlContent is null, or after an error has been shown.
        return 0;
    }

    /**
     * Runs on the active connection, limited to 10000 rows.
     */
    public static int executeUpdate(String sql, ArrayList<Object> queryParams) throws Exception {
        return executeUpdateLimited(sql, queryParams, CODE_10000);
    }

    private static int executeUpdateLimited(String sql, ArrayList<Object> queryParams, int maxRows) throws Exception {
        return executeUpdate(getActiveConnection(), sql, queryParams, maxRows);
    }

    /**
     * Also used for writing files into the database; InputStream parameters are read into byte arrays.
     */
    public static int executeUpdate(Connection con, String updateQry, ArrayList<Object> queryParams, int newMaxRows) throws Exception {
        requireConnection(con);
        Object queryParam = null;
        // Prepared outside the try, so if preparing fails there is no statement to close.
        PreparedStatement preparedQry = con.prepareStatement(updateQry);
        try {
            preparedQry.setMaxRows(newMaxRows);
            int size = SdaUtil.sizeOf(queryParams);
            for (int i = 0; i < size; i++) {
                queryParam = queryParams.get(i);
                if (queryParam != null && queryParam instanceof InputStream) {
                    queryParam = FileUtils.readAllBytes((InputStream) queryParam, Integer.valueOf(DbConstants.MAX_FILE_SIZE));
                }
                preparedQry.setObject(i + 1, queryParam);
            }
            return preparedQry.executeUpdate();
        } finally {
            closeStatement(preparedQry);
        }
    }

    /**
     * Compares names ignoring case and returns the first match; -1 when no column has the name.
     */
    public static int indexOfColumn(List<ColumnDef> columnDefs, String colName) {
        int size = SdaUtil.sizeOf(columnDefs);
        for (int i = 0; i < size; i++) {
            if (SdaUtil.equalsIgnoreCaseNullSafe(colName, columnDefs.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same case-insensitive search as indexOfColumn, returning the definition itself, or null.
     */
    public static ColumnDef findColumn(ArrayList<ColumnDef> columnDefs, String colName) {
        ColumnDef columnDef;
        int size = SdaUtil.sizeOf(columnDefs);
        for (int i = 0; i < size; i++) {
            columnDef = columnDefs.get(i);
            if (SdaUtil.equalsIgnoreCaseNullSafe(colName, columnDef.getName())) {
                return columnDef;
            }
        }
        return null;
    }

    /**
     * Never throws: a failure is shown when a context is given and comes back as a TableDef built
     * from the error message, so callers always get a table.
     */
    public static TableDef loadTable(Context context, String sqlMaxRows) {
        TableDef selectQry;
        try {
            selectQry = queryAll(sqlMaxRows);
        } catch (Exception exception) {
            final String message = SdaUtil.describeError(exception);
            if (context != null) {
                Dialogs.showDefaultMessage(context, message);
            }
            selectQry = new TableDef(message);
        }
        return selectQry;
    }

    /**
     * Same error handling as loadTable but on the given connection with an explicit row limit.
     */
    public static TableDef queryTable(Context context, Connection conn, String selectQry, int newMaxRows) {
        TableDef table;
        try {
            table = query(conn, selectQry, newMaxRows);
        } catch (Exception exception) {
            final String message = SdaUtil.describeError(exception);
            if (context != null) {
                Dialogs.showDefaultMessage(context, message);
            }
            table = new TableDef(message);
        }
        return table;
    }

    private static TableDef queryActive(String selectQry, int maxRows) throws Exception {
        return query(getActiveConnection(), selectQry, maxRows);
    }

    public static TableDef query(Connection conn, String selectQry) throws Exception {
        return query(conn, selectQry, CODE_10000);
    }

    /**
     * Passes the stream marker, so binary columns come back as InputStreams rather than byte
     * values.
     */
    public static TableDef query(Connection conn, String selectQry, int newMaxRows) throws Exception {
        return runQuery(conn, selectQry, newMaxRows, DbAdminHelper.inputStreamParam);
    }

    /**
     * @param loadStreams if equal to "inputStream", binary columns are read as streams
     */
    private static TableDef runQuery(Connection conn, String selectQry, int newMaxRows, String loadStreams) throws Exception {
        requireConnection(conn);
        final Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try {
            stmt.setMaxRows(newMaxRows);
            rs = stmt.executeQuery(selectQry);
            final ArrayList<ColumnDef> columns = columnsFromResultSet(rs);
            final ArrayList<Object[]> rows = readRows(rs, columns, newMaxRows, loadStreams);
            return new TableDef(columns, rows);
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }

    /**
     * A null stream returns null without error. Out-of-memory and invalid-image failures become
     * plain Exceptions with a message, and the stream is closed in every case.
     */
    public static Bitmap decodeBitmap(InputStream inputStream, BitmapFactory.Options localBitmapOptions) throws Exception {
        if (inputStream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(inputStream, null, localBitmapOptions);
        } catch (OutOfMemoryError outOfMemoryError) {
            String message = Messages.getMessage("OutOfMemoryError") + ", " + "NewBitmap.InputStream";
            throw new Exception(message);
        } catch (IllegalArgumentException e) {
            throw new Exception("Invalid image file!");
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Bitmap decodeBitmapFile(String imagePath, BitmapFactory.Options localBitmapOptions) throws Exception {
        return decodeBitmap(FileUtils.openFile(imagePath), localBitmapOptions);
    }

    /**
     * A null or empty array returns null before BitmapFactory is called.
     */
    public static Bitmap decodeBitmap(byte[] data, BitmapFactory.Options localBitmapOptions) throws Exception {
        int length;
        if (data == null) {
            length = 0;
        } else {
            length = data.length;
        }
        if (length == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, length, localBitmapOptions);
        } catch (OutOfMemoryError outOfMemoryError) {
            String message = Messages.getMessage("OutOfMemoryError") + ", " + "NewBitmap.Bytes";
            throw new Exception(message);
        } catch (IllegalArgumentException e) {
            throw new Exception("Invalid image file!");
        }
    }

    /**
     * Returns null for sizes of 1 or less, which BitmapFactory takes as a full-size decode; for 4
     * each side of the decoded image is a quarter of the source.
     */
    public static BitmapFactory.Options sampleOptions(int inSampleSize) {
        BitmapFactory.Options localBitmapOptions = null;
        if (inSampleSize > 1) {
            localBitmapOptions = new BitmapFactory.Options();
            localBitmapOptions.inSampleSize = inSampleSize;
            localBitmapOptions.inJustDecodeBounds = false;
        }
        return localBitmapOptions;
    }

    /**
     * Decodes only the image bounds, no image data is loaded into memory.
     */
    public static BitmapFactory.Options boundsOptions(InputStream inputStream) throws Exception {
        BitmapFactory.Options localBitmapOptions = newBitmapOptionsBounds();
        decodeBitmap(inputStream, localBitmapOptions);
        return localBitmapOptions;
    }

    /**
     * Decodes only the image bounds, no image data is loaded into memory.
     */
    public static BitmapFactory.Options boundsOptions(byte[] data) throws Exception {
        BitmapFactory.Options localBitmapOptions = newBitmapOptionsBounds();
        decodeBitmap(data, localBitmapOptions);
        return localBitmapOptions;
    }

    /**
     * Scales the bitmap to fit the thumbnail box while keeping its aspect ratio, with at least 30
     * pixels on each side. A 200 by 266 box and a 4000 by 3000 source give a scale of 0.05 and a
     * 200 by 150 view.
     */
    public static ImageView createThumbnailView(Activity activity, Bitmap source) {
        ImageView view = new ImageView(activity);
        final double viewportWidth = fingerImageWidth(activity);
        final double viewportHeight = fingerImageHeight(activity);
        double scale = Math.min(viewportWidth / source.getWidth(), viewportHeight / source.getHeight());
        int width = SdaUtil.roundToInt(source.getWidth() * scale);
        if (width < 30) {
            width = 30;
        }
        int height = SdaUtil.roundToInt(scale * source.getHeight());
        if (height < 30) {
            height = 30;
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setPadding(2, 2, 2, 2);
        view.setImageBitmap(source);
        return view;
    }

    /**
     * Uses the adUnitId constant directly; whether ads should show at all is decided in
     * attachAdBanner through adUnitIdCurrent.
     */
    private static AdView createAdView(Activity context) {
        final AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * Returns the first column's value of the first row.
     *
     * @return NULL if no records found
     */
    private static Object firstValue(String sql, int maxRows, boolean singleValue) throws Exception {
        Object result;
        ArrayList<Object[]> rows = queryActive(sql, maxRows).getRows();
        int size = SdaUtil.sizeOf(rows);
        if (size == 0) {
            result = null;
        } else {
            if (singleValue && size >= 2) {
                throw new Exception(Messages.getMessage("More.than.one.record.found") + SdaUtil.LINE_SEPARATOR + Messages.getMessage("Check.your.query.expression"));
            }
            Object[] firstRow = rows.get(0);
            // A null or empty first row yields null, as no rows do.
            int firstRowLength = firstRow == null ? 0 : firstRow.length;
            if (firstRowLength == 0) {
                result = null;
            } else {
                result = firstRow[0];
            }
        }
        return result;
    }

    private static Object firstValue(String sql, boolean singleValue) throws Exception {
        return firstValue(sql, CODE_10000, singleValue);
    }

    /**
     * Builds "<external storage>/DCIM/Camera" with the separator that suits the base path, once
     * per session.
     */
    public static String defaultCameraDir() {
        if (cameraDirCache == null) {
            final String baseDir = FileUtils.getExternalStorageDir();
            final String separator = SdaUtil.pathSeparatorOf(baseDir);
            cameraDirCache = baseDir + separator + "DCIM" + separator + "Camera";
        }
        return cameraDirCache;
    }

    /**
     * Turns a Java value into SQL literal text: blank values become null and strings are
     * single-quoted. Integer, BigDecimal, Double and Float appear as written, and other types fall
     * to toString unquoted. Timestamp is tested before Date because java.sql.Timestamp extends
     * java.util.Date and would otherwise take the Date branch. Both become
     * DateFromStr('<value>','<pattern>'), with the pattern derived from the formatted text.
     */
    public static String sqlLiteral(Object data) {
        String str;
        if (SdaUtil.isBlank(data)) {
            str = "null";
        } else if (data instanceof String) {
            str = SdaUtil.quoteSingle((String) data);
        } else if (data instanceof Integer) {
            str = data.toString();
        } else if (data instanceof BigDecimal) {
            str = data.toString();
        } else if (data instanceof Double || data instanceof Float) {
            str = data.toString();
        } else if (data instanceof Timestamp) {
            String timeVal = SdaUtil.formatTimestampTrimmed((Timestamp) data);
            String timeFormat = SdaUtil.timePatternFor(timeVal);
            str = "DateFromStr(" + SdaUtil.quoteSingle(SdaUtil.normalizeDatePart(timeVal, timeFormat)) + "," + SdaUtil.quoteSingle(timeFormat) + ")";
        } else if (data instanceof Date) {
            String timeVal = SdaUtil.formatDateMaybeTrim((Date) data);
            String timeFormat = SdaUtil.timePatternFor(timeVal);
            str = "DateFromStr(" + SdaUtil.quoteSingle(SdaUtil.normalizeDatePart(timeVal, timeFormat)) + "," + SdaUtil.quoteSingle(timeFormat) + ")";
        } else {
            str = data.toString();
        }
        return str;
    }

    /**
     * Null when firstNonWordChar finds no character outside the word characters; otherwise the
     * message names the first one.
     */
    public static String invalidCharMessage(String name) {
        final Character ch = SdaUtil.firstNonWordChar(name);
        if (ch == null) {
            return null;
        } else {
            return Messages.format("Invalid.char.exist.in.name", name, String.valueOf(ch));
        }
    }

    /**
     * Returns null for a valid name; otherwise a line naming the translated label comes before the
     * character message.
     */
    public static String invalidNameMessage(String name, String label) {
        String invalidCharMessage = invalidCharMessage(name);
        if (invalidCharMessage != null) {
            invalidCharMessage = Messages.format("X.data.is.invalid", Messages.getMessageOrKey(label)) + SdaUtil.LINE_SEPARATOR + invalidCharMessage;
        }
        return invalidCharMessage;
    }

    /**
     * Produces tagged text rather than plain SQL: fields "*", table "T" and nothing else give
     * "<SQL>", "<SELECT>*</SELECT>", "<FROM>T</FROM>" and "</SQL>", each followed by a line
     * separator except the last. SELECT and FROM are always written, even when empty.
     */
    public static String buildSelectSql(String fieldExpr, String tableExpr, String whereExpr, String groupByExpr, String orderByExpr) {
        StringBuilder selectQry = new StringBuilder();
        selectQry.append(openingTagOf("SQL") + SdaUtil.LINE_SEPARATOR);
        String keyName;

        keyName = "SELECT";
        selectQry.append(openingTagOf(keyName));
        selectQry.append(fieldExpr);
        selectQry.append(closingTagOf(keyName) + SdaUtil.LINE_SEPARATOR);

        keyName = "FROM";
        selectQry.append(openingTagOf(keyName));
        selectQry.append(tableExpr);
        selectQry.append(closingTagOf(keyName) + SdaUtil.LINE_SEPARATOR);

        // WHERE, GROUP BY and ORDER BY are written only when their text is non-empty.
        if (StringUtil.isNotEmpty(whereExpr)) {
            keyName = "WHERE";
            selectQry.append(openingTagOf(keyName));
            selectQry.append(whereExpr);
            selectQry.append(closingTagOf(keyName) + SdaUtil.LINE_SEPARATOR);
        }

        if (StringUtil.isNotEmpty(groupByExpr)) {
            keyName = "GROUP BY";
            selectQry.append(openingTagOf(keyName));
            selectQry.append(groupByExpr);
            selectQry.append(closingTagOf(keyName) + SdaUtil.LINE_SEPARATOR);
        }

        if (StringUtil.isNotEmpty(orderByExpr)) {
            keyName = "ORDER BY";
            selectQry.append(openingTagOf(keyName));
            selectQry.append(orderByExpr);
            selectQry.append(closingTagOf(keyName) + SdaUtil.LINE_SEPARATOR);
        }

        selectQry.append(closingTagOf("SQL"));
        return selectQry.toString();
    }

    /**
     * @param indexNameOnly if not null, only this index is scripted
     */
    public static String buildIndexScript(ArrayList<IndexDef> indices, String tableName, String indexNameOnly) {
        int indexSize = SdaUtil.sizeOf(indices);
        if (indexSize == 0) {
            return null;
        }
        StringBuilder indexCreationSql = new StringBuilder();
        IndexDef indexInfoData;
        String indexName;
        // Empty until the first index starts, which tells the code that no parenthesis is open
        // yet.
        String preIndexName = "";
        String columnNames;
        String sqlPrefix;
        for (int i = 0; i < indexSize; i++) {
            indexInfoData = indices.get(i);
            indexName = indexInfoData.getName();
            if (indexNameOnly != null && SdaUtil.notEqualsIgnoreCase(indexNameOnly, indexName)) {
                continue;
            }
            columnNames = indexInfoData.getColumnNames();
            // A further row of the current index only appends its column.
            if (indexName.equals(preIndexName)) {
                indexCreationSql.append(", " + columnNames);
                continue;
            }

            // A new index name closes the parenthesis of the previous index first.
            if (StringUtil.isNotEmpty(preIndexName)) {
                indexCreationSql.append(")" + SdaUtil.LINE_SEPARATOR);
            }
            sqlPrefix = indexInfoData.isUnique() ? "unique " : "";
            if (indexInfoData.isPrimary()) {
                sqlPrefix += "clustered ";
            }
            indexCreationSql.append(sqlPrefix + "index " + indexName + " on " + tableName + "(" + columnNames);
            preIndexName = indexName;
        }
        // Closes the last index that was opened.
        if (StringUtil.isNotEmpty(preIndexName)) {
            indexCreationSql.append(")" + SdaUtil.LINE_SEPARATOR);
        }
        return indexCreationSql.toString();
    }

    /**
     * Connects through the "fileNewDatabase" URL form as admin without a password; the connection
     * is returned, not made active.
     */
    public static Connection connectAsAdmin(Context context, String serverIp, String dbName) {
        return connectWithErrors(context, newDbUrl(serverIp, dbName), "admin", null);
    }

    /**
     * Returns null on failure. SQL errors show the short description and other failures the full
     * one, and nothing is shown without a context.
     */
    private static Connection connectWithErrors(Context context, String url, String user, String psw) {
        Connection conn = null;
        try {
            conn = connectDriver(url, user, psw);
        } catch (Exception e) {
            if (context == null) {
                return null;
            }
            if (e instanceof SQLException) {
                Dialogs.showDefaultError(context, SdaUtil.describeErrorShort(e));
            } else {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(e));
            }
        }
        return conn;
    }

    /**
     * Error messages are shown, not thrown.
     */
    public static Connection connectFileDb(Context context, String serverIp, String dbName,
                                           String user, String psw) {
        return connectWithErrors(context, jdbcUrl(serverIp, "file", dbName), user, psw);
    }

    /**
     * A missing driver class is rethrown as an Exception whose message starts with
     * "ClassNotFoundExceptionError:"; every other failure passes through unchanged.
     */
    private static Connection connectDriver(String url, String user, String psw) throws Exception {
        try {
            return openConnection("midavia.jdbc.DbDriver", url, user, psw);
        } catch (ClassNotFoundException e) {
            String errMessage = "ClassNotFoundExceptionError:" + e.getMessage();
            throw new Exception(errMessage);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Loads the driver class by name and instantiates it by reflection, passing user and password
     * only when they are non-null. Driver.connect returns null when the driver does not accept the
     * URL, and callers treat that null as a failed connection.
     */
    public static Connection openConnection(String driver, String dbUrl, String user, String psw) throws Exception {
        Connection conn;
        final Driver jdbcDriver = (Driver) Class.forName(driver).newInstance();
        Properties connectionProperties = new Properties();
        if (user != null) {
            connectionProperties.setProperty("user", user);
        }
        if (psw != null) {
            connectionProperties.setProperty("password", psw);
        }
        conn = jdbcDriver.connect(dbUrl, connectionProperties);
        return conn;
    }

    /**
     * Shows any metadata error when a context is given and returns null instead of throwing.
     */
    public static ArrayList<ColumnDef> listColumns(Context context, String dbName, String tableName, Connection conn) {
        try {
            return listColumnsJdbc(dbName, tableName, conn);
        } catch (Exception e) {
            if (context != null) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(e));
            }
        }
        return null;
    }

    /**
     * Requests every index (unique=false) with exact statistics. The JDBC columns read are 4
     * NON_UNIQUE, 6 INDEX_NAME, 7 TYPE and 9 COLUMN_NAME, and each row describes one column of one
     * index. A null connection returns null rather than an empty list.
     */
    public static ArrayList<IndexDef> listIndexInfo(String dbName, String tableName, Connection conn) throws Exception {
        if (conn == null) {
            return null;
        }
        ArrayList<IndexDef> indices = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = conn.getMetaData().getIndexInfo(dbName, null, tableName, false, false);
            boolean unique;
            String indexName, columnName, nonUniqueVal;
            while (rs != null && rs.next()) {
                indexName = rs.getString(6);
                if (StringUtil.isEmpty(indexName)) {
                    // rows without an index name are statistics
                    continue;
                }
                columnName = rs.getString(9);
                nonUniqueVal = rs.getString(4);
                // NON_UNIQUE is read as text, so both the "false" and the "0" form mark the index
                // as unique.
                unique = SdaUtil.equalsNullSafe(nonUniqueVal, "false") || SdaUtil.equalsNullSafe(nonUniqueVal, "0");
                // JDBC index type 1 is tableIndexClustered; that is what sets the primary flag,
                // which buildIndexScript writes as "clustered".
                boolean primary = SdaUtil.equalsNullSafe(rs.getString(7), "1");
                indices.add(new IndexDef(indexName, columnName, unique, primary));
            }
        } finally {
            closeResultSet(rs);
        }
        return indices;
    }

    /**
     * @param loadStreams if equal to "inputStream", binary columns are read as streams
     */
    private static ArrayList<Object[]> readRows(ResultSet rs, ArrayList<ColumnDef> columnDefList, int maxRows, String loadStreams) throws Exception {
        ArrayList<Object[]> rowValuesList = null;
        int cols = SdaUtil.sizeOf(columnDefList);
        if (rs == null || cols == 0) {
            return null;
        }
        Object[] rowValues;
        boolean replacingBinaryWithStream = loadStreams != null;
        boolean[] columnIsBinary = null;
        if (replacingBinaryWithStream) {
            replacingBinaryWithStream = loadStreams.equals(inputStreamParam);
            columnIsBinary = new boolean[cols];
            for (int i = 0; i < cols; i++) {
                columnIsBinary[i] = SqlTypes.isBinaryType(columnDefList.get(i).getTypeName());
            }
        }
        rowValuesList = new ArrayList<Object[]>();
        int currentRow = 0;
        while (rs.next()) {
            rowValues = new Object[cols];
            for (int i = 0; i < cols; i++) {
                // JDBC columns are 1-based, hence i + 1.
                if (replacingBinaryWithStream && columnIsBinary[i]) {
                    rowValues[i] = rs.getBinaryStream(i + 1);
                } else {
                    rowValues[i] = rs.getObject(i + 1);
                }
            }
            rowValuesList.add(rowValues);
            currentRow++;
            if (maxRows > 0 && currentRow >= maxRows) {
                break;
            }
        }
        return rowValuesList;
    }

    /**
     * Returns null and shows the error, when a context is given, if the metadata call fails.
     */
    public static List<String> listTables(Context context, String dbName, Connection conn) {
        try {
            return listTableNames(dbName, conn);
        } catch (Exception e) {
            if (context != null) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(e));
            }
        }
        return null;
    }

    /**
     * Returns every file unless a specific table is asked for; "*" or a null table name also means
     * all. Otherwise each report file is read and kept when its tableName parameter matches
     * ignoring case. The null context keeps read failures from opening dialogs.
     */
    private static List<String> filterTables(String dbName, String tableName, List<String> fileNames) {
        if (dbName == null) {
            return null;
        }
        if (tableName != null && fileNames != null && !tableName.equals("*")) {
            int size = SdaUtil.sizeOf(fileNames);
            String name;
            List<String> filteredFileNames = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                name = fileNames.get(i);
                if (SdaUtil.equalsIgnoreCaseNullSafe(SdaUtil.extractTrimmed(readFormSafe((Context) null, dbName, name), TABLE_NAME_PARAM), tableName)) {
                    filteredFileNames.add(name);
                }
            }
            return filteredFileNames;
        }
        return fileNames;
    }

    /**
     * Lists tables and views matching "%", taking JDBC column 3, TABLE_NAME; a null connection
     * returns null.
     */
    private static List<String> listTableNames(String dbName, Connection conn) throws Exception {
        if (conn == null) {
            return null;
        }

        List<String> tables;
        ResultSet rs = null;
        try {
            String[] tableTypes = new String[]{"TABLE", "VIEW"};
            rs = conn.getMetaData().getTables(dbName, null, "%", tableTypes);
            tables = new ArrayList<String>();
            while (rs != null && rs.next()) {
                tables.add(rs.getString(3));
            }
        } finally {
            closeResultSet(rs);
        }
        return tables;
    }

    /**
     * Keeps the first occurrence of each name in order, so rows (IX,A), (IX,B), (PK,ID) give [IX,
     * PK]; no indexes give null.
     */
    public static List<String> indexNames(ArrayList<IndexDef> indices) {
        List<String> indexNames = null;
        int indexSize = SdaUtil.sizeOf(indices);
        if (indexSize == 0) {
            return null;
        }
        indexNames = new ArrayList<String>();
        String indexName;
        for (int i = 0; i < indexSize; i++) {
            indexName = indices.get(i).getName();
            if (indexNames.contains(indexName)) {
                continue;
            }
            indexNames.add(indexName);
        }
        return indexNames;
    }

    /**
     * @param xmlContent file path (String) or InputStream
     */
    private static Document parseXml(Context context, Object xmlContent) throws Exception {
        Document document = null;
        DocumentBuilder builder = getDocumentBuilder();
        if (xmlContent instanceof String) {
            final String xml = SdaUtil.toText(FileUtils.readFile((String) xmlContent));
            document = builder.parse(new InputSource(new StringReader(xml)));
        } else if (xmlContent instanceof InputStream) {
            document = builder.parse((InputStream) xmlContent, null);
        }
        return document;
    }

    /**
     * With ads off (adUnitIdCurrent null) the size is returned unscaled. Otherwise the
     * isDeviceTablet result picks the factor, so largeDpSize 400 becomes 1600 or stays 400. The
     * parameters shadow the fields of the same names.
     */
    private static short scaledSize(Activity activity, short dpSize, float smallScaleFactor, float largeScaleFactor) {
        if (adUnitIdCurrent == null) {
            return dpSize;
        }
        if (DbAdminHelper.isDeviceTablet(activity)) {
            return (short) (largeScaleFactor * dpSize);
        } else {
            return (short) (smallScaleFactor * dpSize);
        }
    }

    /**
     * Skipped, returning 0, when the list is empty or its first column already has a notNull
     * value, which this code takes to mean the flags are set. Otherwise the flags are copied by
     * name from the metadata of table key, and the count of columns updated is returned.
     */
    public static short syncNotNullFlags(Context context, String key, ArrayList<ColumnDef> columns) {
        int columnSize = SdaUtil.sizeOf(columns);
        if (columnSize <= 0) {
            return 0;
        }
        if (columns.get(0).getNotNull() != null) {
            return 0;
        }
        ArrayList<ColumnDef> metadata = DbAdminHelper.listColumnsFor(context, key);
        short recordSize = 0;
        Boolean notNull;
        ColumnDef column, metaColumn;
        for (int i = 0; i < columnSize; i++) {
            column = columns.get(i);
            metaColumn = DbAdminHelper.findColumn(metadata, column.getName());
            notNull = (metaColumn == null ? null : metaColumn.getNotNull());
            if (notNull == null) {
                continue;
            }
            recordSize += 1;
            column.setNotNull(notNull);
        }
        return recordSize;
    }

    /**
     * SQLExceptions count as server errors: when their text holds the translated
     * record-key-violation phrase, a duplicate-row hint is added. The SQL is appended, cut to 250
     * characters, only for errors not thrown by the server.
     */
    public static void reportError(Context context, Exception e, String sql) {
        String message = SdaUtil.describeError(e);
        boolean errorFromServer = e instanceof SQLException;
        if (errorFromServer && message != null && message.indexOf(Messages.getMessageOrKey("record key violation")) >= 0) {
            message += SdaUtil.newlines(2) + Messages.getMessageOrKey("This row has already been added");
        }
        if (sql != null && !errorFromServer) {
            message += SdaUtil.newlines(2) + Messages.getMessage("ExecutedSql") + ": " + StringUtil.abbreviateTrimmed(sql, 250);
            Dialogs.showDefaultMessage(context, message);
        } else {
            Dialogs.showPlainMessage(context, message);
        }
    }

    /**
     * Runs one statement on the given connection; an error is shown when a context is given, never
     * thrown.
     */
    public static void runStatementSafe(Context context, Connection conn, String tableDropQry) {
        try {
            executeUpdateDefault(conn, tableDropQry);
        } catch (Exception e) {
            if (context != null) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(e));
            }
        }
    }

    public static void setFirstLoad(Boolean firstLoad) {
        sessionStore.put("application_firstLoad", firstLoad);
    }

    public static void putSession(String key, Object item) {
        sessionStore.put(key, item);
    }

    /**
     * Thrown as an SQLException so callers that catch SQL errors also see a missing connection.
     */
    private static void requireConnection(Connection conn) throws SQLException {
        if (conn == null) {
            throw new SQLException(Messages.getMessage("First,connect.to.database"));
        }
    }

    /**
     * Returns true only when a banner was added. With ads off the height is 0. Otherwise the first
     * call picks 50 when isDeviceTablet is true and 0 when not; later calls reuse adHeight. The
     * container's tag records the height last applied, so a container already collapsed to 0
     * returns early, and one without a tag (read as 1) is collapsed once and tagged 0.
     */
    public static boolean attachAdBanner(Activity context, LinearLayout container) {
        if (container == null) {
            return false;
        }
        try {
            Short newHeight;
            if (adUnitIdCurrent == null) {
                adHeight = newHeight = 0;
            } else {
                if (adHeight == null) {
                    newHeight = (short) (DbAdminHelper.isDeviceTablet(context) ? 50 : 0);
                    adHeight = newHeight;
                    // A tag is present only after an earlier attach, so only then is the container
                    // resized to the new height.
                    if (container.getTag() != null) {
                        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                    }
                } else {
                    newHeight = adHeight;
                }
            }
            boolean newAdded = newHeight > 0;
            if (newAdded) {
                // Initializes the ads library before the first AdView is built for the container.
                MobileAds.initialize(context, adMobAppId);
                container.addView(DbAdminHelper.createAdView(context));
                newHeight = adHeight;
            } else {
                int oldHeight = SdaUtil.toIntOr(container.getTag(), 1);
                if (oldHeight <= 0) {
                    return newAdded;
                }
                container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }
            container.setTag(newHeight);
            return newAdded;
        } catch (Exception e) {
            Dialogs.showMessage(context, "auamb", SdaUtil.describeError(e) + SdaUtil.newlines(2) + "Please restart this application.");
            return false;
        }
    }

    /**
     * Clears the active connection and selected database even when closing failed, and drops the
     * caches tied to that connection; the return value reports only whether the close succeeded.
     */
    public static boolean closeAllConnections(Context context) {
        boolean closed = DbAdminHelper.closeConnection(context, getActiveConnection());
        setActiveConnection(null);
        setSelectedDb(context, null);
        clearCacheLists();
        return closed;
    }

    /**
     * Copies a form stream into the forms folder of the database; errors are shown.
     */
    private static boolean writeFormStream(Context context, String destinationFolder, String assetFileName, InputStream inputStream) {
        if (destinationFolder == null || assetFileName == null || inputStream == null) {
            return false;
        }
        boolean written = false;
        String sourceFileName = SdaUtil.baseName(assetFileName);
        try {
            final String xml = SdaUtil.toText(FileUtils.readStream(inputStream));
            DbAdminHelper.writeFormFile(destinationFolder, sourceFileName, xml);
            if (AppConfig.isDev) {
                DebugLog.debug(context, Messages.format("form.file.saved.for.sample.use", sourceFileName));
            }
            written = true;
        } catch (Exception e) {
            String message = SdaUtil.describeError(e);
            if (sourceFileName != null) {
                message += SdaUtil.LINE_SEPARATOR + "ExecuteLastFileName:" + sourceFileName;
            }
            Dialogs.showPlainMessage(context, message);
        }
        return written;
    }

    /**
     * A connection not in auto-commit mode is rolled back first, so pending changes are dropped,
     * not committed. A null or already closed connection counts as success.
     */
    public static boolean closeConnection(Context cx, Connection con) {
        boolean success = true;
        try {
            if (con != null && !con.isClosed()) {
                if (!(con.getAutoCommit())) {
                    con.rollback();
                }
                con.close();
            }
        } catch (Exception ee) {
            success = false;
            if (cx != null) {
                Dialogs.showDefaultMessage(cx, SdaUtil.describeError(ee));
            }
        }
        return success;
    }

    /**
     * A failed login drops the stored password, so connectWithPrompt, which needs both a user and
     * a password, will ask again next time.
     */
    public static boolean connectFromSession(Context context, HashMap<String, Object> session) {
        if (session == null) {
            return false;
        }
        final String serverIp = (String) session.get(SERVER_IP_PARAM);
        final String dbName = (String) session.get(DB_NAME_PARAM);
        final boolean connected = connectFileWithCredentials(context, serverIp, dbName, (String) session.get(USER_PARAM), (String) session.get(PASSWORD_PARAM));
        if (!connected) {
            DbAdminHelper.removePasswordForDb(serverIp, dbName);
        }
        return connected;
    }

    /**
     * Fills the task map with the current server IP, database, follow-up task and dialog title,
     * then lets connectWithPrompt run the task or ask for credentials.
     */
    public static boolean prepareSession(Context context, HashMap<String, Object> session, String fullName, Runnable taskAfter, String dialogTitle) {
        session.put(SERVER_IP_PARAM, getServerIp());
        session.put(DB_NAME_PARAM, fullName);
        session.put(TASK_AFTER_PARAM, taskAfter);
        session.put(INPUT_TITLE_PARAM, dialogTitle);
        return connectWithPrompt(context, session);
    }

    /**
     * Catches Throwable, so any failure while reloading becomes false and a dialog when a context
     * is given.
     */
    public static boolean reloadIni(Context context, IniFile paramIni) {
        try {
            paramIni.reload();
            return true;
        } catch (Throwable e) {
            if (context != null) {
                Dialogs.showMessage(context, "auspc", SdaUtil.describeError(e));
            }
            return false;
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the UI thread.
     */
    public static boolean postDelayed(Runnable r, long delayMilliseconds) {
        return new Handler().postDelayed(r, delayMilliseconds);
    }

    /**
     * Null counts as closed; a failing close is printed and returns false.
     */
    public static boolean closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static boolean closeStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * @param operation 1 puts the new-command entry first, greater values put it last
     */
    public static String[] dbNamesWithActions(Context context, byte operation) {
        List<String> dbNames;
        dbNames = listDbsOrDefault(context);
        if (dbNames == null) {
            dbNames = new ArrayList<String>();
        }
        String command = Messages.getNewCommand();
        if (operation == 1) {
            dbNames.add(0, command);
        }
        if (operation > 1) {
            dbNames.add(command);
        }
        int size = SdaUtil.sizeOf(dbNames);
        String[] dbNamesWithActionsArray = new String[size];
        if (size > 0) {
            dbNamesWithActionsArray = dbNames.toArray(dbNamesWithActionsArray);
        }
        return dbNamesWithActionsArray;
    }

    /**
     * Maps each row of the first unique index to its position in columnDefList; a unique index on
     * ID with columns [NAME, ID] gives [1]. Null when the table has no unique index or any of its
     * columns is missing from the list.
     */
    public static short[] indexColumnPositions(String dbName, String tableName, Connection conn, ArrayList<ColumnDef> columnDefList) {
        ArrayList<IndexDef> indices = firstUniqueIndexes(dbName, tableName, conn);
        int indexSize = SdaUtil.sizeOf(indices);
        if (indexSize <= 0) {
            return null;
        }
        short[] keyColumnPositionArray = new short[indexSize];
        int position;
        for (int i = 0; i < indexSize; i++) {
            position = DbAdminHelper.indexOfColumn(columnDefList, indices.get(i).getColumnNames());
            if (position < 0) {
                return null;
            }
            keyColumnPositionArray[i] = (short) position;
        }
        return keyColumnPositionArray;
    }

    /**
     * Four thirds of the thumbnail width with integer division, so a width of 200 gives 266;
     * cached until the width is recomputed.
     */
    public static int fingerImageHeight(Activity activity) {
        if (viewHeightCache != null) {
            return viewHeightCache;
        }
        final int fixFingerImageHeightPx = fingerImageWidth(activity) * 4 / 3;
        if (AppConfig.isDev && activity != null) {
            DebugLog.debug(activity, "fixFingerImageHeightPx: " + fixFingerImageHeightPx);
        }
        viewHeightCache = fixFingerImageHeightPx;
        return fixFingerImageHeightPx;
    }

    /**
     * Returns -1 when the update fails, after showing the error if a context is given.
     */
    public static int executeUpdateOrError(Context context, String qry) {
        try {
            return executeUpdateDefault(qry);
        } catch (Exception e) {
            if (context != null) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(e));
            }
            return -1;
        }
    }

    /**
     * Saves every file element of the xml as an sql file of the database.
     *
     * @param data file path (String) or InputStream
     * @return number of saved files
     */
    public static int importFiles(Context context, String dbName, Object data) {
        if (dbName == null || data == null) {
            return 0;
        }
        short exportedFiles = 0;
        Document document;
        int length;
        NodeList nodeList;
        String message, curFileName = null, xml;
        try {
            DocumentBuilder builder = getDocumentBuilder();
            if (data instanceof String) {
                final String xmlFile = SdaUtil.toText(FileUtils.readFile((String) data));
                document = builder.parse(new InputSource(new StringReader(xmlFile)));
            } else if (data instanceof InputStream) {
                document = builder.parse((InputStream) data, null);
            } else {
                return 0;
            }
            nodeList = document.getElementsByTagName("file");
            length = nodeList == null ? 0 : nodeList.getLength();
            for (int i = 0; i < length; i++) {
                xml = StringUtil.trim(((Element) nodeList.item(i)).getTextContent());
                curFileName = SdaUtil.parseAttribute(xml, "name");
                DbAdminHelper.writeSqlFile(dbName, curFileName, xml);
                exportedFiles++;
            }
            // Shows the count of saved files after a successful run.
            Dialogs.showErrorToast(context, Messages.format("query.file.saved.for.sample.use", Short.toString(exportedFiles)));
        } catch (Exception e) {
            if (e instanceof SAXParseException) {
                SAXParseException ee = (SAXParseException) e;
                message = ee.toString() + ", Row:" + ee.getLineNumber() + ", Col:" + ee.getColumnNumber();
            } else {
                message = SdaUtil.describeError(e);
            }
            if (curFileName != null) {
                message += SdaUtil.LINE_SEPARATOR + "ExecuteLastFileName:" + curFileName;
            }
            Dialogs.showPlainMessage(context, message);
        }
        return exportedFiles;
    }

    /**
     * @return number of updated rows
     */
    public static int executeUpdateDefault(Connection conn, String updateQry) throws Exception {
        return executeUpdateLimit(conn, updateQry, CODE_10000);
    }

    /**
     * Binary columns come back as plain values (byte arrays or whatever getObject returns), not as
     * streams.
     */
    public static TableDef queryDefault(String selectQry, int maxRows) throws Exception {
        return queryNoStreams(getActiveConnection(), selectQry, maxRows);
    }

    private static TableDef queryNoStreams(Connection conn, String selectQry, int newMaxRows) throws Exception {
        return runQuery(conn, selectQry, newMaxRows, null);
    }

    /**
     * getLaunchIntentForPackage returns null when the browser is not installed.
     */
    public static Intent openChromeIntent(Context context) {
        return launchIntentFor(context, chromePackage);
    }

    public static String downloadPageUrl() {
        return SdaUtil.siteUrl() + "/download";
    }

    /**
     * "Save" with translation "Speichern" gives "[Save]Speichern"; an untranslated key comes back
     * as it is. extractBracketed takes the translation back out.
     */
    public static String formatWithBrackets(String key) {
        final String translation = Messages.findMessage(key);
        if (translation == null || SdaUtil.equalsNullSafe(key, translation)) {
            return key;
        }
        return "[" + key + "]" + translation;
    }

    /**
     * Writes into the Export folder under the app folder (getDownloadDir), creating it first. Text
     * is written as a string, a byte array as raw bytes, and anything else through
     * FileUtils.writeToFile. Returns the path, or null when the write reports failure.
     */
    public static String writeToDownloadDir(String paramFileName, Object content)
            throws Exception {
        final String dirName = getDownloadDir();
        FileUtils.makeDirs(dirName);
        final String paramPath = dirName + SdaUtil.pathSeparatorOf(dirName) + paramFileName;
        final boolean success;
        if (content instanceof String) {
            success = FileUtils.writeText(paramPath, (String) content);
        } else if (content instanceof byte[]) {
            success = FileUtils.writeBytesToFile((byte[]) content, paramPath);
        } else {
            success = FileUtils.writeToFile(content, paramPath);
        }
        if (success) {
            return paramPath;
        } else {
            return null;
        }
    }

    /**
     * "Sales" with "_Forms" gives "<app dir>/Sales_Forms".
     */
    private static String buildPath(String dbName, String suffix) {
        String appDir = SdaUtil.appBaseDir();
        String separator = SdaUtil.pathSeparatorOf(appDir);
        return appDir + separator + dbName + suffix;
    }

    /**
     * Joins the folder and the file name, appending the extension when missing.
     */
    private static String extendedPath(String dirName, String fileName, String ext) {
        String path;
        String extension = "." + ext;
        if (fileName == null || fileName.endsWith(extension)) {
            path = fileName;
        } else {
            path = fileName + extension;
        }
        return dirName + SdaUtil.pathSeparatorOf(dirName) + path;
    }

    /**
     * conn must not be null, since only SQLException is caught; a failed lookup yields null, which
     * the cache keys then contain as "null".
     */
    private static String connectionUrl(Connection conn) {
        String url;
        try {
            url = conn.getMetaData().getURL();
        } catch (SQLException e) {
            url = null;
        }
        return url;
    }

    /**
     * Reads JDBC columns 4 COLUMN_NAME, 6 TYPE_NAME, 7 COLUMN_SIZE and 11 NULLABLE; NULLABLE 0 is
     * columnNoNulls, so only such columns are marked not null. A null connection returns null.
     */
    public static ArrayList<ColumnDef> listColumnsJdbc(String dbName, String tableName, Connection conn) throws Exception {
        if (conn == null) {
            return null;
        }
        ResultSet rs = null;
        ArrayList<ColumnDef> metadata = new ArrayList<>();
        ColumnDef columnDef;
        try {
            rs = conn.getMetaData().getColumns(dbName, null, tableName, "%");
            while (rs != null && rs.next()) {
                columnDef = new ColumnDef();
                columnDef.setName(rs.getString(4));
                columnDef.setTypeName(rs.getString(6));
                columnDef.setLength(Integer.valueOf(rs.getInt(7)));
                columnDef.setNotNull(Boolean.valueOf(rs.getInt(11) == 0));
                metadata.add(columnDef);
            }
        } finally {
            closeResultSet(rs);
        }
        return metadata;
    }

    /**
     * A result set reporting no columns is an error. When precision or scale cannot be read, scale
     * stays 0 and precision becomes 4096 for the CLOB class named here and 100 for any other.
     */
    private static ArrayList<ColumnDef> columnsFromResultSet(ResultSet rs) throws Exception {
        if (rs == null) {
            return null;
        }
        ResultSetMetaData rsMetaData = rs.getMetaData();
        int columnCount = rsMetaData.getColumnCount();
        if (columnCount <= 0) {
            throw new Exception("[" + Messages.getError() + "]Column number unknown!");
        }
        int precision;
        int scale;
        ColumnDef columnDef;
        String columnClassName;
        ArrayList<ColumnDef> columnDefList = new ArrayList<>();
        for (int i = 1; i <= columnCount; i++) {
            columnDef = new ColumnDef();
            columnDef.setName(rsMetaData.getColumnName(i));
            columnClassName = rsMetaData.getColumnClassName(i);
            columnDef.setDataType(columnClassName);
            columnDef.setTypeName(rsMetaData.getColumnTypeName(i));
            columnDef.setLength(Integer.valueOf(rsMetaData.getColumnDisplaySize(i)));
            scale = 0;
            try {
                precision = rsMetaData.getPrecision(i);
                scale = rsMetaData.getScale(i);
            } catch (Exception exceptionObject) {
                precision = SdaUtil.equalsNullSafe(columnClassName, "oracle.sql.CLOB") ? 4096 : 100;
            }
            columnDef.setPrecision(Integer.valueOf(precision));
            columnDef.setScale(Integer.valueOf(scale));
            columnDefList.add(columnDef);
        }
        return columnDefList;
    }

    /**
     * A null password is stored as empty text, so getPasswordForDb then returns non-null and
     * connectWithPrompt treats the credentials as entered.
     */
    public static void rememberCredentials(String serverIp, String dbName, String user, String psw) {
        String key = formatKey(serverIp, dbName);
        sessionStore.put(key + "_user", user);
        sessionStore.put(key + "_pass", SdaUtil.nullToEmpty(psw));
    }

    /**
     * Checks the name's characters first, then connects as admin without a password through the
     * "fileNewDatabase" URL; on success the connection is active and the database selected.
     */
    public static boolean connectAndSelect(Context context, String serverIp, String dbName) {
        String error = invalidCharMessage(dbName);
        if (error != null) {
            Dialogs.showDefaultError(context, error);
            return false;
        }
        String url = newDbUrl(serverIp, dbName);
        final boolean connected = tryConnect(context, url, "admin", null);
        if (connected) {
            setSelectedDb(context, dbName);
        }
        return connected;
    }

    /**
     * The old connection is closed first; if closing fails nothing new is opened, though
     * closeAllConnections has already cleared the active connection. On a failed connect the
     * active connection is set to null.
     */
    private static boolean tryConnect(Context context, String url, String user, String psw) {
        if (closeAllConnections(context)) {
            final Connection conn = connectWithErrors(context, url, user, psw);
            setActiveConnection(conn);
            return conn != null;
        }
        return false;
    }

    /**
     * @return true if the database is selected
     */
    public static boolean connectFileWithCredentials(Context context, String serverIp, String dbName,
                                                     String user, String psw) {
        final boolean connected = tryConnect(context, jdbcUrl(serverIp, "file", dbName), user, psw);
        if (connected) {
            setSelectedDb(context, dbName);
        }
        return connected;
    }

    /**
     * Unlike connectFromSession, this goes through connectWithLoginLimit, so local admin failures
     * are recorded.
     */
    public static boolean connectFromMap(Context context, HashMap<String, Object> taskParams) {
        if (taskParams == null) {
            return false;
        }
        final String serverIp = (String) taskParams.get(SERVER_IP_PARAM);
        final String dbName = (String) taskParams.get(DB_NAME_PARAM);
        return connectWithLoginLimit(context, serverIp, dbName, (String) taskParams.get(USER_PARAM), (String) taskParams.get(PASSWORD_PARAM));
    }

    /**
     * Each entry is the column's getTypeName() value, in list order.
     */
    public static String[] columnNames(ArrayList<ColumnDef> columnDefs) {
        int size = SdaUtil.sizeOf(columnDefs);
        String[] columnNames = new String[size];
        for (int i = 0; i < size; i++) {
            columnNames[i] = columnDefs.get(i).getTypeName();
        }
        return columnNames;
    }

    /**
     * One fifth of the screen width, held between 8 mm and 30 mm in pixels. A 1080 pixel screen at
     * 420 dpi gives 216, inside 132 to 496, so 216 is kept. The result is cached, and the height
     * cache is dropped because it derives from the width.
     */
    public static int fingerImageWidth(Activity activity) {
        if (viewWidthCache != null) {
            return viewWidthCache;
        }
        int widthPx = DbAdminHelper.screenWidthPx(activity) / 5;
        int limit = mmToPx(activity, 30.0);
        if (widthPx <= limit) {
            limit = mmToPx(activity, 8.0);
            if (widthPx < limit) {
                widthPx = limit;
            }
        } else {
            widthPx = limit;
        }
        if (AppConfig.isDev && activity != null) {
            DebugLog.debug(activity, "fixFingerImageWidthPx: " + widthPx);
        }
        viewWidthCache = widthPx;
        // height depends on width, so it is recomputed
        viewHeightCache = null;
        return widthPx;
    }

    /**
     * The asset path is built from serverIp and fileName, and serverIp is also passed on as the
     * database name for copied forms. A missing asset gives a null stream, which runXmlScript
     * answers with 0 and no message.
     */
    public static int runAssetScript(Context context, String serverIp, String fileName) {
        InputStream inputStream = openAssetStream(context, serverIp, fileName);
        try {
            return runXmlScript(context, serverIp, inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return number of rows updated
     */
    public static int executeUpdateLimit(Connection con, String sql, int newMaxRows) throws Exception {
        requireConnection(con);
        Statement stmt = con.createStatement();
        try {
            stmt.setMaxRows(newMaxRows);
            return stmt.executeUpdate(sql);
        } finally {
            closeStatement(stmt);
        }
    }

    public static Intent openExplorerIntent(Context context) {
        return launchIntentFor(context, explorerPackage);
    }

    /**
     * Null when there is no package manager or the package has no launch intent.
     */
    private static Intent launchIntentFor(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        return pm.getLaunchIntentForPackage(packageName);
    }

    /**
     * The return type varies: a two-element array {key, translation} when a different translation
     * exists, the key String otherwise, so callers must check which they got.
     */
    public static Object messageWithKey(String key) {
        String translation = Messages.findMessage(key);
        if (translation != null && !translation.equals(key)) {
            return new Object[]{key, translation};
        }
        return key;
    }

    /**
     * Throws when the query returns more than one row within maxRows.
     */
    public static Object scalarValue(String sql, int maxRows) throws Exception {
        return firstValue(sql, maxRows, true);
    }

    /**
     * Points to external storage with a fixed "/" separator, unlike getDownloadDir, which lies
     * under the app folder.
     */
    public static String getDownloadFolder() {
        return FileUtils.getExternalStorageDir() + "/Download";
    }

    private static String formPath(String dirName, String fileName) {
        return extendedPath(dirName, fileName, FRM_EXT);
    }

    private static String jdbcUrl(String serverIp, String format, String dbName) {
        final String url;
        if (serverIp != null) {
            final String serverUrl = "jdbc:midavia://" + serverIp + ":" + DbConstants.DEFAULT_PORT + "/";
            url = (SdaUtil.notEqualsNullSafe(format, "file") ? serverUrl + format + ":" : serverUrl) + dbName;
        } else {
            url = "jdbc:midavia:" + format + ":" + dbName;
        }
        return url;
    }

    /**
     * Null when the metadata lookup raises an SQLException.
     */
    public static String connectionUser(Connection con) {
        try {
            return con.getMetaData().getUserName();
        } catch (SQLException ignored) {
            return null;
        }
    }

    /**
     * Joins column clauses with a comma and a line separator. ID INTEGER not null and NAME VARCHAR
     * of length 40 give "ID INTEGER NOT NULL" and "NAME VARCHAR(40)". A length is added only for
     * text types with a positive length.
     */
    public static String columnDefinitions(ArrayList<ColumnDef> columnDefs) {
        StringBuilder create = new StringBuilder();
        int columnSize = SdaUtil.sizeOf(columnDefs);
        String columnName, columnType;
        ColumnDef columnDef;
        for (int i = 0; i < columnSize; i++) {
            if (i > 0) {
                create.append("," + SdaUtil.LINE_SEPARATOR);
            }
            columnDef = columnDefs.get(i);
            columnName = columnDef.getName();
            columnType = columnDef.getTypeName();
            create.append(columnName + " " + columnType);
            final Integer len = columnDef.getLength();
            if (SqlTypes.isTextType(columnType) && SdaUtil.toIntDefault(len) > 0) {
                create.append("(" + len + ")");
            }
            if (columnDef.isNotNull()) {
                create.append(" NOT NULL");
            }
        }
        return create.toString();
    }

    /**
     * Keeps the first row and any later row with the same name, so with rows (PK,ID) and (UX,CODE)
     * only (PK,ID) is kept. The result is cached under its own key, so it survives until
     * clearCacheLists.
     */
    private static ArrayList<IndexDef> firstUniqueIndexes(String dbName, String tableName, Connection conn) {
        final String cacheKey = connectionUrl(conn) + tableName + "_listTableFirstUniqueIndexMetadata";
        final HashMap<String, ArrayList<IndexDef>> cache = indexCacheMap();
        ArrayList<IndexDef> cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        ArrayList<IndexDef> indices = new ArrayList<>();
        ArrayList<IndexDef> uniqueIndices = uniqueIndexes(dbName, tableName, conn);
        int indexSize = SdaUtil.sizeOf(uniqueIndices);
        IndexDef indexData;
        String curIndexName;
        String preIndexName = null;
        for (int i = 0; i < indexSize; i++) {
            indexData = uniqueIndices.get(i);
            curIndexName = indexData.getName();
            if (preIndexName == null || SdaUtil.equalsNullSafe(preIndexName, curIndexName)) {
                indices.add(indexData);
                preIndexName = curIndexName;
            }
        }
        cache.put(cacheKey, indices);
        return indices;
    }

    /**
     * After seven days of failed admin logins on a local database the admin password is reset.
     */
    public static boolean connectWithLoginLimit(Context context, String serverIp,
                                                String dbName, String user, String psw) {
        if (dbName == null) {
            return false;
        }
        IniFile ini = IniFile.getInstance();
        // The ini key combines the database key and the user, so every database and user has its
        // own failure date.
        String loginFailDateLog = loginFailDateKey + "_" + formatKey(serverIp, dbName) + "_" + user;
        boolean checkingAdmin = isAdminName(user) && StringUtil.isEmpty(serverIp);
        String loginFailOldDate = ini.getProperty(loginFailDateLog);
        boolean connected = connectFileWithCredentials(context, serverIp, dbName, user, psw);
        if (!connected) {
            removePasswordForDb(serverIp, dbName);
            if (!checkingAdmin) {
                return connected;
            }
            int daysSinceFailed = SdaUtil.daysSinceNow(SdaUtil.parseCompactDate(loginFailOldDate));
            if (daysSinceFailed < 7) {
                if (StringUtil.isEmpty(loginFailOldDate)) {
                    ini.put(loginFailDateLog, SdaUtil.currentDateCompact());
                    reloadIni(context, ini);
                }
                return false;
            }
            connected = connectFileWithCredentials(context, serverIp, dbName, "admin", Long.toString(System.currentTimeMillis()));
            if (!connected) {
                return false;
            }
            // The current user passed is "admin", which passes changePassword's permission check.
            changePassword(context, user, dbName, "admin", null);
            scheduleResetNotice(context, dbName);
        }
        // A stored failure date is cleared after any successful admin connection, the reset one
        // included.
        if (checkingAdmin && StringUtil.isNotEmpty(loginFailOldDate)) {
            ini.put(loginFailDateLog, "");
            reloadIni(context, ini);
        }
        return connected;
    }

    /**
     * When a user and a password (possibly empty) are already stored, the task runs at once and
     * true is returned, or false when there is no task. Otherwise the dialog is shown and true is
     * returned before the user answers; on OK the credentials are stored, placed into taskParams
     * and the task runs.
     */
    public static boolean connectWithPrompt(Context context, HashMap<String, Object> taskParams) {
        if (taskParams == null) {
            return false;
        }
        final String serverIp = (String) taskParams.get(SERVER_IP_PARAM);
        final String fullName = (String) taskParams.get(DB_NAME_PARAM);
        if (fullName == null) {
            return false;
        }
        final Runnable taskAfter = (Runnable) taskParams.get(TASK_AFTER_PARAM);
        final String defaultUser = getUserForDb(serverIp, fullName);
        final String psw = getPasswordForDb(serverIp, fullName);
        if (StringUtil.isNotEmpty(defaultUser) && psw != null) {
            // credentials were entered before
            taskParams.put(USER_PARAM, defaultUser);
            taskParams.put(PASSWORD_PARAM, psw);
            if (taskAfter != null) {
                taskAfter.run();
                return true;
            }
            return false;
        }
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String user = Dialogs.getUserName();
                String password = Dialogs.getPasswordText();
                DbAdminHelper.rememberCredentials(serverIp, fullName, user, password);
                taskParams.put(USER_PARAM, user);
                taskParams.put(PASSWORD_PARAM, password);
                if (taskAfter != null) {
                    taskAfter.run();
                }
            }
        };
        String title = (String) taskParams.get(INPUT_TITLE_PARAM);
        Dialogs.showUserPassDialog(context, title == null ? Messages.format("DatabasePrm.Entry", fullName) : title, defaultUser, okClickListener);
        return true;
    }

    /**
     * Dots per inch, the density that dpToPx and mmToPx divide or multiply by.
     */
    public static int displayDensity(Activity activity) {
        return displayMetrics(activity).densityDpi;
    }

    public static int executeUpdateCurrent(String updateQry, int maxRows) throws Exception {
        return executeUpdateLimit(getActiveConnection(), updateQry, maxRows);
    }

    public static TableDef queryCurrent(String selectQry) throws Exception {
        return queryActive(selectQry, CODE_10000);
    }

    public static Intent openFirefoxIntent(Context context) {
        return launchIntentFor(context, firefoxPackage);
    }

    /**
     * Null when the asset cannot be opened, which runAssetScript passes on to runXmlScript.
     */
    private static InputStream openAssetStream(Context context, String serverIp, String fileName) {
        String path = dbTablesBuildPath(serverIp, fileName);
        AssetManager assetManager = context.getAssets();
        try {
            return assetManager.open(path);
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * "<app dir>/Export", the folder used by writeToDownloadDir and cameraFolderPath.
     */
    private static String getDownloadDir() {
        String appDir = SdaUtil.appBaseDir();
        return appDir + SdaUtil.pathSeparatorOf(appDir) + EXPORT_FOLDER;
    }

    /**
     * Reads the report (.lrs) file that reportPath names and returns its text.
     */
    public static String readFormWrapped(String dbName, String fileName) throws Exception {
        String path = reportPath(dbName, fileName);
        return SdaUtil.toText(FileUtils.readFile(path));
    }

    /**
     * Builds the path the same way as extendedPath; sqlPath uses this one.
     */
    private static String composePath(String dirName, String fileName, String ext) {
        final String extension = "." + ext;
        final String ext2;
        if (fileName == null || fileName.endsWith(extension)) {
            ext2 = fileName;
        } else {
            ext2 = fileName + extension;
        }
        return dirName + SdaUtil.pathSeparatorOf(dirName) + ext2;
    }

    /**
     * Failures are printed and return null without caching. A null result from listIndexInfo is
     * stored but reads back as a miss, so it is looked up again.
     */
    private static ArrayList<IndexDef> cachedIndexes(String dbName, String tableName, Connection conn) {
        ArrayList<IndexDef> indices;
        String cacheKey = connectionUrl(conn) + tableName + "_listTableIndexMetadata";
        HashMap<String, ArrayList<IndexDef>> cache = indexCacheMap();
        indices = cache.get(cacheKey);
        if (indices != null) {
            return indices;
        }
        try {
            indices = listIndexInfo(dbName, tableName, conn);
            cache.put(cacheKey, indices);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return indices;
    }

    /**
     * Shows a failed server request when a context is given and returns null.
     */
    public static List<String> listDatabases(Context context, String serverIp) {
        try {
            return listDatabasesRemote(serverIp);
        } catch (Exception exception) {
            if (context != null) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(exception));
            }
        }
        return null;
    }

    /**
     * serverMinorVersion is cleared first so it never describes an earlier connection. A missing
     * metadata object stores 0, which isServerOld counts as old, and a failed lookup leaves null.
     */
    private static void setActiveConnection(Connection conn) {
        DbAdminHelper.activeConnection = conn;
        serverMinorVersion = null;
        if (conn == null) {
            return;
        }
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            serverMinorVersion = (byte) (metaData == null ? 0 : metaData.getDatabaseMinorVersion());
        } catch (Exception exception) {
        }
    }

    public static void setColumnsCache(ArrayList<ColumnDef> columnDefs) {
        formsCache = columnDefs;
    }

    /**
     * Connects through the "fileDropDatabase" URL form; on success that name becomes the selected
     * database.
     */
    public static boolean connectDropDb(Context context, String serverIp, String fileName, String user, String psw) {
        final boolean connected = tryConnect(context, dropDbPath(serverIp, fileName), user, psw);
        if (connected) {
            setSelectedDb(context, fileName);
        }
        return connected;
    }

    /**
     * Active connection, 10000 rows, binary columns as plain values.
     */
    public static TableDef queryAll(String selectSql) throws Exception {
        return queryDefault(selectSql, CODE_10000);
    }

    public static Intent openOperaIntent(Context context) {
        return launchIntentFor(context, operaPackage);
    }

    /**
     * Decodes the file at 1/inSampleSize per side; 1 or less decodes at full size.
     */
    public static Bitmap decodeBitmapSample(String imagePath, int inSampleSize) throws Exception {
        return decodeBitmapFile(imagePath, sampleOptions(inSampleSize));
    }

    /**
     * Asks the window's default display to fill a new DisplayMetrics.
     */
    private static DisplayMetrics displayMetrics(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        final Display display = windowDisplay(activity);
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Shows read errors when a context is given and returns null; filterTables passes no context,
     * so its failed reads stay silent.
     */
    private static String readFormSafe(Context context, String dbName, String fileName) {
        try {
            return readFormWrapped(dbName, fileName);
        } catch (Exception exception) {
            if (context != null) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(exception));
            }
            return null;
        }
    }

    /**
     * The report folder of the database plus the name, with ".lrs" added when missing.
     */
    public static String reportPath(String dbName, String fileName) {
        return lrsPath(reportsFolder(dbName), fileName);
    }

    /**
     * Creates the forms folder first; returns the written path, or null when the write reports
     * failure.
     */
    private static String writeFormFile(String dbName, String fileName, String content)
            throws Exception {
        final String formsDirFull = formsDir(dbName);
        FileUtils.makeDirs(formsDirFull);
        final String path = formPath(formsDirFull, fileName);
        if (FileUtils.writeText(path, content)) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * Uses the selected database and active connection; errors are shown and return null.
     */
    public static ArrayList<ColumnDef> listColumnsFor(Context context, String tableName) {
        return listColumns(context, getSelectedDbName(), tableName, getActiveConnection());
    }

    /**
     * Filters the cached index rows to unique ones in their original order, cached under a
     * separate key.
     */
    private static ArrayList<IndexDef> uniqueIndexes(String dbName, String tableName, Connection conn) {
        final String cacheKey = connectionUrl(conn) + tableName + "_listTableUniqueIndexMetadata";
        final HashMap<String, ArrayList<IndexDef>> cache = indexCacheMap();
        ArrayList<IndexDef> cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        ArrayList<IndexDef> uniqueIndices = new ArrayList<>();
        ArrayList<IndexDef> indices = cachedIndexes(dbName, tableName, conn);
        int indexSize = SdaUtil.sizeOf(indices);
        IndexDef index;
        for (int i = 0; i < indexSize; i++) {
            index = indices.get(i);
            if (index.isUnique()) {
                uniqueIndices.add(index);
            }
        }
        cache.put(cacheKey, uniqueIndices);
        return uniqueIndices;
    }

    /**
     * Local databases only, sorted ignoring case and never null.
     */
    public static List<String> listDatabaseNames() {
        return validDatabases(null);
    }

    public static void setRowsCache(ArrayList<Object[]> rowsCache) {
        DbAdminHelper.rowsCache = rowsCache;
    }

    /**
     * Admin may change any user; any other user only their own password. An ALTER USER is tried
     * first, and any failure falls back to BUILD USER with the same password. Success stores the
     * credentials under the current server IP and database; if both statements fail, the second
     * error is shown.
     */
    public static boolean changePassword(Context context, String currentUser, String dbName, String user, String psw) {
        if (SdaUtil.notEqualsNullSafe(currentUser, "admin")
                && SdaUtil.notEqualsNullSafe(currentUser, user)) {
            Dialogs.showDefaultError(context, Messages.format("UserX.can.not.update.the.access.of.UserY", currentUser, user));
            return false;
        }
        final String key = getServerIp();
        try {
            psw = SdaUtil.nullToEmpty(psw);
            // In quotes, which the engine takes off, the password is kept as typed, its outer spaces
            // and quotes included.
            executeUpdateDefault("ALTER USER " + user + " BY PASSWORD " + SdaUtil.quoteSingle(psw));
            rememberCredentials(key, dbName, user, psw);
            Dialogs.showDefaultInput(context, Messages.format("Database.user.password.altered", dbName, user));
            return true;
        } catch (Exception ex1) {
            try {
                executeUpdateDefault("BUILD USER " + user + " BY PASSWORD " + SdaUtil.quoteSingle(psw));
                rememberCredentials(key, dbName, user, psw);
                Dialogs.showDefaultInput(context, Messages.format("Database.user.password.added", dbName, user));
                return true;
            } catch (Exception ex2) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(ex2));
                return false;
            }
        }
    }

    /**
     * @return number of updated rows
     */
    public static int executeUpdateDefault(String updateQry) throws Exception {
        return executeUpdateCurrent(updateQry, CODE_10000);
    }

    public static Intent openOperaMiniIntent(Context context) {
        return launchIntentFor(context, operaMiniPackage);
    }

    public static String getServerIp() {
        return (String) sessionStore.get(serverIpKey);
    }

    /**
     * Writes data as the report file of the database, creating the folder, and returns the file's
     * path, or null when the write reports failure.
     */
    public static String getFormFolder(String dbName, String reportName, String data) throws Exception {
        final String dirName = reportsFolder(dbName);
        FileUtils.makeDirs(dirName);
        final String path = lrsPath(dirName, reportName);
        if (FileUtils.writeText(path, data)) {
            return path;
        } else {
            return null;
        }
    }

    /**
     * Report files of the database, kept when their tableName parameter matches; "*" or null keeps
     * all.
     */
    public static List<String> listFormTables(String dbName, String tableName) {
        final List<String> fileNames = listLrsFiles(dbName);
        return filterTables(dbName, tableName, fileNames);
    }

    public static short largeDpSizeFor(Activity activity) {
        return scaledSize(activity, largeDpSize, smallScaleFactor, largeScaleFactor);
    }

    /**
     * The forms to copy are "<table>_FormTemp" plus any comma list found under the message key
     * "<dest>.<table>.LoadExtraForms". Each is opened from "forms<dest>/<name>.frm"; the folder
     * name is joined without a separator. Destination "Sales", table "Orders" and extras "A, B"
     * give formsSales/Orders_FormTemp.frm, formsSales/A.frm and formsSales/B.frm. A missing asset
     * is shown and the rest continue.
     */
    public static short loadFormsFromAssets(Context context, String destinationFolder, String tableName) {
        String formName = formTempName(tableName);
        short formsLoaded = 0;
        String formsAssetsFolder = "forms" + destinationFolder;
        AssetManager assetManager = context.getAssets();
        String assetFileName;
        String formNames = Messages.findMessage(destinationFolder + "." + tableName + ".LoadExtraForms");
        if (!StringUtil.isEmpty(formNames)) {
            formName += "," + formNames;
        }
        String[] formNameArray = SdaUtil.splitTrimmed(formName, ",");
        int size = SdaUtil.arrayLength(formNameArray);
        InputStream inputStream;
        for (int i = 0; i < size; i++) {
            assetFileName = formsAssetsFolder + "/" + formNameArray[i] + "." + DbAdminHelper.FRM_EXT;
            inputStream = null;
            try {
                inputStream = assetManager.open(assetFileName);
                if (writeFormStream(context, destinationFolder, assetFileName, inputStream)) {
                    formsLoaded += 1;
                }
            } catch (Exception e) {
                Dialogs.showDefaultMessage(context, SdaUtil.describeError(e));
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return formsLoaded;
    }

    private static boolean openPlayStoreDetails(Context context, String packageName) {
        // Opens the store's details page for the package through the market URI scheme; failures
        // are shown by openUrl.
        return openUrl(context, "market://details?id=" + packageName);
    }

    public static boolean openChromeInStore(Context context) {
        return openPlayStoreDetails(context, chromePackage);
    }

    public static Intent openUcBrowserIntent(Context context) {
        return launchIntentFor(context, ucBrowserPackage);
    }

    private static String formsDir(String dbName) {
        return buildPath(dbName, FORMS_SUFFIX);
    }

    private static String lrsPath(String dirName, String fileName) {
        return extendedPath(dirName, fileName, LRS_EXT);
    }

    /**
     * Creates the sqls folder first, so its canonical path can be resolved. A name that leads
     * outside the folder, such as "../x", raises an error before anything is written.
     */
    public static String writeSqlFile(String dbName, String fileName, String sqlText) throws Exception {
        String sqlFolderPath = getSqlsFolder(dbName);
        FileUtils.makeDirs(sqlFolderPath);
        final String filePath = sqlPath(sqlFolderPath, fileName);
        if (!isInsideFolder(sqlFolderPath, filePath)) {
            throw new Exception("Invalid file name: " + fileName);
        }
        if (FileUtils.writeText(filePath, sqlText)) {
            return filePath;
        } else {
            return null;
        }
    }

    /**
     * The separator is appended so a sibling with a longer name does not pass: "/a/Sales_Sqls/" is
     * not a prefix of "/a/Sales_SqlsOld/x.sql". Canonical paths resolve ".." segments before the
     * comparison.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    public static Connection getActiveConnection() {
        return activeConnection;
    }

    public static short tinyDpSizeFor(Activity activity) {
        return scaledSize(activity, tinyDpSize, smallScaleFactor, largeScaleFactor);
    }

    /**
     * Unlike setServerIp, this is written to the ini file, then reloaded.
     */
    public static boolean rememberServerIp(Context context, String serverIpSaved) {
        IniFile ini = IniFile.getInstance();
        ini.put(savedServerIpKey, serverIpSaved);
        return reloadIni(context, ini);
    }

    public static Intent openYandexIntent(Context context) {
        return launchIntentFor(context, yandexPackage);
    }

    /**
     * Keeps the last non-null selection, so it still names a database after closeAllConnections.
     */
    public static String getCurrentDbName() {
        return lastDbName;
    }

    public static String reportsFolder(String dbName) {
        return buildPath(dbName, REPORTS_SUFFIX);
    }

    /**
     * Sorted ignoring case; null when no database is given.
     */
    private static List<String> listFilesInReports(String dbName, String fileExt) {
        if (dbName == null) {
            return null;
        }
        return SdaUtil.sortIgnoreCase(FileUtils.listFileNames(reportsFolder(dbName), fileExt));
    }

    public static short mediumDpSizeFor(Activity activity) {
        return scaledSize(activity, mediumDpSize, smallScaleFactor, largeScaleFactor);
    }

    /**
     * Stores the folder, then reloads the ini so getPictureDirectory sees it.
     */
    public static boolean setPictureDirectory(Context context, String imageDirectory) {
        storePictureDirectory(imageDirectory);
        return reloadIni(context, IniFile.getInstance());
    }

    public static String getSelectedDbName() {
        return selectedDbName;
    }

    public static List<String> listTablesOfSelected(Context context) {
        return listTables(context, getSelectedDbName(), getActiveConnection());
    }

    /**
     * serverIp "S" and fileName "T" give "dbTablesBuild/S_T.xml"; a null serverIp is written as
     * "null".
     */
    private static String dbTablesBuildPath(String serverIp, String fileName) {
        return "dbTablesBuild/" + serverIp + "_" + fileName + ".xml";
    }

    /**
     * The server's answer can be an SQLException, which is rethrown; any non-list answer is an
     * error. A list answer is returned sorted ignoring case.
     */
    private static List<String> listDatabasesRemote(String serverIp) throws SQLException {
        HashMap<String, Object> taskParams = new HashMap<>();
        taskParams.put(OPERATION_PARAM, "databaseList");
        taskParams.put("clientVersion", protocolVersion);
        final Object taskResult = SdaUtil.requestRemoteDefaultPort(serverIp, taskParams);
        if (taskResult instanceof SQLException) {
            throw (SQLException) taskResult;
        }
        if (!(taskResult instanceof List)) {
            throw new SQLException("Invalid DatabaseList response!");
        }
        return SdaUtil.sortIgnoreCase((List) taskResult);
    }

    public static short smallDpSizeFor(Activity activity) {
        return scaledSize(activity, smallDpSize, smallScaleFactor, largeScaleFactor);
    }

    /**
     * Stored first, then the ini is reloaded so getSqliteDbDirectory sees it.
     */
    public static boolean setSqliteDirectory(Context context, String sqliteDbDirectory) {
        IniFile.setValue("SQLiteDbDirectory", sqliteDbDirectory);
        return reloadIni(context, IniFile.getInstance());
    }

    private static Display windowDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Returns the sqls folder of the database, falling back to the older "Sql" prefixed folder when only that exists.
     */
    public static String getSqlsFolder(String dbName) {
        String appDir = SdaUtil.appBaseDir();
        String sep = SdaUtil.pathSeparatorOf(appDir);
        String fPath = appDir + sep + dbName + SQLS_SUFFIX;
        if (FileUtils.exists(fPath)) {
            return fPath;
        }
        String oldPath = appDir + sep + DbAdminHelper.SQL_PREFIX + dbName;
        if (FileUtils.exists(oldPath)) {
            return oldPath;
        }
        return fPath;
    }

    private static String dropDbPath(String serverIp, String dbName) {
        return jdbcUrl(serverIp, "fileDropDatabase", dbName);
    }

    /**
     * One factory and builder are made once, ignoring whitespace-only element content, and are
     * reused by every parse until resetSessionAll drops them.
     */
    private static DocumentBuilder getDocumentBuilder() throws Exception {
        if (documentBuilderFactory == null || documentBuilder == null) {
            documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setIgnoringElementContentWhitespace(true);
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        return documentBuilder;
    }

    /**
     * A null name clears the selection but leaves lastDbName untouched.
     */
    private static void setSelectedDb(Context context, String dbName) {
        if (AppConfig.isDev && context != null) {
            if (dbName != null) {
                DebugLog.debug(context, "dbSelected:" + dbName + " OPENED!");
            } else if (selectedDbName != null) {
                DebugLog.debug(context, "dbSelected:" + selectedDbName + " CLOSED!");
            }
        }
        selectedDbName = dbName;
        if (dbName != null) {
            lastDbName = dbName;
        }
    }

    /**
     * True as soon as any network reports the CONNECTED state; no connectivity service or no
     * network info gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        final NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info == null) {
            return false;
        }
        for (int i = 0; i < info.length; i++) {
            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static int screenHeightPx(Activity activity) {
        return displayMetrics(activity).heightPixels;
    }

    /**
     * Each section header gets an underline of '=' as long as the header, and the index header
     * appears only when indexes exist. Column definitions come from columnDefinitions and index
     * statements from buildIndexScript.
     */
    public static String describeTable(String tableName) throws Exception {
        StringBuilder result = new StringBuilder();
        String message = tableName + " " + Messages.getMessage("Table.Columns") + ":";
        result.append(message + SdaUtil.LINE_SEPARATOR);
        result.append(SdaUtil.repeatChar(message.length(), '=') + SdaUtil.LINE_SEPARATOR);
        result.append(columnDefinitions(listColumnsSelected(tableName)));
        result.append(SdaUtil.LINE_SEPARATOR);
        ArrayList<IndexDef> indices = listIndexInfoSelected(tableName);
        if (SdaUtil.sizeOf(indices) > 0) {
            result.append(SdaUtil.LINE_SEPARATOR);
            message = tableName + " " + Messages.getMessage("Table.Indexes") + ":";
            result.append(message + SdaUtil.LINE_SEPARATOR);
            result.append(SdaUtil.repeatChar(message.length(), '=') + SdaUtil.LINE_SEPARATOR);
        }
        String indexScript = buildIndexScript(indices, tableName, null);
        if (indexScript != null) {
            result.append(indexScript);
        }
        return result.toString();
    }

    /**
     * Same as jdbcUrl with the "fileNewDatabase" format.
     */
    private static String newDbUrl(String serverIp, String dbName) {
        return jdbcUrl(serverIp, "fileNewDatabase", dbName);
    }

    /**
     * Asks the server when a server IP is stored; otherwise lists the local databases.
     */
    private static List<String> listDbsOrDefault(Context context) {
        List<String> dbNames;
        String serverIp = getServerIp();
        if (StringUtil.isNotEmpty(serverIp)) {
            dbNames = listDatabases(context, serverIp);
        } else {
            dbNames = listDatabaseNames();
        }
        return dbNames;
    }

    /**
     * The notice dialog appears five seconds later, posted on the calling thread's Handler.
     */
    private static boolean scheduleResetNotice(final Context context, final String dbName) {
        final Runnable noticeTask = new Runnable() {
            @Override
            public void run() {
                final String message = Messages.format("Entrance.password.of.admin.user.has.been.reseted.You.can.enter.into.databaseX.without.password", dbName);
                Dialogs.showDefaultInput(context, message);
            }
        };
        return postDelayed(noticeTask, 5000L);
    }

    public static int inputTypeSignedDecimal() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    public static int screenWidthPx(Activity activity) {
        return displayMetrics(activity).widthPixels;
    }

    /**
     * Focuses the clicked EditText and shows the soft keyboard.
     */
    public static View.OnClickListener focusOnClickListener(final Context context) {
        // The listener casts the clicked view, so it may only be attached to EditText views.
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditText editText = (EditText) view;

                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();

                InputMethodManager inputMethodManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        };
    }

    /**
     * Returns the text after a leading "[...]" part, or null.
     */
    public static String extractBracketed(String key) {
        String newKey = null;
        int length = StringUtil.length(key);
        if (length >= 2 && key.charAt(0) == '[') {
            int pos = key.indexOf(']');
            if (pos >= 1) {
                pos += 1;
                if (length > pos) {
                    newKey = key.substring(pos);
                }
            }
        }
        return newKey;
    }

    /**
     * Null means nothing is stored; an empty string is a stored empty password.
     */
    public static String getPasswordForDb(String serverIp, String dbName) {
        final String key = formatKey(serverIp, dbName);
        return (String) sessionStore.get(key + "_pass");
    }

    /**
     * Any failure, such as no app handling the URI, is shown and returns false.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            Dialogs.showDefaultMessage(context, SdaUtil.describeError(e));
            return false;
        }
    }

    public static int defaultRetries() {
        return 2;
    }

    /**
     * The checks run in order: string-like, integral, decimal, date, timestamp, binary; the first
     * match wins. Binary types get 0, InputType.TYPE_NULL, meaning no text input. Unmatched types
     * fall back to capitalized text.
     */
    private static int inputTypeForSqlType(String typeName) {
        if (SqlTypes.isStringLikeType(typeName)) {
            return inputTypeCapSentences();
        }
        if (SqlTypes.isIntegralType(typeName)) {
            return inputTypeSignedNumber();
        }
        if (SqlTypes.isAnyDecimalType(typeName)) {
            return inputTypeSignedDecimal();
        }
        if (SqlTypes.isDateType(typeName)) {
            return inputTypeDate();
        }
        if (SqlTypes.isTimestampType(typeName)) {
            return inputTypeDateTime();
        }
        if (SqlTypes.isBinaryType(typeName)) {
            return 0;
        }
        return inputTypeCapSentences();
    }

    /**
     * (null, "Sales") gives "Sales" and ("srv", "Sales") gives "srv_Sales"; the credential and
     * login-failure keys build on this.
     */
    private static String formatKey(String serverIp, String dbName) {
        if (serverIp == null) {
            return dbName;
        }
        return serverIp + "_" + dbName;
    }

    /**
     * Cached result of the network check.
     */
    public static boolean isDeviceTablet(Context context) {
        if (isNetworkCache == null) {
            isNetworkCache = DbAdminHelper.isNetworkConnected(context);
        }
        return isNetworkCache;
    }

    /**
     * Only writes and reloads the ini; ads follow the flag after the next loadPaidState call.
     */
    public static boolean setPaid(Context context, String paidState) {
        IniFile ini = IniFile.getInstance();
        ini.put(paidKey, paidState);
        return reloadIni(context, ini);
    }

    private static int inputTypeSignedNumber() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
    }

    /**
     * "<app dir>/Export/<dbName>".
     */
    public static String cameraFolderPath(String dbName) {
        final String parentDir = getDownloadDir();
        return parentDir + SdaUtil.pathSeparatorOf(parentDir) + dbName;
    }

    /**
     * Reads the database's .sql file, from whichever folder getSqlsFolder picks.
     */
    public static String readSqlWrapped(String dbName, String sqlName) throws Exception {
        String path = sqlPathFor(dbName, sqlName);
        return SdaUtil.toText(FileUtils.readFile(path));
    }

    public static String sqlPathFor(String dbName, String fileName) {
        return sqlPath(getSqlsFolder(dbName), fileName);
    }

    private static List<String> listLrsFiles(String dbName) {
        return listFilesInReports(dbName, LRS_EXT);
    }

    /**
     * Closes the connection and drops the xml builder first, then clears the session caches and
     * replaces the session map.
     */
    public static void resetSession(Context context) {
        resetSessionAll(context);
        clearSessionCaches();
    }

    public static int inputTypeCapSentences() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }

    private static String sqlPath(String dirName, String fileName) {
        return composePath(dirName, fileName, SQL_EXT);
    }

    /**
     * A failed listing becomes an empty list, so the result is never null.
     */
    private static List<String> validDatabases(String serverIp) {
        List<String> dbNames = SdaUtil.listValidDatabases(serverIp);
        if (dbNames == null) {
            dbNames = new ArrayList<String>();
        }
        return SdaUtil.sortIgnoreCase(dbNames);
    }

    /**
     * Unlike resetSession, leaves the session map and its stored credentials in place.
     */
    public static void resetSessionAll(Context context) {
        closeAllConnections(context);
        documentBuilderFactory = null;
        documentBuilder = null;
    }

    public static int inputTypeCapWords() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
    }

    /**
     * Looks the column up by name, ignoring case, among the selected table's metadata.
     */
    private static ColumnDef findColumnNamed(String tableName, String columnName) throws Exception {
        ArrayList<ColumnDef> columns = listColumnsSelected(tableName);
        return findColumn(columns, columnName);
    }

    /**
     * Returns the sorted sql file names of the database's sqls folder.
     *
     * @return files or null if no database is given
     */
    public static List<String> listSqlFileNames(String dbName) {
        if (dbName == null) {
            return null;
        }
        return SdaUtil.sortIgnoreCase(FileUtils.listFileNames(getSqlsFolder(dbName), SQL_EXT));
    }

    public static boolean openDeveloperPage(Context context) {
        return openUrl(context, DbAdminHelper.developerPageUrl);
    }

    public static int inputTypeEmail() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    public static int inputTypeMultiLine() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }

    /**
     * Null when the table has no such column.
     */
    public static String columnTypeOf(String tableName, String columnName) throws Exception {
        ColumnDef columnDef = findColumnNamed(tableName, columnName);
        if (columnDef == null) {
            return null;
        }
        return columnDef.getTypeName();
    }

    /**
     * Merges consecutive rows of the same index into one entry with comma joined column names.
     */
    public static ArrayList<IndexDef> listMergedIndexes(String tableName) throws Exception {
        ArrayList<IndexDef> indices = listIndexInfoSelected(tableName);
        int indexSize = SdaUtil.sizeOf(indices);
        if (indexSize == 0) {
            return null;
        }
        ArrayList<IndexDef> allIndexList = new ArrayList<IndexDef>();
        IndexDef indexInfoData;
        String indexName, columnNames = null;
        for (int i = 0; i < indexSize; i++) {
            indexInfoData = indices.get(i);
            indexName = indexInfoData.getName();
            columnNames = SdaUtil.joinComma(columnNames, indexInfoData.getColumnNames());
            if (SdaUtil.equalsNullSafe(indexName, i + 1 < indexSize ? indices.get(i + 1).getName() : null)) {
                continue;
            }
            allIndexList.add(new IndexDef(indexName, Boolean.valueOf(indexInfoData.isUnique()), columnNames));
            columnNames = null;
        }
        return allIndexList;
    }

    private static int inputTypeDate() {
        return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
    }

    private static int inputTypeDateTime() {
        return InputType.TYPE_CLASS_DATETIME;
    }

    /**
     * Null when no user is stored for that server and database.
     */
    public static String getUserForDb(String serverIp, String dbName) {
        String key = formatKey(serverIp, dbName);
        return (String) sessionStore.get(key + "_user");
    }

    private static ArrayList<IndexDef> listIndexInfoSelected(String tableName) throws Exception {
        return listIndexInfo(getSelectedDbName(), tableName, getActiveConnection());
    }

    /**
     * Raw value, any type, or null.
     */
    public static Object sessionValue(String key) {
        return sessionStore.get(key);
    }

    /**
     * Returns the first site local address, else the first non loopback address.
     */
    public static InetAddress getLocalIpAddress() {
        InetAddress fallback = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
                if (addrs == null) {
                    continue;
                }
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        if (addr.isSiteLocalAddress()) {
                            return addr;
                        }
                        if (fallback == null) {
                            fallback = addr;
                        }
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return fallback;
    }

    /**
     * The stored user stays, so connectWithPrompt can prefill it in the dialog.
     */
    public static void removePasswordForDb(String serverIp, String dbName) {
        String key = formatKey(serverIp, dbName);
        sessionStore.remove(key + "_pass");
    }

    /**
     * Never null: a missing value becomes empty text.
     */
    public static String sessionText(String key) {
        return SdaUtil.nullToEmpty(SdaUtil.toText(sessionValue(key)));
    }

    public static ArrayList<ColumnDef> getColumnsCache() {
        return formsCache;
    }

    private static void clearUserForDb(String serverIp, String dbName) {
        String key = formatKey(serverIp, dbName);
        sessionStore.remove(key + "_user");
    }

    /**
     * Returns the column of the first unique index, else the column of the first index.
     */
    private static String uniqueColumnName(String tableName) {
        String uniqueColumn = null;
        ArrayList<IndexDef> indices = getTableIndexes(tableName);
        int size = SdaUtil.sizeOf(indices);
        IndexDef index;
        String columnName;
        for (int i = 0; i < size; i++) {
            index = indices.get(i);
            columnName = index.getColumnNames();
            if (index.isUnique()) {
                return columnName;
            }
            if (uniqueColumn == null) {
                uniqueColumn = columnName;
            }
        }
        return uniqueColumn;
    }

    public static ArrayList<Object[]> getRowsCache() {
        return rowsCache;
    }

    public static ArrayList<ColumnDef> listColumnsSelected(String tableName) throws Exception {
        return listColumnsJdbc(getSelectedDbName(), tableName, getActiveConnection());
    }

    /**
     * Created on first use; clearCacheLists sets it to null when the connection closes.
     */
    private static HashMap<String, ArrayList<IndexDef>> indexCacheMap() {
        if (indexCache == null) {
            indexCache = new HashMap<>();
        }
        return indexCache;
    }

    public static String getSavedServerIp() {
        return IniFile.getValue(savedServerIpKey);
    }

    /**
     * Null when the table has no columns.
     */
    private static String firstColumnName(String tableName) throws Exception {
        ArrayList<ColumnDef> tableNames = listColumnsSelected(tableName);
        boolean hasTable = SdaUtil.sizeOf(tableNames) > 0;
        return hasTable == false ? null : tableNames.get(0).getName();
    }

    /**
     * Falls back to the DCIM camera folder when no directory is stored.
     */
    public static String getPictureDirectory() {
        String directory = IniFile.getValue("PictureDirectory");
        if (StringUtil.isEmpty(directory)) {
            directory = DbAdminHelper.defaultCameraDir();
        }
        return directory;
    }

    /**
     * Prefers an indexed column and falls back to the first column of the table.
     */
    public static String keyOrFirstColumnName(String tableName) throws Exception {
        String uniqueColumn = uniqueColumnName(tableName);
        if (uniqueColumn == null) {
            uniqueColumn = firstColumnName(tableName);
        }
        return uniqueColumn;
    }

    /**
     * Falls back to the app's storage folder when no directory is stored.
     */
    public static String getSqliteDbDirectory() {
        String directory = IniFile.getValue("SQLiteDbDirectory");
        if (StringUtil.isEmpty(directory)) {
            directory = SdaUtil.appStorageDir();
        }
        return directory;
    }

    /**
     * Returns only the rows of the first unique index, through the cache, for the selected
     * database.
     */
    public static ArrayList<IndexDef> getIndexInfoList(String tableName) {
        return firstUniqueIndexes(getSelectedDbName(), tableName, getActiveConnection());
    }

}
