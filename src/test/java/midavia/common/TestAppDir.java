package midavia.common;

import java.io.File;
import java.nio.file.Files;

/**
 * The app folder for tests: a temporary folder given to the code through appStorageRootDir, set
 * once before ValueUtil first reads it.
 */
public class TestAppDir {
    public static synchronized String init() throws Exception {
        if (System.getProperty("appStorageRootDir") == null) {
            File dir = Files.createTempDirectory("backend").toFile();
            dir.deleteOnExit();
            System.setProperty("appStorageRootDir", dir.getPath());
        }
        return ValueUtil.getAppDir();
    }
}
