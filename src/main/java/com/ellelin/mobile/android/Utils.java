/*
 * Static helpers over an Android Context: system feature checks, the launcher activity's class
 * name, and locale lookups that branch on API level.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.os.Build;

public class Utils {
    public static Context getContext() {
        return AndroidModules.ContextProvider.getContext();
    }

    /**
     * Like isAppRunningOnGPG, this is true only when the package manager reports the named system
     * feature.
     */
    public static boolean isAppRunningOnChromebook(Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc");
    }

    public static boolean isAppRunningOnGPG(Context context) {
        return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    /**
     * Assumes this package has a launch intent; getLaunchIntentForPackage returns null otherwise,
     * and the chained call then throws a NullPointerException.
     */
    public static String getLaunchActivityClassName(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
    }

    public static class Locale {
        public static java.util.Locale getCurrentLocale() {
            return getCurrentLocale(getContext());
        }

        public static java.util.Locale getCurrentLocale(Context context) {
            // From API 24 the configuration holds a locale list, and its first entry is used;
            // older versions expose a single deprecated field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.getResources().getConfiguration().getLocales().get(0);
            } else {
                //noinspection deprecation
                return context.getResources().getConfiguration().locale;
            }
        }

        public static java.util.Locale forLanguageTag(String tag) {
            // Below API 21, tags are split by hand after turning '_' into '-'. "en_US" gives
            // Locale("en","US"), only the first two parts of longer tags are used, and null, empty
            // or separator-only tags fall back to the current locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return java.util.Locale.forLanguageTag(tag);
            }

            if (tag == null || tag.isEmpty()) {
                return getCurrentLocale();
            }

            String[] items = tag.replace('_', '-').split("-");
            if (items.length == 1) {
                return new java.util.Locale(items[0]);
            } else if (items.length >= 2) {
                return new java.util.Locale(items[0], items[1]);
            }
            return getCurrentLocale();
        }
    }
}
