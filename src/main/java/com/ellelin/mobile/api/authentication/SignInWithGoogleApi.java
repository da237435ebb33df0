/*
 * Signs the user in with Google through the AndroidX Credential Manager, keeps the signed-in
 * account in memory, and records in private shared preferences whether the last sign-in succeeded.
 * The constructor starts an automatic credential request whose options depend on that stored flag.
 * signIn first checks Play services and then starts an interactive request. Both paths turn an
 * accepted credential into a UserInfo and set the flag to true, while signOut clears the
 * credential state, drops the account and sets the flag to false. Every callback is delivered
 * through one RenderingThreadExecutor. getSignInCredentialState and getUserInfo read only the
 * in-memory account, so they report "not signed in" until one of the asynchronous requests has
 * completed.
 */
package com.ellelin.mobile.api.authentication;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.utils.RenderingThreadExecutor;

import x4.a_2;
import x4.b_2;
import x4.c_2;

class SignInWithGoogleApi {
    private static final Log LOG = AndroidLog.forClass(SignInWithGoogleApi.class);
    /**
     * Request code handed to getErrorDialog when a resolvable Play services error is shown.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 90212;
    /**
     * Preference key for the persisted flag. It becomes true after any accepted credential, and
     * false after sign-out or when auto sign-in ends with no credential or a cancellation.
     */
    private static final String KEY_IS_SIGNED_IN_TO_GOOGLE = "IS_SIGNED_IN_TO_GOOGLE";

    @NonNull
    private final CredentialManager credentialManager;
    @NonNull
    private final BaseActivity activity;
    @NonNull
    private final SharedPreferences sharedPreferences;
    /**
     * All Credential Manager callbacks run through this executor, so currentAccount and the
     * preferences are written from there.
     */
    @NonNull final private RenderingThreadExecutor renderingThreadExecutor = new RenderingThreadExecutor();
    /**
     * Set only by an accepted credential and cleared only by a successful signOut. Null is what
     * the state and user-info queries treat as not signed in.
     */
    @Nullable
    private UserInfo currentAccount = null;

    /**
     * performAutoSignIn runs last because it needs both the credential manager and the preferences
     * assigned above. Construction therefore always fires a request.
     */
    public SignInWithGoogleApi(@NonNull final BaseActivity activity) {
        this.activity = activity;
        credentialManager = CredentialManager.g(activity);
        sharedPreferences = activity.getSharedPreferences("plugin_auth_credentials_manager", Context.MODE_PRIVATE);
        performAutoSignIn();
    }

    @NonNull
    private UserInfo createUserInfo(@NonNull c_2 credential) {
        UserInfo userInfo =  new UserInfo();
        userInfo.setName(credential.c());
        userInfo.setGivenName(credential.c());
        userInfo.setFamilyName(credential.b());
        userInfo.setIdentityToken(credential.d());
        if (credential.getId().contains("@") && credential.getId().contains(".")) {
            userInfo.setEmail(credential.getId());
        } else {
            LOG.debug("Credential has invalid email: " + credential.getId());
            userInfo.setEmail("");
        }
        if (credential.e() != null) {
            userInfo.setPhotoUrl(credential.e().toString());
        }
        return userInfo;
    }

    /**
     * The stored flag defaults to false, so a first launch requests without filtering. With the
     * flag true, API 24 and up filters (24 > 23), but API 23 itself does not, because the
     * comparison is strict.
     */
    private void performAutoSignIn() {
        final boolean autoSignIn = sharedPreferences.getBoolean(KEY_IS_SIGNED_IN_TO_GOOGLE, false);
        LOG.debug("auto sign in enabled: " + autoSignIn);
        // Only filter by authorized accounts above API 23 and when auto sign-in is enabled.
        final boolean filterByAuthorizedAccounts = Build.VERSION.SDK_INT > Build.VERSION_CODES.M && autoSignIn;
        LOG.debug("filter by authorized accounts: " + filterByAuthorizedAccounts);

        a_2 googleIdOption = new a_2.a_3()
                .d("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .c(filterByAuthorizedAccounts)
                .b(autoSignIn)
                .a();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Passing null as the cancellation signal means this request cannot be cancelled from
        // here.
        credentialManager.getCredentialAsync(
                activity,
                request,
                null,
                renderingThreadExecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                    @Override
                    public void onError(@NonNull final GetCredentialException e) {
                        LOG.debug("auto sign in failed: " + e.getMessage());
                        // If no credentials available, we set "not signed in" state.
                        // user needs to explicitly sign-in.
                        if (e instanceof NoCredentialException || (e instanceof GetCredentialCancellationException)) {
                            sharedPreferences.edit().putBoolean(KEY_IS_SIGNED_IN_TO_GOOGLE, false).apply();
                        }
                    }

                    @Override
                    public void onResult(@NonNull final GetCredentialResponse resultCredential) {
                        // Extract credential from the result returned by Credential Manager
                        Credential credential = resultCredential.getCredential();

                        // Only a CustomCredential of the Google ID token type is accepted.
                        // Anything else is just logged and leaves both the account and the flag as
                        // they were.
                        if (credential instanceof CustomCredential && credential.getType()
                                .equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
                            c_2 googleIdTokenCredential = c_2.a(credential.getData());
                            currentAccount = createUserInfo(googleIdTokenCredential);
                            sharedPreferences.edit().putBoolean(KEY_IS_SIGNED_IN_TO_GOOGLE, true).apply();
                            LOG.debug("auto sign in completed: " + currentAccount);
                        } else {
                            LOG.debug("auto sign in failed due to unexpected type of credential: " + credential.getType());
                        }
                    }
                }
        );
    }

