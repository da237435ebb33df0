/*
 * Stand-in for Google Sign-In (play-services-auth), which needs the Play services app and Google's
 * accounts. It keeps the app's one signed-in account: the result of the interactive sign-in screen
 * (GoogleSignInClient.getSignInIntent) stores the account chosen there, signOut drops it, and a
 * silent sign-in succeeds only while one is stored.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The sign-in screen's result: an intent with the chosen account's extras (see
     * GoogleSignInAccount), or none when the user backed out.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Sign-in cancelled")));
        }
        signedInAccount = new GoogleSignInAccount(data);
        return Tasks.forResult(signedInAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    static void signOut() {
        signedInAccount = null;
    }
}
