/*
 * Receives a leaderboard score lookup's result: error text or score.
 */
package com.ellelin.mobile.api.social;

public interface LeaderboardProgressCallback {
    void onProgressReceiveError(String errorText);
    void onProgressReceiveSuccess(int progress);
}
