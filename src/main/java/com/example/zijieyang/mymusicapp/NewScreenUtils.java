/*
 * Screen helpers: two static methods add status-bar top padding to a layout on API 19 and above,
 * and each instance reports the display width or height in pixels.
 */
package com.example.zijieyang.mymusicapp;

import android.content.Context;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 获取屏幕相关信息的工具类
 */

public class NewScreenUtils {
    private WindowManager windowManager;

    /**
     * Reused and refreshed from the default display on every getScreenSize call, so each call
     * reflects the display's current metrics.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    public static void initSystemBar(LinearLayout linearLayout) {
        // Below API 19 the padding is left unchanged.
        if (Build.VERSION.SDK_INT >= 19) {
            linearLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
    }

    public static void initSystemBarTwo(DrawerLayout drawerLayout) {
        if (Build.VERSION.SDK_INT >= 19) {
            drawerLayout.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
    }

    public NewScreenUtils(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }


    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    public int getScreenSize(String key) {
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int size = 0;
        switch (key) {
            case WIDTH:
                size = metrics.widthPixels;
                break;
            case HEIGHT:
                size = metrics.heightPixels;
                break;
        }
        // A key other than WIDTH or HEIGHT returns 0.
        return size;
    }
}
