/*
 * Stand-in for the Usercentrics SDK instance (see Usercentrics.java). The SDK downloads its
 * settings from Usercentrics' servers and keeps them on the device; this stand-in has only that
 * local store, the SharedPreferences "usercentrics", holding JSON:
 *   "settings/<settingsId>": {"services": [template ids], "vendors": [TCF vendor ids],
 *                             "adTechProviders": [provider ids]}
 *   "ruleset/<ruleSetId>":   {"activeSettingsId": "<settingsId>", "bannerRequiredAtLocation": b}
 * Settings that are not there are an error, as an unreachable server is. The user's decisions are
 * kept in the same store ("consent/<templateId>", "vendor/<id>", "provider/<id>"), and the IAB
 * keys IABTCF_TCString, IABTCF_VendorConsents and IABUSPrivacy_String go to the app's default
 * SharedPreferences, where the IAB specifications put them. The TC string is this stand-in's own
 * encoding of the vendor consents (URL-safe Base64 of IABTCF_VendorConsents), not the IAB format.
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.models.settings.UsercentricsConsentType;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UsercentricsSDK {
    private final Context context;
    private final UsercentricsOptions options;
    private JSONObject settings;
    private GeolocationRuleset ruleset;

    UsercentricsSDK(Context context, UsercentricsOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Consent is to be collected until the settings are loaded and every service has a decision.
     */
    public synchronized boolean shouldCollectConsent() {
        if (settings == null) {
            return true;
        }
        for (String id : ids("services")) {
            if (!store().contains("consent/" + id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<UsercentricsServiceConsent> getConsents() {
        List<UsercentricsServiceConsent> consents = new ArrayList<>();
        for (String id : ids("services")) {
            consents.add(new UsercentricsServiceConsent(id, store().getBoolean("consent/" + id, false)));
        }
        return consents;
    }

    /**
     * Opting out of the sale of data denies every service; opting in accepts them.
     */
    public synchronized List<UsercentricsServiceConsent> saveOptOutForCCPA(boolean isOptedOut, UsercentricsConsentType consentType) {
        SharedPreferences.Editor editor = store().edit();
        for (String id : ids("services")) {
            editor.putBoolean("consent/" + id, !isOptedOut);
        }
        editor.apply();
        defaults().edit().putString("IABUSPrivacy_String", isOptedOut ? "1YYN" : "1YNN").apply();
        return getConsents();
    }

    public synchronized AdditionalConsentModeData getAdditionalConsentModeData() {
        List<AdTechProvider> providers = new ArrayList<>();
        for (String id : ids("adTechProviders")) {
            providers.add(new AdTechProvider(Integer.parseInt(id), store().getBoolean("provider/" + id, false)));
        }
        return new AdditionalConsentModeData(providers);
    }

    public void getTCFData(final Function1<? super TCFData, Unit> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.invoke(tcfData()));
    }

    /**
     * Forgets the user's decisions and answers as isReady does.
     */
    public void clearUserSession(final Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                                 final Function1<? super UsercentricsError, Unit> onError) {
        synchronized (this) {
            SharedPreferences.Editor editor = store().edit();
            for (String key : store().getAll().keySet()) {
                if (!key.startsWith("settings/") && !key.startsWith("ruleset/")) {
                    editor.remove(key);
                }
            }
            editor.apply();
            defaults().edit().remove("IABTCF_TCString").remove("IABTCF_VendorConsents").remove("IABUSPrivacy_String").apply();
        }
        new Handler(Looper.getMainLooper()).post(() -> answer(onSuccess, onError));
    }

    void answer(Function1<? super UsercentricsReadyStatus, Unit> onSuccess, Function1<? super UsercentricsError, Unit> onFailure) {
        UsercentricsReadyStatus status;
        try {
            synchronized (this) {
                load();
                status = new UsercentricsReadyStatus(shouldCollectConsent(), getConsents(), ruleset);
            }
        } catch (UsercentricsError e) {
            onFailure.invoke(e);
            return;
        }
        onSuccess.invoke(status);
    }

    /**
     * Saves what the user chose in a form: all accepted, or the choices as the form showed them,
     * where what had no decision yet is off.
     */
    synchronized List<UsercentricsServiceConsent> saveDecisions(boolean acceptAll) {
        SharedPreferences store = store();
        SharedPreferences.Editor editor = store.edit();
        String[][] kinds = {{"services", "consent/"}, {"vendors", "vendor/"}, {"adTechProviders", "provider/"}};
        for (String[] kind : kinds) {
            for (String id : ids(kind[0])) {
                if (acceptAll || !store.contains(kind[1] + id)) {
                    editor.putBoolean(kind[1] + id, acceptAll);
                }
            }
        }
        editor.apply();

        StringBuilder vendorConsents = new StringBuilder();
        int highest = 0;
        for (String id : ids("vendors")) {
            highest = Math.max(highest, Integer.parseInt(id));
        }
        for (int id = 1; id <= highest; id++) {
            vendorConsents.append(store.getBoolean("vendor/" + id, false) ? '1' : '0');
        }
        String tcString = Base64.encodeToString(vendorConsents.toString().getBytes(StandardCharsets.US_ASCII),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        defaults().edit().putString("IABTCF_VendorConsents", vendorConsents.toString())
                .putString("IABTCF_TCString", tcString).apply();
        return getConsents();
    }

    private synchronized TCFData tcfData() {
        List<TCFVendor> vendors = new ArrayList<>();
        for (String id : ids("vendors")) {
            String key = "vendor/" + id;
            vendors.add(new TCFVendor(Integer.parseInt(id), store().contains(key) ? store().getBoolean(key, false) : null));
        }
        return new TCFData(defaults().getString("IABTCF_TCString", ""), vendors);
    }

    private void load() throws UsercentricsError {
        String settingsId = options.getSettingsId();
        GeolocationRuleset loadedRuleset = null;
        if (options.getRuleSetId() != null) {
            JSONObject json = read("ruleset/" + options.getRuleSetId());
            loadedRuleset = new GeolocationRuleset(json.optString("activeSettingsId"), json.optBoolean("bannerRequiredAtLocation"));
            settingsId = loadedRuleset.getActiveSettingsId();
        }
        settings = read("settings/" + settingsId);
        ruleset = loadedRuleset;
    }

    private JSONObject read(String key) throws UsercentricsError {
        String text = store().getString(key, null);
        if (text == null) {
            throw new UsercentricsError("No " + key + " on this device");
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new UsercentricsError("Invalid " + key + ": " + e.getMessage());
        }
    }

    private List<String> ids(String name) {
        List<String> ids = new ArrayList<>();
        JSONArray array = settings == null ? null : settings.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optString(i));
        }
        return ids;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("usercentrics", Context.MODE_PRIVATE);
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
