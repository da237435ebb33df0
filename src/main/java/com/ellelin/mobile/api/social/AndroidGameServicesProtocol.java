/*
 * Static bridge that lets native code drive GameServicesProtocol implementations through integer
 * handles. initialize must set a Supplier first; each link() then creates an implementation and
 * returns its index in a shared list, and unlink() clears that slot so a later link can reuse it.
 * The forwarding methods look up the handle and delegate. Native callbacks arrive as a function
 * pointer plus a context pointer, which are wrapped in listener objects. When an event fires,
 * those objects post the matching native method to the rendering thread, turning maps into byte
 * arrays with the inherited ObjectMapper converter.
 */
package com.ellelin.mobile.api.social;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AndroidGameServicesProtocol extends ObjectMapper {

    /**
     * The list index is the handle. A null entry marks a slot freed by unlink that link may fill
     * again. The list is synchronized so single calls from different threads do not corrupt it.
     */
    private static List<GameServicesProtocol> implementations = Collections.synchronizedList(new ArrayList<>());
    /**
     * Factory used by link. It stays null until initialize runs, and a link before that fails with
     * a NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * A new wrapper is built on every call. Because wrappers compare equal by pointer pair,
     * removeStatusListener can later find this one with the same two pointers.
     */
    public static boolean addStatusListener(int handle, long callback_pointer, long callback_ctx_pointer) {
        final NativeStatusListener listener = new NativeStatusListener(callback_pointer, callback_ctx_pointer);
        // List.get throws IndexOutOfBoundsException for a handle outside the list, and calling a
        // method on an unlinked (null) slot throws NullPointerException.
        return implementations.get(handle).addStatusListener(listener);
    }

    public static void authenticateUserAndUseAnOldSignature(int handle, boolean silenceMode) {
        implementations.get(handle).authenticateUserAndUseAnOldSignature(silenceMode);
    }

    public static void displayAchievements(int handle) {
        implementations.get(handle).displayAchievements();
    }

    public static void displayLeaderboards(int handle, String leaderboardId) {
        implementations.get(handle).displayLeaderboards(leaderboardId);
    }

    public static void forceLoadAchievements(int handle) {
        implementations.get(handle).forceLoadAchievements();
    }

    public static void forceLoadLeaderboards(int handle) {
        implementations.get(handle).forceLoadLeaderboards();
    }

    public static int getAchievementsProgress(int handle, String achievementId, int player) {
        return implementations.get(handle).getAchievementsProgress(achievementId, player);
    }

    /**
     * Unlike the forwarders, this checks the bounds explicitly. It still returns null for a handle
     * that has been unlinked.
     */
    public static GameServicesProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * The score arrives through the callback rather than a return value, and it reaches native
     * code on the rendering thread.
     */
    public static void getLeaderboardsProgress(int handle, String leaderboardId, long pointer, long ctxPointer) {
        final NativeLeaderboardProgressCallback callback = new NativeLeaderboardProgressCallback(pointer, ctxPointer);
        implementations.get(handle).getLeaderboardsProgress(leaderboardId, callback);
    }

    public static String getProfileFirstName(int handle) {
        return implementations.get(handle).getProfileFirstName();
    }

    public static String getProfileId(int handle, boolean silenceMode) {
        return implementations.get(handle).getProfileId(silenceMode);
    }

    public static String getProfileLastName(int handle) {
        return implementations.get(handle).getProfileLastName();
    }

    public static String getProfileNickname(int handle) {
        return implementations.get(handle).getProfileNickname();
    }

    public static void getUserInfo(int handle, boolean silenceMode, long callback_pointer, long callback_ctx_pointer) {
        final NativeRefreshUserInfoListener listener = new NativeRefreshUserInfoListener(callback_pointer, callback_ctx_pointer);
        implementations.get(handle).getUserInfo(silenceMode, listener);
    }

    public static void incrementAchievements(int handle, String achievementId, int amount, int player) {
        implementations.get(handle).incrementAchievements(achievementId, amount, player);
    }

    public static void initialize(Supplier implementationSupplier) {
        AndroidGameServicesProtocol.implementationSupplier = implementationSupplier;
    }

    public static boolean isSignedIn(int handle) {
        return implementations.get(handle).isSignedIn();
    }

    /**
     * Synchronized so that two concurrent links cannot claim the same free slot. Example: with [A,
     * null, C] the new implementation goes into index 1 and 1 is returned; with [A, B] it is
     * appended and 2 is returned.
     */
    public static synchronized int link() {
        // indexOf(null) finds the lowest freed slot, so handles stay compact.
        int index = implementations.indexOf(null);
        if(index < 0) {
            index = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(index, implementationSupplier.get());
        }
        return index;
    }

    /**
     * Implemented in native code. The pointer pair tells the native side which callback to invoke
     * and with what context.
     */
    public static native void LeaderboardProgressCallback_onProgressReceiveError(long pointer, long ctxPointer, String error);

    public static native void LeaderboardProgressCallback_onProgressReceiveSuccess(long pointer, long ctxPointer, int score);

    /**
     * Removal works only because the new wrapper equals the one added earlier with the same
     * pointer pair.
     */
    public static boolean removeStatusListener(int handle, long callback_pointer, long callback_ctx_pointer) {
        final NativeStatusListener listener = new NativeStatusListener(callback_pointer, callback_ctx_pointer);
        return implementations.get(handle).removeStatusListener(listener);
    }

    public static void resetAchievements(int handle) {
        implementations.get(handle).resetAchievements();
    }

    public static native void RefreshUserInfoListener_onFailure(long pointer, long ctxPointer, String error);

    /**
     * info holds the user-info map serialized by the ObjectMapper converter.
     */
    public static native void RefreshUserInfoListener_onSuccess(long pointer, long ctxPointer, byte[] info);

    public static void signIn(int handle, long callback_pointer, long callback_ctx_pointer) {
        final NativeSignInListener listener = new NativeSignInListener(callback_pointer, callback_ctx_pointer);
        implementations.get(handle).signIn(listener);
    }

    public static void signOut(int handle) {
        implementations.get(handle).signOut();
    }

    public static native void SignInListener_onFail(long pointer, long ctxPointer, String error);

    public static native void SignInListener_onInteractionRequired(long pointer, long ctxPointer);

    public static native void SignInListener_onSuccess(long pointer, long ctxPointer, byte[] info);

    public static void submitLeaderboardsScore(int handle, String leaderboardId, int score) {
        implementations.get(handle).submitLeaderboardsScore(leaderboardId, score);
    }

    public static native void StatusListener_onChanged(long pointer, long ctxPointer, boolean isConnected, String message, byte[] info);

    /**
     * The slot is set to null rather than removed, so the indices of every other linked handle
     * stay valid.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    public static void unlockAchievements(int handle, String achievementId) {
        implementations.get(handle).unlockAchievements(achievementId);
    }

    /**
     * Called once per link to create a fresh implementation for the new handle.
     */
    public interface Supplier {
        GameServicesProtocol get();
    }

    /**
     * Forwards leaderboard progress results to a native callback. Instances are equal when both
     * pointers match.
     */
    private static class NativeLeaderboardProgressCallback implements LeaderboardProgressCallback {

        private final long pointer, ctxPointer;

        NativeLeaderboardProgressCallback(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof NativeLeaderboardProgressCallback) &&
                    (pointer == ((NativeLeaderboardProgressCallback)o).pointer) &&
                    (ctxPointer == ((NativeLeaderboardProgressCallback)o).ctxPointer);
        }

        @Override
        public int hashCode() {
            // XOR of the two pointer hashes, consistent with equals, which compares the same two
            // fields.
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onProgressReceiveError(String error) {
            // Native callbacks are always run on the rendering thread, whatever thread the service
            // reported on.
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    LeaderboardProgressCallback_onProgressReceiveError(pointer, ctxPointer, error);
                }
            });
        }

        @Override
        public void onProgressReceiveSuccess(int score) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    LeaderboardProgressCallback_onProgressReceiveSuccess(pointer, ctxPointer, score);
                }
            });
        }
    }

    /**
     * Forwards user-info results to a native listener identified by its pointer pair.
     */
    private static class NativeRefreshUserInfoListener implements RefreshUserInfoListener {

        private final long pointer, ctxPointer;

        NativeRefreshUserInfoListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof NativeRefreshUserInfoListener) &&
                    (pointer == ((NativeRefreshUserInfoListener)o).pointer) &&
                    (ctxPointer == ((NativeRefreshUserInfoListener)o).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFailure(final String error) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    RefreshUserInfoListener_onFailure(pointer, ctxPointer, error);
                }
            });
        }

        @Override
        public void onSuccess(Map<String, String> info) {
            // The map is serialized on the calling thread before the hop, so the posted runnable
            // carries bytes instead of the map object.
            byte[] infoCopy = convert_StringToStringMap_To_ByteArray(info);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    RefreshUserInfoListener_onSuccess(pointer, ctxPointer, infoCopy);
                }
            });
        }
    }

    /**
     * Forwards sign-in outcomes to a native listener. The three callbacks map to the three
     * SignInListener native methods.
     */
    private static class NativeSignInListener implements SignInListener {

        private final long pointer, ctxPointer;

        NativeSignInListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof NativeSignInListener) &&
                    (pointer == ((NativeSignInListener)o).pointer) &&
                    (ctxPointer == ((NativeSignInListener)o).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onFail(final String error) {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    SignInListener_onFail(pointer, ctxPointer, error);
                }
            });
        }

        @Override
        public void onInteractionRequired() {
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    SignInListener_onInteractionRequired(pointer, ctxPointer);
                }
            });
        }

        @Override
        public void onSuccess(Map<String, String> info) {
            byte[] infoCopy = convert_StringToStringMap_To_ByteArray(info);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    SignInListener_onSuccess(pointer, ctxPointer, infoCopy);
                }
            });
        }
    }

    /**
     * Forwards connection status changes to a native listener. Equality by pointer pair lets the
     * same native listener be added and later removed.
     */
    private static class NativeStatusListener implements StatusListener {

        private final long pointer, ctxPointer;

        NativeStatusListener(long pointer, long ctxPointer) {
            this.pointer = pointer;
            this.ctxPointer = ctxPointer;
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof NativeStatusListener) &&
                    (pointer == ((NativeStatusListener)o).pointer) &&
                    (ctxPointer == ((NativeStatusListener)o).ctxPointer);
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onChanged(final boolean isConnected, final String message, Map<String, String> info) {
            // Serialized before posting, as in the other listeners.
            byte[] infoCopy = convert_StringToStringMap_To_ByteArray(info);
            new RenderingThreadRunner().run(new Runnable() {
                @Override
                public void run() {
                    StatusListener_onChanged(pointer, ctxPointer, isConnected, message, infoCopy);
                }
            });
        }
    }
}
