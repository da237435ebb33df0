/*
 * Gives OfferwallApi a protocol with fixed answers: init fails, no placement is ready, request and
 * user-id calls succeed at once, showing reports not ready, and the three privacy setters are
 * ignored. Listener callbacks run synchronously on the calling thread.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;

public class DummyOfferwallApi extends OfferwallApi {

    public DummyOfferwallApi() {
        super(new DummyOfferwallProtocol());
    }

    private static final class DummyOfferwallProtocol implements OfferwallProtocol {

        @Override
        public void init(OfferwallConfig offerConfig, OfferwallInitListener listener) {
            // Failure is reported without reading offerConfig, so callers always take their
            // init-failure path.
            listener.onFailure();
        }

        @Override
        public boolean isOfferwallReady(String placement) {
            return false;
        }

        @Override
        public void requestOfferwall(String placement, OfferwallRequestListener listener) {
            // Succeeds for any placement, yet isOfferwallReady stays false and showOfferwall still
            // reports not ready.
            listener.onSuccess(placement);
        }

        @Override
        public void setCcpaCompliance(boolean isCcpaCompliant) {
        }

        @Override
        public void setGdprApplies(boolean isGdprApplies) {
        }

        @Override
        public void setUserConsent(boolean isUserConsent) {
        }

        @Override
        public void setUserId(String userId, OfferwallUserIdListener listener) {
            listener.onSetUserIdSuccess();
        }

        @Override
        public void showOfferwall(String placement, OfferwallShowListener listener) {
            listener.onOfferwallNotReady(placement);
        }
    }
}
