package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract parent of ad type adapters.
 */
public abstract class j_2 implements f_2 {

    /**
     * Currently used ad, when calling show. This ad is the one to be shown.
     */
    protected v4.a_2 c;
    /**
     * All loaded ads, last loaded ad for each placement.
     */
    protected Map<String, v4.a_2> b = new ConcurrentHashMap<>();
    /**
     * Used for loading ads, specific implementation is hidden from this class.
     */
    protected w4.c_2 a;
    /**
     * Receives the error raised by c when no ad is stored for the placement.
     */
    protected d_2 d;

    public j_2(d_2 errorHandler) {
        this.d = errorHandler;
    }

    @Override
    public void a(Context context, w4.b_2 listener) {
        a.a(context, listener);
    }

    @Override
    public void b(Context context, String[] ids, String[] senderIds, w4.b_2 listener) {
        a.b(context, ids, senderIds, listener);
    }

    @Override
    public void c(final Activity activity, String id, String placementId) {
        // Ads are looked up by placementId only; id is used just in the error message.
        v4.a_2 ad = b.get(placementId);
        if (ad == null) {
            d.handleError(b_2.f(
                    placementId,
                    id,
                    "Could not find ad for placement '" + placementId + "'."));
        } else {
            // The runnable reads the field c when it runs, so a later call that replaces c before
            // then decides which ad is shown.
            this.c = ad;
            k_2.a(new Runnable() {
                @Override
                public void run() {
                    c.show(activity);
                }
            });
        }
    }

}
