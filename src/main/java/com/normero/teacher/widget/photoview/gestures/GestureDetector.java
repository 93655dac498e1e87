/*
 * Takes MotionEvents, reports whether scaling is under way, and notifies an OnGestureListener.
 */
package com.normero.teacher.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
