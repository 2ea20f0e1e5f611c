/*
 * Shows a settings screen that can be closed by swiping back: onCreate inflates the layout, hands
 * the root content layout to NewScreenUtils.initSystemBar, binds views, fills a list of three
 * settings rows and installs the toolbar as action bar with a back arrow that finishes the
 * activity. The static instance field points at the live activity from onCreate until onDestroy,
 * giving other code a way to reach it. The about row opens aboutActivity, and the slide transition
 * is requested both on that launch and whenever this screen pauses.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zijieyang.mymusicapp.Adapter.settingAdapter;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;

import java.util.ArrayList;
import java.util.List;

import nsu.edu.com.library.SwipeBackActivity;

public class settingActivity extends SwipeBackActivity {
    private Toolbar setting_toolbar;
    private RecyclerView recyclerView_setting;
    /**
     * Set in onCreate and reset to null in onDestroy; readers must check for null, because there
     * may be no settings screen alive.
     */
    public static settingActivity instance = null;
    public List<String> settingNameList;
    public List<Integer> settingIconList;
    public settingAdapter settingAdapter;
    public BottomSheetDialog dialog;
    public BottomSheetDialog delete_dialog;
    public Handler mHandler = new Handler();
    private ImageButton enter_btn;
    public RelativeLayout about_layout;
    public TextView about_text;
    private LinearLayout aaContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        instance = this;

        aaContent =(LinearLayout) this.findViewById(R.id.aa_content);
        NewScreenUtils.initSystemBar(aaContent);
        // initView has to run first, because initData uses recyclerView_setting and
        // setSupportActionBar uses setting_toolbar, both found there.
        initView();
        initData();
        setSupportActionBar(setting_toolbar);
        //去掉默认的Title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setting_toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        setting_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Builds two parallel lists, names and icons, kept at equal length so that index i of each
     * describes row i; all three rows use the same arrow icon. Adding a row means adding to both
     * lists.
     */
    public void initData(){
        settingNameList = new ArrayList<>();
        settingNameList.add("个人资料");
        settingNameList.add("账户与安全");
        settingNameList.add("问题反馈");
        settingIconList = new ArrayList<>();
        settingIconList.add(R.mipmap.common_list_icon_jiantou);
        settingIconList.add(R.mipmap.common_list_icon_jiantou);
        settingIconList.add(R.mipmap.common_list_icon_jiantou);

        recyclerView_setting.setLayoutManager(new LinearLayoutManager(this));
        settingAdapter = new settingAdapter(settingActivity.this, settingNameList,settingIconList);
        recyclerView_setting.setAdapter(settingAdapter);
    }

    public void initView(){
        setting_toolbar = (Toolbar)findViewById(R.id.setting_toolbar);
        recyclerView_setting = (RecyclerView)findViewById(R.id.recyclerView_setting);
        about_text = (TextView)findViewById(R.id.about_text);
        about_layout = (RelativeLayout)findViewById(R.id.about_layout);
        about_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settingActivity.this, aboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, whether this screen is leaving because of finish() or because
        // another activity, such as aboutActivity, starts on top of it.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.instance = null;
    }


}
