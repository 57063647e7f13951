/*
 * Wraps ScrollView with one switch. When setScrollable(false) has been called, the view neither
 * intercepts nor handles touches, so its children get the whole gesture. This lasts until
 * setScrollable(true) is called again.
 */
package com.alneren.android.pynoo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll view around a picture album: it stops scrolling while a picture is being dragged, so
 * the drag moves the picture and not the page.
 */
public class AlbumScrollView extends ScrollView {

    /**
     * True by default, so the view scrolls normally until something turns it off.
     */
    private boolean scrollable = true;

    public AlbumScrollView(Context context) {
        super(context);
    }

    public AlbumScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets the touch stream reach the child; when scrollable is false the
        // super call is skipped entirely, so ScrollView never starts tracking the gesture.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
