/*
 * Stand-in for Google Sign-In's status codes (play-services-auth).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
}
