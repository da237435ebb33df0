/*
 * Exposes a SystemToolsProtocol implementation to native code through static methods keyed by an
 * int handle, using the same link, unlink and slot-reuse table as the storage bridge. Enum values
 * cross the boundary as byte arrays holding a null flag and then the ordinal, and string arrays go
 * through ObjectMapper's converter. Calls with an asynchronous result wrap the caller's two long
 * handles in a private listener. When the implementation reports back, the listener serializes the
 * result and hands a call to a native callback method to a RenderingThreadRunner. initialize must
 * precede link, which obtains each instance from the stored supplier.
 */
package com.ellelin.mobile.api.system;

import com.ellelin.mobile.api.system.dialog.DialogResult;
import com.ellelin.mobile.api.system.dialog.DialogResultListener;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidSystemToolsProtocol extends ObjectMapper {

    @FunctionalInterface
    public interface Supplier {

        SystemToolsProtocol get();
    }

    private static Supplier implementationSupplier;
    /**
     * Handles are indexes into this list; unlink leaves a null slot rather than shrinking it, so
     * other handles keep their positions.
     */
    private static List<SystemToolsProtocol> implementations =
            Collections.synchronizedList(new ArrayList<>());

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * The only accessor with a range check; a slot cleared by unlink is still returned as null.
     */
    public static SystemToolsProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    /**
     * Reuses the lowest null slot before appending, under the class lock, so two concurrent links
     * cannot get the same handle.
     */
    public static synchronized int link() {
        int handle;
        if ((handle = implementations.indexOf(null)) < 0) {
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }

        return handle;
    }

    /**
     * Rejects out-of-range handles, but clearing an already cleared slot is accepted.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        implementations.set(handle, null);
    }

    /**
     * The forwarding methods index the list directly, so a bad handle throws from the list and an
     * unlinked one throws a NullPointerException.
     */
    public static long getSystemUptime(int handle) {
        return implementations.get(handle).getSystemUptime();
    }

    public static byte[] getInstallLocation(int handle) {
        // A null InstallLocation is still encoded, as the null flag alone.
        return convert_InstallLocation_To_ByteArray(implementations.get(handle).getInstallLocation());
    }

    public static void putToClipboard(int handle, String text) {
        implementations.get(handle).putToClipboard(text);
    }

    /**
     * Both handles go into one listener and are passed together to the success and to the error
     * callback.
     */
    public static void generateAndSendDeviceLogs(int handle, String title,
                                                 long onSuccessHandle,
                                                 long onErrorHandle) {
        SystemToolsProtocol api = implementations.get(handle);

        api.generateAndSendDeviceLogs(title, new NativeLogListener(onSuccessHandle, onErrorHandle));
    }

    public static void showDialog(int handle, String title, String message, String positiveButtonText, String negativeButtonText, String neutralButtonText, boolean cancelable, long onDialogFinishedHandler, long onErrorHandler) {
        SystemToolsProtocol api = implementations.get(handle);

        api.showDialog(title, message, positiveButtonText, negativeButtonText, neutralButtonText, cancelable, new NativeDialogResultListener(onDialogFinishedHandler, onErrorHandler));
    }

    public static boolean askRateApplication(int handle) {
        return implementations.get(handle).askRateApplication();
    }

    /**
     * The permission is decoded before the handle is looked up, so malformed bytes fail first.
     */
    public static void askForPermission(int handle, byte[] permissionRef, long onSuccessHandle, long onErrorHandle) {
        Permission permission = convert_ByteArray_To_Permission(permissionRef);
        SystemToolsProtocol api = implementations.get(handle);
        api.askForPermission(permission, new NativePermissionListener(onSuccessHandle, onErrorHandle));
    }

    public static boolean hasPermission(int handle, byte[] permissionRef) {
        Permission permission = convert_ByteArray_To_Permission(permissionRef);
        SystemToolsProtocol api = implementations.get(handle);
        return api.hasPermission(permission);
    }

    public static boolean openSystemSettings(int handle) {
        return implementations.get(handle).openSystemSettings();
    }

    public static boolean openNotificationsSettings(int handle) {
        return implementations.get(handle).openNotificationsSettings();
    }

    public static byte[] getPodfileLockContent(int handle, String lockFileName) {
        return ObjectMapper.convert_StringArray_To_ByteArray(implementations.get(handle).getPodfileLockContent(lockFileName));
    }

    //Serializers
    private static byte[] convert_InstallLocation_To_ByteArray(InstallLocation installLocation) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeInstallLocation(installLocation, out);
        return out.getByteArray();
    }

    /**
     * Layout is a boolean true for null, otherwise false then the ordinal as an int;
     * readPermission reads a boolean then an int in the same order, so writers and reader must
     * stay in step. For a constant at ordinal 2 the output is false followed by 2.
     */
    private static void writeInstallLocation(InstallLocation installLocation, MemoryOutputStream out) {
        if (null == installLocation) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            out.writeInt(installLocation.ordinal());
        }
    }

    /**
     * Dialog results use the same null-flag-and-ordinal layout as the other enums.
     */
    private static byte[] convert_DialogResult_To_ByteArray(DialogResult dialogResult) {
        MemoryOutputStream out = new MemoryOutputStream();
        writeDialogResult(dialogResult, out);
        return out.getByteArray();
    }

    private static void writeDialogResult(DialogResult dialogResult, MemoryOutputStream out) {
        if (null == dialogResult) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            out.writeInt(dialogResult.ordinal());
        }
    }

    private static byte[] convert_Permission_To_ByteArray(Permission permission) {
        MemoryOutputStream out = new MemoryOutputStream();
        writePermission(permission, out);
        return out.getByteArray();
    }

    private static void writePermission(Permission permission, MemoryOutputStream out) {
        if (permission == null) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            out.writeInt(permission.ordinal());
        }
    }

    /**
     * An IOException while reading, including running out of bytes, is rethrown unchecked.
     */
    private static Permission convert_ByteArray_To_Permission(byte[] permission) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(permission))) {
            return readPermission(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static private Permission readPermission(DataInputStream in) throws IOException {
        // Ordinals index Permission.values(), so both sides must declare the constants in the same
        // order; an ordinal out of range throws ArrayIndexOutOfBoundsException.
        return in.readBoolean() ? null : Permission.values()[in.readInt()];
    }

    //Native callbacks
    public static native void DialogResultListener_onDialogFinished(long onDialogFinishedHandler, long onErrorHandler, byte[] result);

    /**
     * Implemented natively; each receives the two handles a listener was built with, plus the
     * serialized result or text.
     */
    public static native void LogListener_onError(long handle, long onErrorHandler, String errorText);

    public static native void LogListener_onSuccess(long handle, long onErrorHandler, String fileName);

    public static native void PermissionListener_onPermissionGranted(long handle, long onErrorHandler, byte[] permissionRef);

    public static native void PermissionListener_onPermissionDenied(long handle, long onErrorHandler, byte[] permissionRef, String errorText);

    /**
     * Equality and hashing use both handles, so two listeners built from the same pair are
     * interchangeable as keys.
     */
    private static class NativeDialogResultListener implements DialogResultListener {
        private final long pointer;
        private final long ctxPointer;

        NativeDialogResultListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeDialogResultListener) {
                NativeDialogResultListener listener = (NativeDialogResultListener) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // XOR of both hashes; swapped handle values give the same hash, though equals still
            // tells such listeners apart.
            return Long.valueOf(pointer).hashCode() ^ Long.valueOf(ctxPointer).hashCode();
        }

        @Override
        public void onDialogFinished(DialogResult dialogResult) {
            // Serialized on the calling thread before the native call is handed to
            // RenderingThreadRunner, so the lambda captures only the finished byte array.
            byte[] result = convert_DialogResult_To_ByteArray(dialogResult);
            new RenderingThreadRunner().run(() -> DialogResultListener_onDialogFinished(pointer, ctxPointer, result));
        }
    }

    private static class NativeLogListener implements LogListener {
        private final long pointer;
        private final long ctxPointer;

        NativeLogListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeLogListener) {
                NativeLogListener listener = (NativeLogListener) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(pointer).hashCode() ^ Long.valueOf(ctxPointer).hashCode();
        }

        @Override
        public void onError(String error) {
            // The error text is passed unchanged with both handles.
            new RenderingThreadRunner().run(() -> LogListener_onError(pointer, ctxPointer, error));
        }

        @Override
        public void onSuccess(String uri) {
            // The uri from the implementation arrives in the native fileName parameter.
            new RenderingThreadRunner().run(() -> LogListener_onSuccess(pointer, ctxPointer, uri));
        }
    }

    private static class NativePermissionListener implements PermissionListener {
        private final long pointer;
        private final long ctxPointer;

        NativePermissionListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativePermissionListener) {
                NativePermissionListener listener = (NativePermissionListener) obj;
                return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.valueOf(pointer).hashCode() ^ Long.valueOf(ctxPointer).hashCode();
        }

        @Override
        public void onPermissionGranted(Permission permission) {
            // Uses the same null-flag layout as incoming requests, so a null permission becomes
            // the flag alone.
            byte[] permissionRef = convert_Permission_To_ByteArray(permission);
            new RenderingThreadRunner().run(() -> PermissionListener_onPermissionGranted(pointer, ctxPointer, permissionRef));
        }

        @Override
        public void onPermissionDenied(Permission permission, String error) {
            byte[] permissionRef = convert_Permission_To_ByteArray(permission);
            // Denial also forwards the error text unchanged alongside the serialized permission.
            new RenderingThreadRunner().run(() -> PermissionListener_onPermissionDenied(pointer, ctxPointer, permissionRef, error));
        }
    }
}
