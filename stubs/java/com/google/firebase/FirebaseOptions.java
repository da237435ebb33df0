/*
 * Stand-in for Firebase's FirebaseOptions (firebase-common): the app's Firebase settings, read from
 * the string resources that the google-services build step writes.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Null when the resources hold no google_app_id.
     */
    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return new FirebaseOptions(context.getString(id));
    }
}
