/*
 * Stands in for the native callbacks of AndroidBillingProtocol under Robolectric, so a test can
 * see which callbacks fired and with what. Each @Implementation method turns its byte-array
 * arguments back into Java values through read and the typed readers below, then appends one Call
 * to the shared CALLS list. The readers walk a DataInputStream field by field, in the order the
 * values were written. read fails the test if bytes are left over or the stream ends early. CALLS
 * is static and nothing here clears it, so tests must empty it themselves between runs.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.bridge.ObjectMapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records what reaches the engine through AndroidBillingProtocol's native callbacks, with the
 * byte-array arguments read back from the bridge's wire format.
 */
@Implements(AndroidBillingProtocol.class)
public class ShadowAndroidBillingProtocol {
    /**
     * Shared by every test in the JVM. record appends to it while holding the list's own monitor,
     * so a test that reads it should synchronize on it too.
     */
    public static final List<Call> CALLS = new ArrayList<>();

    /**
     * One recorded callback: its method name, the two pointer arguments passed through unchanged,
     * and the remaining arguments in declaration order after decoding.
     */
    public static final class Call {
        public final String name;
        public final long pointer;
        public final long ctxPointer;
        public final List<Object> args;

        Call(String name, long pointer, long ctxPointer, Object... args) {
            this.name = name;
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
            // Arrays.asList wraps the varargs array as a fixed-size list, so a Call with no extra
            // arguments has an empty args list rather than null.
            this.args = Arrays.asList(args);
        }

        /**
         * The cast is unchecked because of erasure: asking for the wrong type fails with
         * ClassCastException where the result is assigned, not here.
         */
        @SuppressWarnings("unchecked")
        public <T> T arg(int index) {
            return (T) args.get(index);
        }

        @Override
        public String toString() {
            return name + " " + pointer + "/" + ctxPointer + " " + args;
        }
    }

    /** A PurchaseInfo as read from the wire. */
    public static final class Info {
        /**
         * info() fills these fields in exactly this order, which is the order they appear in the
         * bytes.
         */
        public String sku;
        public String extra;
        public boolean pending;
        public String json;
        public String transactionId;
        public boolean subscription;
        public String purchaseToken;

        @Override
        public String toString() {
            // Only sku, the two flags and purchaseToken go into the text; pending and subscription
            // add a word only when true.
            return sku + (pending ? " pending" : "") + (subscription ? " subs" : "") + " " + purchaseToken;
        }
    }

    /**
     * Every callback funnels through here, so each entry is added under the lock on CALLS.
     */
    private static void record(String name, long pointer, long ctxPointer, Object... args) {
        synchronized (CALLS) {
            CALLS.add(new Call(name, pointer, ctxPointer, args));
        }
    }

    @Implementation
    protected static void InitializationListener_onSuccess(long pointer, long ctxPointer) {
        record("InitializationListener_onSuccess", pointer, ctxPointer);
    }

    @Implementation
    protected static void InitializationListener_onFail(long pointer, long ctxPointer, String message, byte[] error) {
        // Failure callbacks record the message before the decoded error code, so arg(0) is the
        // message and arg(1) the BillingErrorCode.
        record("InitializationListener_onFail", pointer, ctxPointer, message, errorCode(error));
    }

    @Implementation
    protected static void ProductsDetailsListener_onSuccess(long pointer, long ctxPointer, byte[] details) {
        record("ProductsDetailsListener_onSuccess", pointer, ctxPointer, read(details, ShadowAndroidBillingProtocol::productDetailsList));
    }

    @Implementation
    protected static void ProductsDetailsListener_onFailure(long pointer, long ctxPointer, String message, byte[] error) {
        record("ProductsDetailsListener_onFailure", pointer, ctxPointer, message, errorCode(error));
    }

    @Implementation
    protected static void PaymentListener_onSuccess(long pointer, long ctxPointer, byte[] operation, byte[] purchaseInfo) {
        // The operation and the purchase info are decoded separately, each from its own byte array
        // with its own leading null flag.
        record("PaymentListener_onSuccess", pointer, ctxPointer, operation(operation), read(purchaseInfo, ShadowAndroidBillingProtocol::info));
    }

    @Implementation
    protected static void PaymentListener_onFailure(long pointer, long ctxPointer, byte[] operation, byte[] purchaseInfo,
                                                    String message, byte[] error) {
        // Arguments land in parameter order: operation, Info or null, message, error code. Indices
        // passed to arg in tests follow this order.
        record("PaymentListener_onFailure", pointer, ctxPointer, operation(operation),
                read(purchaseInfo, ShadowAndroidBillingProtocol::info), message, errorCode(error));
    }

    @Implementation
    protected static void PendingPurchasesStatusListener_onStatusUpdated(long pointer, long ctxPointer, byte[] purchases) {
        record("PendingPurchasesStatusListener_onStatusUpdated", pointer, ctxPointer, read(purchases, ShadowAndroidBillingProtocol::infoList));
    }

    @Implementation
    protected static void BillingOperationHandler_onSuccess(long pointer, long ctxPointer) {
        record("BillingOperationHandler_onSuccess", pointer, ctxPointer);
    }

    @Implementation
    protected static void BillingOperationHandler_onFailure(long pointer, long ctxPointer, String message, byte[] error) {
        record("BillingOperationHandler_onFailure", pointer, ctxPointer, message, errorCode(error));
    }

    @Implementation
    protected static void NotValidatedPurchasesListener_onSuccess(long pointer, long ctxPointer, byte[] purchases) {
        record("NotValidatedPurchasesListener_onSuccess", pointer, ctxPointer, read(purchases, ShadowAndroidBillingProtocol::infoList));
    }

