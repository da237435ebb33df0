package com.ellelin.mobile.api.advertising;

/**
 * The interface responsible for receiving playable result.
 * Used in {@link AdvertisingProtocol#startPlayable(String, PlayableListener)}
 *
 * @see AdvertisingProtocol#startPlayable(String, PlayableListener)
 */
public interface PlayableListener {

    /**
     * The dummy protocol passes null data, so implementations must accept null.
     */
    void onWin(String data);

    void onLose(String data);

    void onError(String data, String error);
}
