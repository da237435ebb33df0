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

    public static boolean getConsentForTemplateId(int handle, String cId) {
        return implementations.get(handle).getConsentForTemplateId(cId);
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
    public static void resetConsentState(int handle, long ptr0, long ptr1) {
        NativeConsentSetupHandler arg0 = new NativeConsentSetupHandler(ptr0, ptr1);

        implementations.get(handle).resetConsentState(arg0);
    }

    public static void saveOptOutForCCPA(int handle, boolean arg0) {
        implementations.get(handle).saveOptOutForCCPA(arg0);
    }

    /**
     * The config type arrives encoded; the remaining arguments map in order to config id, timeout
     * in milliseconds and platform flag.
     */
    public static void setup(int handle, byte[] arg0_in, String arg1, int arg2, boolean arg3, long ptr0, long ptr1) {
        ConfigType arg0 = convert_ByteArray_To_ConfigType(arg0_in);
        NativeConsentSetupHandler arg4 = new NativeConsentSetupHandler(ptr0, ptr1);

        implementations.get(handle).setup(arg0, arg1, arg2, arg3, arg4);
    }

    public static boolean shouldCollectConsent(int handle) {
        return implementations.get(handle).shouldCollectConsent();
    }

    public static void showConsentForm(int handle, long ptr0, long ptr1) {
        NativeOnConsentFormDismissedCallback arg0 = new NativeOnConsentFormDismissedCallback(ptr0, ptr1);

        implementations.get(handle).showConsentForm(arg0);
    }

    public static void showSettingsForm(int handle, long ptr0, long ptr1) {
        NativeOnConsentFormDismissedCallback arg0 = new NativeOnConsentFormDismissedCallback(ptr0, ptr1);

        implementations.get(handle).showSettingsForm(arg0);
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

    public static native void ConsentSetupHandler_onFailure(long ptr0, long ptr1, byte[] arg0_out, String arg0);

    public static native void ConsentSetupHandler_onSuccess(long ptr0, long ptr1, boolean arg0, boolean arg1, String arg2);

    public static native void OnConsentFormDismissedCallback_onConsentFormDismissed(long ptr0, long ptr1, boolean arg0, String arg1, byte[] arg2_out);

    private static class NativeConsentSetupHandler implements ConsentSetupHandler {
        private final long ptr0;
        private final long ptr1;

        NativeConsentSetupHandler(long ptr0, long ptr1) {
            this.ptr0 = ptr0;
            this.ptr1 = ptr1;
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
            return ptr0 == otherImplementation.ptr0 && ptr1 == otherImplementation.ptr1;
        }

        @Override
        public int hashCode() {
            // XOR of both pointer hashes, which matches equals because equal pairs always hash
            // alike.
            int hash = 0;
            hash ^= Long.hashCode(ptr0);
            hash ^= Long.hashCode(ptr1);
            return hash;
        }

        @Override
        public void onFailure(ConsentError arg0, String arg1) {
            // The enum is encoded on the calling thread; only the native call is deferred to the
            // rendering thread.
            byte[] arg0_out = convert_ConsentError_To_ByteArray(arg0);

            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(() -> {
                ConsentSetupHandler_onFailure(ptr0, ptr1, arg0_out, arg1);
            });
        }

        @Override
        public void onSuccess(boolean arg0, boolean arg1, String arg2) {
            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(() -> {
                ConsentSetupHandler_onSuccess(ptr0, ptr1, arg0, arg1, arg2);
            });
        }
    }

    private static class NativeOnConsentFormDismissedCallback implements OnConsentFormDismissedCallback {
        private final long ptr0;
        private final long ptr1;

        NativeOnConsentFormDismissedCallback(long ptr0, long ptr1) {
            this.ptr0 = ptr0;
            this.ptr1 = ptr1;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeOnConsentFormDismissedCallback)) {
                return false;
            }
            NativeOnConsentFormDismissedCallback otherImplementation = (NativeOnConsentFormDismissedCallback)obj;
            return ptr0 == otherImplementation.ptr0 && ptr1 == otherImplementation.ptr1;
        }

        @Override
        public int hashCode() {
            int hash = 0;
            hash ^= Long.hashCode(ptr0);
            hash ^= Long.hashCode(ptr1);
            return hash;
        }

        @Override
        public void onConsentFormDismissed(boolean arg0, String arg1, UserInteraction arg2) {
            // Encoded before the thread hop, like the error in NativeConsentSetupHandler.
            byte[] arg2_out = convert_UserInteraction_To_ByteArray(arg2);

            RenderingThreadRunner runner = new RenderingThreadRunner();
            runner.run(() -> {
                OnConsentFormDismissedCallback_onConsentFormDismissed(ptr0, ptr1, arg0, arg1, arg2_out);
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
