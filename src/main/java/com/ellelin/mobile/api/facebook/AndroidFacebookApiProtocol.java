/*
 * Gives callers integer handles to Facebook protocol implementations and forwards each static call
 * to the implementation stored under that handle. initialize must install a Supplier before link
 * is called. link stores a new implementation in the shared synchronized list and returns its
 * index, and unlink frees that slot for reuse. Byte-array arguments and results are converted with
 * the inherited ObjectMapper helpers. Listener arguments arrive as two longs that are wrapped in
 * Native*Listener objects, which pass each callback to a matching native method through a
 * RenderingThreadRunner.
 */
package com.ellelin.mobile.api.facebook;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidFacebookApiProtocol extends ObjectMapper {
    /**
     * Slot table indexed by handle, where a null entry marks a freed handle that link will reuse.
     * Entries are set to null rather than removed, so every other handle keeps its index.
     */
    private static List<FacebookApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * Factory that link uses to create each implementation. It is null until initialize runs, so
     * calling link first throws a NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * Replacing the supplier later affects only handles linked afterwards, because existing slots
     * keep the implementations they already hold.
     */
    public static void initialize(Supplier implementationSupplier) {
        AndroidFacebookApiProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Unlike the forwarding methods, this checks the range itself and throws a RuntimeException
     * naming the handle. A handle that was unlinked still passes the check and yields null.
     */
    public static FacebookApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        return implementations.get(handle);
    }

    /**
     * Reuses the lowest freed slot before growing the list. Example: with slots [A, null, C],
     * indexOf(null) returns 1, so the new implementation goes into slot 1 and 1 is returned; with
     * [A, B] it is appended and 2 is returned.
     */
    public static synchronized int link() {
        int handle = implementations.indexOf(null);

        if (handle < 0) {
            // The size is read before add, so it equals the index where the new element lands.
            handle = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(handle, implementationSupplier.get());
        }
        return handle;
    }

    /**
     * Leaves the slot in place as null so later handles are not shifted. Calling it twice on the
     * same handle is accepted, and the slot is filled again by the next link.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }

        implementations.set(handle, null);
    }

    /**
     * The forwarding methods index the list directly, so an out-of-range handle throws
     * IndexOutOfBoundsException and an unlinked handle throws NullPointerException on its null
     * slot. This overload wraps the two pointers so that init success or error comes back through
     * the native InitListener callbacks.
     */
    public static void sdkInit(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).sdkInit(new NativeInitListener(pointer, ctxPointer));
    }

    public static void sdkInit(int handle) {
        implementations.get(handle).sdkInit();
    }

    public static boolean canVisitFacebook(int handle, String url, String fallbackUrl) {
        return implementations.get(handle).canVisitFacebook(url, fallbackUrl);
    }

    public static void visitFacebook(int handle, String url, String fallbackUrl) {
        implementations.get(handle).visitFacebook(url, fallbackUrl);
    }

    public static void setAdvertiserIdCollectionEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAdvertiserIdCollectionEnabled(enabled);
    }

    public static void setAutoInitEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAutoInitEnabled(enabled);
    }

    public static void setAutoLogAppEventsEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAutoLogAppEventsEnabled(enabled);
    }

    public static void addListener(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).addListener(new NativeProfileListener(pointer, ctxPointer));
    }

    /**
     * A fresh wrapper is built for removal. It matches the one given to addListener only because
     * equality compares both pointer values, not object identity.
     */
    public static void removeListener(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).removeListener(new NativeProfileListener(pointer, ctxPointer));
    }

    public static void setUserData(int handle, String email, String firstName, String lastName, String phone, String birthday, String gender, String city, String state, String zip, String country) {
        implementations.get(handle).setUserData(email, firstName, lastName, phone, birthday, gender, city, state, zip, country);
    }

    public static String getUserData(int handle) {
        return implementations.get(handle).getUserData();
    }

    public static boolean isLoggedIn(int handle) {
        return implementations.get(handle).isLoggedIn();
    }

    public static void login(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).login(new NativeLoginListener(pointer, ctxPointer));
    }

    public static void logout(int handle) {
        implementations.get(handle).logout();
    }

    public static void clearUserData(int handle) {
        implementations.get(handle).clearUserData();
    }

    public static void addDeepLinkListener(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).addDeepLinkListener(new NativeDeepLinkListener(pointer, ctxPointer));
    }

    public static void removeDeepLinkListener(int handle, long pointer, long ctxPointer) {
        implementations.get(handle).removeDeepLinkListener(new NativeDeepLinkListener(pointer, ctxPointer));
    }

    /**
     * The options arrive serialized as bytes and are decoded into a String array by the inherited
     * helper before forwarding. Country and state pass through unchanged.
     */
    public static void setDataProcessingOptions(int handle, byte[] input_options, int country, int state) {
        var options = convert_ByteArray_To_StringArray(input_options);
        implementations.get(handle).setDataProcessingOptions(options, country, state);
    }

    /**
     * Properties are decoded from bytes into a String-to-String map the same way before the event
     * is forwarded.
     */
    public static void emitStatisticsEvent(int handle, String name, byte[] input_properties) {
        var properties = convert_ByteArray_To_StringToStringMap(input_properties);
        implementations.get(handle).emitStatisticsEvent(name, properties);
    }

    public static String getId(int handle) {
        return implementations.get(handle).getId();
    }

    public static String getFirstName(int handle) {
        return implementations.get(handle).getFirstName();
    }

    public static String getLastName(int handle) {
        return implementations.get(handle).getLastName();
    }

    public static byte[] getProfilePicture(int handle) {
        return implementations.get(handle).getProfilePicture();
    }

    public static String getAccessToken(int handle) {
        return implementations.get(handle).getAccessToken();
    }

    public static void setAdvertiserTrackingEnabled(int handle, boolean enabled) {
        implementations.get(handle).setAdvertiserTrackingEnabled(enabled);
    }

    public static void enableDebugLogging(int handle) {
        implementations.get(handle).enableDebugLogging();
    }

    /**
     * The plugin info object is serialized by convert_FacebookPluginInfo_To_ByteArray so it can be
     * returned as a single byte array.
     */
    public static byte[] getPluginInfo(int handle) {
        var pluginInfo = implementations.get(handle).getPluginInfo();
        return convert_FacebookPluginInfo_To_ByteArray(pluginInfo);
    }

    /**
     * Consulted once per link call, so each handle gets the object returned at that moment.
     */
    public interface Supplier {
        FacebookApiProtocol get();
    }

    /**
     * Adapts ProfileListener to a native callback identified by the pointer pair. The login, init
     * and deep-link wrappers below repeat the same pattern.
     */
    static private class NativeProfileListener implements ProfileListener {
        private final long ctxPointer;
        private final long pointer;

        NativeProfileListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        /**
         * Value equality on both pointers lets add and remove calls, each building its own
         * wrapper, refer to the same registration.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeProfileListener) {
                NativeProfileListener other = (NativeProfileListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // XOR of the two long hashes keeps hashCode consistent with equals. For example,
            // pointers 5 and 3 give 5 ^ 3 = 6.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onChanged() {
            // The native call is wrapped in a Runnable and handed to a new RenderingThreadRunner
            // instead of being made directly on the thread that reported the change.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    ProfileListener_onChanged(pointer, ctxPointer);
                }
            });
        }
    }

    static private class NativeLoginListener implements LoginListener {
        private final long ctxPointer;
        private final long pointer;

        NativeLoginListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeLoginListener) {
                NativeLoginListener other = (NativeLoginListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    LoginListener_onFail(pointer, ctxPointer);
                }
            });
        }

        /**
         * The Runnable captures the token and passes it to the native side after the pointer pair.
         */
        @Override
        public void onSuccess(String token) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    LoginListener_onSuccess(pointer, ctxPointer, token);
                }
            });
        }
    }

    static private class NativeInitListener implements InitListener {
        private final long ctxPointer;
        private final long pointer;

        NativeInitListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeInitListener) {
                NativeInitListener other = (NativeInitListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * Both strings are captured unchanged and forwarded to InitListener_onError when the
         * Runnable runs.
         */
        @Override
        public void onError(String type, String message) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    InitListener_onError(pointer, ctxPointer, type, message);
                }
            });
        }

        @Override
        public void onSuccess() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    InitListener_onSuccess(pointer, ctxPointer);
                }
            });
        }
    }


    static private class NativeDeepLinkListener implements DeepLinkListener {
        private final long ctxPointer;
        private final long pointer;

        NativeDeepLinkListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof NativeDeepLinkListener) {
                NativeDeepLinkListener other = (NativeDeepLinkListener) o;
                return pointer == other.pointer && ctxPointer == other.ctxPointer;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * The query map is converted to bytes on the calling thread, before the Runnable is
         * created. The later native call therefore receives only the byte array, along with
         * scheme, host and path.
         */
        @Override
        public void onFetchDeepLink(String scheme, String host, String path, Map<String, String> input_queryParams) {
            byte[] queryParams = convert_StringToStringMap_To_ByteArray(input_queryParams);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    DeepLinkListener_onFetchDeepLink(pointer, ctxPointer, scheme, host, path, queryParams);
                }
            });
        }

        /**
         * Same flow as onFetchDeepLink, but delivered through the separate deferred deep-link
         * native entry point.
         */
        @Override
        public void onFetchDeferredDeepLink(String scheme, String host, String path, Map<String, String> input_queryParams) {
            byte[] queryParams = convert_StringToStringMap_To_ByteArray(input_queryParams);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    DeepLinkListener_onFetchDeferredDeepLink(pointer, ctxPointer, scheme, host, path, queryParams);
                }
            });
        }
    }
    /**
     * Uses a fresh MemoryOutputStream for each call and returns its bytes after
     * writeFacebookPluginInfo has finished.
     */
    private static byte[] convert_FacebookPluginInfo_To_ByteArray(FacebookPluginInfo value) {
        MemoryOutputStream output = new MemoryOutputStream();
        writeFacebookPluginInfo(value, output);
        return output.getByteArray();
    }

    /**
     * The leading boolean is a null marker: true means there is no object and nothing follows,
     * while false is followed by the SDK version written with the inherited writeString. A null
     * value is therefore encoded as a single boolean.
     */
    private static void writeFacebookPluginInfo(FacebookPluginInfo value, MemoryOutputStream output) {
        if (value == null) {
            output.writeBoolean(true);
        } else {
            output.writeBoolean(false);
            writeString(value.getSdkVersion(), output);
        }
    }



    /**
     * Native entry points implemented outside Java. Each receives the wrapper's stored pointer
     * pair first, followed by the callback's own arguments.
     */
    public static native void ProfileListener_onChanged(long pointer, long ctxPointer);

    public static native void LoginListener_onFail(long pointer, long ctxPointer);

    public static native void LoginListener_onSuccess(long pointer, long ctxPointer, String token);

    public static native void InitListener_onError(long pointer, long ctxPointer, String type, String message);

    public static native void InitListener_onSuccess(long pointer, long ctxPointer);

    public static native void DeepLinkListener_onFetchDeepLink(long pointer, long ctxPointer, String scheme, String host, String path, byte[] queryParams);

    public static native void DeepLinkListener_onFetchDeferredDeepLink(long pointer, long ctxPointer, String scheme, String host, String path, byte[] queryParams);
}
