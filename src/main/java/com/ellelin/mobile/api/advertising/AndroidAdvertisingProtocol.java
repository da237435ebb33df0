/*
 * Bridges native code to Java advertising implementations through integer handles. Native code
 * calls link to get a handle, which is a slot in a shared list holding an AdvertisingProtocol made
 * by the supplier given to initialize. Every other static entry point looks up the implementation
 * by that handle and forwards the call. Native callbacks arrive as a pair of longs wrapped in
 * small listener objects; when an implementation fires an event, the listener serializes any enum
 * or data argument to bytes and hands the pair back to a matching native method through a
 * RenderingThreadRunner. Configuration goes the other way and is decoded from a byte array before
 * forwarding.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidAdvertisingProtocol extends ObjectMapper {

    /**
     * The index in this list is the handle given to native code. An unlinked handle keeps its slot
     * as null, so the indices of other handles never shift. The synchronized wrapper makes each
     * single get, set or add atomic, while link also holds the class lock so its
     * search-then-insert runs as one step.
     */
    private static List<AdvertisingProtocol> implementations = Collections.synchronizedList(new ArrayList<AdvertisingProtocol>());

    /**
     * Must be set by initialize before the first link, since link calls get on it with no null
     * check; linking earlier throws NullPointerException.
     */
    private static Supplier implementationSupplier;

    /**
     * Decodes the config bytes before using the handle, so malformed bytes fail with a
     * RuntimeException even for a valid handle. Like the other forwarding methods here, it indexes
     * the list directly: a handle outside the list throws IndexOutOfBoundsException, and an
     * unlinked handle yields null and then a NullPointerException.
     */
    public static void initAdvertising(final int handle, final byte[] l_config, long onInitializedPtr, long onInitializedCtxPtr) {
        final AdvertisingConfig config = convert_ByteArray_To_AdvertisingConfig(l_config);
        // The two longs are opaque on this side; they are only stored and later passed back to
        // InitializationListener_onInitialized.
        final InitializationListener listener =  new NativeInitializationListener(onInitializedPtr, onInitializedCtxPtr);
        implementations.get(handle).initAdvertising(config, listener);
    }

    /**
     * The new wrapper is identified only by its pointer pair; see equals in
     * NativeAdRevenueListener for how a later remove call can match it.
     */
    public static void addAdRevenueListener(final int handle, long onReceivedPtr, long onReceivedCtxPtr) {
        final AdRevenueListener listener =  new NativeAdRevenueListener(onReceivedPtr, onReceivedCtxPtr);
        implementations.get(handle).addAdRevenueListener(listener);
    }

    /**
     * The result comes back through onIdfaReceived on the wrapper, not as a return value.
     */
    public static void requestIdfa(final int handle, long onReceivedPtr, long onReceivedCtxPtr) {
        final AdSettingsListener listener =  new NativeAdSettingsListener(onReceivedPtr, onReceivedCtxPtr);
        implementations.get(handle).requestIdfa(listener);
    }

    /**
     * Uses the same config byte layout as initAdvertising, decoded by readAdvertisingConfig.
     */
    public static void initAdQuality(final int handle, final byte[] l_config, long listenerPtr, long listenerCtxPtr) {
        final AdvertisingConfig config = convert_ByteArray_To_AdvertisingConfig(l_config);
        final AdQualityListener listener =  new NativeAdQualityListener(listenerPtr, listenerCtxPtr);
        implementations.get(handle).initAdQuality(config, listener);
    }

    /**
     * Builds a fresh wrapper instead of finding the one that was added. It equals the earlier
     * wrapper when both longs match, so an implementation that finds listeners with equals or a
     * hash-based set removes the matching entry.
     */
    public static void removeAdRevenueListener(final int handle, long onReceivedPtr, long onReceivedCtxPtr) {
        final AdRevenueListener listener =  new NativeAdRevenueListener(onReceivedPtr, onReceivedCtxPtr);
        implementations.get(handle).removeAdRevenueListener(listener);
    }

    /**
     * The answer reaches native code as bytes through onAdTrackingReceived.
     */
    public static void requestLimitAdTracking(final int handle, long onReceivedPtr, long onReceivedCtxPtr) {
        final AdSettingsListener listener =  new NativeAdSettingsListener(onReceivedPtr, onReceivedCtxPtr);
        implementations.get(handle).requestLimitAdTracking(listener);
    }

    public interface Supplier {
        AdvertisingProtocol get();
    }

    /**
     * Replacing the supplier later affects only handles linked afterwards; implementations already
     * in the list stay in place.
     */
    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Reuses the lowest null slot before growing the list. For example, with handles 0, 1 and 2
     * linked, unlink(1) followed by link() returns 1, and a further link() finds no null and
     * returns 3. Each call asks the supplier for an implementation, so whether handles share one
     * object depends on the supplier.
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
     * Checks bounds but not whether the slot is already null, so unlinking the same handle twice
     * succeeds without error. The slot is set to null rather than removed, which keeps every other
     * handle's index valid.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }

    /**
     * Unlike the forwarding methods, reports an out-of-range handle with a RuntimeException naming
     * it; an in-range but unlinked handle returns null.
     */
    public static AdvertisingProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Each native callback receives the two longs that came in with the request, plus the ad type
     * serialized by writeAdvertisingTypes.
     */
    public static native void OfferListener_onOffersAvailable(long ptr, long ctxPtr, byte[] adType);

    public static native void OfferListener_onOffersNotAvailable(long ptr, long ctxPtr,  byte[] adType);

    public static native void OfferListener_onOffersError(long ptr, long ctxPtr, byte[] adType);

    /**
     * The outcome arrives through one of the three OfferListener callbacks, each forwarding to its
     * matching native method.
     */
    public static void askForRewardedOffer(final int handle, long receivePtr, long receiveCtxPtr) {
        final OfferListener listener =  new NativeOfferListener(receivePtr, receiveCtxPtr);
        implementations.get(handle).askForRewardedOffer(listener);
    }

    public static void askForInterstitialOffer(final int handle,  long receivePtr, long receiveCtxPtr) {
        final OfferListener listener =  new NativeOfferListener(receivePtr, receiveCtxPtr);
        implementations.get(handle).askForInterstitialOffer(listener);
    }

    /**
     * Adapts OfferListener events to native calls, with one wrapper created per request.
     */
    private static class NativeOfferListener implements OfferListener {

        private final long pointer;
        private final long ctxPointer;

        NativeOfferListener(long p, long c) {
            pointer = p;
            ctxPointer = c;
        }

        /**
         * Two wrappers are equal when both longs match, whichever Java object was created; this
         * lets a freshly built wrapper stand for one made earlier.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeOfferListener)) return false;
            NativeOfferListener listener = (NativeOfferListener) obj;
            return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
        }

        /**
         * XORs the hashes of the two longs, which stays consistent with equals. For example,
         * pointer 16 and ctxPointer 32 give 16 ^ 32 = 48; swapping them gives the same hash, but
         * equals still tells the pairs apart.
         */
        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onOffersAvailable(AdvertisingTypes advertisingType) {
           // Serializes the enum on the calling thread, so the Runnable captures only the finished
           // byte array, which the runner passes to native code whenever it executes it.
           final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingType);
           new RenderingThreadRunner().run(new java.lang.Runnable() {
               @Override
               public void run() {
                   AndroidAdvertisingProtocol.OfferListener_onOffersAvailable(pointer, ctxPointer, l_adType);
               }
           });
        }

        @Override
        public void onOffersNotAvailable(AdvertisingTypes advertisingType) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingType);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.OfferListener_onOffersNotAvailable(pointer, ctxPointer, l_adType);
                }
            });

        }

        @Override
        public void onOffersError(AdvertisingTypes advertisingType) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingType);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.OfferListener_onOffersError(pointer, ctxPointer, l_adType);
                }
            });
        }

    }

    /**
     * Video callbacks use the same pointer pair and ad type encoding as the offer callbacks.
     */
    public static native void VideoListener_onVideoFinished(long ptr, long ctxPtr, byte[] adType);

    public static native void VideoListener_onVideoAborted(long ptr, long ctxPtr, byte[] adType);

    public static native void VideoListener_onVideoError(long ptr, long ctxPtr, byte[] adType);

    /**
     * Finishing, aborting or failing playback reaches native code through NativeVideoListener's
     * three callbacks.
     */
    public static void playInterstitialVideoAd(final int handle, long receivePtr, long receiveCtxPtr) {
        final VideoListener listener =  new NativeVideoListener(receivePtr, receiveCtxPtr);
        implementations.get(handle).playInterstitialVideoAd(listener);
    }

    public static void playRewardedVideoAd(final int handle, long receivePtr, long receiveCtxPtr) {
        final VideoListener listener =  new NativeVideoListener(receivePtr, receiveCtxPtr);
        implementations.get(handle).playRewardedVideoAd(listener);
    }

    private static class NativeVideoListener implements VideoListener {

        private final long pointer;
        private final long ctxPointer;

        NativeVideoListener(long p, long c) {
            pointer = p;
            ctxPointer = c;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeVideoListener)) return false;
            NativeVideoListener listener = (NativeVideoListener) obj;
            return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onVideoFinished(AdvertisingTypes advertisingType) {
            // As in the offer wrapper, conversion happens before the Runnable is built, so the
            // runner never touches the enum value.
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingType);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.VideoListener_onVideoFinished(pointer, ctxPointer, l_adType);
                }
            });
        }

        @Override
        public void onVideoAborted(AdvertisingTypes advertisingType) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingType);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.VideoListener_onVideoAborted(pointer, ctxPointer, l_adType);
                }
            });

        }

        @Override
        public void onVideoError(AdvertisingTypes advertisingType) {
            final byte[] l_adType = convert_AdvertisingTypes_To_ByteArray(advertisingType);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.VideoListener_onVideoError(pointer, ctxPointer, l_adType);
                }
            });
        }

    }

    /**
     * This method and the setters below forward their arguments unchanged with no conversion, and
     * carry the same handle rules as initAdvertising.
     */
    public static void validationHelper(int handle) {
        implementations.get(handle).validationHelper();
    }

    public static void setSegment(int handle, String segmentName) {
            implementations.get(handle).setSegment(segmentName);
    }

    public static void setCcpaCompliance(int handle, boolean value) {
        implementations.get(handle).setCcpaCompliance(value);
    }

    public static void setGdprConsent(int handle, boolean value) {
        implementations.get(handle).setGdprConsent(value);
    }

    public static void setFANAdvertiserTrackingEnabled(int handle, boolean value) {
        implementations.get(handle).setFANAdvertiserTrackingEnabled(value);
    }

    /**
     * Returns the implementation's answer synchronously, unlike askForInterstitialOffer, which
     * reports through an OfferListener.
     */
    public static boolean isInterstitialOffersAvailable(int handle) {
        return implementations.get(handle).isInterstitialOffersAvailable();
    }

    public static boolean isRewardedOffersAvailable(int handle) {
        return implementations.get(handle).isRewardedOffersAvailable();
    }

    /**
     * Carries only the pointer pair, because onInitialized has no arguments to serialize.
     */
    public static native void InitializationListener_onInitialized(long ptr, long ctxPtr);

    private static class NativeInitializationListener implements InitializationListener {

        private final long pointer;
        private final long ctxPointer;

        NativeInitializationListener(long p, long c) {
            pointer = p;
            ctxPointer = c;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeInitializationListener)) return false;
            NativeInitializationListener listener = (NativeInitializationListener) obj;
            return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onInitialized() {
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.InitializationListener_onInitialized(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * The error type arrives as bytes from writeAdQualityErrorTypes; the message is passed as a
     * String without conversion.
     */
    public static native void AdQualityListener_onInitFailed(long ptr, long ctxPtr, byte[] errorType, String message);

    public static native void AdQualityListener_onInitSuccess(long ptr, long ctxPtr);

    private static class NativeAdQualityListener implements AdQualityListener {

        private final long pointer;
        private final long ctxPointer;

        NativeAdQualityListener(long p, long c) {
            pointer = p;
            ctxPointer = c;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeAdQualityListener)) return false;
            NativeAdQualityListener listener = (NativeAdQualityListener) obj;
            return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onInitFailed(AdQualityErrorTypes adQualityErrorType, String message) {
            // Only the enum is serialized; the message parameter is captured by the Runnable as it
            // is.
            final byte[] l_errorType = convert_AdQualityErrorTypes_To_ByteArray(adQualityErrorType);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdQualityListener_onInitFailed(pointer, ctxPointer, l_errorType, message);
                }
            });
        }

        @Override
        public void onInitSuccess() {
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdQualityListener_onInitSuccess(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * onAdRevenueReceived gets the record written by writeImpressionLevelData, and
     * onAdRevenueEmpty gets only the pointer pair.
     */
    public static native void AdRevenueListener_onAdRevenueReceived(long ptr, long ctxPtr, byte[] data);

    public static native void AdRevenueListener_onAdRevenueEmpty(long ptr, long ctxPtr);

    private static class NativeAdRevenueListener implements AdRevenueListener {

        private final long pointer;
        private final long ctxPointer;

        NativeAdRevenueListener(long p, long c) {
            pointer = p;
            ctxPointer = c;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeAdRevenueListener)) return false;
            NativeAdRevenueListener listener = (NativeAdRevenueListener) obj;
            return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onAdRevenueReceived(ImpressionLevelData data) {
            // The whole impression record is serialized before scheduling, so later changes to the
            // data object cannot affect what native code receives.
            final byte[] l_impressionLevelData = convert_ImpressionLevelData_To_ByteArray(data);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdRevenueListener_onAdRevenueReceived(pointer, ctxPointer, l_impressionLevelData);
                }
            });
        }

        @Override
        public void onAdRevenueEmpty() {
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdRevenueListener_onAdRevenueEmpty(pointer, ctxPointer);
                }
            });
        }
    }

    /**
     * The identifier string is passed to native code without serialization.
     */
    public static native void AdSettingsListener_onIdfaReceived(long ptr, long ctxPtr, String idfa);

    private static class NativeAdSettingsListener implements AdSettingsListener {

        private final long pointer;
        private final long ctxPointer;

        NativeAdSettingsListener(long p, long c) {
            pointer = p;
            ctxPointer = c;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativeAdSettingsListener)) return false;
            NativeAdSettingsListener listener = (NativeAdSettingsListener) obj;
            return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        @Override
        public void onIdfaReceived(String idfa) {
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdSettingsListener_onIdfaReceived(pointer, ctxPointer, idfa);
                }
            });
        }

        @Override
        public void onAdTrackingReceived(Boolean limitAdTracking) {
            // The parameter is a boxed Boolean, so it goes through ObjectMapper's Boolean-to-bytes
            // helper and native code receives a byte array instead of a primitive.
            final byte[] l_limitAdTracking = ObjectMapper.convert_Boolean_To_ByteArray(limitAdTracking);
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.AdSettingsListener_onAdTrackingReceived(pointer, ctxPointer, l_limitAdTracking);
                }
            });
        }
    }

    public static native void AdSettingsListener_onAdTrackingReceived(long ptr, long ctxPtr, byte[] limitAdTracking);

    /**
     * The placement string goes to the implementation unchanged; error, win and lose outcomes come
     * back through NativePlayableListener with the impression id.
     */
    public static void startPlayable(int handle, String placement, long startListenerPtr, long startListenerCtxPtr) {
        final PlayableListener listener = new NativePlayableListener(startListenerPtr, startListenerCtxPtr);
        implementations.get(handle).startPlayable(placement, listener);
    }

    private static class NativePlayableListener implements PlayableListener {

        private final long pointer;
        private final long ctxPointer;

        NativePlayableListener(long p, long c) {
            pointer = p;
            ctxPointer = c;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NativePlayableListener)) return false;
            NativePlayableListener listener = (NativePlayableListener) obj;
            return pointer == listener.pointer && ctxPointer == listener.ctxPointer;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(pointer) ^ Long.hashCode(ctxPointer);
        }

        /**
         * All arguments here are Strings and are passed through directly, unlike the callbacks
         * that carry enums or records.
         */
        @Override
        public void onError(final String errorType, final String impressionId) {
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.PlayableListener_onError(pointer, ctxPointer, errorType, impressionId);
                }
            });
        }

        @Override
        public void onWin(final String impressionId) {
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.PlayableListener_onWin(pointer, ctxPointer, impressionId);
                }
            });
        }

        @Override
        public void onLose(final String impressionId) {
            new RenderingThreadRunner().run(new java.lang.Runnable() {
                @Override
                public void run() {
                    AndroidAdvertisingProtocol.PlayableListener_onLose(pointer, ctxPointer, impressionId);
                }
            });
        }
    }

    public static native void PlayableListener_onError(long ptr, long ctxPtr, String typeError, String impressionId);

    public static native void PlayableListener_onWin(long ptr, long ctxPtr, String impressionId);

    public static native void PlayableListener_onLose(long ptr, long ctxPtr, String impressionId);

    /**
     * Each convert helper writes into a fresh MemoryOutputStream and returns its bytes, so every
     * event gets its own array.
     */
    private static byte[] convert_AdvertisingTypes_To_ByteArray(AdvertisingTypes sourceValue) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeAdvertisingTypes(sourceValue, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_AdQualityErrorTypes_To_ByteArray(AdQualityErrorTypes sourceValue) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeAdQualityErrorTypes(sourceValue, stream);
        return stream.getByteArray();
    }

    private static byte[] convert_ImpressionLevelData_To_ByteArray(ImpressionLevelData sourceValue) {
        MemoryOutputStream stream = new MemoryOutputStream();
        writeImpressionLevelData(sourceValue, stream);
        return stream.getByteArray();
    }


    /**
     * Try-with-resources closes the stream. Any IOException, such as an EOFException when the
     * array ends before every field is read, is rethrown unchecked, so the native-facing callers
     * declare no checked exceptions.
     */
    private static AdvertisingConfig convert_ByteArray_To_AdvertisingConfig(byte[] byteArray) {
        try(DataInputStream stream = new DataInputStream(new ByteArrayInputStream(byteArray))) {
            return readAdvertisingConfig(stream);
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The layout is one boolean null flag (true means null, and nothing follows), then fourteen
     * fields in this exact order: twelve strings through ObjectMapper.writeString and two doubles
     * for net payout and lifetime revenue. The native reader must read them in the same order,
     * because inserting or moving a field shifts every later one.
     */
    private static void writeImpressionLevelData(ImpressionLevelData sourceValue, MemoryOutputStream stream) {
        if(sourceValue == null) {
            stream.writeBoolean(true);
            return;
        }
        stream.writeBoolean(false);

        ObjectMapper.writeString(sourceValue.getDemandSource(), stream);
        ObjectMapper.writeString(sourceValue.getImpressionId(), stream);
        stream.writeDouble(sourceValue.getNetPayout());
        ObjectMapper.writeString(sourceValue.getPlacementType(), stream);
        ObjectMapper.writeString(sourceValue.getPriceAccuracy(), stream);
        ObjectMapper.writeString(sourceValue.getRenderingSDK(), stream);
        ObjectMapper.writeString(sourceValue.getCountryCode(), stream);
        ObjectMapper.writeString(sourceValue.getCurrency(), stream);
        ObjectMapper.writeString(sourceValue.getInstanceId(), stream);
        ObjectMapper.writeString(sourceValue.getPlacement(), stream);
        stream.writeDouble(sourceValue.getLifetimeRevenue());
        ObjectMapper.writeString(sourceValue.getAB(), stream);
        ObjectMapper.writeString(sourceValue.getSegmentName(), stream);
        ObjectMapper.writeString(sourceValue.getEncryptedCpm(), stream);
    }

    private static void writeAdQualityErrorTypes(AdQualityErrorTypes sourceValue, MemoryOutputStream stream) {
        if(sourceValue == null) {
            stream.writeBoolean(true);
            return;
        }
        stream.writeBoolean(false);
        // Writes the ordinal, so the enum's declaration order is part of the wire format.
        // Reordering or inserting constants changes the number native code receives; for example,
        // the third declared constant is written as 2.
        stream.writeInt(sourceValue.ordinal());
    }

    /**
     * Uses the same flag-then-ordinal layout as writeAdQualityErrorTypes, with the same dependence
     * on constant order.
     */
    private static void writeAdvertisingTypes(AdvertisingTypes sourceValue, MemoryOutputStream stream) {
        if(sourceValue == null) {
            stream.writeBoolean(true);
            return;
        }
        stream.writeBoolean(false);
        stream.writeInt(sourceValue.ordinal());
    }

    /**
     * Follows the writers' convention: a leading true means null, and initAdvertising or
     * initAdQuality then forwards a null config. Otherwise it reads three strings, three booleans
     * and two strings in the order of the setters below, and the native side must write them in
     * exactly that order.
     */
    private static AdvertisingConfig readAdvertisingConfig(DataInputStream stream) throws IOException {

        boolean isNull = stream.readBoolean();
        if(isNull) {
            return null;
        }

        AdvertisingConfig sourceAdvertisingConfig = new AdvertisingConfig();
        sourceAdvertisingConfig.setAppId(ObjectMapper.readString(stream));
        sourceAdvertisingConfig.setSegment(ObjectMapper.readString(stream));
        sourceAdvertisingConfig.setUserId(ObjectMapper.readString(stream));
        sourceAdvertisingConfig.setChildDirected(stream.readBoolean());
        sourceAdvertisingConfig.setLogging(stream.readBoolean());
        sourceAdvertisingConfig.setAdAutoRequesting(stream.readBoolean());
        sourceAdvertisingConfig.setRewardedPlacementName(ObjectMapper.readString(stream));
        sourceAdvertisingConfig.setInterstitialPlacementName(ObjectMapper.readString(stream));

        return sourceAdvertisingConfig;
    }

}
