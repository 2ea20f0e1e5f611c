/*
 * Hosts the two-page pager and the side drawer, and holds the login state and filter choices that
 * other pages read through the static instance. onCreate binds views and registers the network
 * receiver, then restoreData fills the login fields from SharedPreferences. For a logged-in user
 * onPostIsLogin asks the server for today's card count and only its handler builds the pager;
 * otherwise the pager is built at once. The static md5 helper signs requests as md5(time + token),
 * here and on other pages, and onDestroy unregisters the receiver that onCreate registered.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Adapter.TabFragmentPagerAdapter;
import com.example.zijieyang.mymusicapp.Bean.IsLoginInfo;
import com.example.zijieyang.mymusicapp.Bean.PickInfo;
import com.example.zijieyang.mymusicapp.Bean.TimeAndDeviceBean;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;
import com.example.zijieyang.mymusicapp.Fragment.recommendFragment;
import com.example.zijieyang.mymusicapp.GuideUtil;
import com.example.zijieyang.mymusicapp.NoSlideViewPager;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.receiver.NetWorkChangeBroadcastReceiver;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

//主页面：ForU卡片页、社区页和"我的"面板
public class MainActivity extends AppCompatActivity {

    private String TAG = "MainActivity";
    /**
     * Set in onCreate and never cleared here; other activities read user_id, token and md5 through
     * it, so they assume this activity exists.
     */
    public static MainActivity instance;

    //--------登录信息（存于"allInfo"）
    public boolean isLogin;
    public boolean forLogin;
    public int user_id;
    /**
     * An empty token means logged out: restoreData leaves isLogin false and returns early when the
     * stored token is empty.
     */
    public String token = "";
    public String account = "";
    public String headStr = "";
    public String nickName = "";
    public int genderNum;
    public String birthday = "";
    public String BitmapStr = "";

    /**
     * Starts at 50 and keeps that value if the login check fails or returns no data.
     */
    public int postswipeCardNum = 50;//今日剩余卡片数
    public int enterContributeTimes;//进入投稿页的次数

    //--------筛选条件
    public boolean isPicked;
    public boolean isOk;
    /**
     * Filled from the pickInfo string sets, which are unordered, so the list order is not the
     * order the user picked.
     */
    public List<String> symbolToBackTime = new ArrayList<>();
    public List<String> symbolToBackStyle = new ArrayList<>();
    public List<String> symbolToBackLanguage = new ArrayList<>();

    public NoSlideViewPager noSlideViewPager;
    public ImageView login_btn;//头像
    public TextView login_text;//昵称或"立即登录"
    public TextView login_slogan;

    private OkHttpClient mHttpClient = new OkHttpClient();
    private NetWorkChangeBroadcastReceiver netWorkChangeBroadcastReceiver = new NetWorkChangeBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        noSlideViewPager = (NoSlideViewPager) findViewById(R.id.noSlideViewPager);
        login_btn = (ImageView) findViewById(R.id.login_btn);
        login_text = (TextView) findViewById(R.id.login_text);
        login_slogan = (TextView) findViewById(R.id.login_slogan);
        login_btn.setOnClickListener(mineClick);
        login_text.setOnClickListener(mineClick);
        findViewById(R.id.tab_music).setOnClickListener(mineClick);
        findViewById(R.id.tab_recommend).setOnClickListener(mineClick);
        findViewById(R.id.tab_mine).setOnClickListener(mineClick);
        findViewById(R.id.like_songs_text).setOnClickListener(mineClick);
        findViewById(R.id.my_story_text).setOnClickListener(mineClick);
        findViewById(R.id.participate_text).setOnClickListener(mineClick);
        findViewById(R.id.setting_text).setOnClickListener(mineClick);

        //网络监听：Android 7.0 起清单里注册的接收器收不到网络变化广播，在这里注册
        registerReceiver(netWorkChangeBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Must come after the findViewById calls above, because restoreData writes the nickname
        // into login_text and may load the avatar into login_btn.
        restoreData();
        if (isLogin) {
            onPostIsLogin();//先取剩余卡片数，再加载卡片页
        } else {
            initPager();
        }

        //首次进入显示引导图片
        SharedPreferences shared = getSharedPreferences("isFirstOne", MODE_PRIVATE);
        // A missing key reads as true, so the guide shows on first launch; commit writes false
        // synchronously so it is shown only once.
        if (shared.getBoolean("isFirst", true)) {
            GuideUtil.getInstance().initGuide(this, R.mipmap.guide_img1, 0);
            shared.edit().putBoolean("isFirst", false).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver does not stay registered
        // against a destroyed activity.
        unregisterReceiver(netWorkChangeBroadcastReceiver);
    }

    //ForU卡片页为第0页，社区页为第1页
    private void initPager() {
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new musicFragment());
        list.add(new recommendFragment());
        // Each call builds a fresh fragment list, placing the card page at 0 and the community
        // page at 1 to match the tab clicks in mineClick.
        noSlideViewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(), list));
        noSlideViewPager.setCurrentItem(0);
    }

    //读取本地存储的登录信息
    private void restoreData() {
        SharedPreferences preferences = getSharedPreferences("allInfo", MODE_PRIVATE);
        token = preferences.getString("token", "");
        // When logged out, neither the other login fields nor the saved filters below are read, so
        // they keep their defaults.
        if (token.isEmpty()) {
            return;
        }
        isLogin = true;
        user_id = preferences.getInt("user_id", 0);
        account = preferences.getString("account", "");
        genderNum = preferences.getInt("gender", 0);
        headStr = preferences.getString("headStr", "");
        nickName = preferences.getString("nickName", "");
        birthday = preferences.getString("birthday", "");
        BitmapStr = preferences.getString("BitmapStr", "");
        login_text.setText(nickName);
        login_slogan.setVisibility(View.INVISIBLE);
        if (!headStr.isEmpty()) {
            Glide.with(this).load(headStr).dontAnimate().error(R.mipmap.empty_img).into(login_btn);
        }
        //上次保存的筛选条件（pickActivity 写入，退出登录时清除）
        SharedPreferences pick = getSharedPreferences("pickInfo", MODE_PRIVATE);
        symbolToBackTime.addAll(pick.getStringSet("time", new HashSet<String>()));
        symbolToBackStyle.addAll(pick.getStringSet("style", new HashSet<String>()));
        symbolToBackLanguage.addAll(pick.getStringSet("language", new HashSet<String>()));
    }

    //保存登录信息到本地
    public void shareData(int userId, String token, String account, int gender, String headStr, String nickName, String birthday, String BitmapStr) {
        // Writes the same keys restoreData reads; commit is synchronous, so a restart right after
        // sees the new values. It does not set isLogin or the in-memory fields.
        SharedPreferences.Editor editor = getSharedPreferences("allInfo", MODE_PRIVATE).edit();
        editor.putInt("user_id", userId);
        editor.putString("token", token);
        editor.putString("account", account);
        editor.putInt("gender", gender);
        editor.putString("headStr", headStr);
        editor.putString("nickName", nickName);
        editor.putString("birthday", birthday);
        editor.putString("BitmapStr", BitmapStr);
        editor.commit();
    }

    private View.OnClickListener mineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first switch handles views that work without login: the tabs switch the pager
            // page, the mine tab opens the drawer from the start edge and settings opens its page;
            // each returns so the login check below is skipped.
            switch (v.getId()) {
                case R.id.tab_music:
                    noSlideViewPager.setCurrentItem(0);
                    return;
                case R.id.tab_recommend:
                    noSlideViewPager.setCurrentItem(1);
                    return;
                case R.id.tab_mine:
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                    return;
                case R.id.setting_text:
                    startActivity(new Intent(MainActivity.this, settingActivity.class));
                    return;
            }
            // Every other click needs a login; a logged-out user is sent to the login page
            // instead.
            if (!isLogin) {
                startActivity(new Intent(MainActivity.this, loginActivity.class));
                return;
            }
            switch (v.getId()) {
                case R.id.like_songs_text:
                    startActivity(new Intent(MainActivity.this, likeSongsActivity.class));
                    break;
                case R.id.my_story_text:
                    startActivity(new Intent(MainActivity.this, MyStoryActivity.class));
                    break;
                case R.id.participate_text:
                    startActivity(new Intent(MainActivity.this, ParticipateActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    //md5加密，32位小写
    public static String md5(String string) {
        try {
            // MD5 gives 16 bytes; each is masked with 0xff so negative bytes format as their
            // unsigned value, e.g. byte -1 becomes ff and byte 10 becomes 0a, giving 32 lowercase
            // hex characters.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns an empty string, so callers then send an empty key rather than
            // crash.
            return "";
        }
    }

    //验证登录状态并获取今日剩余卡片数
    public void onPostIsLogin() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The time is formatted in GMT+08 and signed together with the token; the same string goes
        // into both time and key.
        String localTime = formatter.format(new Date());
        PickInfo pickInfo = new PickInfo();
        pickInfo.setUser_id(user_id);
        pickInfo.setTime(localTime);
        pickInfo.setKey(md5(localTime + token).toLowerCase());
        pickInfo.setDevice_id(Build.FINGERPRINT);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(pickInfo));
        Request request = new Request.Builder().post(body).url("http://api.example/user/islogin").build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // Sends a message with a null obj, which the handler treats as no data while still
                // building the pager.
                isLoginHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "islogin res:" + res);
                IsLoginInfo isLoginInfo = new Gson().fromJson(res, IsLoginInfo.class);
                Message message = new Message();
                message.obj = isLoginInfo;
                // The parsed reply is handed to the main thread, because the pager must be built
                // there and not on the OkHttp callback thread.
                isLoginHandler.sendMessage(message);
            }
        });
    }

    private Handler isLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IsLoginInfo isLoginInfo = (IsLoginInfo) msg.obj;
            // Only a reply carrying data updates the card count; null covers both the network
            // failure and a reply without data.
            if (isLoginInfo != null && isLoginInfo.getData() != null) {
                postswipeCardNum = isLoginInfo.getData().getCard_count();
            }
            // Runs for every reply, success or not, so the main page always appears once the check
            // finishes.
            initPager();
        }
    };

    //上报分享等统计
    public void onPostDig(String scene) {
        // Fire-and-forget report: no time or key is signed, and the reply is only logged.
        TimeAndDeviceBean timeAndDeviceBean = new TimeAndDeviceBean();
        timeAndDeviceBean.setUser_id(user_id);
        timeAndDeviceBean.setDevice_id(Build.FINGERPRINT);
        timeAndDeviceBean.setScene(scene);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(timeAndDeviceBean));
        Request request = new Request.Builder().post(body).url("http://api.example/user/otherclick").build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d(TAG, "onPostDig res:" + response.body().string());
            }
        });
    }
}
