/*
 * Wraps an AppsFlyerProtocol supplied at construction and forwards each tracking, identity,
 * privacy and listener call to it unchanged, keeping no state of its own. The only logic is in
 * getStatisticsEmitter. It builds an AppsFlyerEmitter whose emit turns an event's parameter map
 * into a flat alternating key/value array and sends it back through appsFlyerEmit on this same
 * instance. The emitter's setCustomerId goes through appsFlyerSetCustomerId. Swapping the
 * protocol, as DummyAppsFlyerApi does, therefore changes behaviour for both direct calls and
 * emitters.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.api.Api;

public class AppsFlyerApi implements Api {

    private final AppsFlyerProtocol appsFlyerProtocol;

    @Override
    public <T extends Api> boolean haveSupport(Class<T> clazz) {
        // Compares class identity with ==, so only AppsFlyerApi itself matches; passing a subclass
        // such as DummyAppsFlyerApi.class yields false.
        return clazz == AppsFlyerApi.class;
    }

    public AppsFlyerApi(AppsFlyerProtocol appsFlyerProtocol) {
        this.appsFlyerProtocol = appsFlyerProtocol;
    }

    public void addOneLinkListener(final OneLinkListener oneLinkListener) {
        appsFlyerProtocol.addOneLinkListener(oneLinkListener);
    }
    public void removeOneLinkListener() {
        appsFlyerProtocol.removeOneLinkListener();
    }

    public void appsFlyerEmit(String eventName, String[] keyValues, double value) {
        appsFlyerProtocol.appsFlyerEmit(eventName, keyValues, value);
    }

    public void appsFlyerInit(String devKey, String appBundleIdentifier) {
        appsFlyerProtocol.appsFlyerInit(devKey, appBundleIdentifier);
    }

    public void appsFlyerSetCustomerId(String customerId) {appsFlyerProtocol.appsFlyerSetCustomerId(customerId);}

    public void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeoutInterval) {
        appsFlyerProtocol.appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(timeoutInterval);
    }


    public String getAppsFlyerUID() {
        return appsFlyerProtocol.getAppsFlyerUID();
    }

    public void startTracking() {
        appsFlyerProtocol.startTracking();
    }
    /**
     * Always passes true; being final, it can only be changed by overriding the boolean overload.
     */
    final public void stopTracking() {
        stopTracking(true);
    }
    public void stopTracking(boolean isTrackingStopped) {
        appsFlyerProtocol.stopTracking(isTrackingStopped);
    }

    public void setCollectAndroidID(boolean isCollect) {
        appsFlyerProtocol.setCollectAndroidID(isCollect);
    }

    public void setCollectIMEI(boolean isCollect) {
        appsFlyerProtocol.setCollectIMEI(isCollect);
    }

    public void setLogLevel(int logLevel) {
        appsFlyerProtocol.setLogLevel(logLevel);
    }

    public void setSharingFilterForAllPartners() {
        appsFlyerProtocol.setSharingFilterForAllPartners();
    }

    /**
     * Get an emitter that sends events through AppsFlyer, with auto registration of the config enabled.
     * @param cfg the config that will be used to build events.
     */
    public AppsFlyerEmitter getStatisticsEmitter(AppsFlyerConfig cfg) {
        return getStatisticsEmitter(cfg, true);
    }

    /**
     * Get an emitter that sends events through AppsFlyer.
     * @param cfg the config that will be used to build events.
     * @param autoRegisterConfig passed on to the emitter.
     */
    public AppsFlyerEmitter getStatisticsEmitter(final AppsFlyerConfig cfg, boolean autoRegisterConfig) {
        // The anonymous emitter captures this AppsFlyerApi, so events and customer ids reach
        // whatever protocol this instance was built with.
        return new AppsFlyerEmitter(this, cfg,autoRegisterConfig) {
            @Override
            public void emit(AppsFlyerConfig.AppsFlyerEvent evt) {
                String[] keyValues = null;

                if (evt.params != null) {
                    // Sized for two slots per entry: for params {"level":"3","mode":"hard"} the
                    // loop fills key, value, key, value in the map's key iteration order.
                    keyValues = new String[evt.params.size() * 2];

                    int i = 0;
                    for (String key: evt.params.keySet()) {
                        keyValues[i++] = key;
                        keyValues[i++] = evt.params.get(key);
                    }
                }

                // A null params map becomes an empty array, so appsFlyerEmit never receives null
                // for keyValues.
                AppsFlyerApi.this.appsFlyerEmit(evt.event, keyValues != null ? keyValues : new String[0], evt.value);
            }

            @Override
            public void setCustomerId(String customerId) {
                AppsFlyerApi.this.appsFlyerSetCustomerId(customerId);
            }
        };
    }

}
