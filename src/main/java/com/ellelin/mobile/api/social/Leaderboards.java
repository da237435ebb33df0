/*
 * Shows, reads and submits Google Play Games leaderboard data for the account held by
 * GooglePlayServicesHelper. Each method asks the helper for the current GoogleSignInAccount and
 * builds a leaderboards client from it. display and getProgress skip the call when that account is
 * null, while submitScore checks the helper's isSignedIn instead. Every outcome of getProgress
 * comes back through LeaderboardProgressCallback, posted with runOnUiThread.
 */
package com.ellelin.mobile.api.social;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Work with leaderboards
 */
public final class Leaderboards {

    /**
     * Request code used when launching the leaderboard screen.
     */
    private final static int LEADERBOARDS_REQUEST_CODE = 5;
    private final Activity mContext;
    private final GooglePlayServicesHelper mHelper;

    /**
     * Constructor
     *
     * @param gameContext given game context
     * @param helper given google play services helper
     */
    public Leaderboards(Activity gameContext, GooglePlayServicesHelper helper) {

        mContext = gameContext;
        mHelper = helper;
    }

    /* Leaderboards, display ui/force load/get progress */

    /**
     * Displays leaderboards ui
     */
    public void display(String id) {

        // With no account the call does nothing and nothing is reported.
        GoogleSignInAccount account = mHelper.getSignInAccount();
        if (account != null) {
        Games.getLeaderboardsClient(mContext, account).getLeaderboardIntent(id)
            .addOnCompleteListener(mContext, new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {

                    // The screen opens only if the intent task succeeded and produced an intent;
                    // otherwise nothing happens and nothing is reported.
                    Intent intent = task.isSuccessful() ? task.getResult() : null;
                    if (intent != null) {
                        mContext.startActivityForResult(intent, LEADERBOARDS_REQUEST_CODE);
                    }
                }
            });
        }
    }

    /**
     * Getting leaderboards progress
     *
     * @param leaderboardID leaderboard id
     */
    public void getProgress(final String leaderboardID, final LeaderboardProgressCallback callback) {

        // Time span and collection values passed unchanged to loadCurrentPlayerLeaderboardScore.
        int timeSpan = 2;
        int collection = 0;

        GoogleSignInAccount account = mHelper.getSignInAccount();
        if (account != null) {
            Games.getLeaderboardsClient(mContext, account)
                    .loadCurrentPlayerLeaderboardScore(leaderboardID, timeSpan, collection)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onSuccess(final AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                            // There are three outcomes: a null wrapper or a null score each give a
                            // fixed error text, and otherwise the raw score is reported.
                            if (leaderboardScoreAnnotatedData != null) {
                                if (leaderboardScoreAnnotatedData.get() != null) {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // getRawScore returns a long, and the cast keeps only
                                            // the low 32 bits, so a raw score of 3,000,000,000
                                            // arrives as -1,294,967,296.
                                            callback.onProgressReceiveSuccess((int) leaderboardScoreAnnotatedData.get().getRawScore());
                                        }
                                    });

                                } else {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgressReceiveError("Leaderboard getProgress error: data is null");
                                        }
                                    });
                                }
                            } else {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgressReceiveError("Leaderboard getProgress error: leaderboardScoreAnnotatedData is null");
                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull final Exception e) {
                            // The exception message is passed on unchanged and may be null.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgressReceiveError(e.getMessage());
                                }
                            });
                        }
                    });
        } else {
            // A missing account is also reported through the callback rather than skipped
            // silently.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onProgressReceiveError("Leaderboard getProgress error: account is null");
                }
            });
        }
    }

    /**
     * Force loading leaderboards
     */
    public void forceLoad() {

    }

    /**
     * Submit score to leaderboard
     *
     * @param leaderboardID
     *            leaderboard id
     * @param score
     *            score to submit
     */
    public void submitScore(final String leaderboardID, final int score) {

        // Zero and negative scores are ignored.
        if (score <= 0) {
            return;
        }

        if (mHelper.isSignedIn()) {
            GoogleSignInAccount account = mHelper.getSignInAccount();
            // submitScore returns nothing here, so success or failure of the submission is never
            // observed.
            Games.getLeaderboardsClient(mContext, account).submitScore(leaderboardID, score);
        }
    }
}
