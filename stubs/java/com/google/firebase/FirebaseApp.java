/*
 * Stand-in for Firebase's FirebaseApp (firebase-common), whose components and start-up provider come
 * from library manifests that this build does not merge. It holds the process's default app.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (options == null) {
            throw new NullPointerException("FirebaseOptions must not be null");
        }
        if (defaultApp != null) {
            throw new IllegalStateException("The default FirebaseApp already exists");
        }
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
