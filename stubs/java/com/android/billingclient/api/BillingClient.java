/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, served only from
 * Google's Maven; the real one talks to the Play Store app). Its requests are served by PlayStore
 * on the stand-in's own service thread, and every answer reaches its listener on the main thread,
 * as Play Billing's do. A purchase flow asks PlayStore's buyer, who backs out unless test code
 * sets one who pays.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BillingClient {

    /**
     * Play Billing also defines codes this stub lacks, such as FEATURE_NOT_SUPPORTED (-2),
     * SERVICE_TIMEOUT (-3) and DEVELOPER_ERROR (5).
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PlayBillingService");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                ready = true;
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBillingSetupFinished(PlayStore.result(BillingResponseCode.OK, ""));
                    }
                });
            }
        });
    }

    /**
     * Only clears ready. Later requests answer SERVICE_DISCONNECTED until startConnection runs
     * again, whereas a Play Billing client can't be reused once its connection is ended.
     */
    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = connectionResult();
                final List<SkuDetails> details = ready
                        ? PlayStore.details(params.getSkusList(), params.getSkuType()) : null;
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsResponse(result, details);
                    }
                });
            }
        });
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = connectionResult();
                final List<Purchase> purchases = ready
                        ? PlayStore.purchases(skuType) : Collections.<Purchase>emptyList();
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryPurchasesResponse(result, purchases);
                    }
                });
            }
        });
    }

    /**
     * The flow's result reaches the PurchasesUpdatedListener; the returned result only says
     * whether the flow was launched.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        // The activity is ignored and no purchase screen is shown; PlayStore's buyer answers on
        // the service thread instead.
        final BillingResult launched = connectionResult();
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                final List<Purchase> bought = new ArrayList<>();
                final BillingResult result;
                if (launched.getResponseCode() != BillingResponseCode.OK) {
                    result = launched;
                } else {
                    BillingFlowParams.SubscriptionUpdateParams update = params.getSubscriptionUpdateParams();
                    result = PlayStore.buy(params.getSkuDetails(),
                            update == null ? null : update.getOldSkuPurchaseToken(), bought);
                }
                answer(new Runnable() {
                    @Override
                    public void run() {
                        purchasesUpdatedListener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
                    }
                });
            }
        });
        return launched;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = ready ? PlayStore.consume(params.getPurchaseToken()) : connectionResult();
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeResponse(result, params.getPurchaseToken());
                    }
                });
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = ready ? PlayStore.acknowledge(params.getPurchaseToken()) : connectionResult();
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAcknowledgePurchaseResponse(result);
                    }
                });
            }
        });
    }

    private BillingResult connectionResult() {
        return ready ? PlayStore.result(BillingResponseCode.OK, "")
                : PlayStore.result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
    }

    private void answer(Runnable answer) {
        mainThread.post(answer);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing requires it before a flow may end pending; the stand-in's flows may always.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener and without enablePendingPurchases; Play Billing's build
         * throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
