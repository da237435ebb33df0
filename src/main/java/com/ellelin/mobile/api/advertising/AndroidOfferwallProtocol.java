package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static bridge between native code and Java OfferwallProtocol objects. Native code holds int
 * handles, and each handle is an index into the implementations list.
 */
public final class AndroidOfferwallProtocol extends ObjectMapper {

    /**
     * Slots are never removed, only set to null by unlink, so every live handle keeps its index.
     * The synchronized wrapper makes each single list call atomic.
     */
    private static List<OfferwallProtocol> implementations = Collections.synchronizedList(new ArrayList<OfferwallProtocol>());

    /**
     * Checks the range only. A handle freed by unlink passes the check, and this returns null.
     */
    public static OfferwallProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    /**
     * Calls 'init' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle         ID of wrapped object to call 'init' on.
     * @param rawOfferConfig OfferwallConfig raw data.
     * @param ptr1           OfferwallInitListener (first item).
     * @param ptr2           OfferwallInitListener (second item).
     */
    public static void init(int handle, byte[] rawOfferConfig, long ptr1, long ptr2) {
        // Yields null when the leading flag byte is true, so init then receives a null config.
        // Truncated data surfaces here as a RuntimeException.
        OfferwallConfig offerConfig = convert_ByteArray_To_OfferwallConfig(rawOfferConfig);
        // The two longs identify one native listener. Results travel back through the native
        // OfferwallInitListener_* methods.
        OfferwallInitListener listener = new NativeOfferwallInitListener(ptr1, ptr2);

        // The handle must come from link and must not be unlinked. An out-of-range index throws
        // IndexOutOfBoundsException, and a freed slot throws NullPointerException.
        implementations.get(handle).init(offerConfig, listener);
    }

