/*
 * Bridges native code to NotificationsProtocol implementations, which are addressed by integer
 * handles. initialize installs a Supplier, and link asks it for a new implementation and stores it
 * in the shared implementations list, reusing a slot that unlink has emptied. Each static entry
 * point looks up the implementation by handle and forwards the call to it. Native callbacks arrive
 * as a pointer and context-pointer pair, which a Native* adapter wraps behind the matching
 * listener interface. When an adapter fires, it turns its result into bytes and sends it back
 * through one of the native methods, by way of RenderingThreadRunner. initialize must run before
 * link, and link must run before any other call on a handle.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidNotificationsProtocol extends ObjectMapper {

    /**
     * The forwarding entry points do no range check of their own. A handle outside the list makes
     * the list throw IndexOutOfBoundsException, and a slot emptied by unlink holds null, so a
     * handle is only usable between link and unlink.
     */
    public static void cancelAllLocalNotifications(int handle) {
        implementations.get(handle).cancelAllLocalNotifications();
    }

    public static boolean cancelLocalNotification(int handle, int localNotificationId) {
        return implementations.get(handle).cancelLocalNotification(localNotificationId);
    }

    public static void commitNotificationsChanges(int handle) {
        implementations.get(handle).commitNotificationsChanges();
    }

    /**
     * Each converter writes into a fresh MemoryOutputStream, using the null-flag-plus-ordinal
     * encoding of the matching write method, and returns that stream's bytes.
     */
    private static byte[] convert_AuthorizationStatus_To_ByteArray(AuthorizationStatus data) {
        MemoryOutputStream s_mos = new MemoryOutputStream();
        writeAuthorizationStatus(data, s_mos);
        return s_mos.getByteArray();
    }

    private static byte[] convert_NotificationPreviewsStatus_To_ByteArray(NotificationPreviewsStatus data) {
        MemoryOutputStream s_mos = new MemoryOutputStream();
        writeNotificationPreviewsStatus(data, s_mos);
        return s_mos.getByteArray();
    }

    private static byte[] convert_NotificationStatus_To_ByteArray(NotificationStatus data) {
        MemoryOutputStream s_mos = new MemoryOutputStream();
        writeNotificationStatus(data, s_mos);
        return s_mos.getByteArray();
    }

    /**
     * The pointer and ctxPointer arguments are opaque values that the native side supplied
     * earlier, and Java hands them back unchanged. The adapters below call these methods only from
     * inside RenderingThreadRunner runnables.
     */
    public static native void AuthorizationStatusCompletionHandler_handleAuthorizationStatus(long pointer, long ctxPointer, byte[] data);

    public static native void LocalRegistrationListener_onFail(long pointer, long ctxPointer);

    public static native void LocalRegistrationListener_onSuccess(long pointer, long ctxPointer);

    public static native void NotificationAppStartListener_onStartFromNotification(long pointer, long ctxPointer, byte[] data);

    public static native void NotificationUserInfoListener_onSuccess(long pointer, long ctxPointer, byte[] data);

    public static native void PreviewStatusCompletionHandler_handlePreviewStatus(long pointer, long ctxPointer, byte[] data);

    public static native void RemoteRegistrationListener_onFail(long pointer, long ctxPointer, String errorMessage);

    public static native void RemoteRegistrationListener_onSuccess(long pointer, long ctxPointer, String id);

    public static native void SettingCompletionHandler_handleSettingStatus(long pointer, long ctxPointer, byte[] data);

    /**
     * Holds the native pair until the implementation reports an authorization status, so the
     * answer reaches the native caller that asked for it.
     */
    private static class NativeAuthorizationStatusCompletionHandler implements AuthorizationStatusCompletionHandler {

        private final long pointer;
        private final long ctxPointer;

        NativeAuthorizationStatusCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Two adapters made by separate calls are equal when both pointer values match, so the
         * identity of an adapter is the pair it wraps and not the object.
         */
        @Override
        public boolean equals(Object o) {
            if(o instanceof NativeAuthorizationStatusCompletionHandler) {
                NativeAuthorizationStatusCompletionHandler that = (NativeAuthorizationStatusCompletionHandler) o;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public void handleAuthorizationStatus(AuthorizationStatus data) {
            // The status is serialized on the calling thread before anything is posted, so the
            // runnable captures only the finished byte array.
            final byte[] l_authorizationStatus = convert_AuthorizationStatus_To_ByteArray(data);
            // The native callback is handed to RenderingThreadRunner instead of being called
            // inline on the implementation's thread.
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.AuthorizationStatusCompletionHandler_handleAuthorizationStatus(pointer, ctxPointer, l_authorizationStatus);
            });
        }

        @Override
        public int hashCode() {
            // XOR of the two long hashes, which keeps equal pairs at equal hashes. Example:
            // pointer 5 and ctxPointer 3 give 5 ^ 3 = 6. The swapped pair also gives 6 but is not
            // equal.
            int result = Long.hashCode(this.pointer);
            result ^= Long.hashCode(this.ctxPointer);
            return result;
        }
    }

    /**
     * Unlike the forwarding methods, this one checks the range and throws a RuntimeException that
     * names the handle. An in-range slot freed by unlink still returns null.
     */
    public static NotificationsProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    public static String getLocalNotificationIcon(int handle, int localNotificationId) {
        return implementations.get(handle).getLocalNotificationIcon(localNotificationId);
    }

    public static String getLocalNotificationMessage(int handle, int localNotificationId) {
        return implementations.get(handle).getLocalNotificationMessage(localNotificationId);
    }

    public static long getLocalNotificationTime(int handle, int localNotificationId) {
        return implementations.get(handle).getLocalNotificationTime(localNotificationId);
    }

    public static String getLocalNotificationTitle(int handle, int localNotificationId) {
        return implementations.get(handle).getLocalNotificationTitle(localNotificationId);
    }

    /**
     * The user info is not returned here. It arrives later, serialized, through
     * NotificationUserInfoListener_onSuccess with the same pointer pair.
     */
    public static void getLocalNotificationUserInfo(int handle, int localNotificationId, long pointer, long ctxPointer) {
        NotificationUserInfoListener listener = new NativeNotificationUserInfoListener(pointer, ctxPointer);
        implementations.get(handle).getLocalNotificationUserInfo(localNotificationId, listener);
    }

    /**
     * The implementation's id array goes to the native side as bytes, encoded by the inherited
     * converter.
     */
    public static byte[] getLocalNotifications(int handle) {
        return convert_IntArray_To_ByteArray(implementations.get(handle).getLocalNotifications());
    }

    /**
     * The alert, badge, critical-alert and sound getters all use NativeSettingCompletionHandler.
     * The native side can tell their answers apart only by the pointer pair it passed in.
     */
    public static void getNotificationAlertSetting(int handle, long pointer, long ctxPointer) {
        SettingCompletionHandler handler = new NativeSettingCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).getNotificationAlertSetting(handler);
    }

    public static void getNotificationAuthorizationStatus(int handle, long pointer, long ctxPointer) {
        AuthorizationStatusCompletionHandler handler = new NativeAuthorizationStatusCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).getNotificationAuthorizationStatus(handler);
    }

    public static void getNotificationBadgeSetting(int handle, long pointer, long ctxPointer) {
        SettingCompletionHandler handler = new NativeSettingCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).getNotificationBadgeSetting(handler);
    }

    public static void getNotificationCriticalAlertSetting(int handle, long pointer, long ctxPointer) {
        SettingCompletionHandler handler = new NativeSettingCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).getNotificationCriticalAlertSetting(handler);
    }

    public static void getNotificationPreviewsSetting(int handle, long pointer, long ctxPointer) {
        PreviewStatusCompletionHandler handler = new NativePreviewStatusCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).getNotificationPreviewsSetting(handler);
    }

    public static void getNotificationSoundSetting(int handle, long pointer, long ctxPointer) {
        SettingCompletionHandler handler = new NativeSettingCompletionHandler(pointer, ctxPointer);
        implementations.get(handle).getNotificationSoundSetting(handler);
    }

    private static class NativeLocalRegistrationListener implements LocalRegistrationListener {

        private final long pointer;
        private final long ctxPointer;

        NativeLocalRegistrationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof NativeLocalRegistrationListener) {
                NativeLocalRegistrationListener that = (NativeLocalRegistrationListener) o;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = Long.hashCode(this.pointer);
            result ^= Long.hashCode(this.ctxPointer);
            return result;
        }

        @Override
        public void onFail() {
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.LocalRegistrationListener_onFail(pointer, ctxPointer);
            });
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.LocalRegistrationListener_onSuccess(pointer, ctxPointer);
            });
        }
    }

    /**
     * Unlike the other adapters, this one receives data that is already bytes and forwards it
     * without converting it.
     */
    private static class NativeNotificationAppStartListener implements NotificationAppStartListener {

        private final long pointer;
        private final long ctxPointer;

        NativeNotificationAppStartListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * This value equality lets removeNotificationAppStartListener, which builds a new adapter,
         * match the adapter that setNotificationAppStartListener registered for the same pair.
         */
        @Override
        public boolean equals(Object o) {
            if(o instanceof NativeNotificationAppStartListener) {
                NativeNotificationAppStartListener that = (NativeNotificationAppStartListener) o;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = Long.hashCode(this.pointer);
            result ^= Long.hashCode(this.ctxPointer);
            return result;
        }

        @Override
        public void onStartFromNotification(byte[] data) {
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.NotificationAppStartListener_onStartFromNotification(pointer, ctxPointer, data);
            });
        }
    }

    private static class NativeNotificationUserInfoListener implements NotificationUserInfoListener {

        private final long pointer;
        private final long ctxPointer;

        NativeNotificationUserInfoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof NativeNotificationUserInfoListener) {
                NativeNotificationUserInfoListener that = (NativeNotificationUserInfoListener) o;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = Long.hashCode(this.pointer);
            result ^= Long.hashCode(this.ctxPointer);
            return result;
        }

        @Override
        public void onSuccess(Map<String, String> data) {
            // The map is serialized before posting, so later changes to the caller's map cannot
            // reach the native side.
            final byte[] l_userInfo = convert_StringToStringMap_To_ByteArray(data);
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.NotificationUserInfoListener_onSuccess(pointer, ctxPointer, l_userInfo);
            });
        }
    }

    private static class NativePreviewStatusCompletionHandler implements PreviewStatusCompletionHandler {

        private final long pointer;
        private final long ctxPointer;

        NativePreviewStatusCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof NativePreviewStatusCompletionHandler) {
                NativePreviewStatusCompletionHandler that = (NativePreviewStatusCompletionHandler) o;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public void handlePreviewStatus(NotificationPreviewsStatus data) {
            final byte[] l_notificationPreviewsStatus = convert_NotificationPreviewsStatus_To_ByteArray(data);
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.PreviewStatusCompletionHandler_handlePreviewStatus(pointer, ctxPointer, l_notificationPreviewsStatus);
            });
        }

        @Override
        public int hashCode() {
            int result = Long.hashCode(this.pointer);
            result ^= Long.hashCode(this.ctxPointer);
            return result;
        }
    }

    private static class NativeRemoteRegistrationListener implements RemoteRegistrationListener {

        private final long pointer;
        private final long ctxPointer;

        NativeRemoteRegistrationListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof NativeRemoteRegistrationListener) {
                NativeRemoteRegistrationListener that = (NativeRemoteRegistrationListener) o;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = Long.hashCode(this.pointer);
            result ^= Long.hashCode(this.ctxPointer);
            return result;
        }

        /**
         * Strings cross to native code as they are, with no byte encoding, because the native
         * methods take a String directly.
         */
        @Override
        public void onFail(String data) {
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.RemoteRegistrationListener_onFail(pointer, ctxPointer, data);
            });
        }

        @Override
        public void onSuccess(String data) {
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.RemoteRegistrationListener_onSuccess(pointer, ctxPointer, data);
            });
        }
    }

    private static class NativeSettingCompletionHandler implements SettingCompletionHandler {

        private final long pointer;
        private final long ctxPointer;

        NativeSettingCompletionHandler(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof NativeSettingCompletionHandler) {
                NativeSettingCompletionHandler that = (NativeSettingCompletionHandler) o;
                return this.pointer == that.pointer && this.ctxPointer == that.ctxPointer;
            }
            return false;
        }

        @Override
        public void handleSettingStatus(NotificationStatus data) {
            final byte[] l_notificationStatus = convert_NotificationStatus_To_ByteArray(data);
            new RenderingThreadRunner().run(() -> {
                AndroidNotificationsProtocol.SettingCompletionHandler_handleSettingStatus(pointer, ctxPointer, l_notificationStatus);
            });
        }

        @Override
        public int hashCode() {
            int result = Long.hashCode(this.pointer);
            result ^= Long.hashCode(this.ctxPointer);
            return result;
        }
    }

    /**
     * The list index is the handle, and a null element marks a free slot. The synchronized wrapper
     * makes each single get, set or add atomic.
     */
    private static List<NotificationsProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Later link calls use the supplier stored here. Calling link before any initialize leaves
     * implementationSupplier null.
     */
    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * The method is synchronized so that finding a free slot and filling it happens as one step
     * against concurrent link calls. Example: with [A, null, C], indexOf(null) is 1, so slot 1 is
     * filled and 1 is returned. With [A, B], indexOf gives -1, so the new implementation is
     * appended and 2 is returned.
     */
    public static synchronized int link() {
        int handle = implementations.indexOf(null);
        if (handle < 0) {
            // The size is read before add, so it equals the index the new element will have.
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }
        return handle;
    }

    public static void muteReceiver(int handle, boolean mute) {
        implementations.get(handle).muteReceiver(mute);
    }

    public static void registerLocalNotifications(int handle, long pointer, long ctxPointer) {
        LocalRegistrationListener listener = new NativeLocalRegistrationListener(pointer, ctxPointer);
        implementations.get(handle).registerLocalNotifications(listener);
    }

    public static void registerRemoteNotification(int handle, long pointer, long ctxPointer) {
        RemoteRegistrationListener listener = new NativeRemoteRegistrationListener(pointer, ctxPointer);
        implementations.get(handle).registerRemoteNotification(listener);
    }

    /**
     * A new adapter is built for removal. The implementation can find the registered one only
     * through the equals and hashCode of NativeNotificationAppStartListener.
     */
    public static void removeNotificationAppStartListener(int handle, long pointer, long ctxPointer) {
        NotificationAppStartListener listener = new NativeNotificationAppStartListener(pointer, ctxPointer);
        implementations.get(handle).removeNotificationAppStartListener(listener);
    }

    /**
     * The native side sends the notification fields as a serialized string map, which is decoded
     * here before scheduling.
     */
    public static int scheduleLocalNotification(int handle, byte[] data) throws IllegalStateException {
        Map<String, String> dataMap = convert_ByteArray_To_StringToStringMap(data);
        return implementations.get(handle).scheduleLocalNotification(dataMap);
    }

    /**
     * This overload takes the notification fields as separate arguments instead of a byte-encoded
     * map.
     */
    public static int scheduleLocalNotification(int handle, int notificationId, long time, String title, String message, String icon) throws IllegalStateException {
        return implementations.get(handle).scheduleLocalNotification(notificationId, time, title, message, icon);
    }

    public static void setNotificationAppStartListener(int handle, long pointer, long ctxPointer) {
        NotificationAppStartListener listener = new NativeNotificationAppStartListener(pointer, ctxPointer);
        implementations.get(handle).setNotificationAppStartListener(listener);
    }

    /**
     * The slot is set to null instead of being removed, so every other handle keeps its index. The
     * freed slot is the first one the next link reuses.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    /**
     * Encoding: a null status writes only the flag true. Otherwise it writes false and then the
     * enum ordinal, so an ordinal of 2 gives false followed by 2. Because ordinals follow
     * declaration order, reordering the enum's constants changes the numbers the native side
     * reads.
     */
    private static void writeAuthorizationStatus(AuthorizationStatus data, MemoryOutputStream s_mos) {
        if (data == null) {
            s_mos.writeBoolean(true);
        } else {
            s_mos.writeBoolean(false);
            s_mos.writeInt(data.ordinal());
        }
    }

    private static void writeNotificationPreviewsStatus(NotificationPreviewsStatus data, MemoryOutputStream s_mos) {
        if (data == null) {
            s_mos.writeBoolean(true);
        } else {
            s_mos.writeBoolean(false);
            s_mos.writeInt(data.ordinal());
        }
    }

    private static void writeNotificationStatus(NotificationStatus data, MemoryOutputStream s_mos) {
        if (data == null) {
            s_mos.writeBoolean(true);
        } else {
            s_mos.writeBoolean(false);
            s_mos.writeInt(data.ordinal());
        }
    }

    /**
     * link calls this once per handle to produce the implementation it stores.
     */
    public interface Supplier {
        NotificationsProtocol get();
    }

    /**
     * A single static supplier shared by all handles. Replacing it affects only implementations
     * linked afterwards.
     */
    private static Supplier implementationSupplier;
}
