/*
 * Replaces AndroidAdvertisingProtocol's native callback methods under Robolectric. Each callback
 * appends one string to a static synchronized list: the callback name, the pointer, then chosen
 * values. Enum arguments arrive as bytes holding a null flag and an ordinal and are turned back
 * into constant names. The revenue record is read field by field, and only a few fields are kept.
 * ctxPtr is never recorded, so tests can tell calls apart only by pointer. The list outlives each
 * test, so the test class clears it.
 */
package com.ellelin.mobile.api.advertising;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the native callbacks of AndroidAdvertisingProtocol as "callback ptr values", with enums
 * by name and the revenue data by its strings.
 */
@Implements(AndroidAdvertisingProtocol.class)
public class ShadowAdvertisingProtocol {
    /**
     * Synchronized because callbacks are recorded from the main or GL thread while test code reads
     * the list.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String call) {
        CALLS.add(call);
    }

    /** A flag-then-ordinal value as the constant's name, or "null". */
    static String decode(byte[] bytes, Enum<?>[] constants) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // A true first boolean means null. Otherwise the next int indexes constants, so false
            // followed by 1 gives constants[1].name(). An ordinal out of range throws
            // ArrayIndexOutOfBoundsException, and bytes that end early throw EOFException, which
            // becomes an AssertionError below.
            return in.readBoolean() ? "null" : constants[in.readInt()].name();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void OfferListener_onOffersAvailable(long ptr, long ctxPtr, byte[] adType) {
        record("onOffersAvailable " + ptr + " " + decode(adType, AdvertisingTypes.values()));
    }

    @Implementation
    protected static void OfferListener_onOffersNotAvailable(long ptr, long ctxPtr, byte[] adType) {
        record("onOffersNotAvailable " + ptr + " " + decode(adType, AdvertisingTypes.values()));
    }

    @Implementation
    protected static void OfferListener_onOffersError(long ptr, long ctxPtr, byte[] adType) {
        record("onOffersError " + ptr + " " + decode(adType, AdvertisingTypes.values()));
    }

    @Implementation
    protected static void VideoListener_onVideoFinished(long ptr, long ctxPtr, byte[] adType) {
        record("onVideoFinished " + ptr + " " + decode(adType, AdvertisingTypes.values()));
    }

    @Implementation
    protected static void VideoListener_onVideoAborted(long ptr, long ctxPtr, byte[] adType) {
        record("onVideoAborted " + ptr + " " + decode(adType, AdvertisingTypes.values()));
    }

    @Implementation
    protected static void VideoListener_onVideoError(long ptr, long ctxPtr, byte[] adType) {
        record("onVideoError " + ptr + " " + decode(adType, AdvertisingTypes.values()));
    }

    @Implementation
    protected static void InitializationListener_onInitialized(long ptr, long ctxPtr) {
        record("onInitialized " + ptr);
    }

    @Implementation
    protected static void AdQualityListener_onInitFailed(long ptr, long ctxPtr, byte[] errorType, String message) {
        // The message text is dropped; only the error constant's name is recorded.
        record("onInitFailed " + ptr + " " + decode(errorType, AdQualityErrorTypes.values()));
    }

    @Implementation
    protected static void AdQualityListener_onInitSuccess(long ptr, long ctxPtr) {
        record("onInitSuccess " + ptr);
    }

    @Implementation
    protected static void AdRevenueListener_onAdRevenueReceived(long ptr, long ctxPtr, byte[] data) {
        // Demand source, impression id, payout, placement type, accuracy, rendering SDK, country,
        // currency, instance, placement, lifetime revenue, ab, segment, encrypted CPM.
        StringBuilder call = new StringBuilder("onAdRevenueReceived " + ptr);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // Skips the record's null flag.
            in.readBoolean();
            // Keeps the demand source, and for the impression id only whether it was non-null, so
            // tests need not know the id.
            call.append(' ').append(readString(in)).append(' ').append(readString(in) != null);
            // Payout is read and discarded.
            in.readDouble();
            call.append(' ').append(readString(in));
            // Skips accuracy, rendering SDK, country, currency and instance, five strings in the
            // order listed above.
            for (int i = 0; i < 5; i++) {
                readString(in);
            }
            call.append(' ').append(readString(in));
            // Lifetime revenue and ab are read only to reach the segment; the encrypted CPM after
            // it is left unread.
            in.readDouble();
            readString(in);
            call.append(' ').append(readString(in));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        record(call.toString());
    }

    /**
     * Uses the protocol's own string reader, so strings are read in the format the protocol uses.
     */
    private static String readString(DataInputStream in) throws IOException {
        return AndroidAdvertisingProtocol.readString(in);
    }

    @Implementation
    protected static void AdRevenueListener_onAdRevenueEmpty(long ptr, long ctxPtr) {
        record("onAdRevenueEmpty " + ptr);
    }

    @Implementation
    protected static void AdSettingsListener_onIdfaReceived(long ptr, long ctxPtr, String idfa) {
        record("onIdfaReceived " + ptr + " " + idfa);
    }

    @Implementation
    protected static void AdSettingsListener_onAdTrackingReceived(long ptr, long ctxPtr, byte[] limitAdTracking) {
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(limitAdTracking))) {
            // A true first boolean records null; otherwise the second boolean is the
            // limit-tracking flag.
            record("onAdTrackingReceived " + ptr + " " + (in.readBoolean() ? "null" : in.readBoolean()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected static void PlayableListener_onError(long ptr, long ctxPtr, String typeError, String impressionId) {
        // Null strings are appended as the word null, which is how a failed load without an
        // impression id ends its entry.
        record("onError " + ptr + " " + typeError + " " + impressionId);
    }

    @Implementation
    protected static void PlayableListener_onWin(long ptr, long ctxPtr, String impressionId) {
        record("onWin " + ptr + " " + impressionId);
    }

    @Implementation
    protected static void PlayableListener_onLose(long ptr, long ctxPtr, String impressionId) {
        record("onLose " + ptr + " " + impressionId);
    }
}
