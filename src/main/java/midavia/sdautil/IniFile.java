/*
 * Keeps one shared set of key/value settings in memory, loaded from the configuration file and
 * written back to it. getInstance creates the single object under a lock; the constructor calls
 * reload, which resolves the file path on first use, saves any pending changes and then loads.
 * load passes each line through Base64InputStream.decodeWrapped and stores trimmed key/value
 * pairs. put records changes and sets the modified flag; save rewrites the file, keeping comments
 * and the order of existing entries, adding new keys at the end and encrypting each non-empty line
 * when encoding is on.
 */
package midavia.sdautil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Key/value settings read from and written back to the configuration file.
 */
public class IniFile {
    
    
    /**
     * Assigned by createInstance before init runs, so it is already visible while init executes.
     */
    private static IniFile instance;

    private String filePath;
    /**
     * Taken from the file timestamp after every reload; File.lastModified gives 0 when the file
     * does not exist.
     */
    private long lastModified;
    private File file;
    private Properties properties;

    /**
     * Entry whose value can switch off line encryption during save; it is consulted only while
     * SdaUtil.DEFAULT_BYTE is nonzero.
     */
    private final String encodingKeyName="iniFileEncode";

    /**
     * Set by put when a value really changes and cleared by save once the file is written.
     */
    private boolean modified;

    private IniFile() {

        try {
            modified = false;
            // modified is still false here, so this first reload only loads; any failure is
            // rethrown unchecked.
            reload();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }



    /**
     * Removes only the first line that starts with the exact text name + "=", with no spaces
     * before '='. Returns its index, or -1 when there is none or lines is null.
     */
    private int removeEntryLine(List lines, String entryName) {

        int lineCount = (lines == null ? 0 : lines.size());
        for (int i = 0; i < lineCount; i++) {

            String line = (String) lines.get(i);
            if (line != null && line.startsWith(entryName + "=")) {
                lines.remove(i);
                return i;
            }

        }

        return -1;


    }    

    /**
     * Set parameter value to use wherever in project.
     * 
     * @return the key if the value was changed, otherwise null
     */
    public static Object setValue(String key, String value) {
        // Changes only the values in memory; the file is written only when a later reload finds
        // the modified flag set.
        return getInstance().put(key, value);
    }

    public static String getValue(String key) {
        return getInstance().getProperty(key);
    }


    /**
     * The common path reads the field without locking; createInstance checks it again under the
     * lock.
     */
    public static IniFile getInstance() {

        IniFile r;

        r = instance;

        if (r != null) {
            return r;
        }

        r = createInstance();

        return r;
    }


    private static synchronized IniFile createInstance() {

        if (instance != null) {
            return instance;
        }

        IniFile r = new IniFile();
        instance = r;
        
        r.init();

        return r;
    }



    /**
     * Reads the file into the properties; returns false if the file does not exist.
     */
    private boolean load() throws Exception {

        // Clearing first means that a missing file leaves an empty set rather than stale values.
        if (properties == null) {
            properties = new Properties();
        } else {
            properties.clear();
        }

        if (filePath == null || file == null || !file.exists()) {
            return false;
        }

        List<String> lines;
        lines = FileUtils.readLines(filePath);


        int lineCount = (lines == null ? 0 : lines.size());
        for (int i = 0; i < lineCount; i++) {

            String l = lines.get(i);


            String line = Base64InputStream.decodeWrapped(l);

            if (StringUtil.isEmpty(line) || line.startsWith("#")) {
                continue;
            }

            int equalsIndex = line.indexOf('=');
            // Skips lines with no '=' and lines that start with '='. For example "=x" is dropped,
            // and " a = b " becomes key "a" with value "b"; a repeated key keeps its last value.
            if (equalsIndex <= 0) {
                continue;
            }

            String key = StringUtil.trim(line.substring(0, equalsIndex));
            String value = StringUtil.trim(line.substring(equalsIndex + 1));

            properties.put(key, value);
        }


        return true;

    }


    private void init() {
        
        SdaUtil.resetCaches();
        
    }
    


    /**
     * Writes the values back to the file, keeping comment lines and the order of existing entries.
     * Returns true if the file was written.
     */
    private boolean save() throws Exception {

        // Without a change made through put, the file is left untouched.
        if (!modified || properties == null) {
            return false;
        }

        List<String> oldLines;

        if (FileUtils.exists(filePath)) {

            oldLines = FileUtils.readLines(filePath);

        } else {

            String newFolder = SdaUtil.parentPath(filePath);

            FileUtils.makeDirs(newFolder);

            oldLines = null;
        }

        List<String> lines = new ArrayList<String>();



        int oldLineCount = (oldLines == null ? 0 : oldLines.size());
        // Encryption starts on only when DEFAULT_BYTE is nonzero; an iniFileEncode entry can then
        // turn it off through isEncodeValue.
        boolean encode = SdaUtil.DEFAULT_BYTE != 0;
        List updatedList = new ArrayList();

        for (int i = 0; i < oldLineCount; i++) {

            String l = oldLines.get(i);

            String line = Base64InputStream.decodeWrapped(l);

            if (StringUtil.isEmpty(line) || line.startsWith("#")) {

                lines.add(line);
                continue;

            } else {

                int equalsIndex = line.indexOf("=");
                if (equalsIndex < 0) {
                    // A line with no '=' or with an empty key is kept but prefixed with "#!!!", so
                    // the next load treats it as a comment.
                    lines.add("#!!!" + line);
                    continue;
                }

                String oldKey = StringUtil.trim(line.substring(0, equalsIndex));
                if (StringUtil.isEmpty(oldKey)) {
                    lines.add("#!!!" + line);
                    continue;
                }

                // A key seen earlier has its earlier output line removed and is written again
                // here. For old lines a=1, b=2, a=3, the output is b=…, then a=….
                if (updatedList.contains(oldKey)) {
                    removeEntryLine(lines, oldKey);
                } else {
                    updatedList.add(oldKey);
                }

                // The in-memory value wins. A key missing from properties keeps its old text from
                // the file; a key whose stored value is not a String is dropped.
                String value = properties.getProperty(oldKey);
                if (value == null) {

                    if (properties.containsKey(oldKey)) {
                        continue;
                    }

                    value = StringUtil.trim(line.substring(equalsIndex + 1));
                }

                lines.add(oldKey + "=" + value);

                if (encode && SdaUtil.equalsNullSafe(oldKey,encodingKeyName)) {
                    encode = isEncodeValue(value);
                }
            }

        }

        // Removing the keys already written leaves only new keys for the loop below. save is
        // called only from reload, which loads again right after, so these entries are read back
        // from the file.
        for (int i = 0; i < updatedList.size(); i++) {
            Object key = updatedList.get(i);
            properties.remove(key);
        }

        // A blank separator line (null writes only the line separator) goes before the new keys
        // when the old file did not end with an empty line.
        if (oldLineCount >= 1 && properties.size() >= 1 && StringUtil.isNotEmpty(oldLines.get(oldLineCount - 1))) {
            lines.add(null);
        }

        // New keys follow the Properties hash order, not the order in which they were added.
        Iterator iterator = properties.keySet().iterator();

        while (iterator.hasNext()) {

            String key = (String) iterator.next();
            String value = properties.getProperty(key);
            lines.add(key + "=" + SdaUtil.nullToEmpty(value));
            
            if (encode && SdaUtil.equalsNullSafe(key,encodingKeyName)) {
                encode = isEncodeValue(value);
            }            
        }

        
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < lines.size(); i++) {
        
            String line = lines.get(i);
            
            // Encoding is decided only after every line has been collected, so an iniFileEncode
            // entry affects lines written before it too; empty lines are never encrypted.
            if (StringUtil.isNotEmpty(line)) {
                
                if (encode) {
                    line = Encryptor.encrypt(line);
                }
                
                sb.append(line);
            }
            
            sb.append(SdaUtil.LINE_SEPARATOR);
            
        }
        
        FileUtils.writeText(filePath, sb.toString());


        modified = false;

        return true;
    }



