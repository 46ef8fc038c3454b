/*
 * Holds build-wide constants plus mode-dependent static flags that applyMode derives from an index
 * into MODE_NAMES, where 0 is PROD, 1 is TEST and 2 is DEV. Static fields are set in text order.
 * buildKey and MODE_NAMES therefore exist before the static block calls applyMode with the default
 * index at class load.
 */
package midavia.sdautil;

public class AppConfig {
    public static final double VERSION = 3.51;
    private static final int PROD_INDEX = 0, DEV_INDEX = 2, LAST_MODE_INDEX = 2;
    public static final boolean ALLOW_LOGGING = true;
    // mode index applied when the class is loaded
    private static final int DEFAULT_INDEX = PROD_INDEX;
    public static final boolean ALLOW_REMOTE = true;
    private static final int BUILD_YEAR = 2022;
    public static final String BANNER = "SSqlDbAdmin; CTXVer:" + VERSION;
    public static String modeName;
    public static boolean isProd, isDev;
    public static String versionLabel;
    public static int devRowLimit;
    public static final String FEATURE_TAG = "sda_advanced_v1";
    protected static final String PRODUCT_PREFIX = "SDA";
    public static final String WHAT_KEY = "what";
    public static final String MSG_KEY = "msg";
    public static final String CHARSET = "UTF-8";
    private static final String buildKey = SdaUtil.formatDate(8, 1, BUILD_YEAR);
    private static final String[] MODE_NAMES = {"PROD", "TEST", "DEV"};
    static {
        applyMode(DEFAULT_INDEX);
    }
    /**
     * This runs after the static block and stores DEFAULT_INDEX again, the same value applyMode
     * has already written.
     */
    private static int modeIndex = DEFAULT_INDEX;

    /**
     * An index outside 0 to 2 makes the array lookup throw. Only DEV gets a row limit of 300;
     * every other mode gets 0.
     */
    public static void applyMode(int newModeIndex) {
        modeIndex = newModeIndex;
        modeName = MODE_NAMES[newModeIndex];
        isProd = (modeIndex == PROD_INDEX);
        isDev = (modeIndex == DEV_INDEX);
        versionLabel = VERSION + ", " + buildKey + (isProd ? "" : (", !" + modeName + "_d1"));
        devRowLimit =  isDev ? 300 : 0;
    }

}
