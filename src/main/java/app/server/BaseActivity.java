package app.server;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.support.io.StreamUtils;
import midavia.sdautil.SdaUtil;

/**
 * Puts the app's web page in place for RestServer: the files under the assets folder "web" are
 * copied into SdaUtil.webResourceDir(), from where RestServer serves them.
 */
public class BaseActivity {
    private static final String WEB_ASSETS = "web";

    private final Activity activity;
    private int fileCount;

    public BaseActivity(Activity activity) {
        this.activity = activity;
    }

    public void initialize() throws IOException {
        fileCount = copyAssets(activity.getAssets(), WEB_ASSETS, new File(SdaUtil.webResourceDir()));
    }

    public String getStartupMessage() {
        return "Web files: " + fileCount + " in " + SdaUtil.webResourceDir();
    }

    /**
     * A path without children is a file. Existing files are replaced.
     */
    private int copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            target.getParentFile().mkdirs();
            byte[] data = StreamUtils.readStreamBytes(assets.open(path));
            OutputStream out = new FileOutputStream(target);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return 1;
        }
        int count = 0;
        for (String child : children) {
            count += copyAssets(assets, path + "/" + child, new File(target, child));
        }
        return count;
    }
}
