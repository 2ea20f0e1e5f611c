/*
 * Shows one user's published song cards in a two-column paged grid, with that user's name, age,
 * avatar and gender in a header. onCreate wires the views and sends the first request for page 0.
 * onPost posts a signed JSON query and retries up to three failures in a row. Results are appended
 * to parallel lists that the adapter reads, then newHandler refreshes the screen on the main
 * thread. Scrolling to the last card asks for the next page. A connectivity receiver and onResume
 * switch between the content layout and the no-network layout.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Adapter.RecommendAdapter;
import com.example.zijieyang.mymusicapp.Bean.MyStoryBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendBackDataBean;
import com.example.zijieyang.mymusicapp.CircleImageView;
import com.example.zijieyang.mymusicapp.LoadingDialog;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.WarningDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nsu.edu.com.library.SwipeBackActivity;

public class PublisherActivity extends SwipeBackActivity {

    public String TAG = "PublisherActivity";
    /**
     * Shared by every page request; init sets 5-second read and connect timeouts on it before the
     * first call.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();
    private RelativeLayout head_layout;
    private RelativeLayout body_layout;
    private RelativeLayout all_layout;
    private DrawerLayout layout_no_network;
    public Toolbar toolbar;
    private LinearLayout aaContent;
    public Button button_refresh;
    public CircleImageView gender;

    private IntentFilter intentFilter;
    private NetWorkChangeBroadcastReceiver netWorkChangeBroadcastReceiver;

    /**
     * Id of the user whose cards are listed, read from the launching intent and sent with every
     * request.
     */
    public int query_user;
    /**
     * Zero-based page number sent to the server; only the scroll listener increments it, and
     * retries resend the same page.
     */
    public int page = 0;
    public RecommendAdapter publisherCardAdapter;
    public TextView userName;
    public CircleImageView userHead;
    public RelativeLayout empty_text;
    private TextView nullText;
    public ImageView loadImage;
    public TextView age_numText;
    public int genderNum;
    public TextView userName_toolbar;
    private LoadingDialog loadingDialog;
    private int status;
    /**
     * Parallel lists: index i in each list describes the same card, because each response appends
     * one entry per card to all of them in the same loop. The adapter gets most of these lists, so
     * appending to them and calling notifyDataSetChanged is how new cards reach the grid.
     */
    public ArrayList<String> nickNameList = new ArrayList<>();
    public ArrayList<String> songNameList = new ArrayList<>();
    public ArrayList<String> previewUrlList = new ArrayList<>();
    public ArrayList<String> storyList = new ArrayList<>();
    public ArrayList<String> headUrlList = new ArrayList<>();
    public ArrayList<String> videoUrlList = new ArrayList<>();
    public ArrayList<Integer> cardIdList = new ArrayList<>();
    public ArrayList<Integer> mixSongIdList = new ArrayList<>();
    public ArrayList<Integer> auditList = new ArrayList<>();
    public ArrayList<String> ageList = new ArrayList<>();
    public ArrayList<Integer> genderList = new ArrayList<>();
    public ArrayList<Integer> dianZanNumList = new ArrayList<>();
    public ArrayList<String> timeToNowList = new ArrayList<>();
    public RecyclerView recyclerView_publisher;
    /**
     * True until the first response with non-zero status is handled; only that response fills the
     * user header.
     */
    public boolean isFirstData = true;
    /**
     * Set once a page comes back with no cards and never cleared, so each later page load also
     * shows the "no more" toast.
     */
    public boolean dataIsEmpty = false;
    public boolean isLoading = false;   //下一页是否正在加载
    /**
     * Reset to 0 by any response, including unsuccessful ones, so only consecutive transport
     * failures count toward the limit of 3.
     */
    private int failTimes = 0;          //连续连不上网络的次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publisher);
        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        NewScreenUtils.initSystemBar(aaContent);

        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkChangeBroadcastReceiver = new NetWorkChangeBroadcastReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(netWorkChangeBroadcastReceiver, intentFilter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublisherActivity.this.finish();
            }
        });
        // init must run before onPost, because onPost reads query_user and the handler uses the
        // views that init looks up.
        init();

        //加载进度
        loadingDialog = new LoadingDialog(this);
        // The dialog cannot be cancelled by the user; only newHandler or loadFail dismisses it, so
        // every request path must reach one of them.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Needs MainActivity.instance to be set, since user_id and token come from it.
        onPost(MainActivity.instance.user_id, MainActivity.instance.token);
    }

    public void init() {
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);// 设置读取超时
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);// 设置连接超时

        // getExtras() returns null when the intent has no extras, so callers must always put
        // extras, normally "query_user"; a missing key gives 0.
        query_user = getIntent().getExtras().getInt("query_user", 0);
        userName = (TextView) findViewById(R.id.userName);
        userHead = (CircleImageView) findViewById(R.id.userHead);
        empty_text = (RelativeLayout) findViewById(R.id.empty_text);
        nullText = (TextView) findViewById(R.id.nullText);
        gender = (CircleImageView) findViewById(R.id.gender);
        age_numText = (TextView) findViewById(R.id.age_numText);

        //没有网络状态的页面
        layout_no_network = (DrawerLayout) findViewById(R.id.layout_no_network);
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        body_layout = (RelativeLayout) findViewById(R.id.body_layout);
        all_layout = (RelativeLayout) findViewById(R.id.all_layout);
        //刷新按钮
        button_refresh = (Button) findViewById(R.id.button_refresh);
        button_refresh.setOnClickListener(onClick);


        //recyclerView
        recyclerView_publisher = (RecyclerView) findViewById(R.id.recyclerView_publisher);
        // The adapter is given the same list objects that the responses append to. ageList and
        // genderList are not passed in, because only the header uses them.
        publisherCardAdapter = new RecommendAdapter(PublisherActivity.this, nickNameList, songNameList, headUrlList
                , storyList, previewUrlList, videoUrlList, cardIdList, mixSongIdList, auditList, dianZanNumList, timeToNowList,
                3, 4);
        recyclerView_publisher.setAdapter(publisherCardAdapter);
        // GridLayoutManager extends LinearLayoutManager, which is what lets the scroll listener
        // cast to LinearLayoutManager.
        recyclerView_publisher.setLayoutManager(new GridLayoutManager(PublisherActivity.this, 2));
        // Fixed pixel offsets around every card, not scaled by screen density.
        recyclerView_publisher.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 6;
                outRect.right = 90;
                outRect.top = 15;
                outRect.bottom = 30;
            }
        });

        //滑到底部自动加载并实现分页
        recyclerView_publisher.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide image loading is paused while the list is dragged or flinging, and resumed
                // when it comes to rest.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {   //滚动状态：idle,dragging,setting
                    Glide.with(PublisherActivity.this).resumeRequests(); //恢复Glide加载图片
                    // Pages only when the list is idle and the last card is fully visible.
                    // Example: with 10 cards loaded, position 9 equals 10 - 1, so page 1 is
                    // requested. isLoading blocks another request until newHandler or loadFail
                    // clears it.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && !isLoading) {
                        isLoading = true;
                        page++;
                        onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                        Log.d(TAG, " 同歌页数：" + page);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(PublisherActivity.this).pauseRequests(); //禁止Glide加载图片
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Glide.with(PublisherActivity.this).pauseRequests(); //禁止Glide加载图片
                }
            }

            //RecyclerView滑动的时候即时调用
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    public void onPost(final int user_id, final String token) {
        Log.d(TAG, "进入到Post函数");
        // Each call builds a fresh signed body, so a retry or a next page gets a new time and key.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        List<String> file = new ArrayList<>();
        String time;
        String key;
        // The time is always formatted in GMT+08 as "yyyy-MM-dd HH:mm:ss". It goes into the body,
        // and the same string is the first part of the key, so the two must be built from one
        // formatted value.
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        myFmt.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date date = new Date();
        time = myFmt.format(date);
        // key is the lowercase hex MD5 of the time string followed by the token, computed by
        // MainActivity.md5.
        key = MainActivity.md5(time + token).toLowerCase();

        // Gson serialises this bean as the JSON body: user id, time, key, the queried user and the
        // page.
        MyStoryBean myStoryBean = new MyStoryBean();
        myStoryBean.setUser_id(user_id);
        myStoryBean.setTime(time);
        myStoryBean.setKey(key);
        myStoryBean.setQuery_user(query_user);
        myStoryBean.setPage(page);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(myStoryBean);
        Log.d(TAG, "jsonStr:" + jsonStr);
        RequestBody body = RequestBody.create(JSON, jsonStr);
        Request request = new Request.Builder()
                .post(body)
                .url("http://music.example/card/getuserprodcard")
                .build();
        final Call call = mHttpClient.newCall(request);
        // enqueue already runs the call asynchronously; the extra thread only wraps that call.
        // Callbacks arrive on a background thread, so list and view changes are posted to
        // newHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new com.squareup.okhttp.Callback() {
                        //请求成功时调用此回调函数
                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            failTimes = 0;
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                String resultJson = response.body().string();
                                Log.d(TAG, "res:" + resultJson);
                                Gson gson = new Gson();
                                RecommendBackDataBean recommendBackDataBean = gson.fromJson(resultJson, RecommendBackDataBean.class);
                                // The lists are changed on the main thread, the same thread where
                                // the adapter reads them, and the message is sent there after all
                                // appends.
                                newHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        status = recommendBackDataBean.getStatus();
                                        // A card whose user_info or song_info is missing would
                                        // throw here, after the earlier cards of the page were
                                        // already appended.
                                        for (int i = 0; i < recommendBackDataBean.getData().size(); i++) {
                                            nickNameList.add(recommendBackDataBean.getData().get(i).getUser_info().getNickname());
                                            headUrlList.add(recommendBackDataBean.getData().get(i).getUser_info().getPortrait());
                                            storyList.add(recommendBackDataBean.getData().get(i).getStory());
                                            songNameList.add(recommendBackDataBean.getData().get(i).getSong_info().getSong_name());
                                            previewUrlList.add(recommendBackDataBean.getData().get(i).getPreview_url());
                                            videoUrlList.add(recommendBackDataBean.getData().get(i).getVideo_url());
                                            cardIdList.add(recommendBackDataBean.getData().get(i).getCard_id());
                                            mixSongIdList.add(recommendBackDataBean.getData().get(i).getSong_info().getMixsongid());
                                            auditList.add(recommendBackDataBean.getData().get(i).getAudit());
                                            ageList.add(recommendBackDataBean.getData().get(i).getUser_info().getAge());
                                            genderList.add(recommendBackDataBean.getData().get(i).getUser_info().getGender());
                                            dianZanNumList.add(recommendBackDataBean.getData().get(i).getCollect_count());
                                            timeToNowList.add(recommendBackDataBean.getData().get(i).getTime_to_now());
                                        }
                                        // An empty data array still sends the message, so the
                                        // dialog is dismissed and the toast or empty view can
                                        // appear.
                                        if (recommendBackDataBean.getData().size() == 0) {
                                            Log.d(TAG, "onResponse: 数据为空了！！！！");
                                            dataIsEmpty = true;
                                        }
                                        // A blank message with what = 0; handleMessage uses the
                                        // fields set above, not the message contents.
                                        Message message = new Message();
                                        newHandler.sendMessage(message);
                                    }
                                });
                            } else {
                                // Closing the body releases the connection when the body is not
                                // read.
                                response.body().close();
                                newHandler.post(loadFail);
                            }
                        }

                        //请求失败时调用此回调函数
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "其他用户 onFailure: ");
                            // Retries the same page right away while fewer than three failures
                            // have happened in a row and the activity is not finishing. Example:
                            // failures 1 and 2 retry, and failure 3 posts loadFail. The retry
                            // calls onPost again, which starts another thread and signs a fresh
                            // body.
                            if (++failTimes < 3 && !isFinishing()) {
                                onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                            } else {
                                newHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Created with the no-argument constructor during construction of the activity on the main
     * thread, so it is bound to the main looper. Posted runnables and handleMessage therefore run
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            // Clearing isLoading here lets the scroll listener request the next page.
            isLoading = false;
            loadingDialog.dismiss();
            // status comes from the last response; 0 shows nullText and skips the adapter refresh
            // and the header.
            if (status == 0) {
                nullText.setVisibility(View.VISIBLE);
            } else {
                nullText.setVisibility(View.GONE);
                publisherCardAdapter.notifyDataSetChanged();
                // The header comes from the first card of the first successful response, because
                // each card carries its publisher's user info. With no cards the empty view is
                // shown instead.
                if (isFirstData) {
                    if (cardIdList.size() == 0) {
                        empty_text.setVisibility(View.VISIBLE);
                    } else {
                        empty_text.setVisibility(View.GONE);
                        //设置其他用户昵称
                        userName.setText(nickNameList.get(0));
                        age_numText.setText(ageList.get(0));
                        genderNum = genderList.get(0);
                        //设置其他用户头像
                        Glide.with(PublisherActivity.this)
                                .load(headUrlList.get(0))
                                .dontAnimate()
                                .placeholder(R.mipmap.loading)
                                .error(R.mipmap.empty_img)
                                .into(userHead);
                        //设置性别图片
                        if (genderNum == 0) {
                            gender.setImageResource(R.mipmap.icon_gender_secret);
                        } else if (genderNum == 1) {
                            gender.setImageResource(R.mipmap.icon_gender_male);
                        } else {
                            gender.setImageResource(R.mipmap.icon_gender_female);
                        }
                        // cardIdList and mixSongIdList grow together in the same loop, so this is
                        // false whenever the branch above found cards.
                        if (mixSongIdList.size() == 0) {
                            recyclerView_publisher.setVisibility(View.INVISIBLE);
                            empty_text.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //判断数据为空弹出提示
                    if (dataIsEmpty == true) {
                        Toast.makeText(PublisherActivity.this, "暂时没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
                // Set after any non-zero status, even with zero cards, so the header is never
                // filled by a later page.
                isFirstData = false;
            }
            Log.d(TAG, "昵称" + nickNameList);
            Log.d(TAG, "歌名" + songNameList);
            Log.d(TAG, "故事" + storyList);
            Log.d(TAG, "头像" + headUrlList);
            Log.d(TAG, "封面" + previewUrlList);
            Log.d(TAG, "card" + cardIdList);
        }
    };

    //连不上网络或服务器出错：关掉加载框并提示
    private Runnable loadFail = new Runnable() {
        @Override
        public void run() {
            isLoading = false;
            loadingDialog.dismiss();
            Toast.makeText(PublisherActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Refresh only re-checks connectivity and toggles the layouts; it does not send a request.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_refresh) {
                checkNetWork();
            }
        }
    };

    //网络连接状态变化的监听
    public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d("debug", "onReceive");
            if (isNetConnected(context)) {
                layout_no_network.setVisibility(View.GONE);
                all_layout.setVisibility(View.VISIBLE);
            } else {
                layout_no_network.setVisibility(View.VISIBLE);
                all_layout.setVisibility(View.GONE);
                WarningDialog warningDialog = new WarningDialog.Builder(PublisherActivity.this)
                        .setMessage("网络连接中断")
                        .setPositiveButton("去连网", view -> {
                            // Opens general settings when SDK_INT is above 10, otherwise the
                            // wireless settings screen.
                            Intent settingsIntent = Build.VERSION.SDK_INT > 10 ? new Intent(Settings.ACTION_SETTINGS) :
                                    new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(settingsIntent);
                        })
                        .setNegativeButton("知道了", null)
                        .create();
                warningDialog.setCancelable(false);
                warningDialog.show();
                warningDialog.dismiss();
            }
        }

        //判断当前网络状态
        public boolean isNetConnected(final Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            for (int i = 0; i < networkInfos.length; i++) {
                NetworkInfo.State state = networkInfos[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same connectivity toggle as onResume, triggered by the refresh button.
     */
    public void checkNetWork() {
        if (netWorkChangeBroadcastReceiver.isNetConnected(PublisherActivity.this)) {
            layout_no_network.setVisibility(View.GONE);
            all_layout.setVisibility(View.VISIBLE);
        } else {
            layout_no_network.setVisibility(View.VISIBLE);
            all_layout.setVisibility(View.GONE);
            WarningDialog warningDialog = new WarningDialog.Builder(PublisherActivity.this)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网", view -> startActivity(Build.VERSION.SDK_INT > 10 ?
                            new Intent(Settings.ACTION_SETTINGS) : new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                    .setNegativeButton("知道了", null)
                    .create();
            warningDialog.setCancelable(false);
            warningDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(netWorkChangeBroadcastReceiver);
    }

    /**
     * Re-checks connectivity whenever the activity returns to the foreground, for example after
     * the user comes back from the settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (netWorkChangeBroadcastReceiver.isNetConnected(PublisherActivity.this)) {
            layout_no_network.setVisibility(View.GONE);
            all_layout.setVisibility(View.VISIBLE);
        } else {
            layout_no_network.setVisibility(View.VISIBLE);
            all_layout.setVisibility(View.GONE);
            WarningDialog warningDialog = new WarningDialog.Builder(PublisherActivity.this)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网", view -> startActivity(Build.VERSION.SDK_INT > 10 ?
                            new Intent(Settings.ACTION_SETTINGS) : new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                    .setNegativeButton("知道了", null)
                    .create();
            warningDialog.setCancelable(false);
            warningDialog.show();
        }
    }

}
