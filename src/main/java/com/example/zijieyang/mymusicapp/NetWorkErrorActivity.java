/*
 * Shows the network-error layout with one button that opens the system Settings screen. The
 * activity does not close itself or check the connection again, so it stays on the back stack when
 * the user returns.
 */
package com.example.zijieyang.mymusicapp;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * 网络错误页面：网络连接断开时由 NetWorkChangeBroadcastReceiver 打开，提示用户，并可去系统设置连网
 */
public class NetWorkErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_work_error);
        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SETTINGS opens the general settings screen, not a network-specific page.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
    }
}
