/*
 * Runs AndroidBillingProtocol's entry points on the GL thread of a launched game against
 * PlayStore, which each test seeds with products and a buyer rule. Results are checked as the Call
 * records ShadowAndroidBillingProtocol keeps. Each record has a callback name, a pointer, a
 * context pointer and arguments. await pumps the main looper and GL thread until a record of that
 * name appears, then removes it, so a later await of the same name needs a new callback. setUp
 * resets PlayStore, clears the record and links a handle. RequestRepeater and
 * ProductDetailsFactory are also tested directly.
 */
package com.ellelin.mobile.api.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.ellelin.mobile.api.billing.ShadowAndroidBillingProtocol.Call;
import com.ellelin.mobile.api.billing.ShadowAndroidBillingProtocol.Info;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Billing as the engine drives it: AndroidBillingProtocol's entry points on the GL thread, on the
 * implementation the launcher registers, against the Play Billing stand-in; results checked where
 * they reach the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidBillingProtocol.class)
public class AndroidBillingProtocolTest {

    /**
     * The launched game's GL view; gl() runs every protocol call on its thread.
     */
    private AndroidGlView view;
    private int handle;

    @Before
    public void setUp() {
        // Cleared under the list's own monitor, the one await and count also hold, since callbacks
        // arrive from other threads.
        synchronized (ShadowAndroidBillingProtocol.CALLS) {
            ShadowAndroidBillingProtocol.CALLS.clear();
        }
        PlayStore.reset();
        // Prices are in micros, so 1_990_000 is 1.99. gems is given no currency code, and the
        // subscriptions carry the billing periods P1M and P1Y.
        PlayStore.addProduct(product("coins", "inapp", 1_990_000, "$1.99", "USD", null));
        PlayStore.addProduct(product("gems", "inapp", 990_000, "€0.99", "", null));
        PlayStore.addProduct(product("vip", "subs", 4_990_000, "$4.99", "USD", "P1M"));
        PlayStore.addProduct(product("vip_year", "subs", 39_990_000, "$39.99", "USD", "P1Y"));

        view = GameHost.glView(Robolectric.buildActivity(GameActivity.class).setup().get());
        // link() runs on the GL thread, and a lambda cannot assign a local, so its result comes
        // out through a one-element array.
        final int[] linked = new int[1];
        gl(() -> linked[0] = AndroidBillingProtocol.link());
        handle = linked[0];
    }

    @Test
    public void initializeConnects() {
        // Pointers 1 and 2 come back unchanged as the callback's pointer and ctxPointer.
        gl(() -> AndroidBillingProtocol.initialize(handle, 1, 2));

        Call call = await("InitializationListener_onSuccess");
        assertEquals(1, call.pointer);
        assertEquals(2, call.ctxPointer);
    }

    @Test
    public void productDetailsOfInAppsAndSubscriptions() {
        // Asks for a subscription, two in-apps and an sku the store lacks; the unknown sku is left
        // out, so three details come back.
        gl(() -> AndroidBillingProtocol.getProductsDetails(handle,
                ObjectMapper.convert_StringArray_To_ByteArray(new String[]{"vip", "gems", "coins", "nothing"}), 3, 4));

        List<ProductDetails> details = await("ProductsDetailsListener_onSuccess").arg(0);
        assertEquals(3, details.size());
        ProductDetails gems = find(details, "gems");
        ProductDetails coins = find(details, "coins");
        ProductDetails vip = find(details, "vip");
        // In-apps keep the order they were asked for in.
        assertTrue(details.indexOf(gems) < details.indexOf(coins));
        // The store gave no currency code: it is found from the formatted price.
        assertEquals("EUR", gems.getPriceCurrencyCode());
        assertEquals("coins", coins.getSku());
        assertEquals("inapp", coins.getType());
        assertEquals("Coins", coins.getTitle());
        assertEquals("$1.99", coins.getPrice());
        assertEquals(1_990_000, coins.getPriceMicros());
        // The price amount is micros divided by 10_000: 1_990_000 gives 199, the price in
        // hundredths.
        assertEquals(199, coins.getPriceAmount());
        assertEquals("USD", coins.getPriceCurrencyCode());
        assertTrue(coins.getValid());
        assertEquals("subs", vip.getType());
        // The period P1M becomes length 1 and unit M.
        assertEquals(1, vip.getSubscriptionLength());
        assertEquals("M", vip.getSubscriptionPeriodUnit());
        // getData keeps the store's raw JSON record.
        assertTrue(vip.getData().contains("\"productId\":\"vip\""));
    }

