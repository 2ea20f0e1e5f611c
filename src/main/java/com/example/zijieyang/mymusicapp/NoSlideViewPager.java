/*
 * ViewPager that pages by touch only after setSlide(true); by default it neither intercepts nor
 * handles touches.
 */
package com.example.zijieyang.mymusicapp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 是否可以左右滑动的viewpager
 */

public class NoSlideViewPager extends ViewPager{

    private boolean isSlide = false;// 是否可以滑动，默认不可以
    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 能否滑动
    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }
    //控制是否拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSlide) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }
    //控制是否触摸滑动
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSlide) {
            return super.onTouchEvent(ev);
        } else {
            // Returning false leaves the touch unhandled, so the parent view can take it; children
            // still get touches because interception is off.
            return false;
        }
    }
}
