/*
 * Launches PlayableAdsActivity for a URL and turns the result it returns into a win, lose or error
 * callback on the rendering thread. startPlayable stores the listener and starts the activity. The
 * lifecycle listener added in the constructor reads the result extras and hands them to one of
 * three helpers. Each helper takes the stored listener, clears it and then calls it at most once,
 * so one playable start leads to at most one callback.
 */
package com.ellelin.mobile.api.advertising;

import android.content.Intent;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

public class PlayableAdsController {

    private final BaseActivity baseActivity;
    private final RenderingThreadRunner glThread = new RenderingThreadRunner();

    /**
     * Holds the listener for the current playable, or null when none is pending. Starting a new
     * playable overwrites it, so only the last caller gets the result.
     */
    private PlayableListener playableListener;

    public PlayableAdsController(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        // Registered once for the controller's lifetime, so this handler sees every activity
        // result and must filter on the request code.
        baseActivity.addListener(new ActivityLifecycleListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // 48879 is the request code used to start PlayableAdsActivity
                if (playableListener != null && requestCode == 48879) {
                    // These defaults make a missing result Intent, such as when the user backs out
                    // without a result being set, land in the error branch with result 2 and a
                    // generated message.
                    String errMsg = null;
                    String warning = null;
                    int result = 2;
                    if (data != null) {
                        errMsg = data.getStringExtra("err_key");
                        warning = data.getStringExtra("warn_key");
                        result = data.getIntExtra("result", 2);
                    }

                    // 0 = win, 1 = lose, anything else = error
                    switch (result) {
                        case 0:
                            onResultWin(warning);
                            break;
                        case 1:
                            onResultLose(warning);
                            break;
                        default:
                            onResultError(errMsg, warning);
                    }
                }

                // Returning false leaves the result available to the activity's other listeners,
                // since this handler only observes it.
                return false;
            }

            private void onResultError(String errorText, String warning) {
                // A substitute message is used when the error extra is absent, so listeners never
                // get a null error text. The warning is passed on as is and may be null.
                String finalErrorMessage = null != errorText ? errorText :
                    "Received null error message from PlayableAdsActivity.";

                // The callback is deferred to the rendering thread, so the listener is captured and
                // cleared here: a startPlayable in between keeps its own listener. Clearing it means
                // a second result for the same request code, with no new startPlayable in between,
                // reaches no one.
                final PlayableListener listener = playableListener;
                playableListener = null;
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener) {
                            listener.onError(AdvertisingError.NATIVE_PLAYABLE_ERROR, finalErrorMessage, warning);
                        }
                    }
                });
            }

            private void onResultLose(String warning) {
                final PlayableListener listener = playableListener;
                playableListener = null;
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener)
                            listener.onLose(warning);
                    }
                });
            }

            private void onResultWin(String warning) {
                final PlayableListener listener = playableListener;
                playableListener = null;
                glThread.run(new Runnable() {
                    @Override
                    public void run() {
                        if (null != listener)
                            listener.onWin(warning);
                    }
                });
            }
        });
    }

    /**
     * The listener must be set before the activity starts, because the result arrives later
     * through onActivityResult and reads this field.
     */
    public void startPlayable(String url, PlayableListener listener) {
        playableListener = listener;
        Intent intent = new Intent(baseActivity, com.ellelin.mobile.api.advertising.playable.PlayableAdsActivity.class);
        intent.putExtra("url", url);
        // The request code here must match the one checked in onActivityResult, or the result is
        // ignored.
        baseActivity.startActivityForResult(intent, 48879);
    }
}
