/*
 * Starts full-screen video playback by launching VideoProxyActivity with the settings packed into
 * intent extras, keyed by FullScreenPlayer's constants. The outcome comes back to the latest
 * listener through the static videoResult hook. The activity and the listener are static, so all
 * instances share them: each new instance replaces the activity, and each play call replaces the
 * listener.
 */
package com.ellelin.mobile.api.video;

import android.app.Activity;
import android.content.Intent;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;

public class AndroidVideoPlayer implements VideoPlayerProtocol {
    private static final Log LOG = AndroidLog.forClass(AndroidVideoPlayer.class);
    private static Activity activity;
    private static VideoPlayerListener videoPlayerListener;

    public AndroidVideoPlayer(Activity activity) {
        LOG.debug("Initialized");
        AndroidVideoPlayer.activity = activity;
    }

    /**
     * Falls back to the app-wide context provider when no instance has been built yet.
     */
    static Activity activity() {
        if (activity != null) {
            return activity;
        }
        return AndroidModules.ContextProvider.getContext();
    }

    /**
     * Entry point within the package for reporting an outcome. It does nothing until play has
     * stored a listener, and it converts the raw result string with VideoResult.resolve.
     */
    static void videoResult(String result, String extra) {
        if (AndroidVideoPlayer.videoPlayerListener != null) {
            AndroidVideoPlayer.videoPlayerListener.onVideoResult(VideoResult.resolve(result), extra);
        }
    }

    @Override
    public void play(VideoPlayerSettings settings, VideoPlayerListener videoPlayerListener) {
        AndroidVideoPlayer.videoPlayerListener = videoPlayerListener;
        LOG.debug("Will play {} video from {}", settings.getSource(), settings.getUri());
        Intent intent = new Intent(activity(), VideoProxyActivity.class);
        intent.putExtra(FullScreenPlayer.VIDEO_URI, settings.getUri());
        // The source is sent by its enum name, and FullScreenPlayer turns it back into a value
        // with Source.resolve.
        intent.putExtra(FullScreenPlayer.SOURCE_TYPE, settings.getSource().name());
        intent.putExtra(FullScreenPlayer.AUTO_CLOSE, settings.getAutoClose());
        intent.putExtra(FullScreenPlayer.CLOSE_BUTTON_VISIBLE, settings.getShowCloseButton());
        intent.putExtra(FullScreenPlayer.MUTE_BUTTON_VISIBLE, settings.getShowMuteButton());
        activity().startActivity(intent);
    }
}
