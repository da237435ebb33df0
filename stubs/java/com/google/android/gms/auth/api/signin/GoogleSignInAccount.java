/*
 * Stand-in for Google Sign-In's account (play-services-auth). The sign-in screen hands the chosen
 * account over as string extras of its result: id, idToken, displayName, givenName, familyName,
 * photoUrl, serverAuthCode.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    private final Intent data;

    GoogleSignInAccount(Intent data) {
        this.data = new Intent(data);
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getIdToken() {
        return data.getStringExtra("idToken");
    }

    public String getDisplayName() {
        return data.getStringExtra("displayName");
    }

    public String getGivenName() {
        return data.getStringExtra("givenName");
    }

    public String getFamilyName() {
        return data.getStringExtra("familyName");
    }

    public Uri getPhotoUrl() {
        String photoUrl = data.getStringExtra("photoUrl");
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getServerAuthCode() {
        return data.getStringExtra("serverAuthCode");
    }
}
