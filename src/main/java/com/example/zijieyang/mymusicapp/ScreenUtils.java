/*
 * Answers screen-size questions in pixels: status-bar height from the system resources, screen
 * width and height from the given context's display metrics, and a pixel-to-dp conversion based on
 * system density.
 */
package com.example.zijieyang.mymusicapp;

import android.content.Context;
import android.content.res.Resources;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // The dimension is looked up by name in the android package; id 0 means it was not found,
        // and the method then returns 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * px 转 dp
     */
    public static int px2dp(float px) {
        // Adding 0.5 before the cast rounds to nearest for non-negative px: at density 3.0, 100 px
        // gives 33.33 + 0.5 = 33.83, which becomes 33.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
