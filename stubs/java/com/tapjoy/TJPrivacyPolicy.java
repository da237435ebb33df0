/*
 * Stand-in for the Tapjoy SDK (see Tapjoy): the privacy flags sent with each request, logged under
 * the tag "Tapjoy".
 */
package com.tapjoy;

import android.util.Log;

public class TJPrivacyPolicy {
    public void setBelowConsentAge(boolean belowConsentAge) {
        Log.d(Tapjoy.TAG, "setBelowConsentAge(" + belowConsentAge + ")");
    }

    public void setSubjectToGDPR(boolean subjectToGDPR) {
        Log.d(Tapjoy.TAG, "setSubjectToGDPR(" + subjectToGDPR + ")");
    }

    public void setUserConsent(String consent) {
        Log.d(Tapjoy.TAG, "setUserConsent(" + consent + ")");
    }

    public void setUSPrivacy(String privacy) {
        Log.d(Tapjoy.TAG, "setUSPrivacy(" + privacy + ")");
    }
}
