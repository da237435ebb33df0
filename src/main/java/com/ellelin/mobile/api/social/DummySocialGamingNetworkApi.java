/*
 * Provides a SocialGamingNetworkApi backed by an in-memory GameServicesProtocol that needs no
 * external service. Sign-in succeeds at once on the calling thread, and the state is just a
 * signed-in flag plus a profile map. Registered status listeners are notified after every sign-in
 * and sign-out. Achievement and leaderboard calls do nothing, return 0, or report an error through
 * the callback.
 */
package com.ellelin.mobile.api.social;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DummySocialGamingNetworkApi extends SocialGamingNetworkApi {

    public DummySocialGamingNetworkApi() {
        super(new DummyGameServicesProtocol());
    }

    private static final class DummyGameServicesProtocol implements GameServicesProtocol {

        private boolean signedIn = false;

        /**
         * Holds only the "id" entry while signed in and is empty otherwise. The same map instance
         * is handed to every listener.
         */
        private final Map<String, String> profileInfo = new HashMap<>();

        /**
         * ArrayList allows duplicates, so adding the same listener twice notifies it twice, and
         * each remove drops one copy.
         */
        private final List<StatusListener> statusListeners = new ArrayList<>();

        /**
         * Notifies all status listeners about the current profile state
         */
        private void onProfileChanged() {
            for (StatusListener listener : statusListeners) {
                // getProfileId returns the fixed id even after signOut, so listeners see that id
                // together with isSignedIn false and an empty map.
                listener.onChanged(isSignedIn(), getProfileId(false), profileInfo);
            }
        }

        @Override
        public boolean addStatusListener(StatusListener listener) {
            return statusListeners.add(listener);
        }

        @Override
        public void authenticateUserAndUseAnOldSignature(boolean silenceMode) {

        }

        @Override
        public void displayAchievements() {

        }

        @Override
        public void displayLeaderboards(String nodeName) {

        }

        @Override
        public void forceLoadAchievements() {

        }

        @Override
        public void forceLoadLeaderboards() {

        }

        @Override
        public int getAchievementsProgress(String achievementName, int currentAchievementProgress) {
            return 0;
        }

        @Override
        public void getLeaderboardsProgress(String leaderboardName, LeaderboardProgressCallback callback) {
            // Reported synchronously, before this method returns.
            callback.onProgressReceiveError("Leaderboard not supported");
        }

        @Override
        public String getProfileFirstName() {
            return "Dummy";
        }

        @Override
        public String getProfileId(boolean silenceMode) {
            return "dummy_profile_id";
        }

        @Override
        public String getProfileLastName() {
            return "Dummy Profile";
        }

        @Override
        public String getProfileNickname() {
            return "Dummy User Nickname";
        }

        @Override
        public void getUserInfo(boolean silenceMode, RefreshUserInfoListener listener) {
            // Empty before the first sign-in and after signOut.
            listener.onSuccess(profileInfo);
        }

        @Override
        public void incrementAchievements(String achievementName, int incValue, int currentAchievementProgress) {

        }

        @Override
        public boolean isSignedIn() {
            return signedIn;
        }

        @Override
        public boolean removeStatusListener(StatusListener listener) {
            return statusListeners.remove(listener);
        }

        @Override
        public void resetAchievements() {

        }

        @Override
        public void signIn(SignInListener listener) {
            // The flag and the map are set before any callback, so the sign-in listener and the
            // status listeners all see the signed-in state.
            signedIn = true;
            profileInfo.put("id", getProfileId(false));
            listener.onSuccess(profileInfo);
            onProfileChanged();
        }

        @Override
        public void signOut() {
            signedIn = false;
            profileInfo.clear();
            onProfileChanged();
        }

        @Override
        public void submitLeaderboardsScore(String leaderboardName, int score) {

        }

        @Override
        public void unlockAchievements(String achievementName) {

        }
    }


}
