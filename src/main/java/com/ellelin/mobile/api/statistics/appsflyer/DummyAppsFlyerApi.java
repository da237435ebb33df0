/*
 * Provides an AppsFlyerApi that needs no constructor arguments and is backed by a private protocol
 * whose methods do nothing, so every forwarded call is dropped. The one value it produces is a
 * fixed UID string from getAppsFlyerUID. Emitters obtained from it also end in the no-op
 * appsFlyerEmit, so events are discarded without error.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

public class DummyAppsFlyerApi extends AppsFlyerApi {
    public DummyAppsFlyerApi() {
        super(new DummyAppsFlyerProtocol());
    }

    private static final class DummyAppsFlyerProtocol implements AppsFlyerProtocol {

        @Override
        public void addOneLinkListener(OneLinkListener oneLinkListener) {}

        @Override
        public void removeOneLinkListener() {}

        @Override
        public void appsFlyerEmit(String eventName, String[] keyValues, double value) {}

        @Override
        public void appsFlyerInit(String devKey, String appBundleIdentifier) {}

        @Override
        public void appsFlyerSetCustomerId(String customerId) {}
        @Override
        public void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int timeoutInterval) {}

        @Override
        public String getAppsFlyerUID() {return "DESKTOP-APPSFLYER-UID";}

        @Override
        public void startTracking() {}

        @Override
        public void stopTracking(boolean isTrackingStopped) {}

        @Override
        public void setCollectAndroidID(boolean isCollect) {}

        @Override
        public void setCollectIMEI(boolean isCollect) {}

        @Override
        public void setLogLevel(int logLevel) {}

        @Override
        public void setSharingFilterForAllPartners() {}
    }
}
