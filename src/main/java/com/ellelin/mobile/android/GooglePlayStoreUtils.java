/*
 * Reports whether the package com.android.vending is installed and enabled. It reads the package's
 * enabled setting from PackageManager and wraps it in an immutable GooglePlayStoreState, recording
 * a missing package as a sentinel code instead of an exception.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class GooglePlayStoreUtils {
    private static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";
    /**
     * Differs from every PackageManager COMPONENT_ENABLED_STATE_* constant, which are small
     * non-negative numbers, so isInstalled can tell it apart.
     */
    public static final int CODE_APP_NOT_INSTALLED = -1000;

    @NonNull
    public static GooglePlayStoreState isGooglePlayStoreInstalledAndEnabled(@NonNull Context context) {
        try {
            final int storeAppEnabledSetting =
                context.getPackageManager().getApplicationEnabledSetting(GOOGLE_PLAY_STORE_PACKAGE);

            return new GooglePlayStoreState(storeAppEnabledSetting);
        } catch (IllegalArgumentException e) {
            return new GooglePlayStoreState(CODE_APP_NOT_INSTALLED);
        }
    }

    @SuppressWarnings("unused")
    public static final class GooglePlayStoreState {
        private final int enabledSetting;

        public int getEnabledSetting() {
            return enabledSetting;
        }

        /**
         * DEFAULT counts as enabled; the disabled states and the sentinel give false.
         */
        public boolean isEnabled() {
            return enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                    enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }

        public boolean isInstalled() {
            return enabledSetting != CODE_APP_NOT_INSTALLED;
        }

        private GooglePlayStoreState(int enabledSetting) {
            this.enabledSetting = enabledSetting;
        }
    }
}
