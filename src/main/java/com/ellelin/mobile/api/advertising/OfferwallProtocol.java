package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;

/**
 * Implemented by DummyOfferwallProtocol and by objects supplied to AndroidOfferwallProtocol.link.
 * Through the native bridge, init can receive a null config when the serialized null flag is set.
 * The dummy calls listeners synchronously from inside the method, so implementations and callers
 * must allow a callback before the call returns.
 */
public interface OfferwallProtocol {

    /**
     * Initializes Offerwall.
     *
     * @param offerConfig offerwall configuration.
     * @param listener    listener to track initialization results.
     */
    void init(OfferwallConfig offerConfig, OfferwallInitListener listener);

    /**
     * Checks if particular offerwall is available.
     *
     * @param placement placement to check for availability.
     */
    boolean isOfferwallReady(String placement);

    /**
     * Requests offerwall.
     *
     * @param placement offerwall placement.
     * @param listener  listener to track request.
     */
    void requestOfferwall(String placement, OfferwallRequestListener listener);

    /**
     * Updates user's CCPA compliance type.
     *
     * @param isCcpaCompliant CCPA compliance type.
     */
    void setCcpaCompliance(boolean isCcpaCompliant);

    /**
     * Tells if GDPR applies.
     *
     * @param isGdprApplies indicates that GDPR applies.
     */
    void setGdprApplies(boolean isGdprApplies);

    /**
     * Sets users terms and privacy policy consent.
     *
     * @param isUserConsent an indicator of consent.
     */
    void setUserConsent(boolean isUserConsent);

    /**
     * Sets user id.
     *
     * @param userId   unique ID.
     * @param listener listener to track success or failure when setting user id.
     */
    void setUserId(String userId, OfferwallUserIdListener listener);

    /**
     * Shows offerwall.
     *
     * @param placement offerwall placement.
     * @param listener  listener to track showing.
     */
    void showOfferwall(String placement, OfferwallShowListener listener);
}
