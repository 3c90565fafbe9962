/*
 * Blocks a ViewPager's touch paging while a flag is set: both touch handlers then report the event
 * unhandled, so pages change only through code such as setCurrentItem.
 */
package com.solrenor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages can be switched only from code once swiping is disabled.
 */
public class NonSwipeableViewPager extends ViewPager {

    private boolean disableSwipe;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableSwipe(boolean disableSwipe) {
        this.disableSwipe = disableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the touch to the child views instead of the pager
        // claiming it as a drag.
        return !disableSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !disableSwipe && super.onTouchEvent(ev);
    }
}
