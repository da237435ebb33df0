/*
 * Used when there is no ad provider. It initializes at once and never reports an offer, since
 * isAdAvailable stays false from the base class. Every play gets a video error tagged "dummy", and
 * every request tells all registered listeners the reward offer is unavailable.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;

import java.util.ArrayList;
import java.util.List;

public class NoneVideoAdapter extends AbstractVideoAdapter {

    @Override
    public String getAdSource() {
        return "dummy";
    }

    @Override
    public void initialize(InitializationListener listener) {
        listener.onInitialized();
    }

    @Override
    public void playAd(AdListener listener) {
        listener.onVideoError(getAdSource(), AdvertisingTypes.REWARD);
    }

    @Override
    public void requestAd() {
        // Notifies through a copy so a listener can unregister during its callback.
        List<AdListener> temp = new ArrayList<>(listeners);
        for (AdListener l : temp) {
            l.onOfferUnavailable(this, AdvertisingTypes.REWARD);
        }
    }
}
