/*
 * Collects a feedback message and posts it to the server. The submit button trims the text and, if
 * anything is left, calls onPostProblem, which builds a signed JSON body and sends it on an OkHttp
 * background thread. The callback turns the outcome into a status number and hands it to
 * problemHandler, which runs on the main thread, shows a toast and closes the page only when the
 * status is 1. The signature uses the user id and token held by MainActivity.instance, so that
 * activity must have been created first.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.zijieyang.mymusicapp.Bean.BackProblemBean;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

import nsu.edu.com.library.SwipeBackActivity;

//问题反馈页面
public class BackProblemActivity extends SwipeBackActivity {

    private String TAG = "BackProblemActivity";

    private Toolbar back_problem_toolbar;//标题栏
    private EditText suggest_edit;//建议内容
    private LinearLayout aaContent; //沉浸通知状态栏

    /**
     * One client for the page; each submit enqueues a new call on it, so pressing submit twice
     * sends two posts.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_problem);

        back_problem_toolbar = (Toolbar) findViewById(R.id.back_problem_toolbar);
        suggest_edit = (EditText) findViewById(R.id.suggest_edit);
        aaContent = (LinearLayout) findViewById(R.id.aa_content);

        //设置沉浸式通知状态
        NewScreenUtils.initSystemBar(aaContent);

        setSupportActionBar(back_problem_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        back_problem_toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        back_problem_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces trims to empty and is rejected with a toast, so no
                // request is sent for it.
                String suggest = suggest_edit.getText().toString().trim();
                if (suggest.isEmpty()) {
                    Toast.makeText(BackProblemActivity.this, "反馈内容未填写", Toast.LENGTH_SHORT).show();
                } else {
                    onPostProblem(suggest);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);//页面左滑动画
    }

    //反馈结果
    private Handler problemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the status: 1 means accepted and closes the page; 0 from a network
            // failure or a non-success HTTP reply, or any other status, keeps the page open so the
            // text can be sent again.
            if (msg.what == 1) {
                Toast.makeText(BackProblemActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(BackProblemActivity.this, "反馈失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //-------------------------http网络请求---------------------------
    public void onPostProblem(String suggest) {
        // The time is formatted in the fixed GMT+08 zone whatever the device zone is, and this one
        // string is sent as time and also hashed into key.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        BackProblemBean backProblemBean = new BackProblemBean();
        backProblemBean.setPlatform_id(Build.FINGERPRINT);
        backProblemBean.setUser_id(MainActivity.instance.user_id);
        backProblemBean.setTime(localTime);
        // key is the lowercase hex md5 of the time string followed by the login token, so it
        // changes with every second and with each new login.
        backProblemBean.setKey(MainActivity.md5(localTime + MainActivity.instance.token).toLowerCase());
        backProblemBean.setSuggest(suggest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(backProblemBean));

        Request request = new Request.Builder()
                .post(body)
                .url("http://api.example/user/feedback")
                .build();

        // enqueue returns at once and both callbacks run off the main thread, which is why they
        // only post to problemHandler instead of touching views.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                exception.printStackTrace();
                problemHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "feedback res:" + responseBody);
                // A non-success HTTP code maps to 0 without parsing; otherwise the reply's status
                // field is passed on as msg.what.
                int status = response.isSuccessful() ? new Gson().fromJson(responseBody, JsonObject.class).get("status").getAsInt() : 0;
                problemHandler.sendEmptyMessage(status);
            }
        });
    }
}
