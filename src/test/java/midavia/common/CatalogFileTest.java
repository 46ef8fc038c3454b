/*
 * Writes a catalog with two sections, a user and a table's columns, in encoded form with
 * ValueUtil.writeIniFile. It then checks that each line is either empty or wrapped in braces, and
 * parses the file back expecting an equal map.
 */
package midavia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;

public class CatalogFileTest {
    @Test
    public void encodedCatalogIsReadBack() throws Exception {
        TestAppDir.init();
        File file = File.createTempFile("catalog", ".sdb");
        HashMap<String, HashMap<String, String>> catalog = new LinkedHashMap<>();
        HashMap<String, String> user = new LinkedHashMap<>();
        // The value holds a non-ASCII letter and an equals sign, both of which must survive the
        // round trip.
        user.put("pass", "şifre=1");
        catalog.put("[DbUser:admin]", user);
        HashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("ID", "INTEGER NOT NULL");
        columns.put("NAME", "VARCHAR(20)");
        catalog.put("[TableColumns:T]", columns);

        // With the flag set to true, the written lines are encoded, which the following loop
        // checks line by line.
        assertTrue(ValueUtil.writeIniFile(file.getPath(), catalog, true));
        for (String line : Files.readAllLines(file.toPath())) {
            assertTrue(line, line.isEmpty() || (line.startsWith("{") && line.endsWith("}")));
        }
        assertEquals(catalog, ValueUtil.parseIniFile(file.getPath()));
        file.delete();
    }
}
