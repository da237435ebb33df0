/*
 * Launches PlayableAdsActivity for a URL and turns its activity result into one win, lose or error
 * callback. startPlayable stores the listener and starts the activity with request code 48879. The
 * lifecycle listener registered in the constructor handles results with that code while a listener
 * is stored. It reads the result, error and warning extras, clears the stored listener, and posts
 * the callback through a RenderingThreadRunner. Its other lifecycle events go to the
 * ActivityLifecycleKt defaults. Only one playable is tracked, because each startPlayable replaces
 * the stored listener.
 */
package com.ellelin.mobile.api.ad;

import android.content.Intent;

import com.ellelin.mobile.android.ActivityLifecycleKt;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.plugin.playable.ads.PlayableAdsActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

public class PlayableAdsController {
    private final BaseActivity baseActivity;
    /**
     * Listener callbacks are run through this runner rather than directly where the activity
     * result is delivered.
     */
    private final RenderingThreadRunner glThread = new RenderingThreadRunner();
    /**
     * Set by startPlayable and cleared by each result handler; while it is null, incoming results
     * are ignored.
     */
    private PlayableListener playableListener;

    public PlayableAdsController(final BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.baseActivity.addListener(new ActivityLifecycleListener() {

            private void onResultError(final String error, final String warning) {
                final String finalError;
                // A missing error text is replaced with a fixed message, so onError never receives
                // a null error.
                if (error == null) {
                    finalError = "Received null error message from PlayableAdsActivity.";
                } else {
                    finalError = error;
                }

                // The listener is taken when the result arrives, not when the runnable runs, so a
                // startPlayable in between keeps its own listener.
                final PlayableListener listener = playableListener;
                playableListener = null;
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(finalError, warning);
                        }
                    }
                });
            }

            private void onResultLose(final String warning) {
                final PlayableListener listener = playableListener;
                playableListener = null;
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLose(warning);
                        }
                    }
                });
            }

            private void onResultWin(final String warning) {
                final PlayableListener listener = playableListener;
                playableListener = null;
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onWin(warning);
                        }
                    }
                });
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // With no stored listener, for example after a result has already been handled,
                // the result is dropped.
                if (playableListener != null) {
                    // Must equal the request code passed in startPlayable; results with other
                    // codes are left alone.
                    if (requestCode == 48879) {
                        String err = null, warn = null;
                        // 0 = win, 1 = lose, anything else = error
                        int result = 2;

                        // With no data intent, result stays 2, so the outcome is reported as an
                        // error carrying the fixed null-error message and a null warning.
                        if (data != null) {
                            err = data.getStringExtra("err_key");
                            warn = data.getStringExtra("warn_key");
                            // A data intent without a "result" extra also defaults to 2 and takes
                            // the error branch.
                            result = data.getIntExtra("result", 2);
                        }

                        switch (result) {
                            case 0:
                                onResultWin(warn);
                                break;
                            case 1:
                                onResultLose(warn);
                                break;
                            default:
                                onResultError(err, warn);
                                break;
                        }
                    }
                }
                // Returns false on every path, including results it has handled.
                return false;
            }

            @Override
            public void onCreate() {
                // This and the remaining lifecycle methods only delegate to the
                // ActivityLifecycleKt defaults, passing this listener.
                ActivityLifecycleKt.onCreate(this);
            }

            @Override
            public void onDestroy() {
                ActivityLifecycleKt.onDestroy(this);
            }

            @Override
            public void onPause() {
                ActivityLifecycleKt.onPause(this);
            }

            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                return ActivityLifecycleKt.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            }

            @Override
            public void onResume() {
                ActivityLifecycleKt.onResume(this);
            }

            @Override
            public void onStart() {
                ActivityLifecycleKt.onStart(this);
            }

            @Override
            public void onStop() {
                ActivityLifecycleKt.onStop(this);
            }

        });
    }

    public void startPlayable(String url, final PlayableListener playableListener) {
        // Replaces any listener still waiting, so an earlier launch's result would be reported to
        // this listener.
        this.playableListener = playableListener;

        Intent intent = new Intent(baseActivity, PlayableAdsActivity.class);
        intent.putExtra("url", url);
        // The same request code is checked in onActivityResult; changing one without the other
        // leaves results unhandled.
        baseActivity.startActivityForResult(intent, 48879);
    }
}
