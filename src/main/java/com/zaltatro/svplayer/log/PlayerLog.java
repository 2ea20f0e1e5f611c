/*
 * Sends player errors to Android's Log at error level; e is the only level this class offers.
 */
package com.zaltatro.svplayer.log;

import android.util.Log;

/**
 * 播放器日志
 */
public class PlayerLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
