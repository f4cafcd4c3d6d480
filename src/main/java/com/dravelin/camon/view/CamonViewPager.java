/*
 * ViewPager that hands touches to the base paging logic only while isScrolling is true. Nothing
 * shown sets it, so both touch methods return false, swipes are ignored and left to other views,
 * and pages change only when code sets the current item.
 */
package com.dravelin.camon.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CamonViewPager extends ViewPager {
    private boolean isScrolling = false;

    public CamonViewPager(Context context) {
        super(context);
    }

    public CamonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (isScrolling) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isScrolling) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }
}
