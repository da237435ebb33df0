/*
 * Connects the consent protocol to the Usercentrics SDK. setup builds UsercentricsOptions, passes
 * them with the activity to Usercentrics.initialize, then registers ready and error callbacks
 * through Usercentrics.isReady. When the SDK is ready, finishUpdateConsents fetches TCF data
 * through getTCFData. It then caches the consents, TCF vendors, TCF data and geolocation
 * ruleset under the object's lock before notifying the caller. Query methods read those caches, so getTcfConsentString and isAllVendorsAccepted
 * expect setup to have finished. Banners are built and shown on the UI thread, and dismissing one
 * runs finishUpdateConsents again so the caches hold the user's new choices before the dismissal
 * callback fires.
 */
package com.ellelin.mobile.api.consentmanagement;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.usercentrics.sdk.AdTechProvider;
import com.usercentrics.sdk.BannerSettings;
import com.usercentrics.sdk.FirstLayerStyleSettings;
import com.usercentrics.sdk.GeneralStyleSettings;
import com.usercentrics.sdk.GeolocationRuleset;
import com.usercentrics.sdk.PopupPosition;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsLayout;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.UsercentricsUserInteraction;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.models.settings.UsercentricsConsentType;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor;
import com.ellelin.mobile.android.BaseActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AndroidConsentManagementApi implements ConsentManagementProtocol {

    @NonNull
    private final BaseActivity activity;

    // this field may be accessed from different threads: it should always be accessed in sync block:
    // synchronized (this) { ... }
    private String appliedSettingId = null;

    /**
     * Null until a ready status carries a ruleset; while null, consentRequiredAtLocation reports
     * false and getAppliedSettingId falls through to the empty string. finishUpdateConsents keeps
     * the previous value when given null, but resetConsentState overwrites it with whatever the
     * SDK returns.
     */
    private GeolocationRuleset geolocationRuleset;

    /**
     * Assigned on the UI thread each time a form is shown, replacing any earlier banner, and
     * cleared either by hidePresentedForm or when the banner reports its result.
     */
    @Nullable
    private UsercentricsBanner currentBanner = null;

    // this field may be accessed from different threads: it should always be accessed in sync block:
    // synchronized (this) { ... }
    private List<UsercentricsServiceConsent> consents;

    // this field may be accessed from different threads: it should always be accessed in sync block:
    // synchronized (this) { ... }
    private List<TCFVendor> tcfVendors;

    /**
     * Replaced together with consents and tcfVendors in finishUpdateConsents.
     */
    private TCFData tcfData;

    public AndroidConsentManagementApi(@NonNull BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setup(ConfigType configType, String configId, int timeoutMillis,
                      boolean platformVersion, ConsentSetupHandler handler) {

        // Only a settings id is recorded. A ruleset setup leaves the field as it was, so
        // getAppliedSettingId then falls back to the ruleset's own id unless an earlier settings
        // setup stored one.
        synchronized (this) {
            if (configType == ConfigType.SETTINGS_ID) {
                this.appliedSettingId = configId;
            }
        }

        final UsercentricsOptions options = new UsercentricsOptions();
        // The id goes to the ruleset id for a ruleset and to the settings id for a settings id; any
        // other type sets neither.
        switch (configType) {
            case RULESET_ID:
                options.setRuleSetId(configId);
                break;
            case SETTINGS_ID:
                options.setSettingsId(configId);
                break;
            default:
        }

        options.setConsentMediation(platformVersion);
        options.setTimeoutMillis(timeoutMillis);

        // The options must be handed over before the callbacks are registered below, because the
        // ready callback reports on the SDK configured here.
        Usercentrics.initialize(activity, options);

        // The caches are filled first, and the handler is notified only once the TCF data has
        // arrived. Its first argument comes from the ready status (getShouldCollectConsent())
        // rather than a fresh shouldCollectConsent call.
        final Function1<UsercentricsReadyStatus, Unit> successCallback = (result) -> {
            finishUpdateConsents(result.getConsents(), result.getGeolocationRuleset(), () -> {
                handler.onSuccess(result.getShouldCollectConsent(),
                                  consentRequiredAtLocation(),
                                  getAppliedSettingId());
            });
            return Unit.INSTANCE;
        };
        // Every SDK failure is reported as UNKNOWN_ERROR, with the exception's message as the only
        // detail.
        final Function1<UsercentricsError, Unit> errorCallback = (err) -> {
            handler.onFailure(ConsentError.UNKNOWN_ERROR, err.getMessage());
            return Unit.INSTANCE;
        };

        Usercentrics.isReady(successCallback, errorCallback);
    }

    @Override
    public boolean shouldCollectConsent() {
        return Usercentrics.getInstance().shouldCollectConsent();
    }

    @Override
    public boolean consentRequiredAtLocation() {
        if (geolocationRuleset != null) {
            return geolocationRuleset.getBannerRequiredAtLocation();
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public String getAppliedSettingId() {
        // The lock covers only the field read. The fallback order is the stored settings id, then
        // the ruleset's active settings id, then "". For example, after a ruleset setup with no
        // settings id ever stored, the ruleset's value is returned.
        synchronized (this) {
            if (appliedSettingId != null) {
                return appliedSettingId;
            }
        }

        if (geolocationRuleset != null) {
            return geolocationRuleset.getActiveSettingsId();
        }
        return "";
    }

    @Override
    public void saveOptOutForCCPA(boolean userOptedOut) {
        Usercentrics.getInstance().saveOptOutForCCPA(userOptedOut, UsercentricsConsentType.EXPLICIT);
    }

    @Override
    public boolean getConsentForTemplateId(String templateId) {
        // Linear search by template id; the first consent with a matching id decides. An unknown id, or no
        // consents cached yet, yields false.
        synchronized (this) {
            if (consents != null) {
                for (UsercentricsServiceConsent consent : consents) {
                    if (consent.getTemplateId().equals(templateId)) {
                        return consent.getStatus();
                    }
                }
            }
            return false;
        }
    }

    @Override
    public String getTcfConsentString() {
        return tcfData.getTcString();
    }

    @Override
    public boolean isAllVendorsAccepted() {
        // Acceptance needs every cached service consent, every cached TCF vendor and every ad-tech
        // provider to be accepted. A vendor whose flag is null counts as refused. Providers are
        // read from the SDK at call time rather than from the cache, and empty lists pass.
        synchronized (this) {
            for (UsercentricsServiceConsent consent : consents) {
                if (!consent.getStatus()) {
                    return false;
                }
            }

            for (TCFVendor vendor : tcfVendors) {
                Boolean accepted = vendor.getConsent();
                if (accepted == null || !accepted) {
                    return false;
                }
            }

            final List<AdTechProvider> adTechProviders =
                    Usercentrics.getInstance().getAdditionalConsentModeData().getAdTechProviders();
            for (AdTechProvider provider : adTechProviders) {
                if (!provider.getConsent()) {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public String getChoicesFor(String service) {
        // Reads the app's default SharedPreferences using the service name as the key; a missing
        // key returns "".
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getString(service, "");
    }

    @Override
    public void resetConsentState(ConsentSetupHandler handler) {
        // On success only the ruleset is replaced; the cached consents and TCF data stay as they
        // were until the next finishUpdateConsents. The handler gets a live shouldCollectConsent
        // value.
        final Function1<UsercentricsReadyStatus, Unit> successCallback = (r) -> {
            this.geolocationRuleset = r.getGeolocationRuleset();
            handler.onSuccess(shouldCollectConsent(), consentRequiredAtLocation(), getAppliedSettingId());
            return Unit.INSTANCE;
        };
        final Function1<UsercentricsError, Unit> errorCallback = (err) -> {
            handler.onFailure(ConsentError.UNKNOWN_ERROR, err.getMessage());
            return Unit.INSTANCE;
        };

        Usercentrics.getInstance().clearUserSession(successCallback, errorCallback);
    }

    @Override
    public void showConsentForm(OnConsentFormDismissedCallback callback) {
        // Building and showing the banner both happen on the UI thread. A new banner is created on
        // every call, so the field always points at the latest one.
        activity.runOnUiThread(() -> {
            currentBanner = getBanner();
            currentBanner.showFirstLayer(getBannerCallback(callback));
        });
    }

    @Override
    public void showSettingsForm(OnConsentFormDismissedCallback callback) {
        activity.runOnUiThread(() -> {
            currentBanner = getBanner();
            currentBanner.showSecondLayer(getBannerCallback(callback));
        });
    }

    @Override
    public void hidePresentedForm() {
        activity.runOnUiThread(() -> {
            if (currentBanner != null) {
                currentBanner.dismiss();
                currentBanner = null;
            }
        });
    }

    private interface FinishUpdateConsentsListener {
        void onFinishUpdateConsents();
    }

    private void finishUpdateConsents(
            List<UsercentricsServiceConsent> consents,
            GeolocationRuleset geolocationRuleset,
            FinishUpdateConsentsListener listener) {
        // The lock makes the swap of all cached fields atomic for readers. The listener runs after
        // the lock is released, so handler code never executes while holding it.
        final Function1<TCFData, Unit> successCallback = (result) -> {
            synchronized (this) {
                this.consents = consents;
                this.tcfVendors = result.getVendors();
                // The banner path passes null here, which keeps the ruleset obtained at setup.
                if (geolocationRuleset != null) {
                    this.geolocationRuleset = geolocationRuleset;
                }
                this.tcfData = result;
            }

            listener.onFinishUpdateConsents();
            return Unit.INSTANCE;
        };
        Usercentrics.getInstance().getTCFData(successCallback);
    }

    private UserInteraction convertUserInteraction(UsercentricsUserInteraction result) {
        // No interaction, null included, maps to NO_INTERACTION, as does any SDK value without its
        // own branch.
        if (result == null) {
            return UserInteraction.NO_INTERACTION;
        }

        switch (result) {
            case ACCEPT_ALL:
                return UserInteraction.ACCEPT_ALL;

            case GRANULAR:
                return UserInteraction.GRANULAR;

            case DENY_ALL:
                return UserInteraction.DENY_ALL;

            default:
                return UserInteraction.NO_INTERACTION;
        }
    }

    @NonNull
    private UsercentricsBanner getBanner() {
        // Every banner is centred; all other layout options are left null.
        final BannerSettings settings = getBannerSettings(new UsercentricsLayout.Popup(PopupPosition.CENTER, null, null));
        return new UsercentricsBanner(activity, settings);
    }

    @NonNull
    private Function1<? super UsercentricsConsentUserResponse, Unit> getBannerCallback(OnConsentFormDismissedCallback callback) {
        return (result) -> {
            // Clears the reference first so that hidePresentedForm does not act on a banner that
            // has already finished. The consents come from the banner result, and the ruleset
            // argument is null.
            currentBanner = null;
            finishUpdateConsents(result.getConsents(), null, () -> {
                callback.onConsentFormDismissed(shouldCollectConsent(),
                        getAppliedSettingId(),
                        convertUserInteraction(result.getUserInteraction()));
            });
            return Unit.INSTANCE;
        };
    }

    @NonNull
    private static BannerSettings getBannerSettings(UsercentricsLayout position) {
        // The only non-null option in the first settings object is this flag, passed as its
        // eleventh argument.
        final boolean isSecondLayerDisabled = true;

        return new BannerSettings(
                new GeneralStyleSettings(
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        isSecondLayerDisabled,
                        null,
                        null
                ),
                new FirstLayerStyleSettings(
                        position,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                ),
                null,
                null
        );
    }
}
