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
            final File dir = Files.createTempDirectory("backend").toFile();
            System.setProperty("appStorageRootDir", dir.getPath());
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir)));
        }
        return ValueUtil.getAppDir();
    }

    public static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) delete(files[i]);
        file.delete();
    }
}
