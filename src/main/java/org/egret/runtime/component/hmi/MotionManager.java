/*
 * Turns each MotionEvent into one native call. Down and up actions become begin or end, with the
 * id, position and time of the pointer at the action index. Move and cancel pass parallel arrays
 * of ids and positions for all pointers. Other actions are ignored.
 */
package org.egret.runtime.component.hmi;

import android.view.MotionEvent;

import org.egret.runtime.core.JNIShell;

/**
 * Hands touches to native code: begin and end for the pointer that acts, move and cancel for every
 * pointer.
 */
public class MotionManager {
    public void addEvent(MotionEvent event) {
        // Only meaningful for the down and up actions; for the first down or the last up it is 0.
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                JNIShell.onTouchBegin(event.getPointerId(index), event.getX(index), event.getY(index), event.getEventTime());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                JNIShell.onTouchEnd(event.getPointerId(index), event.getX(index), event.getY(index), event.getEventTime());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                int count = event.getPointerCount();
                int[] ids = new int[count];
                float[] xs = new float[count];
                float[] ys = new float[count];
                for (int i = 0; i < count; i++) {
                    // Ids, not indexes, identify a pointer from one event to the next, because
                    // indexes shift when another pointer lifts.
                    ids[i] = event.getPointerId(i);
                    xs[i] = event.getX(i);
                    ys[i] = event.getY(i);
                }
                // Move carries no event time, while cancel does.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    JNIShell.onTouchMove(ids, xs, ys);
                } else {
                    JNIShell.onTouchCancel(ids, xs, ys, event.getEventTime());
                }
                break;
        }
    }
}
