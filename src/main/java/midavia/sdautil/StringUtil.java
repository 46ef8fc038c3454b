/*
 * Static string helpers that treat null like an empty string through length. They include
 * index-clamping substrings, before/after-separator splits, literal replacement, parameter
 * extraction from "name=value" lists and yes/no parsing that also accepts "evet"/"hayir". Most
 * return the input unchanged or null instead of throwing when the input is null or empty.
 */
package midavia.sdautil;

public class StringUtil {
    
    private static final String turkishTrue="evet";
    private static final String turkishFalse="hayir";    

    public static final String yesValue="yes";    
    private static final String trueValue="true";
    public static final String noValue="no";
    private static final String falseValue="false";    
         
    
    /**
     * null gives "", so a missing value is not shown as "no".
     */
    public static String toYesNo(Boolean value) {
        
        if (value == null) {
            return "";
        }

        return (value ? yesValue : noValue);
    }
    
    public static String beforeEquals(String s) {
        return beforeFirst(s, "=");
    }
    
    public static String left(String s, int count) {
        
        if (length(s) > count) {
            return s.substring(0, count);
        } else {
            return s;
        }
    }
    
    /**
     * null or "" is returned as it is; a start at or past the end gives "". The end is clamped, so
     * substring("abc", 1, 10) gives "bc"; other bad indexes are caught and give "".
     */
    public static String substring(String s, int beginIndex, int endIndex) {
        
        int len = length(s);
        
        if (len <= 0) {
            return s;
        }
        
        if (beginIndex >= len) {
            return "";
        }
        
        try {
            return s.substring(beginIndex, endIndex > len ? len : endIndex);
        } catch (Exception ignore) {
            return "";
        }
    }
    
    public static String getParameter(String s, String paramName) {
        return getParameter(s, paramName, ";&");
    }




    /**
     * For example s may be a string like 'param1=1;param2=2'
     */
    public static String getParameter(String s, String paramName, String separators) {

        // A match must sit at the start or follow a separator, a newline or a space. The value
        // runs to the next separator or to the end and may be empty. For example, "a=1;b=2" with
        // "b" gives "2".
        if (isEmpty(s) || isEmpty(paramName)) {
            return null;
        }

        String names = paramName + "=";
        int x = s.indexOf(names);
        if (x < 0) {
            return null;
        }

        if (x >= 1) {
            char separator = s.charAt(x - 1);
            if (separators.indexOf(separator) < 0 && separator != '\n' && separator != ' ') {
                // Retries on the text after the first character of the rejected match. With
                // "xb=5;b=2", the "b=" after 'x' is skipped and the result is "2".
                return getParameter(s.substring(x + 1), paramName, separators);
            }
        }

        int start = x + names.length();
        int i = start;
        int len = s.length();
        while (i < len) {
            if (separators.indexOf(s.charAt(i)) >= 0) {
                break;
            }
            i++;
        }

        return s.substring(start, i);
    }




    public static String afterEquals(String s) {
        return afterFirst(s, "=");
    }
    

    public static String abbreviate(String str, int maxWidth) {
        // The result is maxWidth long, including "..": abbreviate("abcdef", 5) gives "abc..".
        // Widths of 2 or less return the string unchanged.
        if (maxWidth <= 2 || length(str) <= maxWidth) {
            return str;
        } else {
            return str.substring(0, maxWidth - 2) + ".." ;
        }
    }
    
    /**
     * Returns null when the separator is absent, and "" when the string ends with it. For example,
     * afterLast("a.b.c", ".") gives "c".
     */
    public static String afterLast(String s, String separator) {
        
        if (isEmpty(s) || isEmpty(separator)) {
            return null;
        }
        
        int i = s.lastIndexOf(separator);
        if (i < 0) {
            return null;
        } else {
            return substringFrom(s, i+length(separator));
        }
    }
    
