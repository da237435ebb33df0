package com.ellelin.mobile.api.facebook;

/**
 * Told when the logged-in user's profile changes.
 */
public interface ProfileListener {
    void onChanged();
}
