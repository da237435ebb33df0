/*
 * Converts Android touch events into a flat record for NativeApp: a type id, the coordinates and
 * index of the pointer that caused the action, a millisecond timestamp, and every active pointer's
 * position and id. Synthetic events such as the back button are built from a type alone.
 */
package com.ellelin.mobile.android;

import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import java.util.ArrayList;
import java.util.List;

public class AndroidMotionEvent {

    /**
     * Type ids passed to NativeApp.setupMotion; BUTTON_BACK is only used for synthetic events.
     */
    public static final int BUTTON_BACK = 6;
    public static final int POINTER_DOWN = 0;
    public static final int NEXT_POINTER_DOWN = 1;
    public static final int POINTER_MOVE = 2;
    public static final int NEXT_POINTER_UP = 3;
    public static final int CANCEL = 4;
    public static final int POINTER_UP = 5;
    private static final long NANOS_IN_MILLI = 1000 * 1000;

    public final int id;
    public final int typeId;
    public final int x;
    public final int y;
    public final List<Pointer> pointers = new ArrayList<>();
    public final long time;

    /**
     * The time is stamped at construction from System.nanoTime in milliseconds, not taken from the
     * MotionEvent's own event time.
     */
    public AndroidMotionEvent(int eventId, int pointerX, int pointerY, int pointerId) {
        typeId = eventId;
        x = pointerX;
        y = pointerY;
        id = pointerId;
        // It would be good to coordinate the clocks (provided and monotonic time clocks)
        // because they depend on different source.
        time = System.nanoTime() / NANOS_IN_MILLI;
    }

    /**
     * Any other masked action, such as ACTION_CANCEL or ACTION_OUTSIDE, maps to CANCEL.
     */
    private static int convertType(MotionEvent e) {
        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_DOWN:
                return POINTER_DOWN;
            case MotionEvent.ACTION_POINTER_DOWN:
                return NEXT_POINTER_DOWN;
            case MotionEvent.ACTION_UP:
                return POINTER_UP;
            case MotionEvent.ACTION_POINTER_UP:
                return NEXT_POINTER_UP;
            case MotionEvent.ACTION_MOVE:
                return POINTER_MOVE;
            default:
                return CANCEL;
        }
    }

    /**
     * Coordinates and id are zero, and the pointer list stays empty.
     */
    public static AndroidMotionEvent create(int type) {
        return new AndroidMotionEvent(type, 0, 0, 0);
    }

    public void addPointer(int x, int y, int id) {
        this.pointers.add(new Pointer(x, y, id));
    }

    /**
     * The top-level id is the action index, not a pointer id. For example, a second finger going
     * down at index 1 gives NEXT_POINTER_DOWN with that finger's position and id 1, while pointers
     * holds both fingers with their real pointer ids. All coordinates are truncated to int.
     */
    public static AndroidMotionEvent create(MotionEvent event) {
        int index = MotionEventCompat.getActionIndex(event);
        int x = (int) MotionEventCompat.getX(event, index);
        int y = (int) MotionEventCompat.getY(event, index);

        AndroidMotionEvent me = new AndroidMotionEvent(convertType(event), x, y, index);
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            me.addPointer((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
        }
        return me;
    }

    public static class Pointer {
        public final int x;
        public final int y;
        public final int id;

        public Pointer(int x, int y, int id) {
            this.x = x;
            this.y = y;
            this.id = id;
        }
    }

}
