/*
 * Stand-in for the ironSource mediation SDK 7.x (com.ironsource.sdk:mediationsdk), which is not
 * served on Maven Central and needs the vendor's ad servers. It serves its own ads: after init it
 * loads a rewarded video and an interstitial when asked (rewarded videos by itself when a plain
 * RewardedVideoListener is set), while the device is online. A shown ad is a dialog over the
 * activity given to init that the user closes with its button or the back key; a rewarded video
 * earns its reward once it has played for VIDEO_MILLIS. Listeners are called on the main thread,
 * as the SDK does, and each API call is logged under the tag "IronSource".
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    static final String TAG = "IronSource";
    static final long VIDEO_MILLIS = 15000;
    static final long RELOAD_MILLIS = 30000;

    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static volatile RewardedVideoListener rewardedListener;
    private static volatile boolean manualRewarded;
    private static volatile InterstitialListener interstitialListener;
    private static volatile IronSourceSegment segment;

    private static volatile Activity activity;
    private static volatile boolean initialized;
    private static volatile boolean rewardedReady;
    private static volatile boolean interstitialReady;

    private static void post(Runnable work, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(work, delayMillis);
    }

    private static IronSourceError loadError() {
        if (!initialized) {
            return new IronSourceError(510, "Load called before init completed");
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new IronSourceError(520, "No internet connection");
        }
        return null;
    }

    /**
     * Both lifecycle calls only log here, while the real SDK needs them to follow the app's
     * foreground state.
     */
    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume(" + activity + ")");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause(" + activity + ")");
    }

    /**
     * Only logged here; the real SDK hands these key-value flags on to the ad networks it
     * mediates.
     */
    public static void setMetaData(String key, String value) {
        Log.d(TAG, "setMetaData(" + key + ", " + value + ")");
    }

    /**
     * Only logged here; the real SDK passes this consent on to the ad networks it mediates.
     */
    public static void setConsent(boolean consent) {
        Log.d(TAG, "setConsent(" + consent + ")");
    }

    /**
     * Only logged here; in the real SDK this turns on debug logging of the network adapters.
     */
    public static void setAdaptersDebug(boolean enabled) {
        Log.d(TAG, "setAdaptersDebug(" + enabled + ")");
    }

    /**
     * Only logged here; the real SDK uses this id, for example in server-to-server reward
     * callbacks.
     */
    public static void setUserId(String userId) {
        Log.d(TAG, "setUserId(" + userId + ")");
    }

    public static void setSegment(IronSourceSegment segment) {
        Log.d(TAG, "setSegment(" + segment.getSegmentName() + ")");
        IronSource.segment = segment;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
        manualRewarded = false;
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        rewardedListener = listener;
        manualRewarded = true;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Starts a session for this activity: ads loaded for an earlier one are dropped. An empty app
     * key never completes.
     */
    public static void init(Activity activity, final String appKey, final InitializationListener listener, final AD_UNIT... adUnits) {
        Log.d(TAG, "init(" + appKey + ")");
        IronSource.activity = activity;
        rewardedReady = false;
        interstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.isEmpty()) {
                    Log.e(TAG, "init failed: empty app key");
                    return;
                }
                initialized = true;
                listener.onInitializationComplete();
                for (AD_UNIT adUnit : adUnits) {
                    if (adUnit == AD_UNIT.REWARDED_VIDEO && !manualRewarded) {
                        loadRewarded();
                    }
                }
            }
        }, 0);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedReady;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void loadRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                loadRewarded();
            }
        }, 0);
    }

    /**
     * Runs on the main thread. Without a manual listener a failed load is tried again after
     * RELOAD_MILLIS.
     */
    private static void loadRewarded() {
        RewardedVideoListener listener = rewardedListener;
        IronSourceError error = loadError();
        if (error != null) {
            if (manualRewarded) {
                ((RewardedVideoManualListener) listener).onRewardedVideoAdLoadFailed(error);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!rewardedReady) {
                            loadRewarded();
                        }
                    }
                }, RELOAD_MILLIS);
            }
            listener.onRewardedVideoAvailabilityChanged(false);
            return;
        }
        rewardedReady = true;
        if (manualRewarded) {
            ((RewardedVideoManualListener) listener).onRewardedVideoAdReady();
        }
        listener.onRewardedVideoAvailabilityChanged(true);
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                IronSourceError error = loadError();
                if (error != null) {
                    interstitialListener.onInterstitialAdLoadFailed(error);
                } else {
                    interstitialReady = true;
                    interstitialListener.onInterstitialAdReady();
                }
            }
        }, 0);
    }

    public static void showRewardedVideo(final String placementName) {
        post(new Runnable() {
            @Override
            public void run() {
                final RewardedVideoListener listener = rewardedListener;
                if (!rewardedReady) {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                rewardedReady = false;
                listener.onRewardedVideoAvailabilityChanged(false);
                final Dialog ad = showAd("Rewarded video", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onRewardedVideoAdClosed();
                        if (!manualRewarded) {
                            loadRewarded();
                        }
                    }
                });
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdStarted();
                impression("rewarded_video", placementName);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A video closed before its end earns nothing.
                        if (ad.isShowing()) {
                            listener.onRewardedVideoAdEnded();
                            // This Placement is empty, while the real SDK passes one that carries
                            // the placement name, reward name and reward amount.
                            listener.onRewardedVideoAdRewarded(new Placement());
                        }
                    }
                }, VIDEO_MILLIS);
            }
        }, 0);
    }

    public static void showInterstitial(final String placementName) {
        post(new Runnable() {
            @Override
            public void run() {
                final InterstitialListener listener = interstitialListener;
                if (!interstitialReady) {
                    listener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                interstitialReady = false;
                showAd("Interstitial", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onInterstitialAdClosed();
                    }
                });
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                impression("interstitial", placementName);
            }
        }, 0);
    }

    private static void impression(String adUnit, String placementName) {
        IronSourceSegment current = segment;
        ImpressionData data = new ImpressionData(UUID.randomUUID().toString(), adUnit,
                Locale.getDefault().getCountry(), placementName, current == null ? null : current.getSegmentName());
        for (ImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }

    /**
     * Clicks on this dialog report nothing, so neither click callback ever fires, while the real
     * SDK reports ad clicks to both listeners.
     */
    private static Dialog showAd(String text, DialogInterface.OnDismissListener onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(activity);
        label.setText(text);
        layout.addView(label);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(onClose);
        dialog.show();
        return dialog;
    }
}
