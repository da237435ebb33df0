/*
 * Operations the native bridge forwards for one linked handle: sign-in and status tracking,
 * profile fields, achievements, and leaderboards.
 */
package com.ellelin.mobile.api.social;

public interface GameServicesProtocol {

    /**
     * Returns whether the listener was registered.
     */
    boolean addStatusListener(StatusListener listener);

    void authenticateUserAndUseAnOldSignature(boolean silenceMode);

    void displayAchievements();

    void displayLeaderboards(String nodeName);

    void forceLoadAchievements();

    void forceLoadLeaderboards();

    int getAchievementsProgress(String achievementName, int currentAchievementProgress);

    /**
     * The result is delivered through callback, not returned.
     */
    void getLeaderboardsProgress(String leaderboardName, LeaderboardProgressCallback callback);

    String getProfileFirstName();

    String getProfileId(boolean silenceMode);

    String getProfileLastName();

    String getProfileNickname();

    /**
     * The outcome is reported through listener.
     */
    void getUserInfo(boolean silenceMode, RefreshUserInfoListener listener);

    void incrementAchievements(String achievementName, int incValue, int currentAchievementProgress);

    boolean isSignedIn();

    boolean removeStatusListener(StatusListener listener);

    void resetAchievements();

    void signIn(SignInListener listener);

    void signOut();

    void submitLeaderboardsScore(String leaderboardName, int score);

    void unlockAchievements(String achievementName);
}
