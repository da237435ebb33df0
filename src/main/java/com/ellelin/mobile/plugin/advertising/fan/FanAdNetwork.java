package com.ellelin.mobile.plugin.advertising.fan;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

/**
 * The Meta Audience Network plug-in. IronSourceSdk reaches setCcpaCompliance by reflection, so
 * the call is harmless when the plug-in is left out. The Audience Network SDK itself is not part of
 * this build, so the flag is only logged.
 */
public final class FanAdNetwork {

    private static final Log LOG = AndroidLog.forClass(FanAdNetwork.class);

    public static void setCcpaCompliance(boolean compliant) {
        LOG.debug("setCcpaCompliance({}): no Audience Network SDK in this build", compliant);
    }
}