    @Test
    public void unpaidPurchaseIsCanceledAndUnknownProductsFail() {
        // No buyer rule is set in this test, and the purchase comes back as canceled by the user.
        gl(() -> AndroidBillingProtocol.makePayment(handle, "coins", "payload", 5, 6));

        Call canceled = await("PaymentListener_onFailure");
        assertEquals(5, canceled.pointer);
        assertEquals(PaymentOperation.PURCHASE, canceled.arg(0));
        Info info = canceled.arg(1);
        assertEquals("coins", info.sku);
        assertEquals("payload", info.extra);
        // A canceled purchase carries no token.
        assertNull(info.purchaseToken);
        assertEquals(BillingErrorCode.USER_CANCELED, canceled.arg(3));

        // An sku the store lacks fails as in-app unavailable.
        gl(() -> AndroidBillingProtocol.makePayment(handle, "nothing", "", 5, 6));
        assertEquals(BillingErrorCode.IN_APP_UNAVAILABLE, await("PaymentListener_onFailure").arg(3));

        // Completing needs the product's details, which no call has fetched for gems.
        gl(() -> AndroidBillingProtocol.completePayment(handle, "gems", 7, 8));
        assertEquals(BillingErrorCode.BILLING_OPERATION_FAILED, await("BillingOperationHandler_onFailure").arg(1));
    }

    @Test
    public void pendingPurchaseSucceedsAndTellsThePendingListenerUntilRemoved() {
        // From here on every purchase comes back pending.
        PlayStore.setBuyer(product -> Purchase.PurchaseState.PENDING);
        gl(() -> AndroidBillingProtocol.setPendingPurchaseStatusListener(handle, 7, 8));
        gl(() -> AndroidBillingProtocol.makePayment(handle, "coins", "payload", 5, 6));

        Info paid = await("PaymentListener_onSuccess").arg(1);
        assertEquals("coins", paid.sku);
        assertTrue(paid.pending);
        assertFalse(paid.subscription);
        // The transaction id is the JSON's orderId, and the token appears in the same JSON.
        assertTrue(paid.json.contains("\"orderId\":\"" + paid.transactionId + "\""));
        assertTrue(paid.json.contains(paid.purchaseToken));

        // The listener registered on pointer 7 gets the list of pending purchases, here only this
        // one.
        Call status = await("PendingPurchasesStatusListener_onStatusUpdated");
        assertEquals(7, status.pointer);
        List<Info> pending = status.arg(0);
        assertEquals(1, pending.size());
        assertEquals(paid.purchaseToken, pending.get(0).purchaseToken);
        assertTrue(pending.get(0).pending);

        gl(() -> AndroidBillingProtocol.removePendingPurchaseStatusListener(handle, 7, 8));
        // After removal, a second pending purchase still succeeds, but twenty pump steps bring no
        // status update.
        gl(() -> AndroidBillingProtocol.makePayment(handle, "gems", "", 5, 6));
        assertEquals("gems", this.<Info>await("PaymentListener_onSuccess", 1).sku);
        settle();
        assertEquals(0, count("PendingPurchasesStatusListener_onStatusUpdated"));
    }

    @Test
    public void paidInAppIsOwnedUntilCompletedByConsuming() {
        PlayStore.setBuyer(product -> Purchase.PurchaseState.PURCHASED);
        gl(() -> AndroidBillingProtocol.makePayment(handle, "coins", "", 5, 6));
        Info paid = await("PaymentListener_onSuccess").arg(1);
        assertFalse(paid.pending);

        // Buying the same in-app again before it is completed fails as already owned.
        gl(() -> AndroidBillingProtocol.makePayment(handle, "coins", "", 5, 6));
        assertEquals(BillingErrorCode.IN_APP_ALREADY_OWNED, await("PaymentListener_onFailure").arg(3));

        gl(() -> AndroidBillingProtocol.requestNotValidatedPurchases(handle, 9, 10));
        List<Info> owned = await("NotValidatedPurchasesListener_onSuccess").arg(0);
        assertEquals(1, owned.size());
        assertEquals(paid.purchaseToken, owned.get(0).purchaseToken);
        assertFalse(owned.get(0).subscription);

        // Completing the in-app consumes it, so the next query returns an empty list.
        gl(() -> AndroidBillingProtocol.completePayment(handle, "coins", 7, 8));
        assertEquals(7, await("BillingOperationHandler_onSuccess").pointer);

        gl(() -> AndroidBillingProtocol.requestNotValidatedPurchases(handle, 9, 10));
        assertEquals(0, this.<List<Info>>await("NotValidatedPurchasesListener_onSuccess", 0).size());
    }

