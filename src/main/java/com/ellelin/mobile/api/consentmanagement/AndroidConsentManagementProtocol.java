/*
 * Exposes ConsentManagementProtocol to native code as static methods addressed by integer handles.
 * link gets an instance from the Supplier given to initialize and stores it in the first free
 * slot, returning that index; unlink frees the slot for reuse. Native callbacks arrive as pointer
 * pairs, which are wrapped in handler objects that call back into native code on the rendering
 * thread. Enums cross the boundary as byte arrays holding a null flag followed by the ordinal.
 */
package com.ellelin.mobile.api.consentmanagement;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidConsentManagementProtocol extends ObjectMapper {
    /**
     * initialize must be called before link, otherwise link fails with a NullPointerException when
     * it calls get.
     */
    private static Supplier implementationSupplier;

    /**
     * Each list call is synchronized on its own, and slots are never removed, so a handle stays
     * stable for the life of the process.
     */
    private static List<ConsentManagementProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * The delegating methods do not validate the handle: an out-of-range handle throws
     * IndexOutOfBoundsException, and an unlinked one throws NullPointerException.
     */
    public static boolean consentRequiredAtLocation(int handle) {
        return implementations.get(handle).consentRequiredAtLocation();
    }

    public static String getAppliedSettingId(int handle) {
        return implementations.get(handle).getAppliedSettingId();
    }

    public static String getChoicesFor(int handle, String service) {
        return implementations.get(handle).getChoicesFor(service);
    }

    public static boolean getConsentForTemplateId(int handle, String templateId) {
        return implementations.get(handle).getConsentForTemplateId(templateId);
    }

    /**
     * Range-checked, but an unlinked slot still returns null.
     */
    public static ConsentManagementProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    public static String getTcfConsentString(int handle) {
        return implementations.get(handle).getTcfConsentString();
    }

    public static void hidePresentedForm(int handle) {
        implementations.get(handle).hidePresentedForm();
    }

    public static void initialize(Supplier implementationSupplier) {
        AndroidConsentManagementProtocol.implementationSupplier = implementationSupplier;
    }

    public static boolean isAllVendorsAccepted(int handle) {
        return implementations.get(handle).isAllVendorsAccepted();
    }

    /**
     * Reuses the lowest freed slot before growing the list. For example, with slots [A, null, B]
     * the new instance goes to index 1, and with [A, B] it is appended at index 2.
     */
    public static synchronized int link() {
        int index = implementations.indexOf(null);
        if (index < 0) {
            index = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(index, implementationSupplier.get());
        }
        return index;
    }

    /**
     * The pointer pair is opaque to Java. It is only stored and handed back to the native
     * callbacks.
     */
    public static void resetConsentState(int handle, long pointer, long ctxPointer) {
        NativeConsentSetupHandler handler = new NativeConsentSetupHandler(pointer, ctxPointer);

        implementations.get(handle).resetConsentState(handler);
    }

    public static void saveOptOutForCCPA(int handle, boolean userOptedOut) {
        implementations.get(handle).saveOptOutForCCPA(userOptedOut);
    }

    /**
     * The config type arrives encoded; the remaining arguments map in order to config id, timeout
     * in milliseconds and platform flag.
     */
    public static void setup(int handle, byte[] configTypeBytes, String configId, int timeoutMillis, boolean platformVersion, long pointer, long ctxPointer) {
        ConfigType configType = convert_ByteArray_To_ConfigType(configTypeBytes);
        NativeConsentSetupHandler handler = new NativeConsentSetupHandler(pointer, ctxPointer);

        implementations.get(handle).setup(configType, configId, timeoutMillis, platformVersion, handler);
    }

    public static boolean shouldCollectConsent(int handle) {
        return implementations.get(handle).shouldCollectConsent();
    }

    public static void showConsentForm(int handle, long pointer, long ctxPointer) {
        NativeOnConsentFormDismissedCallback callback = new NativeOnConsentFormDismissedCallback(pointer, ctxPointer);

        implementations.get(handle).showConsentForm(callback);
    }

    public static void showSettingsForm(int handle, long pointer, long ctxPointer) {
        NativeOnConsentFormDismissedCallback callback = new NativeOnConsentFormDismissedCallback(pointer, ctxPointer);

        implementations.get(handle).showSettingsForm(callback);
    }

    /**
     * Only nulls the slot, so the other handles keep their indexes. Unlinking an already free slot
     * is accepted.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    public static native void ConsentSetupHandler_onFailure(long pointer, long ctxPointer, byte[] error, String message);

    public static native void ConsentSetupHandler_onSuccess(long pointer, long ctxPointer, boolean shouldCollectConsent, boolean consentRequiredAtLocation, String appliedSettingId);

    public static native void OnConsentFormDismissedCallback_onConsentFormDismissed(long pointer, long ctxPointer, boolean shouldCollectConsent, String appliedSettingId, byte[] userInteraction);

    private static class NativeConsentSetupHandler implements ConsentSetupHandler {
        private final long pointer;
        private final long ctxPointer;

        NativeConsentSetupHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Two wrappers are equal exactly when they carry the same pointer pair.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeConsentSetupHandler)) {
                return false;
            }
            NativeConsentSetupHandler otherImplementation = (NativeConsentSetupHandler)obj;
            return pointer == otherImplementation.pointer && ctxPointer == otherImplementation.ctxPointer;
        }

        @Override
        public int hashCode() {
            // XOR of both pointer hashes, which matches equals because equal pairs always hash
            // alike.
            int hash = 0;
            hash ^= Long.hashCode(pointer);
            hash ^= Long.hashCode(ctxPointer);
            return hash;
        }

        @Override
        public void onFailure(ConsentError error, String message) {
            // The enum is encoded on the calling thread; only the native call is deferred to the
            // rendering thread.
            byte[] errorBytes = convert_ConsentError_To_ByteArray(error);

            new RenderingThreadRunner().run(() -> {
                ConsentSetupHandler_onFailure(pointer, ctxPointer, errorBytes, message);
            });
        }

        @Override
        public void onSuccess(boolean shouldCollectConsent, boolean consentRequiredAtLocation, String appliedSettingId) {
            new RenderingThreadRunner().run(() -> {
                ConsentSetupHandler_onSuccess(pointer, ctxPointer, shouldCollectConsent, consentRequiredAtLocation, appliedSettingId);
            });
        }
    }

    private static class NativeOnConsentFormDismissedCallback implements OnConsentFormDismissedCallback {
        private final long pointer;
        private final long ctxPointer;

        NativeOnConsentFormDismissedCallback(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeOnConsentFormDismissedCallback)) {
                return false;
            }
            NativeOnConsentFormDismissedCallback otherImplementation = (NativeOnConsentFormDismissedCallback)obj;
            return pointer == otherImplementation.pointer && ctxPointer == otherImplementation.ctxPointer;
        }

        @Override
        public int hashCode() {
            int hash = 0;
            hash ^= Long.hashCode(pointer);
            hash ^= Long.hashCode(ctxPointer);
            return hash;
        }

        @Override
        public void onConsentFormDismissed(boolean shouldCollectConsent, String appliedSettingId, UserInteraction userInteraction) {
            // Encoded before the thread hop, like the error in NativeConsentSetupHandler.
            byte[] userInteractionBytes = convert_UserInteraction_To_ByteArray(userInteraction);

            new RenderingThreadRunner().run(() -> {
                OnConsentFormDismissedCallback_onConsentFormDismissed(pointer, ctxPointer, shouldCollectConsent, appliedSettingId, userInteractionBytes);
            });
        }
    }

    public interface Supplier {
        ConsentManagementProtocol get();
    }

    private static byte[] convert_ConsentError_To_ByteArray(ConsentError e) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeConsentError(e, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_UserInteraction_To_ByteArray(UserInteraction e) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeUserInteraction(e, stream);
        return stream.getByteArray();
    }

    private static ConfigType convert_ByteArray_To_ConfigType(byte[] bytes) {
        // Any IOException becomes a RuntimeException; an empty array, for example, fails at the
        // first readBoolean.
        try (final DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes))) {
            return readConfigType(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

//#region Enums
    private static void writeConsentError(ConsentError value, MemoryOutputStream o) {
        // Wire format: true alone for null, otherwise false followed by the ordinal as an int.
        // Reordering enum constants changes these values, so both sides must agree on the order.
        if (value == null) {
            o.writeBoolean(true);
        } else {
            o.writeBoolean(false);
            o.writeInt(value.ordinal());
        }
    }
    private static void writeUserInteraction(UserInteraction value, MemoryOutputStream o) {
        if (value == null) {
            o.writeBoolean(true);
        } else {
            o.writeBoolean(false);
            o.writeInt(value.ordinal());
        }
    }
//#endregion

//#region Readers
    private static ConfigType readConfigType(DataInputStream stream) throws IOException {
        // Mirrors the writers: a true flag means null and nothing follows. An ordinal outside
        // values() throws ArrayIndexOutOfBoundsException.
        boolean isNull = stream.readBoolean();
        if (isNull) {
            return null;
        }
        return ConfigType.values()[stream.readInt()];
    }
//#endregion
}
