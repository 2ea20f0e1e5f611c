/*
 * Shows the cards for one tag, given as the "tabText" intent extra, in a two-column grid that
 * loads further pages as the user scrolls. onCreate builds the views through initView and then
 * calls onPost for page 0. Reaching the last item while the list is idle raises pageNum and calls
 * onPost again. onPost sends a JSON POST; its response appends each card's fields to eleven
 * parallel lists that RecommendAdapter reads by index. testHandler, on the main thread, then
 * clears isLoading, decides between retrying and a toast, and refreshes the adapter.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.Intent;
import android.graphics.Rect;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Adapter.RecommendAdapter;
import com.example.zijieyang.mymusicapp.Bean.RecommendBackDataBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendDataBean;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nsu.edu.com.library.SwipeBackActivity;

// 标签的详情内容界面
public class TabActivity extends SwipeBackActivity {
    private String TAG = "TabActivity";
    private LinearLayout aaContent;     // 顶层布局
    private Toolbar toolbar;            // 标题栏
    private TextView toolbar_title;     // 标签名
    private String tabText;             // 标签内容
    public RecyclerView recyclerView_tab;   // 容纳推荐的item
    public RecommendAdapter recommendAdapter;   // 适配器
    private OkHttpClient mHttpClient = new OkHttpClient();      // okhttp对象
    /**
     * Copied from the response bean on the main thread just before the empty message is sent, so
     * testHandler reads the latest response's value; 0 is handled as a failed request.
     */
    private int status;                         // 加载是否成功的标志
    /**
     * Counts responses whose status is 0: the first triggers one more onPost, the second shows a
     * toast, and any nonzero status resets it to 0.
     */
    public int postFail = 0;                    // 记录post失败的次数
    /**
     * Set true when a returned page holds no items; testHandler then shows the "no more" toast on
     * a successful response.
     */
    public boolean dataIsEmpty = false;         // 数据是否为空的标志
    /**
     * Zero-based page sent as "page". Only the scroll listener raises it, before its onPost call,
     * so every retry asks for the same page again.
     */
    public int pageNum = 0;                     // 加载页数
    /**
     * Stops the scroll listener from starting a second page request while one is pending;
     * testHandler and loadFail clear it.
     */
    public boolean isLoading = false;           // 下一页是否正在加载
    /**
     * Consecutive transport failures. Any response, even one that is not 2xx, resets it to 0.
     */
    private int failTimes = 0;                  // 连续连不上网络的次数
    public ImageButton contribute_btn;          // 投稿按钮


    // 各数据类型的集合
    public ArrayList<String> nickNameList = new ArrayList<>();          // 昵称集合
    public ArrayList<String> songNameList = new ArrayList<>();          // 歌名集合
    public ArrayList<String> previewUrlList = new ArrayList<>();        // 专辑封面集合
    public ArrayList<String> storyList = new ArrayList<>();             // 故事内容集合
    public ArrayList<String> headUrlList = new ArrayList<>();           // 头像url集合
    public ArrayList<String> videoUrlList = new ArrayList<>();          // 视频url集合
    public ArrayList<Integer> cardIdList = new ArrayList<>();           // 卡片id集合
    public ArrayList<Integer> mixSongIdList = new ArrayList<>();        // 歌名id集合
    public ArrayList<Integer> auditList = new ArrayList<>();            // 审查状态集合
    public ArrayList<Integer> dianZanNumList = new ArrayList<>();      // 收藏数目集合
    public ArrayList<String> timeToNowList = new ArrayList<>();         // 至今时间集合

    // 点击时间的间隔，防止多次点击跳转多个界面
    private long lastClickTime = 0;
    /**
     * Milliseconds. With taps at 0 ms and 600 ms the second is ignored; a tap at 1000 ms or later
     * is accepted.
     */
    private final int CLICK_TIME = 1000;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        aaContent = (LinearLayout)findViewById(R.id.aa_content);
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);

        // 沉浸式
        NewScreenUtils.initSystemBar(aaContent);

        // getSupportActionBar returns the toolbar only after setSupportActionBar, so the calls
        // below must follow this one.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before onPost because it reads tabText from the intent extras.
        initView();

        // 进入post请求界面
        onPost(MainActivity.instance.user_id, MainActivity.instance.token, tabText);
    }


    // 初始化界面
    public void initView(){
        recyclerView_tab = (RecyclerView)findViewById(R.id.recyclerView_tab);
        contribute_btn = (ImageButton)findViewById(R.id.contribute_btn);

        // The caller must pass a Bundle containing "tabText"; the tag both titles the toolbar and
        // is sent as my_tag.
        Bundle bundle = getIntent().getExtras();
        tabText = bundle.getString("tabText");      // 获得标签内容
        toolbar_title.setText(tabText);

        recommendAdapter = new RecommendAdapter(this, nickNameList, songNameList,
                headUrlList, storyList, previewUrlList, videoUrlList, cardIdList, mixSongIdList,
                auditList, dianZanNumList, timeToNowList, 0, 0);

        recyclerView_tab.setAdapter(recommendAdapter);
        recyclerView_tab.setLayoutManager(new GridLayoutManager(TabActivity.this, 2));      // 两列
        recyclerView_tab.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On an empty list findLastCompletelyVisibleItemPosition returns NO_POSITION (-1),
                // which equals getItemCount() - 1, so the bottom check also passes when nothing is
                // shown.
                GridLayoutManager layoutManager = (GridLayoutManager)recyclerView_tab.getLayoutManager();
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Image loads are paused while dragging or settling and resumed once scrolling
                    // stops.
                    Glide.with(TabActivity.this).resumeRequests();
                    // Bottom reached when the last fully visible index is the final one, for
                    // example 9 with 10 items; isLoading keeps repeated idle events from
                    // requesting the same next page twice.
                    if(layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && !isLoading){
                        // 滑动到底部，上一页已加载完，加载下一页
                        isLoading = true;
                        pageNum += 1;
                        onPost(MainActivity.instance.user_id, MainActivity.instance.token, tabText);
                    }
                }else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    Glide.with(TabActivity.this).pauseRequests();
                }else if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    Glide.with(TabActivity.this).pauseRequests();
                }

            }
        });

        // 设置item间的间距
        recyclerView_tab.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Values are raw pixels, so the spacing differs across screen densities.
                outRect.left = 8;
                outRect.right = 15;
                outRect.top = 15;
                outRect.bottom = 30;
            }
        });

        contribute_btn.setOnClickListener(onClick);
    }

    // 点击监听
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.contribute_btn:   // 投稿按钮
                    // 点击时间的间隔，防止多次点击跳转多个界面
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();

                    // Users who are not logged in go to the login screen; others open song search
                    // with scene "mainpage" and mixSongId 0.
                    if(!MainActivity.instance.isLogin) {   // 判断如果没有登录就进入登录界面
                        Intent intent = new Intent(TabActivity.this, loginActivity.class);
                        startActivity(intent);
                    }else{                                            // 否则投稿
                        // 跳转到选歌界面
                        Intent intent = new Intent(TabActivity.this, SearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("scene", "mainpage");
                        bundle.putInt("mixSongId", 0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

            }
        }
    };


    // 进入post请求界面
    public void onPost(int user_id, String token, String tag){
        Log.d(TAG, "进入到Post函数");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        ArrayList<String> lastScore = new ArrayList<>();
        // The timestamp is always formatted in GMT+08 whatever the device's zone. The key is the
        // lowercase MD5 of that time string with the token appended directly after it.
        SimpleDateFormat formatter_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter_time.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date curDates = new Date();
        String time = formatter_time.format(curDates);
        String timeToken = time + token;
        String key = MainActivity.md5(timeToken).toLowerCase();

        // 放入json对象
        RecommendDataBean recommendDataBean = new RecommendDataBean();
        recommendDataBean.setUser_id(user_id);
        recommendDataBean.setTime(time);
        recommendDataBean.setKey(key);
        recommendDataBean.setScene("community");
        recommendDataBean.setMy_tag(tag);
        recommendDataBean.setPage(pageNum);

        // json对象转化为字符串
        Gson gson = new Gson();
        String jsonStr = gson.toJson(recommendDataBean);
        Log.d(TAG, "jsonStr:" + jsonStr);

        // Request body is the Gson form of the bean: user_id, time, key, scene "community", my_tag
        // and page.
        RequestBody body = RequestBody.create(JSON, jsonStr);
        Request request = new Request.Builder()
                .post(body)
                .url("http://music-service.example/card/community_recomm")
                .build();

        final Call call = mHttpClient.newCall(request);

        // 开启一个线程进行网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "TabAc onFailure: ");
                            // 失败的话再次请求，连续失败3次就提示加载失败
                            if (++failTimes < 3 && !isFinishing()) {
                                onPost(MainActivity.instance.user_id, MainActivity.instance.token, tabText);
                            } else {
                                testHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            failTimes = 0;
                            if(response.isSuccessful()){
                                Log.d(TAG, "进入到response成功");
                                // string() reads the whole body and closes it, so it is read only
                                // once.
                                String resultJson = response.body().string();
                                Log.d(TAG, "res:" + resultJson);

                                // 用gosn生成backBean对象
                                Gson gson = new Gson();
                                RecommendBackDataBean recommendBackDataBean;
                                recommendBackDataBean = gson.fromJson(resultJson, RecommendBackDataBean.class);
                                // The lists are changed on the main thread through testHandler, so
                                // the adapter never sees them change off the UI thread.
                                testHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        status = recommendBackDataBean.getStatus();
                                        // Each card adds one value to every list in the same
                                        // order, which keeps the indexes aligned.
                                        for(int i = 0; i < recommendBackDataBean.getData().size(); i++){
                                            nickNameList.add(recommendBackDataBean.getData().get(i).getUser_info().getNickname());
                                            headUrlList.add(recommendBackDataBean.getData().get(i).getUser_info().getPortrait());
                                            storyList.add(recommendBackDataBean.getData().get(i).getStory());
                                            songNameList.add(recommendBackDataBean.getData().get(i).getSong_info().getSong_name());
                                            previewUrlList.add(recommendBackDataBean.getData().get(i).getPreview_url());
                                            videoUrlList.add(recommendBackDataBean.getData().get(i).getVideo_url());
                                            cardIdList.add(recommendBackDataBean.getData().get(i).getCard_id());
                                            mixSongIdList.add(recommendBackDataBean.getData().get(i).getSong_info().getMixsongid());
                                            auditList.add(recommendBackDataBean.getData().get(i).getAudit());
                                            dianZanNumList.add(recommendBackDataBean.getData().get(i).getCollect_count());
                                            timeToNowList.add(recommendBackDataBean.getData().get(i).getTime_to_now());
                                        }

                                        if(recommendBackDataBean.getData().size() == 0){    // 若返回的数据为空
                                            Log.d(TAG, "onResponse: 数据为空了！！！！");
                                            dataIsEmpty = true;
                                        }

                                        // The empty message is queued behind this runnable, so
                                        // handleMessage sees the updated status, lists and
                                        // dataIsEmpty.
                                        Message message = new Message();
                                        testHandler.sendMessage(message);
                                    }
                                });
                            } else {
                                // A non-2xx response closes the body and shows the failure toast
                                // directly, without retrying and without changing status.
                                response.body().close();
                                testHandler.post(loadFail);
                            }
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }


    // 接收post请求过来的消息并处理
    private Handler testHandler = new Handler(){
        public void handleMessage(Message message){
            super.handleMessage(message);
            int what = message.what;
            isLoading = false;
            // A status of 0 retries once: postFail becomes 1 and onPost runs again; a second 0
            // makes it 2 and shows the toast.
            if(status == 0){    // post请求失败
                postFail++;     // 失败计数

                if(postFail >= 2){  // postFail达到2次，也就是失败次数达到2次就不进行post了
                    Toast.makeText(TabActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                }else {     // 否则再次进行post请求
                    onPost(MainActivity.instance.user_id, MainActivity.instance.token, tabText);
                }
            }else{  // post请求成功
                postFail = 0;  // 失败次数初始化

                if (dataIsEmpty) {  // 若数据为空，显示提示语
                    Toast.makeText(TabActivity.this, "暂时没有更多了", Toast.LENGTH_SHORT).show();
                }

            }

            // Runs on both paths, so cards appended before a failed status still appear.
            recommendAdapter.notifyDataSetChanged();   // 通知适配器修改
            Log.d(TAG, "昵称" + nickNameList);
            Log.d(TAG, "歌名" + songNameList);
            Log.d(TAG, "头像" + headUrlList);
            Log.d(TAG, "封面" + previewUrlList);
        }
    };

    // 连不上网络或服务器出错，提示加载失败
    private Runnable loadFail = new Runnable() {
        @Override
        public void run() {
            // Clears isLoading so that a later scroll to the bottom can request again.
            isLoading = false;
            Toast.makeText(TabActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    };

}
