package com.ellelin.mobile.api.social;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.platform.Preferences;

import java.util.Map;

/**
 * Platform interface to work with Social Gaming Networks.
 */
public abstract class SocialGamingNetworkApi implements Api {

    /**
     * The stored flag allows auto sign-in. Its absence counts as true, so the first run attempts
     * it.
     */
    private static final String AUTO_SIGN_IN_REQUIRED = "LAST_AUTO_SIGNIN_RESULT_KEY";
    /**
     * Null until a status change, a sign-in success or a user-info refresh assigns it.
     */
    protected Map<String,String> userInfo;

    private final GameServicesProtocol implementation;

    /**
     * Creates instance of manager based on given implementation
     * @param impl given platform-dependent implementation of game services
     */
    protected SocialGamingNetworkApi(GameServicesProtocol impl) {
        implementation = impl;
        // addStatusListener is public and not final, so a subclass override runs here before the
        // subclass's own fields are initialised.
        addStatusListener(new StatusListener() {
            @Override
            public void onChanged(boolean isSignedIn, final String socialNetwork, final Map<String, String> userInfo) {
                SocialGamingNetworkApi.this.userInfo = userInfo;
            }
        });
    }


    private void setAutoSignInRequired(Preferences preferences, boolean required) {
        preferences.putBooleanPreference(AUTO_SIGN_IN_REQUIRED, required);
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#addStatusListener(StatusListener)}
     * Per-platform implementation depends on implementation for {@link #addStatusListener(StatusListener)}
     */
    public boolean addStatusListener(final StatusListener listener) {
        return implementation.addStatusListener(listener);
    }

    public void authenticateUserAndUseAnOldSignature(final boolean useSignature) {
        implementation.authenticateUserAndUseAnOldSignature(useSignature);
    }

    /**
     * Tries to Sign in, if last sign in was successful.
     */
    public void autoSignIn(Preferences preferences, SignInListener listener) {
        // Defaults to true when nothing has been stored yet.
        boolean lastSignInWasSuccessful = preferences.getBooleanPreference(AUTO_SIGN_IN_REQUIRED,true);
        if (lastSignInWasSuccessful) {
            signIn(preferences, listener);
        }
        else{
            // Fails immediately without contacting the implementation.
            listener.onFail("Auto sign in error");
        }
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#displayAchievements()}
     */
    public void displayAchievements() {
        implementation.displayAchievements();
    }

    /* Battle service API proxies */

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#displayLeaderboards(String)}
     */
    public void displayLeaderboards(String id) {
        implementation.displayLeaderboards(id);
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#forceLoadAchievements()}
     */
    public void forceLoadAchievements() {
        implementation.forceLoadAchievements();
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#forceLoadLeaderboards()}
     */
    public void forceLoadLeaderboards() {
        implementation.forceLoadLeaderboards();
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#getAchievementsProgress(String, int)}
     */
    public int getAchievementsProgress(String achievementId, int percentsCompleted) {
        return implementation.getAchievementsProgress(achievementId, percentsCompleted);
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#getLeaderboardsProgress(String, LeaderboardProgressCallback)}
     */
    public void getLeaderboardsProgress(String leaderboardId, LeaderboardProgressCallback callback) {
        implementation.getLeaderboardsProgress(leaderboardId, callback);
    }

    public String getProfileFirstName() {
        return implementation.getProfileFirstName();
    }

    public String getProfileId(boolean asMD5) {
        return implementation.getProfileId(asMD5);
    }

    public String getProfileLastName() {
        return implementation.getProfileLastName();
    }

    public String getProfileNickname() {
        return implementation.getProfileNickname();
    }

    public Map<String, String> getUserInfo() {
        return this.userInfo;
    }

    @Override
    public <T extends Api> boolean haveSupport(Class<T> api) {
        // True only for exactly this class, not for subclasses or other APIs.
        return SocialGamingNetworkApi.class == api;
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#incrementAchievements(String, int, int)}
     */
    public void incrementAchievements(String achievementId,
                                      int fullCompletionValue, int currentRawValue) {
        implementation.incrementAchievements(achievementId, fullCompletionValue, currentRawValue);
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#isSignedIn()}
     */
    public boolean isSignedIn() {
        return implementation.isSignedIn();
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#removeStatusListener(StatusListener)}
     * Per-platform implementation depends on implementation for {@link #removeStatusListener(StatusListener)}
     */
    public boolean removeStatusListener(final StatusListener listener) {
        return implementation.removeStatusListener(listener);
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#resetAchievements()}
     */
    public void resetAchievements() {
        implementation.resetAchievements();
    }

    /* Social API proxies */

    /**
     * Used for sign in to games services from user interactions (tap on button and etc.).
     * Remembers the result for the next auto sign in.
     */
    public final void signIn(final Preferences preferences, final SignInListener listener) {
        // Failure clears the auto sign-in flag and success sets it. Interaction-required leaves it
        // unchanged.
        implementation.signIn(new SignInListener() {
            @Override
            public void onFail(String error) {
                setAutoSignInRequired(preferences, false);
                listener.onFail(error);
            }

            @Override
            public void onInteractionRequired() {
                listener.onInteractionRequired();
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                // Stored before the flag is saved and the caller is notified, so the caller can
                // read it through getUserInfo().
                SocialGamingNetworkApi.this.userInfo = userInfo;
                setAutoSignInRequired(preferences, true);
                listener.onSuccess(SocialGamingNetworkApi.this.userInfo);
            }
        });
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#signOut()}
     */
    public void signOut(Preferences preferences) {
        // The flag is cleared right after sign-out is requested, without waiting for its result,
        // so autoSignIn will fail until the next successful signIn.
        implementation.signOut();
        setAutoSignInRequired(preferences, false);
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#submitLeaderboardsScore(String, int)}
     */
    public void submitLeaderboardsScore(String cardCategory, int totalCardsLevel) {
        implementation.submitLeaderboardsScore(cardCategory, totalCardsLevel);
    }

    /**
     * Implicitly proxied call to {@link GameServicesProtocol#unlockAchievements(String)}
     */
    public void unlockAchievements(String achievementId) {
        implementation.unlockAchievements(achievementId);
    }

    /* End Battle service API proxies */

    public void getUserInfo(boolean withValidation, final RefreshUserInfoListener listener) {
        // A failure leaves the stored userInfo unchanged.
        implementation.getUserInfo(withValidation, new RefreshUserInfoListener() {
            @Override
            public void onFailure(String error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(Map<String, String> userInfo) {
                SocialGamingNetworkApi.this.userInfo = userInfo;
                listener.onSuccess(userInfo);
            }
        });
    }
}
