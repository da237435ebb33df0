/*
 * Signs the player in to Google Play Games and keeps a string map of account and player details.
 * signIn first tries a silent sign-in and falls back to the interactive sign-in screen, whose
 * result comes back through the activity-result listener added in the constructor. All of these
 * routes meet in handleSignInResult, which loads the current Player, fills the shared map through
 * getInfo and reports through onSignInSucceed or onSignInFailed. Those two feed two internal
 * listeners that hand the result, via glThread, to the one-shot SignInListener given to signIn and
 * to every registered StatusListener. mIsSignedIn changes only along the status path, and signOut
 * does nothing until it is true.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadExecutor;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play Games Services integration.
 * Handles sign-in and getting user info.
 */
public final class GooglePlayServicesHelper {

    /**
     * Request code for the interactive sign-in activity; the constructor's result listener matches
     * it and sends the returned intent to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 900001;
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final String TAG = "GPSHelper";
    private final BaseActivity mContext;
    private final GoogleSignInClient mGoogleSignInClient;
    /**
     * Account from the latest sign-in result: set by handleSignInResult and getUserInfo, nulled by
     * onSignInFailed, and read by Leaderboards through getSignInAccount.
     */
    private GoogleSignInAccount mCurrentSignInAccount;
    /**
     * Written only by mStatusListener, so it becomes true once success is reported and false on
     * failure or sign-out; signOut returns early while it is false.
     */
    private boolean mIsSignedIn = false;
    /**
     * One-shot callback for the sign-in in progress: each forwarder in mSignInListener calls it at
     * most once and then nulls it, so a later result is dropped until signIn stores a new one.
     */
    private SignInListener mExternalSignInListener = null;
    private final RenderingThreadRunner glThread = new RenderingThreadRunner();
    /**
     * Shared map that getInfo refills in place and that failure or sign-out clears; outside
     * callers only get copies through getUserInfo().
     */
    private final Map<String, String> mUserInfoMap = new HashMap<>();

    /**
     * Listeners told of every sign-in state change; the list keeps duplicates, so a listener added
     * twice is called twice, and remove drops only one entry.
     */
    private final List<StatusListener> mExternalStatusListeners = new ArrayList<>();
    /**
     * Hands each sign-in outcome to glThread and reads mExternalSignInListener inside the
     * runnable, so a listener cleared by signOut in the meantime is skipped.
     */
    private final SignInListener mSignInListener = new SignInListener() {

        @Override
        public void onFail(final String message) {
            glThread.run(new Runnable() {

                @Override
                public void run() {

                    if (mExternalSignInListener != null) {
                        mExternalSignInListener.onFail(message);
                        mExternalSignInListener = null;
                    }
                }
            });
        }

        @Override
        public void onInteractionRequired() {
            glThread.run(new Runnable() {

                @Override
                public void run() {

                    if (mExternalSignInListener != null) {
                        mExternalSignInListener.onInteractionRequired();
                        mExternalSignInListener = null;
                    }
                }
            });
        }

        @Override
        public void onSuccess(final Map<String, String> info) {
            glThread.run(new Runnable() {

                @Override
                public void run() {

                    if (mExternalSignInListener != null) {
                        mExternalSignInListener.onSuccess(info);
                        mExternalSignInListener = null;
                    }
                }
            });
        }
    };
    /**
     * Records the new state in mIsSignedIn straight away, then forwards a copy of the info to each
     * external status listener through glThread.
     */
    private final StatusListener mStatusListener = new StatusListener() {

        @Override
        public void onChanged(boolean isSignedIn, final String socialNetwork, Map<String, String> userInfo) {

            mIsSignedIn = isSignedIn;
            // Copied before posting, because onSignInFailed and signOut clear mUserInfoMap right
            // after notifying. Without the copy, listeners could receive an empty map.
            final Map<String, String> info = new HashMap<>(userInfo);
            glThread.run(new Runnable() {

                @Override
                public void run() {

                    for (StatusListener listener : mExternalStatusListeners) {
                        listener.onChanged(mIsSignedIn, socialNetwork, info);
                    }
                }
            });
        }
    };

