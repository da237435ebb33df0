/*
 * Locates writable app storage directories on Android and reports them as absolute path strings,
 * or null when one is unavailable. initialize must run first. It stores the Activity in a static
 * field shared by every instance and registers this class's constructor as the supplier
 * AndroidStorageApiProtocol uses when linking handles. Each getter picks a candidate directory,
 * proves it writable with test, and turns any exception into a null result.
 */
package com.ellelin.mobile.api.storage;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AndroidStorageApi implements StorageApiProtocol {

    /**
     * Static, so all instances use the Activity from the latest initialize; before that it is
     * null, and the getters' catch blocks turn the resulting exception into null.
     */
    private static Activity context;

    private static File findSDCardDir() {
        File[] list = context.getExternalFilesDirs(null);
        // No external files directories at all means no SD card to report.
        if (list.length == 0) {
            return null;
        }
        // Before API 21 the last entry is taken as the removable storage
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return list[list.length - 1];
        }
        // Returns the first entry that is both not emulated and removable; if none qualifies the
        // result is null.
        for (int i = 0; i < list.length; i++) {
            File file = list[i];
            if (!Environment.isExternalStorageEmulated(file)) {
                if (Environment.isExternalStorageRemovable(file)) {
                    return file;
                }
            }
        }
        return null;
    }

    public static void initialize(Activity context) {
        AndroidStorageApi.context = context;
        AndroidStorageApiProtocol.initialize(AndroidStorageApi::new);
    }

    @SuppressWarnings ("ResultOfMethodCallIgnored")
    private static boolean test(File dir) {
        if (dir == null) {
            return false;
        }

        boolean result = false;
        // Writes 1024 bytes of 0xff to a ".touch" file; only a completed write counts as writable,
        // and the finally block deletes the file either way.
        File touch = new File(dir, ".touch");
        try (FileOutputStream out = new FileOutputStream(touch)) {
            byte[] bytes = new byte[1024];
            Arrays.fill(bytes, (byte) 0xff);
            out.write(bytes);
            result = true;
        } catch (IOException error) {
            result = false;
        } finally {
            touch.delete();
        }
        return result;
    }

    @Override
    public String getCacheDir() {
        try {
            File file = context.getFilesDir();
            if (test(file)) {
                return file.getAbsolutePath();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public String getExternalFilesDir() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File file = context.getExternalFilesDir(null);
                if (test(file)) {
                    return file.getAbsolutePath();
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    @Override
    public String getSDCardDir() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File path = findSDCardDir();
                if (path != null) {
                    // Uses a subdirectory named after the package, creating it when absent; if
                    // mkdirs fails the method returns null.
                    path = new File(path, context.getPackageName());
                    if (path.exists() || path.mkdirs()) {
                        if (test(path)) {
                            return path.getAbsolutePath();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            //exception during directory checking means an empty path is returned
        }

        return null;
    }
}
