/*
 * Sets up the game-services bridge so that each native link creates a new
 * GooglePlayGameServicesApi bound to the given activity. It must run before the first link call.
 */
package com.ellelin.mobile.api.social;

import com.ellelin.mobile.android.BaseActivity;

public final class GameServicesInitializer {

    public static void init(final BaseActivity activity) {
        AndroidGameServicesProtocol.initialize(new AndroidGameServicesProtocol.Supplier() {
            @Override
            public GameServicesProtocol get() {
                return new GooglePlayGameServicesApi(activity);
            }
        });
    }
}
