/*
 * Builds the Android side of the game inside getView, which overrides the base activity's method.
 * The sound and music players are made first and shared: NativeApp.init and the view get the same
 * instances. Each bridge protocol is then given a factory rather than a finished object, so its
 * implementation is built only when that protocol calls the factory.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.api.AndroidNotificationsProtocol;
import com.ellelin.mobile.api.AndroidNotificationsSdk;
import com.ellelin.mobile.api.DummyFacebookApi;
import com.ellelin.mobile.api.ad.AdvertisingApi;
import com.ellelin.mobile.api.ad.OfferwallApiInitializer;
import com.ellelin.mobile.api.advertising.AndroidAdvertisingProtocol;
import com.ellelin.mobile.api.billing.AndroidBillingApi;
import com.ellelin.mobile.api.billing.AndroidBillingProtocol;
import com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementApi;
import com.ellelin.mobile.api.consentmanagement.AndroidConsentManagementProtocol;
import com.ellelin.mobile.api.facebook.AndroidFacebookApiProtocol;
import com.ellelin.mobile.api.firebase.analytics.AndroidFirebaseAnalyticsInitializer;
import com.ellelin.mobile.api.social.GameServicesInitializer;
import com.ellelin.mobile.api.system.AndroidSystemToolsProtocol;
import com.ellelin.mobile.api.system.AndroidSystemToolsSdk;
import com.ellelin.mobile.helpshift.AndroidHelpShiftInitializer;

/**
 * The launcher activity. Builds the preferences and players, starts NativeApp, then creates the
 * GL view and registers the implementation of each bridge once the view's thread exists.
 */
public class GameActivity extends NativeAndroidActivity {

    @Override
    public AndroidGlView getView() {
        AndroidSoundPlayer soundPlayer = new AndroidSoundPlayer(this);
        AndroidMusicPlayer musicPlayer = new AndroidMusicPlayer(this);
        // The preferences object is made here and is passed only to NativeApp.
        NativeApp.init(this, new AndroidPreferences(this), soundPlayer, musicPlayer);
        AndroidGlView view = new AndroidGlView(this, soundPlayer, musicPlayer, getResources().getDisplayMetrics());
        GameServicesInitializer.init(this);
        // Each lambda captures this activity, so every implementation is built with it.
        AndroidSystemToolsProtocol.initialize(() -> new AndroidSystemToolsSdk(this));
        // Facebook gets the dummy protocol's constructor reference, not an implementation tied to
        // this activity.
        AndroidFacebookApiProtocol.initialize(DummyFacebookApi.DummyFacebookApiProtocol::new);
        AndroidHelpShiftInitializer.init(this);
        AndroidConsentManagementProtocol.initialize(() -> new AndroidConsentManagementApi(this));
        AndroidAdvertisingProtocol.initialize(() -> new AdvertisingApi(this));
        OfferwallApiInitializer.init(this);
        AndroidBillingProtocol.initialize(() -> new AndroidBillingApi(this));
        // The notifications implementation gets only a name string, not this activity.
        AndroidNotificationsProtocol.initialize(() -> new AndroidNotificationsSdk("ic_notification"));
        AndroidFirebaseAnalyticsInitializer.init();
        return view;
    }
}
