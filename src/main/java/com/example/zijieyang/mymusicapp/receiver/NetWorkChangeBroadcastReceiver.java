/*
 * Handles connectivity broadcasts by checking whether any network reports CONNECTED. When none
 * does, it waits 500 ms and checks again, and opens NetWorkErrorActivity only if the network is
 * still down. The received intent is reused to launch that screen.
 */
package com.example.zijieyang.mymusicapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.example.zijieyang.mymusicapp.NetWorkErrorActivity;

/**
 * 网络监听广播
 */
public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean isNetAvail = isNetConnected(context);

            if (!isNetAvail) { //显示网络不可连接页面
                // 延迟500拦截是App在切换网络时会进入NONE状态，这样会造成一闪的“网络错误”页面出来
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 延迟之后再看一次，网络已经恢复就不打开
                        if (!isNetConnected(context)) {
                            // Reuses the broadcast intent, keeping its action and extras, and
                            // points it at the error activity.
                            intent.setClass(context, NetWorkErrorActivity.class);
                            // NEW_TASK is needed when starting from a receiver context, and
                            // CLEAR_TOP reuses an existing error screen instead of stacking
                            // another.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                }, 500);

            }


    }


    /**
     * 是否有已连接的网络
     */
    public static boolean isNetConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        // Returns true at the first CONNECTED entry; an empty array returns false.
        for (int i = 0; i < infos.length; i++) {
            NetworkInfo.State state = infos[i].getState();
            if (NetworkInfo.State.CONNECTED == state) {

                return true;
            }
        }
        return false;

    }

}