    @Test
    public void subscriptionIsAcknowledgedActiveAndChanged() {
        PlayStore.setBuyer(product -> Purchase.PurchaseState.PURCHASED);
        gl(() -> AndroidBillingProtocol.makePayment(handle, "vip", "", 5, 6));
        assertTrue(this.<Info>await("PaymentListener_onSuccess", 1).subscription);

        gl(() -> AndroidBillingProtocol.requestNotValidatedPurchases(handle, 9, 10));
        List<Info> owned = await("NotValidatedPurchasesListener_onSuccess").arg(0);
        assertEquals("vip", owned.get(0).sku);
        assertTrue(owned.get(0).subscription);

        // Completing a subscription acknowledges it, which shows as "acknowledged":true in the
        // active subscription's raw data below.
        gl(() -> AndroidBillingProtocol.completePayment(handle, "vip", 7, 8));
        await("BillingOperationHandler_onSuccess");

        gl(() -> AndroidBillingProtocol.getActiveSubscriptions(handle, 0,
                ObjectMapper.convert_StringArray_To_ByteArray(new String[]{"vip"}), 11, 12));
        Map<String, ProductDetails> active = await("ActiveSubscriptionsListener_onSuccess").arg(0);
        assertEquals("vip", active.get("vip").getSku());
        assertTrue(active.get("vip").getData().contains("\"acknowledged\":true"));
        assertEquals(1, active.size());

        // Changes vip to vip_year with DEFERRED, passed as a null flag and ordinal. Afterwards a
        // query with an empty sku array lists only vip_year.
        gl(() -> AndroidBillingProtocol.updateSubscription(handle, "vip_year", "vip",
                mode(SubscriptionProrationMode.DEFERRED), "extra", 5, 6));
        Info changed = await("PaymentListener_onSuccess").arg(1);
        assertEquals("vip_year", changed.sku);
        assertTrue(changed.subscription);

        gl(() -> AndroidBillingProtocol.getActiveSubscriptions(handle, 0,
                ObjectMapper.convert_StringArray_To_ByteArray(new String[0]), 11, 12));
        active = await("ActiveSubscriptionsListener_onSuccess").arg(0);
        assertEquals("[vip_year]", active.keySet().toString());

        // Updating from vip, which the change above replaced, fails with
        // OLD_SUBSCRIPTION_SKU_ERROR.
        gl(() -> AndroidBillingProtocol.updateSubscription(handle, "vip", "vip_gold",
                mode(SubscriptionProrationMode.IMMEDIATE_WITH_TIME_PRORATION), "extra", 5, 6));
        assertEquals(BillingErrorCode.OLD_SUBSCRIPTION_SKU_ERROR, await("PaymentListener_onFailure").arg(3));
    }

    @Test
    public void restoreAndRefundAreNotSupported() {
        // Starts true so the assertion proves the GL-thread call wrote false.
        final boolean[] available = {true};
        gl(() -> available[0] = AndroidBillingProtocol.isRestorePaymentsAvailable(handle));
        assertFalse(available[0]);

        gl(() -> AndroidBillingProtocol.restorePayments(handle, 13, 14));
        assertEquals(BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM,
                await("PurchasesRestoreListener_onFailure").arg(1));

        gl(() -> AndroidBillingProtocol.beginRefundProcess(handle, "GPA.1", 15, 16));
        assertEquals(BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM,
                await("RefundRequestListener_onFailure").arg(1));
    }

    @Test
    public void formatPriceUsesTheCurrencyAndLocale() {
        assertEquals("$1.99", AndroidBillingProtocol.formatPrice(handle, 1_990_000, "USD", "en_US"));
        // In the German locale the expected text is a decimal comma and a no-break space before
        // the euro sign.
        assertEquals("1,99\u00a0€", AndroidBillingProtocol.formatPrice(handle, 1_990_000, "EUR", "de"));
        // An unknown code falls back to the locale's currency; yen have no fraction digits, so
        // "￥2" would not give the price back and two fraction digits are forced.
        assertEquals("￥1.99", AndroidBillingProtocol.formatPrice(handle, 1_990_000, "???", "ja_JP"));
        // No currency code and a locale without a country (right-to-left Arabic becomes plain English).
        assertEquals("\u00a41.99", AndroidBillingProtocol.formatPrice(handle, 1_990_000, null, "ar"));
    }

