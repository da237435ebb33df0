/*
 * Registers a supplier with AndroidHelpShiftProtocol that builds a new HelpShiftSDK around the
 * given activity on each get() call.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.android.BaseActivity;

public final class AndroidHelpShiftInitializer {

    private AndroidHelpShiftInitializer() {
        // utility class
    }

    public static void init(final BaseActivity activity) {
        AndroidHelpShiftProtocol.initialize(new AndroidHelpShiftProtocol.Supplier() {
            @Override
            public HelpShiftProtocol get() {
                return new HelpShiftSDK(activity);
            }
        });
    }
}
