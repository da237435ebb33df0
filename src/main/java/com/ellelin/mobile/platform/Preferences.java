/*
 * Reads, writes and removes boolean and string values under string keys; each getter takes a
 * default value.
 */
package com.ellelin.mobile.platform;

public interface Preferences {
    boolean getBooleanPreference(String key, boolean defValue);

    String getStringPreference(String key, String defValue);

    void putBooleanPreference(String key, boolean value);

    void putStringPreference(String key, String value);

    void removePreference(String key);
}
