/*
 * Checks that IniFile stores settings so the key names do not appear in the file's text, where
 * every line that is not empty is a single brace-wrapped token with no '=' or whitespace. Values,
 * including non-ASCII text, must read back unchanged after a reload.
 */
package midavia.sdautil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import midavia.common.TestAppDir;

public class IniFileTest {

    @Test
    public void settingsAreWrittenEncodedAndReadBack() throws Exception {
        TestAppDir.init();
        IniFile.setValue("TestServerIp", "10.0.2.2");
        IniFile.setValue("TestUser", "Çağrı");
        IniFile.getInstance().reload(); // saves the changes, then loads the file again

        String text = new String(Files.readAllBytes(Paths.get(SdaUtil.confFilePath())), StandardCharsets.UTF_8);
        assertFalse(text.contains("TestServerIp"));
        // \R matches any line break, so the check holds for either line ending.
        for (String line : text.split("\\R")) assertTrue(line, line.isEmpty() || line.matches("\\{[^{}=\\s]+\\}"));
        assertEquals("10.0.2.2", IniFile.getValue("TestServerIp"));
        assertEquals("Çağrı", IniFile.getValue("TestUser"));
    }
}
