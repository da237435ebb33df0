/*
 * Serves promotional reward videos listed in an index fetched over HTTP and played through the
 * video player. requestAd fetches the index only while the cache is empty. It keeps the items
 * whose platform list includes this device, or every item on desktop, replaces the cache and tells
 * all registered listeners whether offers exist. playAd picks a random cached video in the device
 * language and plays it with this adapter as the player listener. onVideoResult then reports the
 * outcome to the listener stored by playAd, clears it and requests again.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.DeviceApi;
import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.promo.PromoVideo;
import com.ellelin.mobile.api.advertising.promo.PromoVideoItem;
import com.ellelin.mobile.api.advertising.promo.PromoVideoSource;
import com.ellelin.mobile.api.advertising.promo.PromoVideosIndex;
import com.ellelin.mobile.api.video.Source;
import com.ellelin.mobile.api.video.VideoPlayerApi;
import com.ellelin.mobile.api.video.VideoPlayerListener;
import com.ellelin.mobile.api.video.VideoPlayerSettings;
import com.ellelin.mobile.api.video.VideoResult;
import com.ellelin.mobile.app.PlatformType;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.network.errors.NetworkError;
import com.ellelin.mobile.utils.time.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InternalVideoAdapter extends AbstractVideoAdapter implements VideoPlayerListener {

    /**
     * Listener for the playback in progress. It is set by playAd and cleared in onVideoResult, and
     * a later playAd overwrites it, so only one caller receives results.
     */
    private AdListener listener;

    private final NetworkApi network;
    private final VideoPlayerApi videoPlayerApi;
    private final String promoVideoUrlString;
    private final DeviceApi deviceApi;

    /**
     * Cache of playable videos; the adapter counts as having an ad exactly when this is non-empty.
     */
    private final List<PromoVideo> videos = new ArrayList<>();

    public InternalVideoAdapter(VideoPlayerApi videoPlayerApi, NetworkApi network, DeviceApi deviceApi, String promoVideoUrlString) {
        this.network = network;
        this.videoPlayerApi = videoPlayerApi;
        this.promoVideoUrlString = promoVideoUrlString;
        this.deviceApi = deviceApi;
    }

    @Override
    public String getAdSource() {
        return "internal";
    }

    @Override
    public void initialize(InitializationListener listener) {
        // No setup is needed, so initialization is reported at once.
        listener.onInitialized();
    }

    @Override
    public boolean isAdAvailable() {
        return !videos.isEmpty();
    }

    private void onOffersAvailable() {
        List<AdListener> temp = new ArrayList<>(listeners);
        for (AdListener l : temp) {
            l.onOfferAvailable(this, AdvertisingTypes.REWARD);
        }
    }

    private void onOffersUnavailable() {
        List<AdListener> temp = new ArrayList<>(listeners);
        for (AdListener l : temp) {
            l.onOfferUnavailable(this, AdvertisingTypes.REWARD);
        }
    }

    @Override
    public void onVideoResult(VideoResult result, String adSource) {
        // A result that arrives with no playback listener set is ignored.
        if (listener == null) {
            return;
        }
        // The incoming adSource argument is discarded, so outcomes are always tagged "internal".
        adSource = getAdSource();

        switch (result) {
            case ok:
                listener.onVideoFinished(adSource, AdvertisingTypes.REWARD);
                break;
            case abort:
                listener.onVideoAborted(adSource, AdvertisingTypes.REWARD);
                break;
            // Any result other than ok or abort is reported as an error.
            default:
                listener.onVideoError(adSource, AdvertisingTypes.REWARD);

        }
        listener = null;
        // Playing does not remove the video from the cache, so this request fetches only if the
        // cache has somehow become empty.
        requestAd();
    }

    @Override
    public void playAd(AdListener listener) {
        if (isAdAvailable()) {
            this.listener = listener;
            // Math.random() lies in [0, 1), so the truncated index is always below size. With 3
            // videos, 0.7 gives 2.1, which truncates to index 2.
            PromoVideo video = videos.get((int) (videos.size() * Math.random()));
            // Picks the localization by the default locale's language code, such as "en".
            PromoVideoSource source = video.getVideoForLocale(Locale.getDefault().getLanguage());
            this.listener.onVideoStarted(AdvertisingTypes.REWARD);
            VideoPlayerSettings playerSettings = new VideoPlayerSettings(source.videoUri, Source.resolve(source.sourceType), true, true, true);
            videoPlayerApi.play(playerSettings, this);
        } else {
            listener.onOfferUnavailable(this, AdvertisingTypes.REWARD);
        }
    }

    @Override
    public void requestAd() {
        if (!isAdAvailable()) {
            HttpRequest request = new HttpRequest("GET");
            // Appending the current time gives each request a distinct URL.
            request.setUrl(String.format("%s?timestamp=%d", promoVideoUrlString, Time.now()));
            network.sendHttpRequest(request, new HttpResponseHandler() {
                @Override
                public void handle(HttpResponse result) {
                    // This local list shadows the field and is filled completely before the cache
                    // is swapped.
                    List<PromoVideo> videos = new ArrayList<>();
                    try {
                        // The response bytes are decoded with the platform default charset.
                        PromoVideosIndex index = PromoVideosIndex.deserialize(new String(result.getResult()));
                        PlatformType platformType = deviceApi.getPlatformType();
                        boolean canUseAll = platformType == PlatformType.Desktop;
                        for (int i = 0; i < index.videoItems.size(); i++) {
                            PromoVideoItem videoItem = index.videoItems.get(i);
                            // Uses the non-short-circuit |, so both sides are evaluated. On
                            // desktop every item passes whatever its platform list says.
                            if (videoItem.platforms.contains(platformType.type) | canUseAll) {
                                videos.add(new PromoVideo(videoItem.localizations));
                            }
                        }
                    } catch (Exception e) {
                        // A failure mid-parse stops the loop, but items already gathered are still
                        // cached below. If none were gathered, listeners are told the offer is
                        // unavailable.
                        e.printStackTrace();
                    }
                    // The cache is replaced even when the new list is empty, which drops any
                    // earlier videos.
                    InternalVideoAdapter.this.videos.clear();
                    InternalVideoAdapter.this.videos.addAll(videos);

                    // Every registered listener hears the result, not only the caller who
                    // triggered the request.
                    if (videos.isEmpty()) {
                        onOffersUnavailable();
                    } else {
                        onOffersAvailable();
                    }
                }

                // On a network failure the cache is left as it was and no listener is notified.
                @Override
                public void onFailed(NetworkError error) {
                    // Do nothing
                }
            });
        }
    }
}
