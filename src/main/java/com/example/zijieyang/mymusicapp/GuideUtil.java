/*
 * Shows a full-screen guide image over an activity's content and steps through more images on each
 * tap. initGuide builds the image view and posts message 1 to a main-looper handler, which adds
 * the view to the content frame afterwards. Each tap advances the counter i through the array
 * chosen by type, and the tap after the last image removes the view. Detaching the view drops the
 * held activity, content and view.
 */
package com.example.zijieyang.mymusicapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 显示引导图片
 */
public class GuideUtil {
    /**
     * One instance is shared by every caller. Each initGuide starts the counter i anew, and the
     * page, its content view and the image view are let go once the image view leaves the window.
     */
    private static GuideUtil instance;
    private Context context;
    private ViewGroup content;
    private ImageView imgView;


    private GuideUtil() {
    }

    public static GuideUtil getInstance() {
        synchronized (GuideUtil.class) {
            if (instance == null) {
                instance = new GuideUtil();
            }
        }

        return instance;
    }

    /**
     * 显示引导图片
     *
     * @param context
     * @param identify 第一张显示的图片
     * @param type     0引导图片  1详情引导图片
     */
    public void initGuide(final Activity context, final int identify, final int type) {
        this.context = context;

        content = (ViewGroup) context.findViewById(android.R.id.content);

        imgView = new ImageView(context);
        imgView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imgView.setImageResource(identify);
        // Index 0 is skipped because identify is already showing. Type 0 trace: a tap shows
        // guide_img2 and i becomes 2; a tap shows guide_img3 and i becomes 3; a tap finds i equal
        // to length 3, resets it and removes the view.
        i = 1;
        // The view is added later, when the main looper handles the message, so it is not yet in
        // the hierarchy when initGuide returns.
        handler.sendEmptyMessage(1);

        imgView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // 引导图移除或页面销毁后，不再持有页面
                GuideUtil.this.context = null;
                content = null;
                imgView = null;
            }
        });

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other type keeps this empty array; with i at 1 neither branch below matches,
                // so taps do nothing and the view stays.
                int[] imgs = new int[0];
                if (type == 0) {
                    imgs = img;
                } else if (type == 1) {
                    imgs = detailImageArray;
                }
                if (i < imgs.length) {
                    imgView.setImageResource(imgs[i]);
                }

                // With type 1 the array has one entry, so the first tap finds i equal to 1 and
                // removes the view without showing another image.
                if (i < imgs.length) {
                    i++;
                } else if (i == imgs.length) {
                    // The guide is done: the counter goes back to 0.
                    i = 0;
                    content.removeView(imgView);
                }
            }
        });

    }


    private int i = 0;
    int img[] = new int[]{R.mipmap.guide_img1,
            R.mipmap.guide_img2, R.mipmap.guide_img3};

    int [] detailImageArray = new int[]{R.mipmap.guide_img4};

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                    wmParams.type = WindowManager.LayoutParams.TYPE_STATUS_BAR;
                    wmParams.format = PixelFormat.RGBA_8888;
                    wmParams.gravity = Gravity.BOTTOM;
                    // Sizes come from ScreenUtils using whichever activity is stored in context
                    // when the message is handled.
                    wmParams.width = ScreenUtils.getScreenWidth(context);
                    wmParams.height = ScreenUtils.getScreenHeight(context);
                    content.addView(imgView, wmParams);
                    break;

                default:
                    break;
            }
        }
    };
}
