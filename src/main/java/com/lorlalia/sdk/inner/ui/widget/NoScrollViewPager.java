/*
 * A ViewPager whose swiping can be turned off: scroll mode 1 blocks it, 0 allows it. Pages can
 * always be changed with setCurrentItem.
 */
package com.lorlalia.sdk.inner.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    private int scrollMode = 0;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollMode != 1 && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollMode != 1 && super.onTouchEvent(event);
    }
}
