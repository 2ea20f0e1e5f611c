/*
 * Shows the logged-in account's phone number and offers two actions: opening the password-change
 * screen and logging out. It reads account data from the static MainActivity.instance and writes
 * login state back into it, so MainActivity must be alive while this screen is open. Logging out
 * first checks the network, then asks for confirmation. On confirm it calls clearData, which wipes
 * two SharedPreferences files and resets MainActivity's login widgets, and then finishes both this
 * screen and settingActivity.instance. The static instance field is set in onCreate and cleared in
 * onDestroy.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.WarningDialog;

import nsu.edu.com.library.SwipeBackActivity;

//账户安全页面
public class accountActivity extends SwipeBackActivity {

    private String TAG = "accountActivity";

    private Button log_out_btn;//退出登录
    private Button btn_edit_password;//修改密码
    private Toolbar account_toolbar;//标题栏
    private TextView phone_num;//手机号
    private LinearLayout aaContent; //沉浸通知状态栏

    /**
     * Static handle so other screens can reach this one; it is null before onCreate and after
     * onDestroy.
     */
    public static accountActivity instance;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        instance = this;

        // Views must be looked up before the system bar, phone text and toolbar below use them,
        // since each field is null until initView assigns it.
        initView();

        //设置沉浸式通知状态
        NewScreenUtils.initSystemBar(aaContent);

        //设置手机号
        Log.d(TAG, "账户安全 "+MainActivity.instance.account);
        phone_num.setText(MainActivity.instance.account);

        // The toolbar stands in for the action bar with its title hidden, and its back icon only
        // finishes this screen.
        setSupportActionBar(account_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        account_toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        account_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             finish();
                                                         }
                                                     }
        );


        log_out_btn.setOnClickListener(click);
        btn_edit_password.setOnClickListener(click);


    }//end  onCreate

    public void initView(){
        account_toolbar = findViewById(R.id.account_toolbar);
        log_out_btn = (Button) findViewById(R.id.log_out_btn);
        btn_edit_password = (Button) findViewById(R.id.btn_edit_password);
        phone_num = (TextView) findViewById(R.id.phone_num);
        aaContent = (LinearLayout) findViewById(R.id.aa_content);

    }


    //数据清除
    public void clearData(){
        // Clears every key in both the "allInfo" and "pickInfo" preference files. commit writes
        // synchronously, so the stored data is gone before the login flags below are reset.
        SharedPreferences preferences = getSharedPreferences("allInfo",MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit(); //提交修改

        SharedPreferences pickInfo = getSharedPreferences("pickInfo",MODE_PRIVATE);
        SharedPreferences.Editor pickEdit = pickInfo.edit();
        pickEdit.clear();
        pickEdit.commit();

        // Returns MainActivity's header to its logged-out look: both login flags false, the large
        // login icon, the login prompt text, and the slogan made visible again.
        MainActivity.instance.isLogin=false;
        MainActivity.instance.forLogin=false;
        MainActivity.instance.login_btn.setImageResource(R.mipmap.icon_user_login_large);
        MainActivity.instance.login_text.setText("立即登录");
        MainActivity.instance.login_slogan.setVisibility(View.VISIBLE);
    }


    private View.OnClickListener click =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_edit_password:
                    Intent intent = new Intent(accountActivity.this, editPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.log_out_btn://退出登入
                    //监测是否网络联通
                    if(!NetUtils.checkNetWork(accountActivity.this)){
                        Toast.makeText(accountActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    WarningDialog.Builder builder = new WarningDialog.Builder(accountActivity.this);
                    builder.setMessage("确定退出登录？");
                    // Only the positive button acts; the negative button passes null, so the
                    // dialog just closes. On confirm the login state is reset, then this screen
                    // and the settings screen are both finished, so the user lands past them.
                    builder.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.instance.login_btn.setImageResource(R.mipmap.icon_user_login_large);
                            MainActivity.instance.login_text.setText("立即登录");
                            MainActivity.instance.isLogin=false;
                            clearData();
                            accountActivity.this.finish();
                            //关闭设置Activity
                            settingActivity.instance.finish();
                            Toast.makeText(accountActivity.this,"已退出登录",Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                    break;
                default:break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the slide animation also applies when finish() leaves this
        // screen.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);//页面左滑动画
    }



    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        instance = null;
    }
}
