/*
 * Reports whether the active network is connected. Any exception, including a null active network,
 * is swallowed and read as false.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /**
     * 判断有无网络 。
     * @return true 有网, false 没有网络。
     */
    public static boolean checkNetWork(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // getActiveNetworkInfo returns null when no network is active; the getState call
                // then throws, and the catch returns false.
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


}
