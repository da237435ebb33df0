/*
 * Implements Preferences over the app's private SharedPreferences file, which is named after the
 * package. Five profiling keys are the exception: their values live only in an in-memory map and
 * are lost with the instance. Every getter and putter checks the key against that list first.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelin.mobile.platform.Preferences;
import com.ellelin.mobile.utils.ProfilingUtils;

import java.util.HashMap;
import java.util.Map;

public class AndroidPreferences implements Preferences, ProfilingUtils.ProfilingConstants {

    private final SharedPreferences preferences;

    private Map<String, Object> ramPrefs = new HashMap<>();
    private String[] ramPrefKeys = new String[] {
            "PROF_FPS",
            "PROF_DRAW",
            "PROF_MOTION",
            "PROF_UPD",
            "PROF_GC"
    };

    public AndroidPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The cast is unchecked, so a key stored with another type fails at the caller with
     * ClassCastException; for example, a string put under "PROF_FPS" and then read with
     * getBooleanPreference.
     */
    private <T> T getRamPref(String key, T defaultValue) {
        if (ramPrefs.containsKey(key)) {
            return (T)ramPrefs.get(key);
        }
        return defaultValue;
    }

    /**
     * A linear scan of the five keys; a null key matches none of them and goes to
     * SharedPreferences.
     */
    private boolean isRamPref(String key) {
        for (int i = 0; i < ramPrefKeys.length; ++i) {
            if (ramPrefKeys[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    private void putRamPref(String key, Object value) {
        ramPrefs.put(key, value);
    }

    @Override
    public boolean getBooleanPreference(String key, boolean defValue) {
        if (isRamPref(key)) {
            return getRamPref(key, defValue);
        }
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Exposes the backing store directly, so reads and writes through it bypass the in-memory
     * keys.
     */
    @Deprecated
    public SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public String getStringPreference(String key, String defValue) {
        if (isRamPref(key)) {
            return getRamPref(key, defValue);
        }
        return preferences.getString(key, defValue);
    }

    @Override
    public void putBooleanPreference(String key, boolean value) {
        if (isRamPref(key)) {
            putRamPref(key, value);
            return;
        }
        // commit writes to storage synchronously on the calling thread before returning.
        preferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void putStringPreference(String key, String value) {
        if (isRamPref(key)) {
            putRamPref(key, value);
            return;
        }
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public void removePreference(String key) {
        // apply writes in the background, unlike the puts, which use commit.
        preferences.edit().remove(key).apply();
    }
}
