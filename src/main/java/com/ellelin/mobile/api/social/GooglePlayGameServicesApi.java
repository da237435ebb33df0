/*
 * Google Play Games implementation of GameServicesProtocol. A single GooglePlayServicesHelper is
 * created per instance and shared with Profile, Achievements and Leaderboards, so all of them act
 * on the same signed-in account. Sign-in, sign-out, user info and status listeners go straight to
 * the helper. Achievement and leaderboard calls go to their wrappers, which skip work when no
 * account is signed in.
 */
package com.ellelin.mobile.api.social;

import com.ellelin.mobile.android.BaseActivity;

public final class GooglePlayGameServicesApi implements GameServicesProtocol {

    private final Achievements achievements;
    private final Leaderboards leaderboards;
    private final Profile profile;
    private final GooglePlayServicesHelper mHelper;

    public GooglePlayGameServicesApi(BaseActivity activity) {
        // The helper is created first because the three wrappers take it in their constructors.
        mHelper = new GooglePlayServicesHelper(activity);
        profile = new Profile(mHelper);
        achievements = new Achievements(activity, mHelper);
        leaderboards = new Leaderboards(activity, mHelper);
    }

    @Override
    public boolean addStatusListener(StatusListener listener) {
        return mHelper.addStatusListener(listener);
    }

    @Override
    public void authenticateUserAndUseAnOldSignature(boolean silenceMode) {

    }

    @Override
    public void displayAchievements() {
        achievements.display();
    }

    @Override
    public void displayLeaderboards(String nodeName) {
        leaderboards.display(nodeName);
    }

    @Override
    public void forceLoadAchievements() {
        achievements.forceLoad();
    }

    @Override
    public void forceLoadLeaderboards() {
        leaderboards.forceLoad();
    }

    @Override
    public int getAchievementsProgress(String achievementName, int currentAchievementProgress) {
        // Reads the cache that forceLoadAchievements fills, so it returns 0 until a load has
        // completed.
        return achievements.getProgress(achievementName, currentAchievementProgress);
    }

    @Override
    public void getLeaderboardsProgress(String leaderboardName, LeaderboardProgressCallback callback) {
        // The score comes back through callback once the leaderboard wrapper has it.
        leaderboards.getProgress(leaderboardName, callback);
    }

    @Override
    public String getProfileFirstName() {
        return profile.getFirstName();
    }

    @Override
    public String getProfileId(boolean silenceMode) {
        return profile.getId();
    }

    @Override
    public String getProfileLastName() {
        return profile.getLastName();
    }

    @Override
    public String getProfileNickname() {
        return profile.getProfileNickname();
    }

    @Override
    public void getUserInfo(boolean silenceMode, RefreshUserInfoListener listener) {
        mHelper.getUserInfo(listener);
    }

    @Override
    public void incrementAchievements(String achievementName, int incValue, int currentAchievementProgress) {
        // Achievements ignores the call when incValue is not positive or no account is signed in.
        achievements.increment(achievementName, incValue, currentAchievementProgress);
    }

    @Override
    public boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    @Override
    public boolean removeStatusListener(StatusListener listener) {
        return mHelper.removeStatusListener(listener);
    }

    @Override
    public void resetAchievements() {

    }

    @Override
    public void signIn(SignInListener listener) {
        mHelper.signIn(listener);
    }

    @Override
    public void signOut() {
        mHelper.signOut();
    }

    @Override
    public void submitLeaderboardsScore(String leaderboardName, int score) {
        leaderboards.submitScore(leaderboardName, score);
    }

    @Override
    public void unlockAchievements(String achievementName) {
        // Sent only while signed in; otherwise nothing happens.
        achievements.unlock(achievementName);
    }
}
