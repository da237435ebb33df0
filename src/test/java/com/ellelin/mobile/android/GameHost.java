package com.ellelin.mobile.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Robolectric lacks: a surface for the GL view and frames, given on the
 * view's GL thread the way the system's GL thread gives them.
 */
public final class GameHost {

    public static AndroidGlView glView(Activity activity) {
        return (AndroidGlView) find(activity.getWindow().getDecorView());
    }

    private static View find(View view) {
        if (view instanceof AndroidGlView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the work on the view's GL thread and waits until it, and all work queued before it,
     * has run.
     */
    public static void onGlThread(AndroidGlView view, final Runnable work) {
        final CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("GL thread did not run the work");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void surface(final AndroidGlView view, final int width, final int height) {
        onGlThread(view, new Runnable() {
            @Override
            public void run() {
                view.onSurfaceCreated(null, null);
                view.onSurfaceChanged(null, width, height);
            }
        });
    }

    public static void frames(final AndroidGlView view, final int count) {
        onGlThread(view, new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    view.onDrawFrame(null);
                }
            }
        });
    }
}
