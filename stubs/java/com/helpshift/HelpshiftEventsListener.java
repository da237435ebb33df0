/*
 * Stand-in for the Helpshift support SDK's events listener (the SDK is not served; see
 * Helpshift.java). Only the callback the app uses.
 */
package com.helpshift;

import java.util.Map;

public interface HelpshiftEventsListener {
    void onEventOccurred(String eventName, Map<String, Object> data);
}
