/*
 * Registers a supplier with AndroidOfferwallProtocol that builds a new OfferwallApi bound to the
 * given activity each time it is asked for one.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.android.BaseActivity;

public class OfferwallApiInitializer {

    public static void init(final BaseActivity activity) {
        AndroidOfferwallProtocol.initialize(new AndroidOfferwallProtocol.Supplier() {
            @Override
            public OfferwallProtocol get() {
                return new com.ellelin.mobile.api.ad.OfferwallApi(activity);
            }
        });
    }
}
