/*
 * An image view whose picture is always clipped to an oval, because the constructor turns oval
 * mode on.
 */
package com.example.zijieyang.mymusicapp;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆形图片（头像等）：把图片裁成圆形显示
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The oval is a circle only when the view is square; with unequal width and height the
        // clip is an ellipse.
        setOval(true);
    }
}
