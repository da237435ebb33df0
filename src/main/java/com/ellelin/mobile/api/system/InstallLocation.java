package com.ellelin.mobile.api.system;

/**
 * Where the app is installed. The bridge sends the ordinal.
 */
public enum InstallLocation {
    INTERNAL_STORAGE,
    SDCARD_STORAGE
}