    /**
     * Replaces literal text, not a regex, from left to right. start moves past the inserted text,
     * so a replacement that contains substr is not scanned again; replaceAll("a.b.c", ".", "..")
     * gives "a..b..c". At most Short.MAX_VALUE (32767) replacements are made.
     */
    public static String replaceAll(String s, String substr, String by) {
        
        if (isEmpty(s) || isEmpty(substr) || by == null) {
            return s;
        }
        
        int start = 0;

        for (int count = 0; count < Short.MAX_VALUE; count++) {
            
            int x = s.indexOf(substr, start);
            
            if (x < 0) {
                break;
            } else {
                s = substring(s, 0, x) + by + substringFrom(s, x + substr.length());
                start = x + by.length();
            }
            
        }
        
        return s;
    }
    
    
    /**
     * Unlike beforeFirst, a string with no dot is returned whole, not as null.
     */
    public static String beforeDot(String s) {
        
        if (isEmpty(s)) {
            return s;
        }
        
        int dotIndex = s.indexOf(".");
        
        if (dotIndex < 0) {
            return s;
        } else {
            return substring(s, 0, dotIndex);
        }
    }    
    
    public static String substringFrom(String s, int beginIndex) {
        
        int len = length(s);
        
        if (len <= 0) {
            return s;
        }
        
        if (beginIndex >= len) {
            return "";
        }
        
        try {
            return s.substring(beginIndex);
        } catch (Exception ignore) {
            return "";
        }
    }        
    
    
    /**
     * Returns null when the separator is missing, "" when the string starts with it.
     */
    public static String beforeFirst(String s, String sep) {
        
        if (isEmpty(s) || isEmpty(sep)) {
            return null;
        }
        
        int x = s.indexOf(sep);
        if (x < 0) {
            return null;
        } else {
            return substring(s, 0, x);
        }
        
    }
    
    /**
     * Replace the first occurrence of substr by the given string
     */
    public static String replaceFirst(String src, String substr, String by) {
        
        if (isEmpty(src)) {
            return src;
        }
        
        int x = src.indexOf(substr);
        
        if (x < 0) {
            return src;
        }
        
        return substring(src, 0, x) + by + substringFrom(src, x + substr.length());
    }    
    
      
    /**
     * "a." gives "", while a string with no dot gives null.
     */
    public static String afterDot(String s) {
        
        if (isEmpty(s)) {
            return null;
        }
        
        int dotIndex = s.indexOf(".");
        
        if (dotIndex < 0) {
            return null;
        }
        
        return substringFrom(s, dotIndex + 1);  //  want to exclude the dot itself
    }
    
    
    public static String abbreviateTrimmed(String str, int maxWidth) {
        
        // Trims before measuring, so surrounding spaces do not count toward maxWidth.
        String t = trim(str);
        
        if (maxWidth <= 2 || length(t) <= maxWidth) {
            return t;
        } else {
            return t.substring(0, maxWidth - 2) + ".." ;
        }
    }
    
    
    
    public static String afterFirst(String s, String sep) {
        
        if (isEmpty(s) || isEmpty(sep)) {
            return null;
        }
        int i = s.indexOf(sep);
        if (i < 0) {
            return null;
        } else {
            return substringFrom(s, i+length(sep));
        }
    }    
    
    
    public static boolean isEmpty(String s) {
        
        return length(s) == 0;
    }
    
    public static boolean isNotEmpty(String s) {
        return length(s) > 0;
    }
    
    
    
    
    /**
     * Checks whether given string is false
     */
    public static boolean isFalse(String str) {
        
        if (isEmpty(str)) {
            return false;
        }
        
        return (   str.equalsIgnoreCase(noValue) 
                || str.equalsIgnoreCase(falseValue) 
                || str.equalsIgnoreCase(turkishFalse));
        
    }    
    

    public static boolean isTrue(String str) {
        
        if (isEmpty(str)) {
            return false;
        }
        
        return (   str.equalsIgnoreCase(yesValue) 
                || str.equalsIgnoreCase(trueValue) 
                || str.equalsIgnoreCase(turkishTrue));
    }
    
    public static int length(String s) {
        if (s == null) {
            return 0;
        } else {
            return s.length();
        }
    }
    
    /**
     * null and "" come back unchanged, not as a new string.
     */
    public static String trim(String s) {
        
        if (isEmpty(s)) {
            return s;
        }
        
        return s.trim();
    }    
}