    @Test
    public void requestRepeaterRepeatsPassingFailuresABoundedNumberOfTimes() {
        // BILLING_UNAVAILABLE is refused, and SERVICE_UNAVAILABLE is accepted MAX_REPEATS times in
        // a row. After those, ERROR is refused.
        RequestRepeater repeater = new RequestRepeater();
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = runs::incrementAndGet;

        assertFalse(repeater.repeatIfPossible(result(BillingResponseCode.BILLING_UNAVAILABLE), task));
        for (int i = 0; i < RequestRepeater.MAX_REPEATS; i++) {
            assertTrue(repeater.repeatIfPossible(result(BillingResponseCode.SERVICE_UNAVAILABLE), task));
        }
        assertFalse(repeater.repeatIfPossible(result(BillingResponseCode.ERROR), task));

        // Advancing the clock by DELAY_MS times MAX_REPEATS, then running the GL thread, lets each
        // accepted repeat run the task once before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RequestRepeater.DELAY_MS * RequestRepeater.MAX_REPEATS));
        gl(() -> { });
        assertEquals(RequestRepeater.MAX_REPEATS, runs.get());

        // After a quiet period failures are repeated again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RequestRepeater.QUIET_PERIOD_MS + 1));
        assertTrue(repeater.repeatIfPossible(result(BillingResponseCode.SERVICE_DISCONNECTED), task));
    }

    @Test
    public void unreadableInputs() {
        // The in-app details path hands the factory "null" for a missing record.
        ProductDetails unreadable = ProductDetailsFactory.createForProductDetails("null");
        assertFalse(unreadable.getValid());
        assertEquals("null", unreadable.getData());

        // A purchased product's details come from the purchase JSON, and the signature is kept as
        // its extra.
        ProductDetails owned = ProductDetailsFactory.createForPurchasedProductDetails(
                "{\"productId\":\"vip\",\"purchaseToken\":\"t\"}", "signature");
        assertTrue(owned.getValid());
        assertEquals("vip", owned.getSku());
        assertEquals("signature", owned.getExtra());

        // A proration mode must carry at least its null flag.
        assertThrows(RuntimeException.class, () -> AndroidBillingProtocol.updateSubscription(handle, "vip", "vip",
                new byte[0], "", 5, 6));
    }

    /**
     * Builds one store JSON record. The title is the sku with its first letter upper-cased, so
     * coins becomes Coins. An empty currency leaves out price_currency_code, and a null period
     * leaves out subscriptionPeriod.
     */
    private static String product(String sku, String type, long micros, String price, String currency, String period) {
        String title = Character.toUpperCase(sku.charAt(0)) + sku.substring(1);
        return "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"title\":\"" + title
                + "\",\"description\":\"" + title + " of the game\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros
                + (currency.isEmpty() ? "" : ",\"price_currency_code\":\"" + currency + "\"")
                + (period == null ? "" : ",\"subscriptionPeriod\":\"" + period + "\"") + "}";
    }

    /**
     * Throws rather than returning null, so a missing sku fails with a message naming it.
     */
    private static ProductDetails find(List<ProductDetails> details, String sku) {
        for (ProductDetails product : details) {
            if (product.getSku().equals(sku)) {
                return product;
            }
        }
        throw new AssertionError(sku + " not among the details");
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * The same layout as the other enum arguments: a false null flag, then the ordinal.
     */
    private static byte[] mode(SubscriptionProrationMode mode) {
        MemoryOutputStream stream = new MemoryOutputStream();
        stream.writeBoolean(false);
        stream.writeInt(mode.ordinal());
        return stream.getByteArray();
    }

    private void gl(Runnable work) {
        GameHost.onGlThread(view, work);
    }

    /**
     * Lets the billing service, main and GL threads run until the engine was called back under
     * this name, and takes that call from the record.
     */
    private Call await(String name) {
        // The deadline is checked only after a full scan, so a record already present is returned
        // even when time has run out.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            synchronized (ShadowAndroidBillingProtocol.CALLS) {
                for (Iterator<Call> i = ShadowAndroidBillingProtocol.CALLS.iterator(); i.hasNext(); ) {
                    Call call = i.next();
                    if (call.name.equals(name)) {
                        // Removing the match means a repeated callback name, such as a second
                        // PaymentListener_onSuccess, must arrive again before the next await
                        // returns.
                        i.remove();
                        return call;
                    }
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws and ends the loop; the message lists the records that did
                    // arrive.
                    fail(name + " never came; calls: " + ShadowAndroidBillingProtocol.CALLS);
                }
            }
            // Pumps outside the lock so threads delivering callbacks can add to the list.
            step();
        }
    }

    private <T> T await(String name, int arg) {
        return await(name).arg(arg);
    }

    /**
     * Twenty fixed steps, used where a test checks that a callback does not arrive.
     */
    private void settle() {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        gl(() -> { });
        try {
            // The short sleep gives threads other than main and GL time to run between pumps.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts matches without removing them, under the same lock as await.
     */
    private int count(String name) {
        synchronized (ShadowAndroidBillingProtocol.CALLS) {
            int count = 0;
            for (Call call : ShadowAndroidBillingProtocol.CALLS) {
                count += call.name.equals(name) ? 1 : 0;
            }
            return count;
        }
    }
}
