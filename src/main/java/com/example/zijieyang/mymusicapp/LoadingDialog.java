/*
 * Dialog whose content is the loading_dialog layout, set as soon as it is constructed.
 */
package com.example.zijieyang.mymusicapp;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 加载dialog
 */
public class LoadingDialog extends Dialog{
    private boolean flag = false;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.loading_dialog);
    }

    /**
     * Overridden without change, so cancel behavior is exactly Dialog's.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }
}
