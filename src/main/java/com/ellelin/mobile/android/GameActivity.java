package com.ellelin.mobile.android;

import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.api.AndroidNotificationsProtocol;
import com.ellelin.mobile.api.AndroidNotificationsSdk;
import com.ellelin.mobile.api.firebase.analytics.AndroidFirebaseAnalyticsInitializer;

/**
 * The launcher activity. Builds the preferences and players, starts NativeApp, then creates the
 * GL view and registers the implementation of each bridge once the view's thread exists.
 */
public class GameActivity extends NativeAndroidActivity {

    @Override
    public AndroidGlView getView() {
        AndroidSoundPlayer soundPlayer = new AndroidSoundPlayer(this);
        AndroidMusicPlayer musicPlayer = new AndroidMusicPlayer(this);
        NativeApp.init(this, new AndroidPreferences(this), soundPlayer, musicPlayer);
        AndroidGlView view = new AndroidGlView(this, soundPlayer, musicPlayer, getResources().getDisplayMetrics());
        AndroidNotificationsProtocol.initialize(() -> new AndroidNotificationsSdk("ic_notification"));
        AndroidFirebaseAnalyticsInitializer.init();
        return view;
    }
}
