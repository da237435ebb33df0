/*
 * Holds the listener bookkeeping shared by ad adapters. Two lists, one for ad listeners and one
 * for revenue listeners, are edited by the add, remove and clear methods, and the getters return
 * those same lists. Subclasses supply the ad source, initialization, reward playback and reward
 * requests. By default no ad is reported available. Playing an interstitial reports a video error
 * to the caller, and requesting one tells every registered listener the offer is unavailable.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdAdapter;
import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVideoAdapter implements AdAdapter {

    protected List<AdListener> listeners = new ArrayList<>();
    protected List<AdRevenueListener> adRevenueListeners = new ArrayList<>();

    @Override
    public void addAdListener(AdListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice, and removeAdListener
        // drops only its first occurrence.
        listeners.add(listener);
    }

    @Override
    public void addAdListeners(List<AdListener> listeners) {
        // The parameter shadows the field, so this walks the passed list. Each item goes through
        // addAdListener, so any subclass override of the single-item method also runs.
        for (AdListener adListener : listeners) {
            addAdListener(adListener);
        }
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.add(adRevenueListener);
    }

    @Override
    public void addAdRevenueListeners(List<AdRevenueListener> adRevenueListeners) {
        // Routing through addAdRevenueListener means ExternalVideoAdapter's override also
        // registers each bulk item with its API.
        for (AdRevenueListener adRevenueListener : adRevenueListeners) {
            addAdRevenueListener(adRevenueListener);
        }
    }

    @Override
    public abstract String getAdSource();

    @Override
    public List<AdListener> getAdListeners() {
        // Returns the live list, not a copy, so a caller that edits it changes this adapter's
        // registrations.
        return listeners;
    }

    @Override
    public List<AdRevenueListener> getAdRevenueListeners() {
        return adRevenueListeners;
    }

    @Override
    public abstract void initialize(InitializationListener listener);

    @Override
    public boolean isAdAvailable() {
        return false;
    }

    @Override
    public boolean isInterstitialAdAvailable() {
        return false;
    }

    @Override
    public abstract void playAd(AdListener listener);

    @Override
    public void playInterstitialAd(AdListener listener) {
        listener.onVideoError(getAdSource(), AdvertisingTypes.INTERSTITIAL);
    }

    @Override
    public void removeAdListener(AdListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.remove(adRevenueListener);
    }

    @Override
    public void removeAllAdListeners() {
        listeners.clear();
    }

    @Override
    public void removeAllAdRevenueListener() {
        adRevenueListeners.clear();
    }

    @Override
    public abstract void requestAd();

    @Override
    public void requestInterstitialAd() {
        // Listeners are called through a copy, so one that adds or removes listeners in its
        // callback cannot disturb this pass. With A and B registered, A and then B each get
        // onOfferUnavailable once.
        List<AdListener> temp = new ArrayList<>(listeners);
        while (!temp.isEmpty()) {
            temp.remove(0).onOfferUnavailable(this, AdvertisingTypes.INTERSTITIAL);
        }
    }
}
