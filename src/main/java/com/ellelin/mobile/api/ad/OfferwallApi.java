/*
 * Wraps the Tapjoy SDK as the offerwall protocol. init applies the child-directed and age flags,
 * then connects with the SDK key and an optional user id. Only on connect success does it create
 * the configured placements, with this object as their listener, so request, readiness and show
 * calls find nothing before that. Pending requests and shows are tracked in single listener
 * fields. The placement callbacks answer each of these once and then clear it. After each
 * dismissal, the placement is requested again with no listener, so content can be ready for the
 * next show.
 */
package com.ellelin.mobile.api.ad;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.OfferwallProtocol;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class OfferwallApi implements OfferwallProtocol, TJPlacementListener {
    private final Activity activity;

    /**
     * Filled only in onConnectSuccess and keyed by the configured names; a name not in the config
     * never gets an entry, so requests for it fail with code -1.
     */
    private final Map<String, TJPlacement> placements = new HashMap<>();
    /**
     * Holds the listener of the most recent setUserId call until its first success or failure
     * callback clears it.
     */
    private OfferwallUserIdListener offerwallUserIdListener = null;

    /**
     * One slot for all placements, answered by the next onContentReady or onRequestFailure from
     * any placement and then cleared.
     */
    private OfferwallRequestListener requestListener = null;
    /**
     * Set by showOfferwall and answered either by onContentDismiss or at once when the placement
     * is not ready.
     */
    private OfferwallShowListener showListener = null;

    public OfferwallApi(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void init(final OfferwallConfig offerwallConfig, final OfferwallInitListener listener) {
        // Child-directed marks the user below consent age, while child-or-age-unknown opts out of
        // the advertising ID, so an unknown age opts out without being marked below consent age.
        Tapjoy.getPrivacyPolicy().setBelowConsentAge(offerwallConfig.isChildDirected());
        Tapjoy.optOutAdvertisingID(activity, offerwallConfig.isChildOrAgeUnknown());

        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // A null or empty user id adds no flag, so connect runs with an empty flag table.
        if (offerwallConfig.getUserId() != null && !offerwallConfig.getUserId().isEmpty()) {
            connectFlags.put("TJC_OPTION_USER_ID", offerwallConfig.getUserId());
        }

        Tapjoy.connect(
                activity.getApplicationContext(),
                offerwallConfig.getSdkKey(),
                connectFlags,
                new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        // The activity and the placements are set up only here; after
                        // onConnectFailure the map stays empty and every later request fails.
                        Tapjoy.setActivity(activity);

                        for (String name : offerwallConfig.getPlacements()) {
                            // A name repeated in the config overwrites its entry, keeping the
                            // placement created last.
                            placements.put(name, Tapjoy.getPlacement(name, OfferwallApi.this));
                        }

                        listener.onSuccess();
                    }

                    @Override
                    public void onConnectFailure() {
                        listener.onFailure();
                    }
                }
        );
    }

    @Override
    public boolean isOfferwallReady(String placementName) {
        // An unknown name gives false rather than an exception, because containsKey is checked
        // before the two get calls.
        return placements.containsKey(placementName)
                && placements.get(placementName) != null
                && placements.get(placementName).isContentReady();
    }

    @Override
    public void onClick(TJPlacement placement) {

    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
        // Answered once and then cleared, so a later dismiss with no show pending reports nothing.
        if (showListener != null) {
            showListener.onOfferwallClosed(placement.getName());
            showListener = null;
        }

        // Preload the next content for this placement
        requestOfferwall(placement.getName(), null);
    }

    @Override
    public void onContentReady(TJPlacement placement) {
        if (requestListener != null) {
            // Reports this placement's name to whatever request listener is waiting, even if it
            // was registered for another placement.
            requestListener.onSuccess(placement.getName());
            requestListener = null;
        }
    }

    @Override
    public void onContentShow(TJPlacement placement) {

    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String productId) {

    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        if (requestListener != null) {
            // Passes the SDK's error code and message through unchanged; locally detected failures
            // instead use -1.
            requestListener.onFailure(placement.getName(), error.code, error.message);
            requestListener = null;
        }
    }

    @Override
    public void onRequestSuccess(TJPlacement placement) {

    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String itemId, int quantity) {

    }

    /**
     * There are three outcomes. Content already loaded answers success at once and requests
     * nothing. A known placement that is not ready requests content and waits for a callback. A
     * missing or null placement fails at once with code -1.
     */
    @Override
    public void requestOfferwall(String placementName, final OfferwallRequestListener requestListener) {
        if (placements.containsKey(placementName)) {
            if (isOfferwallReady(placementName)) {
                if (requestListener != null) {
                    requestListener.onSuccess(placementName);
                }
            } else {
                if (placements.get(placementName) != null) {
                    // Stored only for a request actually made, and never as null, so the
                    // null-listener preload from onContentDismiss keeps any listener still waiting.
                    if (requestListener != null) {
                        this.requestListener = requestListener;
                    }
                    placements.get(placementName).requestContent();
                } else {
                    if (requestListener != null) {
                        // Same code and message as the unknown-name branch below, so callers see
                        // no difference between the two cases.
                        requestListener.onFailure(placementName, -1, "Offerwall " + placementName + " is null");
                    }
                }
            }
        } else {
            if (requestListener != null) {
                requestListener.onFailure(placementName, -1, "Offerwall " + placementName + " is null");
            }
        }
    }

    @Override
    public void setCcpaCompliance(boolean value) {
        // Maps the flag to one of two fixed US privacy strings, kept apart from the GDPR consent
        // set by setUserConsent.
        Tapjoy.getPrivacyPolicy().setUSPrivacy(value ? "1YY-" : "1YN-");
    }

    @Override
    public void setGdprApplies(boolean value) {
        Tapjoy.getPrivacyPolicy().setSubjectToGDPR(value);
    }

    @Override
    public void setUserConsent(boolean consent) {
        // Consent is sent to the privacy policy as the string "1" or "0", not as a boolean.
        Tapjoy.getPrivacyPolicy().setUserConsent(consent ? "1" : "0");
    }

    @Override
    public void setUserId(String id, final OfferwallUserIdListener offerwallUserIdListener) {
        // Kept in a field instead of captured from the parameter, so the next result goes to
        // whichever setUserId call ran last.
        this.offerwallUserIdListener = offerwallUserIdListener;
        Tapjoy.setUserID(id, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDFailure(String error) {
                if (OfferwallApi.this.offerwallUserIdListener != null) {
                    OfferwallApi.this.offerwallUserIdListener.onSetUserIdFailure(error);

                    OfferwallApi.this.offerwallUserIdListener = null;
                }
            }

            @Override
            public void onSetUserIDSuccess() {
                if (OfferwallApi.this.offerwallUserIdListener != null) {
                    OfferwallApi.this.offerwallUserIdListener.onSetUserIdSuccess();

                    OfferwallApi.this.offerwallUserIdListener = null;
                }
            }
        });
    }

    @Override
    public void showOfferwall(String placementName, OfferwallShowListener listener) {
        // Stored before the readiness check; the not-ready branch answers through the field and
        // clears it, while the ready branch leaves it for onContentDismiss.
        showListener = listener;
        if (isOfferwallReady(placementName)) {
            placements.get(placementName).showContent();
        } else {
            showListener.onOfferwallNotReady(placementName);
            showListener = null;
        }
    }
}
