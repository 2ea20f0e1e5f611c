/*
 * ViewPager whose paging can be switched off with setIs_scroll; paging starts disabled because
 * is_scroll defaults to false.
 */
package com.example.zijieyang.mymusicapp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以设置是否滑动，代替ViewPager
 */
public class NewViewPager extends ViewPager {
    private boolean is_scroll;

    public NewViewPager(@NonNull Context context) {
        super(context,null);
    }

    public NewViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }



    public void setIs_scroll(boolean is_scroll) {
        this.is_scroll = is_scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (is_scroll){
            return super.onTouchEvent(ev);
        }else {
            // While disabled, touches that reach the pager are consumed without paging, so they do
            // not pass up to its parent.
            return true;
        }

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (is_scroll){
            return super.onInterceptTouchEvent(ev);
        }else {
            // Not intercepting lets child views still receive their own touches while paging is
            // off.
            return false;
        }
    }

}