    /**
     * sets a value for a specified key
     * @return the key if the value was changed, null if it was unchanged or could not be set
     */
    public Object put(String key, String value) {

        // properties is null only before the first load; an empty key is refused.
        if (properties == null || StringUtil.isEmpty(key)) {
            return null;
        }

        // Setting the same value again returns null and leaves the modified flag unset.
        if (SdaUtil.equalsNullSafe(properties.getProperty(key), value)) {
            return null;
        }

        modified = true;
        properties.setProperty(key, value);
        return key;
    }

    public String getProperty(String key) {
        if (StringUtil.isEmpty(key) || properties == null) {
            return null;
        }
        return properties.getProperty(key);
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isModified() {
        return modified;
    }

    // A negative default lets the value decide; otherwise the default alone decides.
    public boolean isEncodeValue(String value) {
        // With a negative default, encryption is on unless the value is "no", "false" or "hayir"
        // in any case. A positive default always gives true, and zero always gives false.
        byte b = SdaUtil.DEFAULT_BYTE;
        if (b < 0) {
            return !StringUtil.isFalse(value);
        } else {
            return b > 0;
        }
    }
    
    public void reload() throws Exception {
        
        if (file == null) {
            
            filePath = SdaUtil.confFilePath();
            file = new File(filePath);
        }
        
        // Pending edits are written first, because load clears properties and would otherwise lose
        // them.
        if (modified) {
            save();
        }
        
        load();
        
        lastModified = file.lastModified();
        
    }


}
