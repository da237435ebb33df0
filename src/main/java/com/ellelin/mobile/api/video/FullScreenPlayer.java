/*
 * Plays one video full screen and returns the outcome to the activity that launched it. onCreate
 * reads the URI, source type and button options from the intent and creates the PlayerController
 * with this activity as its listener. onStart attaches the player and starts playback, onPause and
 * onResume pause and resume it, and onDestroy releases it. Controller callbacks update result and
 * extra, and back, the close button, auto close and a permission denial all exit through doFinish,
 * which packs them into the result intent. The action bar is hidden at once and the system bars
 * after a short delay.
 */
package com.ellelin.mobile.api.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

public class FullScreenPlayer extends AppCompatActivity implements PlayerController.Listener {

    /**
     * Milliseconds between hiding the action bar and hiding the status and navigation bars.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    private static final Log LOG = AndroidLog.forClass(FullScreenPlayer.class);

    /**
     * Keys are prefixed with this class's package, e.g. "com.ellelin.mobile.api.video.videoUri".
     */
    public static final String VIDEO_URI = extraKey("videoUri");
    public static final String SOURCE_TYPE = extraKey("sourceType");
    public static final String VIDEO_RESULT = extraKey("videoResult");
    public static final String VIDEO_RESULT_EXTRA = extraKey("videoResultExtra");
    public static final String AUTO_CLOSE = extraKey("autoClose");
    public static final String CLOSE_BUTTON_VISIBLE = extraKey("closeButtonVisible");
    public static final String MUTE_BUTTON_VISIBLE = extraKey("muteButtonVisible");

    /**
     * Built with the no-argument constructor while fields initialize, so it posts to the looper of
     * the thread that constructs the activity.
     */
    private final Handler mHideHandler = new Handler();

    @SuppressLint("InlinedApi")
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            playerView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Removing any pending hide first keeps at most one delayed hide queued, so a second call
     * restarts the delay.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    private PlayerController controller;
    private StyledPlayerView playerView;

    private Uri videoUri;
    private Source sourceType = Source.SIMPLE;
    private boolean autoClose;
    private boolean closeButtonVisible;
    private boolean muteButtonVisible;
    /**
     * Stays abort unless onVideoEnd or onVideoError changes it, so leaving by back or the close
     * button before any callback reports abort.
     */
    private VideoResult result = VideoResult.abort;
    private String extra;
    private Button toggleSoundButton;

    private void doFinish() {
        LOG.debug("doFinish");
        Intent intent = new Intent();
        intent.putExtra(VIDEO_RESULT, result.name());
        intent.putExtra(VIDEO_RESULT_EXTRA, extra);
        // RESULT_OK is set on every exit, errors and aborts included. The real outcome is the
        // VIDEO_RESULT name, for example "error" with the extra "No permissions".
        setResult(RESULT_OK, intent);
        finish();
    }

    private static String extraKey(String key) {
        return FullScreenPlayer.class.getPackage().getName() + "." + key;
    }

    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    private void initializePlayer() {
        // Runs on every onStart, so each time the activity becomes visible again the controller is
        // initialized and play is called again. Nothing plays when videoUri is null.
        playerView.setPlayer(controller.initialize());
        if (videoUri != null) {
            controller.play(this.sourceType, videoUri);
        }
    }

    private void releasePlayer() {
        if (controller != null) {
            // The listener is removed before stop and release, so this activity is detached from
            // the controller first.
            controller.removeListener(this);
            controller.stop();
            controller.release();
        }
    }

    private void setToggleSoundButtonBackground(boolean muted) {
        int resource = muted? R.drawable.ic_muted : R.drawable.ic_unmuted;
        toggleSoundButton.setBackgroundResource(resource);
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        this.videoUri = Uri.parse(intent.getStringExtra(VIDEO_URI));
        this.sourceType = Source.resolve(intent.getStringExtra(SOURCE_TYPE));
        // When an extra is missing, auto close is off and both the close and mute buttons are
        // shown.
        this.autoClose = intent.getBooleanExtra(AUTO_CLOSE, false);
        this.closeButtonVisible = intent.getBooleanExtra(CLOSE_BUTTON_VISIBLE, true);
        this.muteButtonVisible = intent.getBooleanExtra(MUTE_BUTTON_VISIBLE, true);

        if (controller == null) {
            controller = new PlayerController(getApplication());
            controller.addListener(this);
        }

        setContentView(R.layout.activity_fullscreen_player);
        playerView = findViewById(R.id.video_player);
        Button closeButton = findViewById(R.id.close_button);
        if (closeButtonVisible) {
            // The click handler is attached only when the button is shown. INVISIBLE, unlike GONE,
            // keeps the button's space in the layout.
            closeButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        doFinish();
                    }
                }
            );
        }
        closeButton.setVisibility(closeButtonVisible ? View.VISIBLE : View.INVISIBLE);

        toggleSoundButton = findViewById(R.id.toggle_sound_button);
        toggleSoundButton.setVisibility(muteButtonVisible ? View.VISIBLE : View.INVISIBLE);
        if (muteButtonVisible) {
            setToggleSoundButtonBackground(controller.isMuted());
            toggleSoundButton.setOnClickListener(v -> {
                // Mutes when unmuted and unmutes when muted. The icon is redrawn only when that
                // call returns true, and it is taken from isMuted afterwards rather than assumed.
                if ((controller.isMuted() ? controller.unmute() : controller.mute())) {
                    setToggleSoundButtonBackground(controller.isMuted());
                }
            });
        }

        playerView.requestFocus();
        hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. An empty or denied result records the "No
        // permissions" error and finishes, so the caller receives error.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            onVideoError("No permissions");
            doFinish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bars again each time the activity comes back to the foreground, before
        // playback resumes.
        hide();
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    public void onVideoEnd() {
        LOG.debug("onVideoEnd");
        this.result = VideoResult.ok;
        // Without autoClose the result becomes ok, but the activity stays open until back or the
        // close button calls doFinish.
        if (autoClose) {
            doFinish();
        }
    }

    @Override
    public void onVideoError(String extra) {
        LOG.debug("onVideoError error: {}", extra);
        // Only records the error and leaves the activity open; it closes here only after a
        // permission denial, where doFinish follows.
        this.result = VideoResult.error;
        this.extra = extra;
    }

    @Override
    public void onVideoStart() {
        LOG.debug("onVideoStart");
    }
}
