package com.example.zijieyang.mymusicapp.Function;

import android.content.Context;

public class Share {
    public static void showShare(String url, Context context) {
    }
}
