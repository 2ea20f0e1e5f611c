/*
 * Shows a titled text page with a back arrow in the toolbar. The title and body come from the
 * titleRes and textRes resource ids, read once in onCreate, so a subclass can reuse the whole page
 * by assigning other ids before onCreate runs.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;

import nsu.edu.com.library.SwipeBackActivity;

//软件协议页面
public class ForUAcitivity extends SwipeBackActivity {

    private Toolbar foru_toolbar;//标题栏
    private LinearLayout aaContent; //沉浸通知状态栏
    /**
     * Protected and non-final so subclasses can swap them; changes made after onCreate do not
     * alter the shown text.
     */
    protected int titleRes = R.string.user_force;//标题
    protected int textRes = R.string.foru_text;//协议正文

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_u);

        foru_toolbar = (Toolbar) findViewById(R.id.foru_toolbar);
        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        ((TextView) findViewById(R.id.foru_title)).setText(titleRes);
        ((TextView) findViewById(R.id.foru_text)).setText(textRes);

        //设置沉浸式通知状态
        NewScreenUtils.initSystemBar(aaContent);

        setSupportActionBar(foru_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        foru_toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        foru_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
