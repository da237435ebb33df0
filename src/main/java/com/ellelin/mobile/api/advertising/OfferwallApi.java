/*
 * Offerwall facade that forwards every call unchanged to the OfferwallProtocol given at
 * construction, returning its result where there is one. It adds no checks, threading or state, so
 * listener timing and null handling are whatever the wrapped protocol does.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;

public class OfferwallApi implements Api {
    private final OfferwallProtocol impl;

    public OfferwallApi(OfferwallProtocol impl) {
        // impl is not checked here; a null value fails only at the first forwarded call, with
        // NullPointerException.
        this.impl = impl;
    }

    /**
     * Compares classes by identity, so only OfferwallApi.class yields true; a subclass such as
     * DummyOfferwallApi.class yields false.
     */
    public <T extends Api> boolean haveSupport(Class<T> clazz) {
        return OfferwallApi.class == clazz;
    }

    public void init(OfferwallConfig offerConfig, OfferwallInitListener listener) {
        impl.init(offerConfig, listener);
    }

    public boolean isOfferwallReady(String placement) {
        return impl.isOfferwallReady(placement);
    }

    public void requestOfferwall(String placement, OfferwallRequestListener listener) {
        impl.requestOfferwall(placement, listener);
    }

    public void setCcpaCompliance(boolean isCcpaCompliant) {
        impl.setCcpaCompliance(isCcpaCompliant);
    }

    public void setGdprApplies(boolean isGdprApplies) {
        impl.setGdprApplies(isGdprApplies);
    }

    public void setUserConsent(boolean isUserConsent) {
        impl.setUserConsent(isUserConsent);
    }

    public void setUserId(String userId, OfferwallUserIdListener listener) {

        impl.setUserId(userId, listener);
    }

    public void showOfferwall(String placement, OfferwallShowListener listener) {
        impl.showOfferwall(placement, listener);
    }

}
