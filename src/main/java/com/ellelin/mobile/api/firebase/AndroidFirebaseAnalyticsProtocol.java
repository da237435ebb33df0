/*
 * Gives callers integer handles to Firebase analytics protocol implementations and forwards each
 * static call to the implementation in that slot. link creates an implementation from the Supplier
 * installed by initialize and returns its slot index. The other static methods look up that slot
 * and forward, decoding byte-array arguments with the inherited ObjectMapper helpers. Asynchronous
 * results come back through wrappers that hold two pointers and call the matching native methods
 * through a RenderingThreadRunner. Slots freed by unlink are set to null and reused by the next
 * link.
 */
package com.ellelin.mobile.api.firebase;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidFirebaseAnalyticsProtocol extends ObjectMapper {
    /**
     * A null slot marks a freed handle. Entries are never removed, so existing handles keep their
     * index.
     */
    private static List<FirebaseAnalyticsProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    private static Supplier implementationSupplier;

    public static void initialize(Supplier implementationSupplier) {
        AndroidFirebaseAnalyticsProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Bounds are checked here but not in the forwarding methods, which fail with
     * IndexOutOfBoundsException, or with NullPointerException for an unlinked slot.
     */
    public static FirebaseAnalyticsProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    /**
     * Example: after linking handles 0 and 1 and unlinking 0, the list is [null, B]. indexOf(null)
     * returns 0, so the next link fills slot 0 and returns 0 instead of appending.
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

    /**
     * Setting null instead of removing keeps later handles valid. The slot holds no implementation
     * until link fills it again.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        implementations.set(handle, null);
    }

    public static void initSDK(int handle) {
        implementations.get(handle).initSDK();
    }

    public static void setUserId(int handle, String userId) {
        implementations.get(handle).setUserId(userId);
    }

    /**
     * Event parameters arrive as bytes and are decoded into a String-to-String map before
     * forwarding.
     */
    public static void logEvent(int handle, String eventName, byte[] input_eventParameters) {
        var eventParameters = convert_ByteArray_To_StringToStringMap(input_eventParameters);
        implementations.get(handle).logEvent(eventName, eventParameters);
    }

    public static void resetAnalyticsData(int handle) {
        implementations.get(handle).resetAnalyticsData();
    }

    /**
     * Each call builds a new wrapper around the pointer pair, and the id arrives later through
     * AppInstanceIdListener_onAppInstanceIdReceived.
     */
    public static void getAppInstanceId(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).getAppInstanceId(new NativeAppInstanceIdListener(pointer, ctxPointer));
    }

    public static void setAnalyticsCollectionEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAnalyticsCollectionEnabled(enabled);
    }

    public static void setConsent(int handle, boolean grantedAdStorage, boolean grantedAnalyticsStorage, boolean grantedAdUserData, boolean grantedAdPersonalization) {
        implementations.get(handle).setConsent(grantedAdStorage, grantedAnalyticsStorage, grantedAdUserData, grantedAdPersonalization);
    }

    public static void logPredictionEvent(int handle, String predictionName, String predictiveEventType) {
        implementations.get(handle).logPredictionEvent(predictionName, predictiveEventType);
    }

    public static void setConversionMeasurementEmail(int handle, String email) {
        implementations.get(handle).setConversionMeasurementEmail(email);
    }

    /**
     * The result comes back through either the received or the error native entry point, depending
     * on which listener method the implementation calls.
     */
    public static void getAppInstallationId(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).getAppInstallationId(new NativeInstallationIdListener(pointer, ctxPointer));
    }

    public interface Supplier {
        FirebaseAnalyticsProtocol get();
    }

    static private class NativeAppInstanceIdListener implements AppInstanceIdListener {
        private final long ctxPointer;
        private final long pointer;

        NativeAppInstanceIdListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Equality and hash depend only on the two pointers, so separately built wrappers for the
         * same pointer pair compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeAppInstanceIdListener) {
                NativeAppInstanceIdListener other = (NativeAppInstanceIdListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onAppInstanceIdReceived(String appInstanceId) {
            // The native call is wrapped in a Runnable and handed to a new RenderingThreadRunner
            // rather than made directly on the thread that delivered the id.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    AppInstanceIdListener_onAppInstanceIdReceived(pointer, ctxPointer, appInstanceId);
                }
            });
        }
    }

    static private class NativeInstallationIdListener implements InstallationIdListener {
        private final long ctxPointer;
        private final long pointer;

        NativeInstallationIdListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeInstallationIdListener) {
                NativeInstallationIdListener other = (NativeInstallationIdListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The error text is captured unchanged and forwarded with the pointer pair.
         */
        @Override
        public void onInstallationIdError(String message) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    InstallationIdListener_onInstallationIdError(pointer, ctxPointer, message);
                }
            });
        }

        @Override
        public void onInstallationIdReceived(String installationId) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    InstallationIdListener_onInstallationIdReceived(pointer, ctxPointer, installationId);
                }
            });
        }
    }



    /**
     * Implemented in native code. Each takes the stored pointer pair followed by the result
     * string.
     */
    public static native void AppInstanceIdListener_onAppInstanceIdReceived(long pointer, long ctxPointer, String appInstanceId);

    public static native void InstallationIdListener_onInstallationIdError(long pointer, long ctxPointer, String message);

    public static native void InstallationIdListener_onInstallationIdReceived(long pointer, long ctxPointer, String installationId);
}
