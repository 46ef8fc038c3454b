/*
 * Static access to localized UI texts from a ResourceBundle named "midavia.androidres.Res" plus
 * the capitalized language that LocaleUtils reports. lookup loads the bundle on first use and
 * keeps it for every later call. The other methods differ only in what they return on failure:
 * getMessage returns a marked key, findMessage returns null and getMessageOrKey returns the key
 * itself. format fills the {0}..{3} placeholders of a looked-up message.
 */
package midavia.sdautil;

import java.util.ResourceBundle;

public class Messages {


    /**
     * Once loaded, this bundle is never replaced, so later lookups keep the language chosen on
     * first use.
     */
    protected static ResourceBundle bundle;


    private static final String appNameKey = "MidaVia.app.long.name";


    public static String getAppName() {

        return getMessage(appNameKey);

    }


    /**
     * A missing bundle or key makes lookup throw. For example, getMessage("Foo") then returns
     * "(res.key?)Foo".
     */
    public static String getMessage(String key) {
        try {
            return lookup(key);
        } catch (Exception ex) {
            return "(res.key?)" + key;
        }

    }

    public static String format(String pattern, String param1) {
        return format(pattern, param1, null, null, null);
    }


    public static String format(String pattern, String param1, String param2) {
        return format(pattern, param1, param2, null, null);
    }


    public static String format(String pattern, String param1, String param2, String param3) {
        return format(pattern, param1, param2, param3, null);
    }


    /**
     * Substitution stops at the first null parameter, and later placeholders stay as they are.
     * format(p, null, "b") returns the plain message, and an empty parameter removes its
     * placeholder.
     */
    public static String format(String pattern, String param1, String param2, String param3, String param4) {
        String m = getMessage(pattern);

        if (param1 == null) {
            return m;
        }

        String m1 = StringUtil.replaceAll(m, "{0}", param1);

        if (param2 == null) {
            return m1;
        }

        String m2 = StringUtil.replaceAll(m1, "{1}", param2);

        if (param3 == null) {
            return m2;
        }

        String m3 = StringUtil.replaceAll(m2, "{2}", param3);

        if (param4 == null) {
            return m3;
        }

        String m4 = StringUtil.replaceAll(m3, "{3}", param4);

        return m4;
    }


    public static String getCancel() {
        return Messages.getMessage("Cancel");
    }


    /**
     * If getBundle fails, bundle stays null, so the next call tries to load it again.
     */
    public static String lookup(String key) throws Exception {
        try {

            if (bundle == null) {
                bundle = ResourceBundle.getBundle("midavia.androidres.Res" + LocaleUtils.getCapitalizedLanguage());
            }

            return bundle.getString(key);

        } catch (Exception e) {
            throw e;
        }
    }

    public static String getConnectToServer() {
        return getMessage("Connect.To.Server");
    }

    public static String findMessage(String key) {
        try {
            return lookup(key);
        } catch (Exception ex) {
        }
        return null;
    }

    public static String getDatabase() {
        return Messages.getMessage("Database");
    }

    /**
     * Spaces become dots before the lookup, so "Connect To Server" looks up "Connect.To.Server".
     * When nothing is found, the original key with its spaces is returned.
     */
    public static String getMessageOrKey(String key) {
        if (StringUtil.isEmpty(key)) {
            return null;
        }

        String k = key;
        k = StringUtil.replaceAll(k, " ", ".");
        String s = findMessage(k);
        if (s == null) {
            return key;
        }
        return s;
    }

    public static String getDbTable() {
        return Messages.getMessage("DbTable");
    }

    public static String getEmptyCommand() {
        return Messages.getMessage("EmptyCommand");
    }

    public static String getError() {
        return Messages.getMessage("Error");
    }

    public static String getInfo() {
        return Messages.getMessage("Info");
    }

    public static String getLater() {
        // Uses getMessageOrKey, so a missing entry shows "Later" and not a marked key.
        return Messages.getMessageOrKey("Later");
    }

    public static String getNewCommand() {
        return Messages.getMessage("NewCommand");
    }

    public static String getNo() {
        return Messages.getMessage("No");
    }

    public static String getOk() {
        return Messages.getMessage("OK");
    }

    public static String getOperations() {
        return Messages.getMessage("Operations");
    }

    public static String getOptions() {
        return Messages.getMessage("Options");
    }

    public static String getWarning() {
        return Messages.getMessage("Warning");
    }

    public static String getYes() {
        return Messages.getMessage("Yes");
    }

}
