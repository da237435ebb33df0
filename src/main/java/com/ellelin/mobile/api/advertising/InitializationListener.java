package com.ellelin.mobile.api.advertising;

/**
 * The interface responsible for advertising initialization.
 * Used in {@link AdvertisingProtocol#initAdvertising(AdvertisingConfig, InitializationListener)}
 *
 * @see AdvertisingProtocol#initAdvertising(AdvertisingConfig, InitializationListener)
 */
public interface InitializationListener {

    /**
     * The dummy advertising protocol calls this right away from initAdvertising.
     */
    void onInitialized();
}
