/*
 * Static helpers around an Android Context: testing for a regular file in app-private storage,
 * deleting one by name, and deriving a device identifier string, plus shared constant keys and the
 * log tag.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.util.UUID;

public class AbstractAndroidContext {

    public static final String APP_LANGUAGE = "app_language_id";
    public static final String ERROR_LOG = "error_log";
    public static final String TAG = "gameapp";

    public static boolean fileExists(Context context, String filename) {
        final File file = context.getFileStreamPath(filename);
        // Both checks are needed, because a directory with that name exists but is not a file and
        // so yields false.
        return file.exists() && file.isFile();
    }

    public static void deleteFile(final Context context, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.deleteFile(name);
            }
        }).run();
    }

    /**
     * Hashes ANDROID_ID to 32 bits, sign-extends it to a long and spreads it into a UUID. For
     * example, a hash of 1 gives high bits 1 and low bits ~(1 << 16), printed as
     * "00000000-0000-0001-ffff-fffffffeffff", and the same ANDROID_ID always yields the same
     * string.
     */
    public static String getDeviceId(Context context) {
        final String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final long id = androidID.hashCode();
        return new UUID(id, ~(id << 16)).toString();
    }
}
