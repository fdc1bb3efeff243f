/*
 * A static check that returns true on the first sign it finds: test-keys in Build.TAGS (guarded
 * against null), then each listed path in order. It returns false only when nothing matches.
 */
package app.crash;

import android.os.Build;

import java.io.File;

/**
 * A device counts as rooted when it runs a test-keys build or has an su binary on a usual path.
 */
public final class RootChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS)
            if (new File(path).exists()) return true;
        return false;
    }
}
