/*
 * Records each native offerwall callback of AndroidOfferwallProtocol as one string in a static
 * synchronized list. Each string holds the listener's short name, the event, the first pointer,
 * then any values. The second pointer is never recorded. The list outlives each test, so
 * AndroidOfferwallProtocolTest clears it in setUp.
 */
package com.ellelin.mobile.api.advertising;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the native callbacks of AndroidOfferwallProtocol as "callback ptr values".
 */
@Implements(AndroidOfferwallProtocol.class)
public class ShadowOfferwallProtocol {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void OfferwallInitListener_onFailure(long ptr1, long ptr2) {
        CALLS.add("init onFailure " + ptr1);
    }

    @Implementation
    protected static void OfferwallInitListener_onSuccess(long ptr1, long ptr2) {
        CALLS.add("init onSuccess " + ptr1);
    }

    @Implementation
    protected static void OfferwallRequestListener_onFailure(long ptr1, long ptr2, String placement, int statusCode, String errorString) {
        // The error text is dropped, while placement and status code are kept, giving entries such
        // as "request onFailure 5 unknown -1".
        CALLS.add("request onFailure " + ptr1 + " " + placement + " " + statusCode);
    }

    @Implementation
    protected static void OfferwallRequestListener_onSuccess(long ptr1, long ptr2, String placement) {
        CALLS.add("request onSuccess " + ptr1 + " " + placement);
    }

    @Implementation
    protected static void OfferwallShowListener_onOfferwallClosed(long ptr1, long ptr2, String placement) {
        CALLS.add("show onOfferwallClosed " + ptr1 + " " + placement);
    }

    @Implementation
    protected static void OfferwallShowListener_onOfferwallNotReady(long ptr1, long ptr2, String placement) {
        CALLS.add("show onOfferwallNotReady " + ptr1 + " " + placement);
    }

    @Implementation
    protected static void OfferwallUserIdListener_onSetUserIdFailure(long ptr1, long ptr2, String errorString) {
        // The error text is recorded whole, so tests match the exact message.
        CALLS.add("userId onSetUserIdFailure " + ptr1 + " " + errorString);
    }

    @Implementation
    protected static void OfferwallUserIdListener_onSetUserIdSuccess(long ptr1, long ptr2) {
        CALLS.add("userId onSetUserIdSuccess " + ptr1);
    }
}