    /**
     * Used to initialize 'implementationSupplier' field to provide Java objects instances.
     *
     * @param implementationSupplier Object supplier.
     * @see Supplier
     */
    public static void initialize(Supplier implementationSupplier) {
        // Must run before the first link, which calls get() on this supplier and throws
        // NullPointerException if it is unset.
        AndroidOfferwallProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Calls 'isOfferwallReady' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle    ID of wrapped object to call 'isOfferwallReady' on.
     * @param placement Placement.
     */
    public static boolean isOfferwallReady(int handle, String placement) {
        return implementations.get(handle).isOfferwallReady(placement);
    }

    /**
     * Is used from Native side to create new 'OfferwallProtocol' object for Java side.
     *
     * @return Key of new created object.
     */
    public static synchronized int link() {
        // indexOf finds the lowest freed slot. Example: with handles 0, 1 and 2 live and 1
        // unlinked, the next link returns 1. If the supplier returns null, the slot stays free,
        // and the next link hands out the same index again.
        int index = implementations.indexOf(null);
        if (index < 0) {
            index = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            // reuse a slot freed by unlink
            implementations.set(index, implementationSupplier.get());
        }

        return index;
    }

    /**
     * Native method implementation.
     * @see OfferwallInitListener
     */
    public static native void OfferwallInitListener_onFailure(long ptr1, long ptr2);

    /**
     * Native method implementation.
     * @see OfferwallInitListener
     */
    public static native void OfferwallInitListener_onSuccess(long ptr1, long ptr2);

    /**
     * Native method implementation.
     * @see OfferwallRequestListener
     */
    public static native void OfferwallRequestListener_onFailure(long ptr1, long ptr2, String placement, int statusCode, String errorString);

    /**
     * Native method implementation.
     * @see OfferwallRequestListener
     */
    public static native void OfferwallRequestListener_onSuccess(long ptr1, long ptr2, String placement);

    /**
     * Native method implementation.
     * @see OfferwallShowListener
     */
    public static native void OfferwallShowListener_onOfferwallClosed(long ptr1, long ptr2, String placement);

    /**
     * Native method implementation.
     * @see OfferwallShowListener
     */
    public static native void OfferwallShowListener_onOfferwallNotReady(long ptr1, long ptr2, String placement);

    /**
     * Native method implementation.
     * @see OfferwallUserIdListener
     */
    public static native void OfferwallUserIdListener_onSetUserIdFailure(long ptr1, long ptr2, String errorString);

    /**
     * Native method implementation.
     * @see OfferwallUserIdListener
     */
    public static native void OfferwallUserIdListener_onSetUserIdSuccess(long ptr1, long ptr2);

    /**
     * Calls 'setCcpaCompliance' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle            ID of wrapped object to call 'setCcpaCompliance' on.
     * @param ccpaCompliantType Boolean flag.
     */
    public static void setCcpaCompliance(int handle, boolean ccpaCompliantType) {
        implementations.get(handle).setCcpaCompliance(ccpaCompliantType);
    }

    /**
     * Calls 'setGdprApplies' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle         ID of wrapped object to call 'setGdprApplies' on.
     * @param isGdprApplies  Boolean flag.
     */
    public static void setGdprApplies(int handle, boolean isGdprApplies) {
        implementations.get(handle).setGdprApplies(isGdprApplies);
    }

    /**
     * Calls 'setUserConsent' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle ID of wrapped object to call 'setUserConsent' on.
     * @param isUserConsent Boolean flag.
     */
    public static void setUserConsent(int handle, boolean isUserConsent) {
        implementations.get(handle).setUserConsent(isUserConsent);
    }

    /**
     * Calls 'setUserId' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle ID of wrapped object to call 'setUserId' on.
     * @param userId User ID String.
     * @param ptr1   OfferwallUserIdListener (first item).
     * @param ptr2   OfferwallUserIdListener (second item).
     */
    public static void setUserId(int handle, String userId, long ptr1, long ptr2) {
        OfferwallUserIdListener listener = new NativeOfferwallUserIdListener(ptr1, ptr2);
        implementations.get(handle).setUserId(userId, listener);
    }

    /**
     * Calls 'requestOfferwall' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle    ID of wrapped object to call 'requestOfferwall' on.
     * @param placement Placement.
     * @param ptr1      OfferwallRequestListener (first item).
     * @param ptr2      OfferwallRequestListener (second item).
     */
    public static void requestOfferwall(int handle, String placement, long ptr1, long ptr2) {
        OfferwallRequestListener listener = new NativeOfferwallRequestListener(ptr1, ptr2);
        implementations.get(handle).requestOfferwall(placement, listener);
    }

    /**
     * Calls 'showOfferwall' method on wrapped 'OfferwallProtocol' object.
     *
     * @param handle    ID of wrapped object to call 'showOfferwall' on.
     * @param placement Placement.
     * @param ptr1      OfferwallShowListener (first item).
     * @param ptr2      OfferwallShowListener (second item).
     */
    public static void showOfferwall(int handle, String placement, long ptr1, long ptr2) {
        OfferwallShowListener listener = new NativeOfferwallShowListener(ptr1, ptr2);
        implementations.get(handle).showOfferwall(placement, listener);
    }

    /**
     * Is used from Native side to destroy 'OfferwallProtocol' object for Java side.
     *
     * @param handle Key of object.
     */
    public static void unlink(int handle) {
        // Range is checked as in getImplementation. Unlinking an already freed slot is allowed.
        // The number may be returned by a later link, so native code must drop it after this call.
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        implementations.set(handle, null);
    }

    /**
     * DataInputStream reads big-endian values. Running out of bytes raises EOFException, which is
     * rethrown unchecked.
     */
    private static OfferwallConfig convert_ByteArray_To_OfferwallConfig(byte[] rawData) {
        try (DataInputStream is = new DataInputStream(new ByteArrayInputStream(rawData))) {

            return readOfferwallConfig(is);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Layout: a boolean that is true for a null list, then an int count, then that many strings.
     * Example: false, 2, "a", "b" gives ["a", "b"]. A negative count makes the ArrayList
     * constructor throw IllegalArgumentException.
     */
    private static List<String> readListOfStrings(DataInputStream is) throws IOException {
        if (is.readBoolean()) {
            return null;
        }

        int len = is.readInt();
        List<String> res = new ArrayList<>(len);

        for (int i = 0; i != len; ++i) {
            res.add(readString(is));
        }

        return res;
    }

    /**
     * Field order must match the order the bytes were written in: null flag, sdk key, user id,
     * childDirected, childOrAgeUnknown, placements. Reordering these reads shifts every later
     * field.
     */
    private static OfferwallConfig readOfferwallConfig(DataInputStream is) throws IOException {
        if (is.readBoolean()) {
            return null;
        }

        OfferwallConfig config = new OfferwallConfig();
        config.setSdkKey(readString(is));
        config.setUserId(readString(is));
        config.setChildDirected(is.readBoolean());
        config.setChildOrAgeUnknown(is.readBoolean());
        config.setPlacements(readListOfStrings(is));

        return config;
    }

    /**
     * Is used to create {@link AndroidOfferwallProtocol#implementationSupplier} class
     * and re-use in {@link AndroidOfferwallProtocol#initialize(Supplier)} method as parameter.
     */
    public interface Supplier {

        /**
         * Returns new Java instances of {@link OfferwallProtocol} object.
         *
         * @return objects of {@code OfferwallProtocol}
         */
        OfferwallProtocol get();
    }

    /**
     * Supplier of objects of {@link OfferwallProtocol} that is used when {@code OfferwallProtocol}
     * is linked by {@code AndroidOfferwallProtocol} in {@link #link()} method.
     *
     * @see #initialize(Supplier)
     */
    private static Supplier implementationSupplier;

    /**
     * Each SDK callback is forwarded to native code through a new RenderingThreadRunner rather
     * than being called directly. equals and hashCode compare the pointer pair, so two wrappers of
     * the same native listener are equal.
     */
    private static class NativeOfferwallInitListener implements OfferwallInitListener {

        private final long mPtr1;
        private final long mPtr2;

        NativeOfferwallInitListener(long ptr1, long ptr2) {
            mPtr1 = ptr1;
            mPtr2 = ptr2;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeOfferwallInitListener) {
                NativeOfferwallInitListener other = (NativeOfferwallInitListener) obj;
                return mPtr1 == other.mPtr1 && mPtr2 == other.mPtr2;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Equal pairs give equal hashes. The swapped pairs (a, b) and (b, a) also collide, and
            // equals still tells them apart.
            return Long.hashCode(mPtr1) ^ Long.hashCode(mPtr2);
        }

        @Override
        public void onFailure() {
            // Arguments are captured and passed on unchanged, including nulls.
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallInitListener_onFailure(mPtr1, mPtr2);
                }
            });
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallInitListener_onSuccess(mPtr1, mPtr2);
                }
            });
        }
    }

    /**
     * Same pointer-pair wrapper as the init listener, for setUserId results.
     */
    private static class NativeOfferwallUserIdListener implements OfferwallUserIdListener {

        private final long mPtr1;
        private final long mPtr2;

        NativeOfferwallUserIdListener(long ptr1, long ptr2) {
            mPtr1 = ptr1;
            mPtr2 = ptr2;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeOfferwallUserIdListener) {
                NativeOfferwallUserIdListener other = (NativeOfferwallUserIdListener) obj;
                return mPtr1 == other.mPtr1 && mPtr2 == other.mPtr2;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(mPtr1) ^ Long.hashCode(mPtr2);
        }

        @Override
        public void onSetUserIdFailure(final String errorString) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallUserIdListener_onSetUserIdFailure(mPtr1, mPtr2, errorString);
                }
            });
        }

        @Override
        public void onSetUserIdSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallUserIdListener_onSetUserIdSuccess(mPtr1, mPtr2);
                }
            });
        }
    }

    /**
     * Same pointer-pair wrapper, for requestOfferwall results.
     */
    private static class NativeOfferwallRequestListener implements OfferwallRequestListener {

        private final long mPtr1;
        private final long mPtr2;

        NativeOfferwallRequestListener(long ptr1, long ptr2) {
            mPtr1 = ptr1;
            mPtr2 = ptr2;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeOfferwallRequestListener) {
                NativeOfferwallRequestListener other = (NativeOfferwallRequestListener) obj;
                return mPtr1 == other.mPtr1 && mPtr2 == other.mPtr2;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(mPtr1) ^ Long.hashCode(mPtr2);
        }

        @Override
        public void onFailure(final String placement, final int statusCode, final String errorString) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallRequestListener_onFailure(mPtr1, mPtr2, placement, statusCode, errorString);
                }
            });
        }

        @Override
        public void onSuccess(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallRequestListener_onSuccess(mPtr1, mPtr2, placement);
                }
            });
        }
    }

    /**
     * Same pointer-pair wrapper, for showOfferwall results.
     */
    private static class NativeOfferwallShowListener implements OfferwallShowListener {

        private final long mPtr1;
        private final long mPtr2;

        NativeOfferwallShowListener(long ptr1, long ptr2) {
            mPtr1 = ptr1;
            mPtr2 = ptr2;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NativeOfferwallShowListener) {
                NativeOfferwallShowListener other = (NativeOfferwallShowListener) obj;
                return mPtr1 == other.mPtr1 && mPtr2 == other.mPtr2;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(mPtr1) ^ Long.hashCode(mPtr2);
        }

        @Override
        public void onOfferwallClosed(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallShowListener_onOfferwallClosed(mPtr1, mPtr2, placement);
                }
            });
        }

        @Override
        public void onOfferwallNotReady(final String placement) {
            new RenderingThreadRunner().run(new Runnable() {
                public void run() {
                    OfferwallShowListener_onOfferwallNotReady(mPtr1, mPtr2, placement);
                }
            });
        }
    }
}