    /**
     * Checks Google play service.
     *
     * @param isShowError Shows error dialog if there is error with play services.
     * @param listener notified with the availability result, may be null
     * @return whether play services are available
     */
    public boolean checkPlayServices(final boolean isShowError, final @Nullable SignInAvailabilityListener listener) {
        boolean isAvailable;
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(activity);
        // The assignment inside the condition stores the availability in isAvailable. Only the
        // error branch does any work.
        if (isAvailable = result == ConnectionResult.SUCCESS) {
            // do nothing, available
        } else if (isShowError && googleAPI.isUserResolvableError(result)) {
            // The dialog is built and shown on the UI thread. This method therefore returns false
            // at once, before the user acts on the dialog, and a null dialog is skipped.
            activity.runOnUiThread(() -> {
                Dialog dialog = googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (dialog != null) {
                    dialog.show();
                }
            });
        }

        // The listener gets the same value as the return, synchronously, before the method
        // returns.
        if (listener != null) {
            listener.onComplete(isAvailable);
        }
        LOG.info("Play services availability: " + isAvailable);
        return isAvailable;
    }

    /**
     * This reflects only the in-memory account. Right after construction it reports NOT_AUTHORIZED
     * even when the stored flag is true, until auto sign-in finishes.
     */
    public void getSignInCredentialState(@NonNull final SignInCredentialStateListener listener) {
        if (currentAccount == null) {
            listener.onSuccess(CredentialState.NOT_AUTHORIZED);
        } else {
            listener.onSuccess(CredentialState.AUTHORIZED);
        }
    }

    /**
     * This fails with SIGN_IN_UNKNOWN rather than starting a sign-in when no account is held.
     */
    public void getUserInfo(@NonNull final SignInWithListener listener) {
        if (currentAccount != null) {
            listener.onSuccess(currentAccount);
        } else {
            listener.onFail("User is not signed in", AuthError.SIGN_IN_UNKNOWN);
        }
    }

    /**
     * Passing true lets a resolvable Play services error show its dialog. The listener still fails
     * immediately, and no credential request is made.
     */
    public void signIn(@NonNull final SignInWithListener listener) {
        // try show google play services resolve dialog
        if (!checkPlayServices(true, null)) {
            listener.onFail("Play Services unavailable.", AuthError.PLATFORM_NOT_SUPPORT_OPERATION);
            return;
        }

        b_2 signInWithGoogleOption =
                new b_2.a_2("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                        .a();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();

        credentialManager.getCredentialAsync(
                activity,
                request,
                null,
                renderingThreadExecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onError(@NonNull final GetCredentialException e) {
                        LOG.debug("sign in failed: " + e.getMessage());
                        // Cancellation is reported as SIGN_IN_CANCELED and every other error as
                        // SIGN_IN_FAILED. Unlike auto sign-in, an error here never touches the
                        // stored flag.
                        if (e instanceof GetCredentialCancellationException) {
                            listener.onFail(e.getMessage(), AuthError.SIGN_IN_CANCELED);
                        } else {
                            listener.onFail(e.getMessage(), AuthError.SIGN_IN_FAILED);
                        }
                    }

                    @Override
                    public void onResult(@NonNull final GetCredentialResponse resultCredential) {
                        // Extract credential from the result returned by Credential Manager
                        Credential credential = resultCredential.getCredential();

                        if (credential instanceof CustomCredential && credential.getType()
                                .equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
                            c_2 googleIdTokenCredential = c_2.a(credential.getData());
                            currentAccount = createUserInfo(googleIdTokenCredential);
                            sharedPreferences.edit().putBoolean(KEY_IS_SIGNED_IN_TO_GOOGLE, true).apply();
                            LOG.debug("sign in completed: " + currentAccount);
                            // The listener receives the same object that is now held in
                            // currentAccount.
                            listener.onSuccess(currentAccount);
                        } else {
                            listener.onFail("Unexpected type of credential", AuthError.SIGN_IN_FAILED);
                        }
                    }
                }
        );

    }

    /**
     * Local state is cleared only in onResult. If clearing fails, the account and the flag remain,
     * and the user still counts as authorized.
     */
    public void signOut(@NonNull final OperationListener listener) {
        ClearCredentialStateRequest clearCredentialRequest = new ClearCredentialStateRequest();
        credentialManager.clearCredentialStateAsync(clearCredentialRequest, null, renderingThreadExecutor, new CredentialManagerCallback<Void, ClearCredentialException>() {
            @Override
            public void onError(@NonNull final ClearCredentialException e) {
                LOG.debug("logout failed: " + e.getMessage());
                listener.onFail(e.getMessage(), AuthError.SIGN_OUT_FAILED);
            }

            @Override
            public void onResult(final Void unused) {
                LOG.debug("logout completed");
                currentAccount = null;
                sharedPreferences.edit().putBoolean(KEY_IS_SIGNED_IN_TO_GOOGLE, false).apply();
                listener.onSuccess();
            }
        });
    }
}
