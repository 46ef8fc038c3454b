/*
 * Holds one lazily built table of key/value settings read from the file at ValueUtil.getIniPath().
 * getInstance creates it once and runs init, which resolves the file and loads each line into a
 * Properties object, then calls ValueUtil.resetCaches. Lines wrapped in braces are first decoded
 * through Base64InputStream.decodeIfWrapped. getValue only reads the loaded table.
 */
package midavia.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class SqlConfig {
    private static SqlConfig one;

    private Properties properties = null;
    private String path = null;
    private File file = null;

    private SqlConfig() {
    }

    public static synchronized SqlConfig getInstance() {
        if (one != null) {
            return one;
        }
        one = new SqlConfig();
        try {
            one.init();
        } catch (Exception ex) {
            // Any failure while reading the file surfaces to the caller as an unchecked exception.
            throw new RuntimeException(ex);
        }
        return one;
    }

    private void load() throws Exception {
        // Reloading starts from an empty table, so a missing file leaves no settings rather than
        // stale ones.
        if (properties == null) {
            properties = new Properties();
        } else {
            properties.clear();
        }
        if (path == null || file == null || !file.exists()) {
            return;
        }
        ArrayList<String> lines = FileUtils.readLines(path);
        final int sz = lines == null ? 0 : lines.size();
        for (int i = 0; i < sz; i++) {
            String text = lines.get(i);
            text = Base64InputStream.decodeIfWrapped(text);
            // Blank lines and lines starting with "#" are checked after decoding, so a wrapped
            // comment is skipped too.
            if (ValueUtil.isEmpty(text) || text.startsWith("#")) {
                continue;
            }
            int p = text.indexOf('=');
            // Skips lines with no '=' or an empty key such as "=x"; "a=b=c" splits at the first
            // '=', giving key "a" and value "b=c".
            if (p <= 0) {
                continue;
            }
            String key = ValueUtil.trimText(text.substring(0, p));
            String val = ValueUtil.trimText(text.substring(p + 1));
            properties.put(key, val);
        }
    }

    private void resolveFile() throws Exception {
        // The path is resolved only on the first call; later loads reuse the same file.
        if (file == null) {
            path = ValueUtil.getIniPath();
            file = new File(path);

        }
        load();
    }

    private void init() throws Exception {
        resolveFile();
        notifyLoaded();
    }

    private void notifyLoaded() {
        ValueUtil.resetCaches();
    }

    public String getValue(String name) {
        if (!ValueUtil.isEmpty(name) && properties != null) {
            return properties.getProperty(name);
        }
        return null;
    }
}
