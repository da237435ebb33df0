/*
 * A Robolectric shadow for AndroidNotificationsProtocol's static native callbacks: each one
 * records a line in a static list shared by the tests that configure it. All list access goes
 * through synchronized static methods, so appends from the GL or main thread don't interleave with
 * the test thread's reads. calls() returns a copy and reset() clears the list; both notification
 * tests reset it in setUp. ctxPointer is never recorded. Status payloads are decoded by ordinal(),
 * user info by ObjectMapper, and start data is kept as a raw string.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.bridge.ObjectMapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the native callbacks of AndroidNotificationsProtocol, one line each: the callback, the
 * listener's pointer and the decoded payload.
 */
@Implements(AndroidNotificationsProtocol.class)
public class ShadowNotificationsProtocol {
    private static final List<String> CALLS = new ArrayList<>();

    public static synchronized void reset() {
        CALLS.clear();
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    private static synchronized void record(String call) {
        CALLS.add(call);
    }

    /**
     * A status payload: "null", or the ordinal.
     */
    private static String ordinal(byte[] data) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // A leading true means null and no int follows; otherwise the int is read, e.g. false
            // then 2 gives "2".
            return in.readBoolean() ? "null" : String.valueOf(in.readInt());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void AuthorizationStatusCompletionHandler_handleAuthorizationStatus(long pointer, long ctxPointer, byte[] data) {
        record("authorization " + pointer + " " + ordinal(data));
    }

    @Implementation
    protected static void LocalRegistrationListener_onFail(long pointer, long ctxPointer) {
        record("local onFail " + pointer);
    }

    @Implementation
    protected static void LocalRegistrationListener_onSuccess(long pointer, long ctxPointer) {
        record("local onSuccess " + pointer);
    }

    @Implementation
    protected static void NotificationAppStartListener_onStartFromNotification(long pointer, long ctxPointer, byte[] data) {
        // The bytes become a String directly, e.g. {"gift":"7"}.
        record("start " + pointer + " " + new String(data));
    }

    @Implementation
    protected static void NotificationUserInfoListener_onSuccess(long pointer, long ctxPointer, byte[] data) {
        // The decoded map prints as e.g. {gift=7}, or "null" when no map is decoded.
        record("userInfo " + pointer + " " + ObjectMapper.convert_ByteArray_To_StringToStringMap(data));
    }

    @Implementation
    protected static void PreviewStatusCompletionHandler_handlePreviewStatus(long pointer, long ctxPointer, byte[] data) {
        record("previews " + pointer + " " + ordinal(data));
    }

    @Implementation
    protected static void RemoteRegistrationListener_onFail(long pointer, long ctxPointer, String errorMessage) {
        record("remote onFail " + pointer + " " + errorMessage);
    }

    @Implementation
    protected static void RemoteRegistrationListener_onSuccess(long pointer, long ctxPointer, String id) {
        record("remote onSuccess " + pointer + " " + id);
    }

    @Implementation
    protected static void SettingCompletionHandler_handleSettingStatus(long pointer, long ctxPointer, byte[] data) {
        record("setting " + pointer + " " + ordinal(data));
    }
}
