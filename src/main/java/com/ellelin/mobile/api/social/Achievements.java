/*
 * Wraps the Google Play Games achievements client for whichever account the shared
 * GooglePlayServicesHelper reports as signed in. Each call builds a fresh AchievementsClient for
 * the current account and does nothing when no one is signed in. forceLoad fills a local cache
 * with the step counts of incremental achievements, and getProgress reads that cache
 * synchronously, so it returns 0 until a load has finished. display opens the achievements screen
 * through startActivityForResult on the given Activity.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class Achievements {
    private final Activity mContext;
    private final GooglePlayServicesHelper mHelper;
    /**
     * Maps achievement id to current steps, for incremental achievements only. It is written only
     * by the forceLoad callback and read by getProgress.
     */
    private final Map<String, Integer> progress = new HashMap<>();

    /**
     * Request code sent with the achievements intent so the activity can recognize the result when
     * the screen closes.
     */
    private static final int ACHIEVEMENTS_REQUEST_CODE = 6;

    public Achievements(Activity context, GooglePlayServicesHelper helper) {
        mContext = context;
        mHelper = helper;
    }

    public void display() {
        final GoogleSignInAccount signedInAccount = mHelper.getSignInAccount();
        if (signedInAccount != null) {
            AchievementsClient achievementsClient = Games.getAchievementsClient(mContext, signedInAccount);
            // The listener is bound to the activity, so the Tasks API drops it if the activity
            // stops before the intent arrives.
            achievementsClient.getAchievementsIntent().addOnCompleteListener(mContext, new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {
                    // A failed task gives a null intent, and then no screen is launched.
                    Intent intent = task.isSuccessful() ? task.getResult() : null;
                    if (intent != null) {
                        mContext.startActivityForResult(intent, ACHIEVEMENTS_REQUEST_CODE);
                    }
                }
            });
        }
    }

    /**
     * load(true) makes the client reload from the server instead of answering from cached data.
     */
    public void forceLoad() {
        final GoogleSignInAccount signedInAccount = mHelper.getSignInAccount();
        if (signedInAccount != null) {
            AchievementsClient achievementsClient = Games.getAchievementsClient(mContext, signedInAccount);
            achievementsClient.load(true).addOnCompleteListener(mContext, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {

                    try {
                        // getResult throws if the load task failed; the catch below logs that and
                        // leaves the cache as it was.
                        AchievementBuffer buffer = task.getResult().get();
                        if (buffer == null) {
                            return;
                        }

                        // Entries for ids already in the cache are overwritten with fresh counts;
                        // ids missing from this load keep their old values.
                        for (Achievement achievement : buffer) {
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                progress.put(achievement.getAchievementId(), achievement.getCurrentSteps());
                            }
                        }
                        // Achievement buffers hold platform resources and must be released once
                        // they have been read.
                        buffer.release();

                    } catch (Exception e) {
                        Log.d("getAchievementsClient", "failed to load achievements: " + e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Returns 0 for an id that is not cached, e.g. before forceLoad has completed or for a
     * non-incremental achievement.
     */
    public int getProgress(String achievementId, int player) {
        Integer achievementProgress = progress.get(achievementId);
        return achievementProgress == null ? 0 : achievementProgress;
    }

    public void increment(String achievementId, int amount, int player) {
        // Zero or negative amounts are ignored, so increment("a", 0, p) sends nothing to the
        // service.
        if (amount > 0 && mHelper.isSignedIn()) {
            GoogleSignInAccount signedAccount = mHelper.getSignInAccount();
            AchievementsClient achievementsClient = Games.getAchievementsClient(mContext, signedAccount);
            achievementsClient.incrementImmediate(achievementId, amount);
        }
    }

    public void unlock(String achievementId) {
        if (mHelper.isSignedIn()) {
            GoogleSignInAccount signedAccount = mHelper.getSignInAccount();
            AchievementsClient achievementsClient = Games.getAchievementsClient(mContext, signedAccount);
            achievementsClient.unlock(achievementId);
        }
    }
}
