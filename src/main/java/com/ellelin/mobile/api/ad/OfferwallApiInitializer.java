/*
 * Registers with AndroidOfferwallProtocol a supplier that builds a new OfferwallApi on the given
 * activity each time get is called.
 */
package com.ellelin.mobile.api.ad;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.advertising.AndroidOfferwallProtocol;
import com.ellelin.mobile.api.advertising.OfferwallProtocol;

public class OfferwallApiInitializer {
    public static void init(final BaseActivity activity) {
        AndroidOfferwallProtocol.initialize(new AndroidOfferwallProtocol.Supplier() {
            @Override
            public OfferwallProtocol get() {
                return new OfferwallApi(activity);
            }
        });
    }
}
