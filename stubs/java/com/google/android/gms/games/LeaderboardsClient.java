/*
 * Stand-in for the Play Games leaderboards client (play-services-games); see Games. Each
 * leaderboard keeps the player's best (highest) score, whatever the time span asked for.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Map<String, Long>> PLAYERS = new HashMap<>();
    private final Map<String, Long> scores;

    LeaderboardsClient(String playerId) {
        synchronized (PLAYERS) {
            if (!PLAYERS.containsKey(playerId)) {
                PLAYERS.put(playerId, new HashMap<String, Long>());
            }
            scores = PLAYERS.get(playerId);
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (Games.signedOut()) {
            return Games.signInRequired();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }

    /**
     * A player with no score on the leaderboard gets data that holds none.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection) {
        if (Games.signedOut()) {
            return Games.signInRequired();
        }
        synchronized (PLAYERS) {
            Long score = scores.get(leaderboardId);
            return Tasks.forResult(new AnnotatedData<>(score == null ? null : new LeaderboardScore(score)));
        }
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (PLAYERS) {
            Long best = scores.get(leaderboardId);
            if (best == null || score > best) {
                scores.put(leaderboardId, score);
            }
        }
    }
}
