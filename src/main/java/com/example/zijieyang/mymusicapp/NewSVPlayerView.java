/*
 * Player view that, on its first layout, sizes its container to the parent FrameLayout's current
 * width and height through setContainerDimen. A static helper separately reports the display's
 * full pixel size, choosing the lookup by API level.
 */
package com.example.zijieyang.mymusicapp;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * 新的SVPlayer控件
 */

public class NewSVPlayerView extends SVPlayerView{
    /**
     * Set on the first onLayout so the container is sized only once; later layouts keep that first
     * size, even after the parent resizes.
     */
    private boolean hasFillParent;

    public NewSVPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewSVPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!hasFillParent) {
            hasFillParent = true;

            int screenWidth = 0;
            int screenHeight = 0;

            ViewParent parent = getParent();
            // Any other parent leaves both sizes at 0, and 0 by 0 is still passed on.
            if (parent instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) parent;
                screenWidth = frameLayout.getWidth();
                screenHeight = frameLayout.getHeight();
            }

            Log.e("z", "width:" + screenWidth + " height:" + screenHeight);

            setContainerDimen(2, screenWidth, screenHeight);
        }
    }

    public static int[] getPhysicalSS(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Both start at the getMetrics size, which is kept below API 14 and whenever a reflective
        // lookup fails.
        int realScreenWidth = width;
        int realScreenHeight = height;

        //android 4.2以后才支持获取真实宽高
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            //android 4.2之前
            try {
                // On API 14 to 16, getRawWidth and getRawHeight are read by reflection.
                realScreenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realScreenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On API 17 and above, getRealSize includes areas such as the navigation bar that
        // getMetrics can leave out.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
                realScreenWidth = point.x;
                realScreenHeight = point.y;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Index 0 is the width and index 1 is the height.
        return new int[]{realScreenWidth, realScreenHeight};
    }
}
