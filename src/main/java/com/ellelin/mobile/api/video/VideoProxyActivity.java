/*
 * Launches FullScreenPlayer for a result, copying the video URI and source type and three boolean
 * flags from its own intent, with each flag false when absent. When the player returns RESULT_OK,
 * its two result strings go to AndroidVideoPlayer.videoResult. The proxy finishes after any
 * result.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VideoProxyActivity extends Activity {

    /**
     * Request code that onActivityResult checks to recognise the player's reply.
     */
    private static final int VIDEO_REQUEST = 1;

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or foreign result is not reported, but the activity still finishes below.
        if (requestCode == VIDEO_REQUEST && resultCode == Activity.RESULT_OK) {
            AndroidVideoPlayer.videoResult(
                data.getStringExtra(FullScreenPlayer.VIDEO_RESULT),
                    data.getStringExtra(FullScreenPlayer.VIDEO_RESULT_EXTRA)
            );
        }
        // Runs for every result, so the proxy never stays behind once the player has closed.
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the player still runs above it: its result comes back here.
        if (savedInstanceState != null) {
            return;
        }
        // String extras missing from the incoming intent are passed on as null.
        Intent intent = new Intent(this, FullScreenPlayer .class);
        intent.putExtra(FullScreenPlayer.VIDEO_URI,
                getIntent().getStringExtra(FullScreenPlayer.VIDEO_URI));
        intent.putExtra(FullScreenPlayer.SOURCE_TYPE,
                getIntent().getStringExtra(FullScreenPlayer.SOURCE_TYPE));
        intent.putExtra(FullScreenPlayer.AUTO_CLOSE,
                getIntent().getBooleanExtra(FullScreenPlayer.AUTO_CLOSE, false));
        intent.putExtra(FullScreenPlayer.CLOSE_BUTTON_VISIBLE,
                getIntent().getBooleanExtra(FullScreenPlayer.CLOSE_BUTTON_VISIBLE, false));
        intent.putExtra(FullScreenPlayer.MUTE_BUTTON_VISIBLE,
                getIntent().getBooleanExtra(FullScreenPlayer.MUTE_BUTTON_VISIBLE, false));
        startActivityForResult(intent, VIDEO_REQUEST);
    }

}
