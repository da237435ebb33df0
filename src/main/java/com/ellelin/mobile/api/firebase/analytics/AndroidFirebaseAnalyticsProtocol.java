/*
 * Static bridge that lets callers address FirebaseAnalyticsProtocol instances by integer handle.
 * link asks the registered supplier for a new instance and stores it in a shared synchronized
 * list, reusing the first slot freed by unlink; every other call looks the instance up by handle
 * and forwards to it. A handle is usable from the link that returns it until its unlink, and
 * initialize must have set the supplier before any link. logEvent additionally decodes its
 * parameters from a byte array into a string map through ObjectMapper before forwarding.
 */
package com.ellelin.mobile.api.firebase.analytics;

import com.ellelin.mobile.bridge.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidFirebaseAnalyticsProtocol extends ObjectMapper {

    // <editor-fold desc=" Supplier">

    private static Supplier implementationSupplier;

    public interface Supplier {
        FirebaseAnalyticsProtocol get();
    }

    // </editor-fold>

    // <editor-fold desc=" Static api">

    public static FirebaseAnalyticsProtocol getImplementation(final int handle) {
        // Only this method and unlink range-check the handle. The others index the list directly,
        // where an out-of-range handle throws IndexOutOfBoundsException and an unlinked slot
        // yields null. An unlinked slot passes this check and returns null.
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    public static void initSDK(final int handle) {
        implementations.get(handle).initSDK();
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Synchronized so two concurrent links cannot claim the same free slot. Example: with handles
     * 0 and 1 linked and 0 unlinked, the next link finds null at 0 and returns 0, and the one
     * after appends and returns 2.
     */
    public static synchronized int link() {
        int handle = implementations.indexOf(null);
        if (handle < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }
        return handle;
    }

    public static void logEvent(final int handle, final String eventName, final byte[] eventParams) {
        final Map<String, String> params =
                ObjectMapper.convert_ByteArray_To_StringToStringMap(eventParams);
        implementations.get(handle).logEvent(eventName, params);
    }

    public static void logPredictionEvent(final int handle,
                                          final String predictionKey,
                                          final String predictionEventName) {
        implementations.get(handle).logPredictionEvent(predictionKey, predictionEventName);
    }

    public static void resetAnalyticsData(final int handle) {
        implementations.get(handle).resetAnalyticsData();
    }

    public static void setAnalyticsCollectionEnabled(final int handle, final boolean enabled) {
        implementations.get(handle).setAnalyticsCollectionEnabled(enabled);
    }

    public static void setConsent(final int handle, final boolean grantedAdStorage, final boolean grantedAnalyticsStorage) {
        implementations.get(handle).setConsent(grantedAdStorage, grantedAnalyticsStorage);
    }

    public static void setConversionMeasurementEmail(final int handle, final String email) {
        implementations.get(handle).setConversionMeasurementEmail(email);
    }

    public static void setUserId(final int handle, final String id) {
        implementations.get(handle).setUserId(id);
    }

    public static void unlink(final int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        // The slot is nulled rather than removed so the handles of later instances keep pointing
        // at the same objects.
        implementations.set(handle, null);
    }

    // </editor-fold>

    // <editor-fold desc=" Fields">

    private static List<FirebaseAnalyticsProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    // </editor-fold>
}
