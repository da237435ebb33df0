/*
 * Stand-in for the Play Games achievements client (play-services-games); see Games. An achievement
 * the player has incremented is incremental with the steps made so far; one only unlocked is a
 * standard one.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Map<String, Achievement>> PLAYERS = new HashMap<>();
    private final Map<String, Achievement> achievements;

    AchievementsClient(String playerId) {
        synchronized (PLAYERS) {
            if (!PLAYERS.containsKey(playerId)) {
                PLAYERS.put(playerId, new LinkedHashMap<String, Achievement>());
            }
            achievements = PLAYERS.get(playerId);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        if (Games.signedOut()) {
            return Games.signInRequired();
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (Games.signedOut()) {
            return Games.signInRequired();
        }
        synchronized (PLAYERS) {
            return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
        }
    }

    /**
     * Returns nothing here, while the real incrementImmediate gives a Task telling whether the
     * achievement got unlocked.
     */
    public void incrementImmediate(String id, int numSteps) {
        synchronized (PLAYERS) {
            Achievement achievement = achievements.get(id);
            int steps = achievement == null ? 0 : achievement.getCurrentSteps();
            // Steps just add up, with no total, so an incremented achievement never becomes
            // unlocked.
            achievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, steps + numSteps));
        }
    }

    public void unlock(String id) {
        synchronized (PLAYERS) {
            if (!achievements.containsKey(id)) {
                achievements.put(id, new Achievement(id, Achievement.TYPE_STANDARD, 0));
            }
        }
    }
}
