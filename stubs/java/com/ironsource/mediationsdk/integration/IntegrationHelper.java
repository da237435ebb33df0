/*
 * Stand-in for the ironSource mediation SDK 7.x (see IronSource): the integration check, which
 * logs under the tag "IntegrationHelper" whether the app declares the permissions the SDK needs.
 */
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IntegrationHelper {
    private static final String TAG = "IntegrationHelper";

    public static void validateIntegration(Activity activity) {
        Log.i(TAG, "Verifying Integration:");
        List<String> declared = Collections.emptyList();
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                declared = Arrays.asList(requested);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + activity.getPackageName());
        }
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            Log.i(TAG, permission + (declared.contains(permission) ? " - VERIFIED" : " - MISSING"));
        }
    }
}