    @Implementation
    protected static void NotValidatedPurchasesListener_onFailure(long pointer, long ctxPointer, String message, byte[] error) {
        record("NotValidatedPurchasesListener_onFailure", pointer, ctxPointer, message, errorCode(error));
    }

    @Implementation
    protected static void ActiveSubscriptionsListener_onSuccess(long pointer, long ctxPointer, byte[] subscriptions) {
        // Active subscriptions arrive as a map keyed by string, which productDetailsMap decodes in
        // insertion order.
        record("ActiveSubscriptionsListener_onSuccess", pointer, ctxPointer, read(subscriptions, ShadowAndroidBillingProtocol::productDetailsMap));
    }

    @Implementation
    protected static void ActiveSubscriptionsListener_onFailure(long pointer, long ctxPointer, String message, byte[] error) {
        record("ActiveSubscriptionsListener_onFailure", pointer, ctxPointer, message, errorCode(error));
    }

    @Implementation
    protected static void PurchasesRestoreListener_onFailure(long pointer, long ctxPointer, String message, byte[] error) {
        record("PurchasesRestoreListener_onFailure", pointer, ctxPointer, message, errorCode(error));
    }

    @Implementation
    protected static void RefundRequestListener_onFailure(long pointer, long ctxPointer, String message, byte[] error) {
        record("RefundRequestListener_onFailure", pointer, ctxPointer, message, errorCode(error));
    }

    // The wire format: every value starts with a flag that is true when it is null; ints and
    // longs are big-endian, enums are ordinals, lists and maps a count and then their elements.

    interface Reader<T> {
        /**
         * Consumes exactly one non-null value; read() has already consumed the null flag in front
         * of it.
         */
        T read(DataInputStream in) throws IOException;
    }

    /**
     * Reads the leading null flag and hands the stream to reader only when the flag is false. For
     * example, {1} decodes to null, while {0,0,0,0,1} passed to errorCode yields
     * BillingErrorCode.values()[1].
     */
    static <T> T read(byte[] bytes, Reader<T> reader) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            T value = in.readBoolean() ? null : reader.read(in);
            // Left-over bytes mean the reader consumed fewer fields than were written, so the two
            // shapes have drifted apart. Failing here keeps that from passing silently.
            if (in.available() != 0) {
                throw new AssertionError(in.available() + " bytes left after the value");
            }
            return value;
        } catch (IOException e) {
            // Running out of data early surfaces as EOFException and becomes a test failure. An
            // ordinal past the enum's range throws ArrayIndexOutOfBoundsException instead, which
            // is not caught here.
            throw new AssertionError(e);
        }
    }

    static BillingErrorCode errorCode(byte[] bytes) {
        // Enums travel as their int ordinal, so reordering BillingErrorCode's constants changes
        // what a given byte array decodes to.
        return read(bytes, in -> BillingErrorCode.values()[in.readInt()]);
    }

    static PaymentOperation operation(byte[] bytes) {
        return read(bytes, in -> PaymentOperation.values()[in.readInt()]);
    }

    private static Info info(DataInputStream in) throws IOException {
        Info info = new Info();
        info.sku = ObjectMapper.readString(in);
        info.extra = ObjectMapper.readString(in);
        info.pending = in.readBoolean();
        info.json = ObjectMapper.readString(in);
        info.transactionId = ObjectMapper.readString(in);
        info.subscription = in.readBoolean();
        info.purchaseToken = ObjectMapper.readString(in);
        return info;
    }

    private static List<Info> infoList(DataInputStream in) throws IOException {
        List<Info> list = new ArrayList<>();
        // A count is read first; a count of zero or below yields an empty list. Each element
        // carries its own null flag, so a count of 2 followed by flags false then true gives
        // [Info, null].
        for (int i = in.readInt(); i > 0; i--) {
            list.add(in.readBoolean() ? null : info(in));
        }
        return list;
    }

    /**
     * Two longs come first, then the strings, with the subscription length read as an int among
     * them and the valid flag last. Moving any read misaligns every field after it.
     */
    private static ProductDetails productDetails(DataInputStream in) throws IOException {
        ProductDetails details = new ProductDetails();
        details.setPriceAmount(in.readLong());
        details.setPriceMicros(in.readLong());
        details.setSku(ObjectMapper.readString(in));
        details.setTitle(ObjectMapper.readString(in));
        details.setProductDescription(ObjectMapper.readString(in));
        details.setType(ObjectMapper.readString(in));
        details.setPrice(ObjectMapper.readString(in));
        details.setPriceCurrencyCode(ObjectMapper.readString(in));
        details.setLocaleIdentifier(ObjectMapper.readString(in));
        details.setSubscriptionLength(in.readInt());
        details.setSubscriptionPeriodUnit(ObjectMapper.readString(in));
        details.setData(ObjectMapper.readString(in));
        details.setExtra(ObjectMapper.readString(in));
        details.setValid(in.readBoolean());
        return details;
    }

    private static List<ProductDetails> productDetailsList(DataInputStream in) throws IOException {
        List<ProductDetails> list = new ArrayList<>();
        for (int i = in.readInt(); i > 0; i--) {
            list.add(in.readBoolean() ? null : productDetails(in));
        }
        return list;
    }

    private static Map<String, ProductDetails> productDetailsMap(DataInputStream in) throws IOException {
        Map<String, ProductDetails> map = new LinkedHashMap<>();
        for (int i = in.readInt(); i > 0; i--) {
            // Only the value gets an explicit null flag here; the key goes straight to readString.
            // A repeated key replaces the earlier value but keeps its first position in the
            // LinkedHashMap.
            String key = ObjectMapper.readString(in);
            map.put(key, in.readBoolean() ? null : productDetails(in));
        }
        return map;
    }
}