    /**
     * Constructor
     *
     * @param context game context
     */
    public GooglePlayServicesHelper(BaseActivity context) {

        mContext = context;

        String gpgWebClientIdName = "gpg_webclient_id";
        Resources resources = mContext.getResources();

        // The web client id is looked up by resource name at runtime; if no string named
        // gpg_webclient_id exists, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        String webClientId = mContext.getString(resources.getIdentifier(gpgWebClientIdName, "string",
            mContext.getPackageName()));

        // Default games sign-in extended with an ID token for that web client, the games scope,
        // profile and id, so the account carries what getInfo later reads.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestIdToken(webClientId)
            .requestScopes(Games.SCOPE_GAMES)
            .requestProfile()
            .requestId()
            .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mContext, signInOptions);

        // Registers for activity results so the interactive sign-in started in signIn can finish
        // here.
        context.addListener(new ActivityLifecycleListener() {

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

                // The result is true only for the two request codes handled below and false for
                // any other.
                boolean result = false;

                if (requestCode == RC_SIGN_IN) {

                    result = true;
                }

                Log.d(TAG, "requestCode = " + requestCode + ", " + "resultCode = " + resultCode);

                if (requestCode == RC_SIGN_IN) {

                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);

                } else if (requestCode == 4) {

                    // For request code 4, RESULT_OK retries a silent sign-in, and any other result
                    // code is reported as a failure through handleSignInResult(null).
                    result = true;

                    if (Activity.RESULT_OK == resultCode) {

                        silentSignIn();

                    } else {

                        handleSignInResult(null);
                    }
                }

                return result;
            }
        });
    }

    /**
     * Checks availability of Google Play Services
     *
     * @return true is services available
     */
    private boolean checkPlayServices() {

        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);

        // Any status other than SUCCESS returns false; a status the user can resolve also shows
        // the library's error dialog, posted with runOnUiThread.
        if (resultCode != ConnectionResult.SUCCESS) {

            if (apiAvailability.isUserResolvableError(resultCode)) {

                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Dialog dialog = apiAvailability.getErrorDialog(mContext,
                            resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                        dialog.show();
                    }
                });

            } else {

                Log.i(TAG, "This device is not supported.");
            }

            return false;
        }
        return true;
    }

    /* Getting user info */

    /**
     * Async request to loading user profile parameters
     */
    private Task<Player> getCurrentPlayer(@Nullable final RefreshUserInfoListener listener) {

        PlayersClient playersClient = Games.getPlayersClient(mContext, mCurrentSignInAccount);

        // Both listeners run on a RenderingThreadExecutor; on success the shared map is rebuilt
        // from the stored account and the player, and that same map object goes to the listener.
        return playersClient.getCurrentPlayer()
            .addOnSuccessListener(new RenderingThreadExecutor(), new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player currentPlayer) {
                    getInfo(mCurrentSignInAccount, currentPlayer);
                    if (listener != null) {
                        listener.onSuccess(mUserInfoMap);
                    }
                }
            })
            .addOnFailureListener(new RenderingThreadExecutor(), new OnFailureListener() {

                @Override
                public void onFailure(@NonNull Exception e) {
                    handleGetUserInfoException(e, listener);
                }
            });
    }

    /**
     * Rebuilds mUserInfoMap in place and returns that instance, not a copy; its keys are the names
     * callers look up, e.g. "id" is read by onSignInSucceed and signOut.
     */
    private Map<String, String> getInfo(GoogleSignInAccount account, Player player) {

        // Clearing first keeps values from an earlier account out; if player or account is null,
        // the NullPointerException is caught, the map stays partly filled or empty, and it is
        // still returned.
        mUserInfoMap.clear();
        final String GPS_USER_ID = "id";
        final String GPS_USER_ID_TOKEN = "idToken";
        final String GPS_USER_DISPLAY_NAME = "display_name";
        final String GPS_USER_GIVEN_NAME = "given_name";
        final String GPS_USER_FAMILY_NAME = "family_name";
        final String GPS_USER_PHOTO_URL = "photo_url";
        final String GPS_SERVER_AUTH_CODE = "server_auth";
        final String GPS_USER_PLAYER_ID = "player_id";
        final String GPS_USER_PLAYER_TITLE = "player_title";
        final String GPS_USER_PLAYER_NAME = "player_name";
        final String GPS_USER_PLAYER_DISPLAY_NAME = "player_display_name";
        try {

            mUserInfoMap.put(GPS_USER_PLAYER_ID, player.getPlayerId());
            mUserInfoMap.put(GPS_USER_PLAYER_TITLE, player.getTitle());
            mUserInfoMap.put(GPS_USER_PLAYER_NAME, player.getName());
            mUserInfoMap.put(GPS_USER_PLAYER_DISPLAY_NAME, player.getDisplayName());
            mUserInfoMap.put(GPS_USER_ID, account.getId());
            mUserInfoMap.put(GPS_USER_ID_TOKEN, account.getIdToken());
            mUserInfoMap.put(GPS_USER_DISPLAY_NAME, account.getDisplayName());
            mUserInfoMap.put(GPS_USER_GIVEN_NAME, account.getGivenName());
            mUserInfoMap.put(GPS_USER_FAMILY_NAME, account.getFamilyName());

            if (account.getPhotoUrl() != null) {

                mUserInfoMap.put(GPS_USER_PHOTO_URL, account.getPhotoUrl().toString());

            } else {

                // The key is kept with a null value when there is no photo, so the key set is the
                // same either way.
                mUserInfoMap.put(GPS_USER_PHOTO_URL, null);
            }

            mUserInfoMap.put(GPS_SERVER_AUTH_CODE, account.getServerAuthCode());

        } catch (NullPointerException e) {

            e.printStackTrace();
        }

        return mUserInfoMap;
    }

    /**
     * Handle exceptions for getting user info
     *
     * @param e        given exception
     * @param listener Game services callback
     */
    private void handleGetUserInfoException(@NonNull Throwable e,
                                            @Nullable RefreshUserInfoListener listener) {

        // These two status codes trigger signOut, which acts only while mIsSignedIn is true; every
        // exception, of any type, then reaches the listener as its message, which may be null.
        if (e instanceof ApiException) {

            ApiException apiException = (ApiException) e;

            if (apiException.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED
                || apiException.getStatusCode() == ConnectionResult.SIGN_IN_REQUIRED) {

                signOut();
            }
        }

        if (listener != null) {

            listener.onFailure(e.getMessage());
        }
    }

    /* Sign in / sign out / silent sign in */

    /**
     * Handles result of sigh-in operation
     *
     * @param task Task<GoogleSignInAccount> object
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {

        // A null task is reported as a failure with a fixed message; the activity-result branch
        // for a non-OK result depends on this.
        if (task == null) {

            onSignInFailed("Task<GoogleSignInAccount> is null.");
            return;
        }

        try {

            // getResult throws ApiException when the sign-in task failed, which jumps to the catch
            // and reports the failure before any player lookup.
            mCurrentSignInAccount = task.getResult(ApiException.class);

            final GoogleSignInAccount account = mCurrentSignInAccount;

            final PlayersClient playersClient = Games.getPlayersClient(mContext, account);

            // These listeners are tied to the activity, so the Task API drops them if the activity
            // stops before the lookup completes, and no result is reported then.
            playersClient.getCurrentPlayer().addOnSuccessListener(mContext, new OnSuccessListener<Player>() {
                @Override
                public void onSuccess(Player currentPlayer) {
                    Map<String, String> info = getInfo(mCurrentSignInAccount, currentPlayer);
                    onSignInSucceed(info);
                }
            }).addOnFailureListener(mContext, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    String errorMsg = e.getMessage();
                    // A missing or empty message is replaced, so onSignInFailed always receives
                    // non-empty text.
                    if (errorMsg == null || errorMsg.isEmpty()) {
                        errorMsg = "Unknown error.";
                    }
                    onSignInFailed(errorMsg);
                    e.printStackTrace();
                }
            });


        } catch (ApiException e) {

            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            String errorMsg = e.getMessage();
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = "Unknown error.";
            }
            onSignInFailed(errorMsg);
        }
    }

    /**
     * The one-shot listener is told first, then the status listeners, which is what sets
     * mIsSignedIn to true; the map's "id" value goes in as the socialNetwork argument.
     */
    private void onSignInSucceed(Map<String, String> info) {

        mSignInListener.onSuccess(info);
        mStatusListener.onChanged(true, info.get("id"), info);
    }

    private void onSignInFailed(@NonNull String comment) {

        // Signs the client out and drops the account, then notifies using the id and info still
        // cached, and only then clears the map.
        mGoogleSignInClient.signOut();
        mCurrentSignInAccount = null;

        mSignInListener.onFail(comment);
        mStatusListener.onChanged(false, mUserInfoMap.get("id"), mUserInfoMap);
        mUserInfoMap.clear();
    }

    /**
     * Used after a request code 4 result; completion on the activity goes to handleSignInResult,
     * which handles success and failure alike.
     */
    private void silentSignIn() {

        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        task.addOnCompleteListener(mContext, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                handleSignInResult(task);
            }
        });
    }

    public boolean addStatusListener(final StatusListener listener) {

        return mExternalStatusListeners.add(listener);
    }

    public GoogleSignInAccount getSignInAccount() {

        return mCurrentSignInAccount;
    }

    public Map<String, String> getUserInfo() {

        // Returns a copy so callers can't change the shared map; the copy is empty before sign-in
        // and after a failure or sign-out.
        return new HashMap<String, String>(mUserInfoMap);
    }

    public boolean isSignedIn() {

        return mIsSignedIn;
    }

    public boolean removeStatusListener(final StatusListener listener) {

        return mExternalStatusListeners.remove(listener);
    }

    public void signIn(SignInListener listener) {

        // When Play Services is missing, the listener fails at once, before it is stored, so
        // mSignInListener never sees it; signOut then resets state only if a session was active.
        if (!checkPlayServices()) {

            listener.onFail("Play Services unavailable.");

            signOut();
            return;
        }

        // We store listener here, because process of sign in requires couple steps (via
        // getInfo(mCurrentSignInAccount, player)) and onActivityResult and all this time listener should be reserved
        mExternalSignInListener = listener;

        // try to logging silently
        final Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();

        // A silent task that has already succeeded is handled at once; otherwise success goes to
        // handleSignInResult, and failure opens the interactive sign-in screen, whose result
        // returns under RC_SIGN_IN.
        if (task.isSuccessful()) {

            handleSignInResult(task);

        } else {

            task.addOnSuccessListener(mContext, new OnSuccessListener<GoogleSignInAccount>() {
                @Override
                public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                    handleSignInResult(task);
                }
            }).addOnFailureListener(mContext, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    mContext.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        }
    }

    public void signOut() {

        if (!isSignedIn()) {

            return;
        }

        // The status change, the one-shot listener reset and the map clear run when the client
        // sign-out completes, whether it succeeded or failed, on a RenderingThreadExecutor.
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(new RenderingThreadExecutor(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    mStatusListener.onChanged(false, mUserInfoMap.get("id"), mUserInfoMap);
                    mExternalSignInListener = null;
                    mUserInfoMap.clear();
                }
            });
    }

    void getUserInfo(@Nullable final RefreshUserInfoListener listener) {

        // A last signed-in account is required; with none, state is reset and the listener fails
        // without a silent sign-in being started.
        mCurrentSignInAccount = GoogleSignIn.getLastSignedInAccount(mContext);

        if (mCurrentSignInAccount == null) {

            signOut();

            if (listener != null) {

                listener.onFailure("User is not signed in");
            }

            return;
        }

        // The continuation runs on a RenderingThreadExecutor, takes the refreshed account from the
        // silent sign-in and chains getCurrentPlayer, whose listeners rebuild the map and report
        // the result.
        mGoogleSignInClient.silentSignIn()
            .continueWithTask(new RenderingThreadExecutor(),
                new Continuation<GoogleSignInAccount, Task<Player>>() {
                    @Override
                    public Task<Player> then(@NonNull Task<GoogleSignInAccount> task)
                        throws Exception {

                        try {

                            GoogleSignInAccount account = task.getResult(ApiException.class);

                            // A null account resets state and becomes a NullPointerException, so
                            // the catch below reports it like any other error.
                            if (account == null) {

                                signOut();

                                throw new NullPointerException("signInAccount == null");
                            }

                            mCurrentSignInAccount = account;
                            return getCurrentPlayer(listener);

                        } catch (Throwable throwable) {

                            // Reports the failure to the listener, then rethrows so the returned
                            // chained task fails too.
                            handleGetUserInfoException(throwable, listener);
                            throw throwable;
                        }
                    }
                });
    }
}
