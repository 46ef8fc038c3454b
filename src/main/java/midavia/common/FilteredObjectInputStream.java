package midavia.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a request or an answer of the database server. Only the classes that these are made of
 * are built: the ones of java.lang, java.util, java.math and java.sql, this app's own classes and
 * arrays of these or of primitives. Any other class is refused before it is loaded.
 */
public class FilteredObjectInputStream extends ObjectInputStream {
    private static final List<String> ALLOWED_PACKAGES = Arrays.asList("java.lang", "java.util", "java.math", "java.sql");

    public FilteredObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName().replaceAll("^\\[+L?|;$", "");
        int dot = name.lastIndexOf('.');
        boolean allowed = dot < 0 ? name.length() == 1
                : ALLOWED_PACKAGES.contains(name.substring(0, dot)) || name.startsWith("midavia.") || name.startsWith("app.");
        if (!allowed) throw new InvalidClassException(desc.getName(), "is not allowed");
        return super.resolveClass(desc);
    }
}
