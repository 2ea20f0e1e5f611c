/*
 * Shows the signed-in user's own story cards in a two-column grid, loaded one page at a time from
 * a JSON POST endpoint, and watches connectivity to swap the content for a no-network panel.
 * onPost signs each request with a time-based key and runs it through OkHttp. Parsed cards are
 * appended to eleven index-aligned lists on the main thread, and an empty Message to newHandler
 * then refreshes the grid and the empty-state views. Scrolling to the last fully visible cell
 * bumps pageNum and fetches the next page. The delete flow calls onPostDelete to tell the server
 * and remove to drop the same index from every list.
 */
package com.example.zijieyang.mymusicapp.Activity;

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
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Adapter.ParticipateDialogAdapter;
import com.example.zijieyang.mymusicapp.Adapter.RecommendAdapter;
import com.example.zijieyang.mymusicapp.Bean.MyStoryBean;
import com.example.zijieyang.mymusicapp.Bean.PostCommentBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendBackDataBean;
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

import nsu.edu.com.library.SwipeBackActivity;

public class MyStoryActivity extends SwipeBackActivity {
    private LinearLayout aaContent;
    private Toolbar toolbar;
    private DrawerLayout layout_no_network;
    private RelativeLayout body_layout;
    public ImageButton contribute_btn;
    private RecyclerView recyclerView_mine;
    private RecommendAdapter participateAdapter;
    private String TAG = "MyStoryActivity";
    /**
     * Zero-based page sent with every fetch; the scroll listener increments it before each
     * next-page request.
     */
    private int pageNum = 0;
    /**
     * Status code from the latest response; handleMessage treats 0 as no data and shows nullText.
     */
    private int status = 0;
    public TextView nullText;
    public ImageView no_data_img;
    public ParticipateDialogAdapter participateDialogAdapter;
    public BottomSheetDialog dialog;
    private RecyclerView recyclerView_dialog;
    public List<String> dialogList=new ArrayList<>();
    public List<Integer> iconList;
    public String message;
    private boolean isParticipate = true;
    private LoadingDialog loadingDialog;//加载样式
    public Button button_refresh;
    /**
     * These lists are parallel: index i of each describes the same card, so every add and every
     * remove must touch all of them at the same index.
     */
    public ArrayList<String> nickNameList = new ArrayList<String>();//昵称
    public ArrayList<String> songNameList = new ArrayList<String>();//歌名
    public ArrayList<String> previewUrlList=new ArrayList<>();//封面
    public ArrayList<String> storyList=new ArrayList<>();//故事
    public ArrayList<String> headUrlList=new ArrayList<>();//头像
    public ArrayList<String> videoUrlList=new ArrayList<>();//视频
    public ArrayList<Integer> cardIdList=new ArrayList<>();//cardid
    public ArrayList<Integer> mixSongIdList=new ArrayList<>();//mixsongid
    public ArrayList<Integer> auditList=new ArrayList<>();//审核
    public ArrayList<Integer> dianZanNumList=new ArrayList<>();//点赞数
    public ArrayList<String> timeToNowList=new ArrayList<>();

    private OkHttpClient mHttpClient = new OkHttpClient();
    /**
     * True until the first response has been rendered, so only the first page can show the
     * empty-list image.
     */
    public boolean isFirstData=true;
    /**
     * Set when a page comes back with no cards; later pages then report that there is nothing
     * more.
     */
    public boolean dataIsEmpty=false;
    /**
     * Reset to 0 by any response, so the limit in onFailure counts only failures in a row.
     */
    private int failTimes;//连续失败的次数
    //连不上网络或服务器出错：关掉加载框并提示
    private Runnable loadFail = new Runnable() {
        @Override
        public void run() {
            // Posted to newHandler, so the dialog is dismissed and the toast shown on the main
            // thread.
            loadingDialog.dismiss();
            Toast.makeText(MyStoryActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
        }
    };
    private IntentFilter intentFilter;
    //注册网络监听广播
    private NetWorkChangeBroadcastReceiver netWorkChangeBroadcastReceiver;
    /**
     * Built during activity construction on the main thread, so both posted Runnables and
     * handleMessage run there and may touch views and the card lists.
     */
    private Handler newHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what=msg.what;
            // Every outcome of a load, including a status of 0, ends the loading animation here.
            loadingDialog.dismiss();//关闭dialog加载动画
            if(status==0){
                //无数据的文案
                nullText.setVisibility(View.VISIBLE);
            }else{
                nullText.setVisibility(View.GONE);
                // message comes from the latest response and is set just before this message is
                // sent.
                if(message.equals("compose fail")){
                    Toast.makeText(MyStoryActivity.this,"您上次的视频未上传成功，请重试",Toast.LENGTH_SHORT).show();;
                }
                // On the first page, an empty result shows the no-data image; on later pages, an
                // empty result only shows a toast.
                if(isFirstData){
                    if(cardIdList.size()==0){
                        no_data_img.setVisibility(View.VISIBLE);
                    }else{
                        no_data_img.setVisibility(View.GONE);
                    }
                }else{
                    if(dataIsEmpty){
                        Toast.makeText(MyStoryActivity.this,"暂时没有更多了",Toast.LENGTH_SHORT).show();
                    }
                }
                participateAdapter.notifyDataSetChanged();
                // Cleared after any non-zero status, so a later empty page is reported by toast
                // instead of by the image.
                isFirstData=false;
                Log.d(TAG, "昵称"+nickNameList);
                Log.d(TAG, "歌名"+songNameList);
                Log.d(TAG, "审核"+auditList);
                Log.d(TAG, "头像" + headUrlList);
                Log.d(TAG, "封面" + previewUrlList);
                Log.d(TAG, "card" + cardIdList);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_story);
        aaContent = findViewById(R.id.aa_content);
        NewScreenUtils.initSystemBar(aaContent);
        //监听网络
        intentFilter = new IntentFilter();
        // Registered by hand here and unregistered in onDestroy; the receiver updates the
        // no-network panel whenever connectivity changes.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netWorkChangeBroadcastReceiver=new NetWorkChangeBroadcastReceiver();
        registerReceiver(netWorkChangeBroadcastReceiver, intentFilter);
        // Starts page 0 right away; the result arrives later through newHandler, after the rest of
        // onCreate has run.
        onPost(MainActivity.instance.user_id,MainActivity.instance.token);
        loadingDialog = new LoadingDialog(MyStoryActivity.this);
        // Not cancelable, so the user cannot dismiss it; only handleMessage or loadFail dismisses
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        toolbar = findViewById(R.id.toolbar);
        recyclerView_mine=findViewById(R.id.recyclerView_mine);
        nullText=findViewById(R.id.nullText);
        no_data_img=findViewById(R.id.no_data_img);
        body_layout=findViewById(R.id.body_layout);
        layout_no_network=findViewById(R.id.layout_no_network);
        contribute_btn=findViewById(R.id.contribute_btn);
        button_refresh=findViewById(R.id.button_refresh);
        button_refresh.setOnClickListener(onClick);
        contribute_btn.setOnClickListener(onClick);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }
    private View.OnClickListener onClick = new View.OnClickListener(){
        public void onClick(View v){
            switch (v.getId()) {
                case R.id.contribute_btn:
                    // A user who is not logged in is sent to the login screen instead of the
                    // search screen.
                    if(!MainActivity.instance.isLogin){
                        Intent intent = new Intent(MyStoryActivity.this, loginActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(MyStoryActivity.this, SearchActivity.class);
                        Bundle bundle=new Bundle();
                        // Opens SearchActivity with scene "mainpage" and mixSongId 0.
                        bundle.putString("scene","mainpage");
                        bundle.putInt("mixSongId",0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.button_refresh:
                    // Checks connectivity again and shows either the body or the no-network panel
                    // with its dialog.
                    checkNetWork(MyStoryActivity.this);
                    break;
                default:
                    break;
            }
        }

    };
    public void initData(){
        // The adapter takes the parallel lists in the same order they are filled in onPost; the
        // trailing 2 and 3 are passed through as given.
        participateAdapter=new RecommendAdapter(MyStoryActivity.this,nickNameList, songNameList, headUrlList,storyList,
                previewUrlList,videoUrlList,cardIdList,mixSongIdList,auditList,dianZanNumList,timeToNowList,2,3);
        recyclerView_mine.setAdapter(participateAdapter);
        recyclerView_mine.setLayoutManager(new GridLayoutManager(MyStoryActivity.this, 2));
        recyclerView_mine.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView_mine.getLayoutManager();
                //判断是否滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Image loading is paused while the list is dragged or settling and resumed
                    // once it stops, to avoid fetching images mid-scroll.
                    Glide.with(MyStoryActivity.this).resumeRequests();
                    //获取最后一个完全可见view的位置
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    // Next-page trigger: with 10 cards, itemCount-1 is 9, so seeing cell 9
                    // completely at rest fetches the next page. With no cards, both sides are -1,
                    // so this also fires.
                    if (lastVisibleItemPosition == (layoutManager.getItemCount() - 1)) {
                        // Incremented before the request, so the request reads the new page number
                        // in setPage.
                        pageNum++;
                        onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                    }
                }else if(newState ==RecyclerView.SCROLL_STATE_DRAGGING){
                    Glide.with(MyStoryActivity.this).pauseRequests();
                }else if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    Glide.with(MyStoryActivity.this).pauseRequests();
                }
            }
        });
        recyclerView_mine.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Fixed pixel offsets applied to every cell, not scaled by density.
                outRect.left=6;
                outRect.right=90;
                outRect.top=15;
                outRect.bottom=30;
            }
        });
        // dialogList and iconList are index-aligned: entry 0 is share with the share icon, entry 1
        // is delete with the delete icon.
        dialogList=new ArrayList<>();
        dialogList.add("分享");
        dialogList.add("删除");
        iconList=new ArrayList<>();
        iconList.add(R.mipmap.btn_share_blk);
        iconList.add(R.mipmap.delete_black);
    }
    /**
     * Builds a fresh bottom sheet each call for the card at position. The dialog adapter receives
     * that position along with the preview URLs, and reaches this activity for the actions.
     */
    public void showBottomDialog(int position){
        dialog=new BottomSheetDialog(this,R.style.dialog_theme);
        View view=getLayoutInflater().inflate(R.layout.mine_bottom_dialog,null);
        recyclerView_dialog=view.findViewById(R.id.recyclerView_dialog);
        recyclerView_dialog.setLayoutManager(new LinearLayoutManager(MyStoryActivity.this));
        participateDialogAdapter=new ParticipateDialogAdapter(MyStoryActivity.this,dialogList,iconList,previewUrlList,position,1);
        recyclerView_dialog.setAdapter(participateDialogAdapter);
        dialog.setContentView(view);
        dialog.show();
    }
    public void onPost(int user_id,String token){
        Log.d(TAG,"进入到Post函数");
        // mediaType is used for the JSON request body; numbers below is never read.
        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        ArrayList<Long> numbers=new ArrayList<>();
        // The timestamp is formatted in GMT+08 with second precision. The same string is sent as
        // time and is also hashed into key.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = simpleDateFormat.format(new Date());
        // key is the lowercase MD5 of timestamp + token. For example, "2020-01-01 08:00:00"
        // followed by the token is hashed, so the key changes every second.
        String codeUser=time+token;
        String key = MainActivity.md5(codeUser);
        key=key.toLowerCase();
        MyStoryBean myStoryBean = new MyStoryBean();//request
        myStoryBean.setUser_id(user_id);
        myStoryBean.setTime(time);
        myStoryBean.setKey(key);
        // The user is both the requester and the user whose cards are queried, which is why the
        // list holds only this user's own stories.
        myStoryBean.setQuery_user(user_id);
        myStoryBean.setPage(pageNum);
        // Build.FINGERPRINT is sent as the device id, so the value is the same for every device of
        // one build.
        myStoryBean.setDevice_id(Build.FINGERPRINT);
        Gson gson = new Gson();
        final String jsonStr = gson.toJson(myStoryBean);
        Log.d(TAG, "jsonStr:" + jsonStr);
        final RequestBody requestBody = RequestBody.create(mediaType, jsonStr);//入参
        final Request request = new Request.Builder()
                .post(requestBody)
                .url("http://foru.example/card/getuserprodcard")
                .build();
        // One Call per request; every retry builds a new Call through a new onPost.
        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // enqueue already runs the request on OkHttp's worker threads, and both
                    // callbacks arrive there, not on the main thread.
                    call.enqueue(new com.squareup.okhttp.Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "请求我的故事 onFailure: ");
                            // Retries while the failure count stays under 3 and the screen is
                            // still open. Failures 1 and 2 start a new request; the third, or any
                            // failure after finishing, posts loadFail.
                            if (++failTimes < 3 && !isFinishing()) {
                                onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                            } else {
                                newHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            // Any response, even an HTTP error, ends the failure streak.
                            failTimes = 0;
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                // The body can be read only once, and it is read on the worker
                                // thread so that only the list updates go to the main thread.
                                final String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                Gson gson = new Gson();
                                RecommendBackDataBean recommendBackDataBean;
                                // Parsed off the main thread; the fields are read inside the
                                // posted Runnable.
                                recommendBackDataBean = gson.fromJson(res, RecommendBackDataBean.class);
                                // The lists are changed only on the main thread, in the same
                                // handler queue that later calls notifyDataSetChanged, so the
                                // adapter never sees a half-filled page.
                                newHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        status = recommendBackDataBean.getStatus();
                                        message=recommendBackDataBean.getMessage();
                                        //我的故事
                                        for (int i = 0; i < recommendBackDataBean.getData().size(); i++) {
                                            // Each card appends one entry to all eleven lists, in
                                            // the same order, so the indexes stay aligned across
                                            // pages.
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
                                        // An empty page marks the end of the data for
                                        // handleMessage.
                                        if(recommendBackDataBean.getData().size()==0){
                                            Log.d(TAG, "onResponse: 数据为空了！！！！");
                                            dataIsEmpty=true;
                                        }
                                        // This local Message hides the message field; the field
                                        // keeps the server text set above. The empty message only
                                        // makes handleMessage run after the lists are filled.
                                        Message message = new Message();
                                        newHandler.sendMessage(message);
                                    }
                                });
                            } else {
                                // Closes the unread body of a non-2xx response before reporting
                                // the failure.
                                response.body().close();
                                newHandler.post(loadFail);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Sends the card id at position to the delete endpoint, signed like onPost. The id is read
     * from cardIdList, so this must run before remove(position) changes the indexes.
     */
    public void onPostDelete(int user_id,String token,int position){
        Log.d(TAG,"进入到Post函数");

        Log.d(TAG,"onPostDelete: "+position);
        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = simpleDateFormat.format(new Date());
        String codeUser=time+token;
        String key = MainActivity.md5(codeUser);
        key=key.toLowerCase();
        PostCommentBean postCommentBean = new PostCommentBean();//request
        postCommentBean.setUser_id(user_id);
        postCommentBean.setTime(time);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(cardIdList.get(position));
        Gson gson = new Gson();
        final String jsonStr = gson.toJson(postCommentBean);
        Log.d(TAG, "jsonStr:" + jsonStr);
        final RequestBody requestBody = RequestBody.create(mediaType, jsonStr);//入参
        final Request request = new Request.Builder()
                .post(requestBody)
                .url("http://foru.example/card/deluserprodcard")
                .build();
        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new com.squareup.okhttp.Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A failed delete is only printed; the local lists are not touched
                            // here.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            // A successful reply is only logged; its content does not change
                            // anything on screen.
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                final String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Drops index position from every parallel list, in any order, since each list is independent.
     * An out-of-range position throws on the first list.
     */
    public void remove(int position){
        nickNameList.remove(position);
        songNameList.remove(position);
        previewUrlList.remove(position);
        storyList.remove(position);
        headUrlList.remove(position);
        videoUrlList.remove(position);
        cardIdList.remove(position);
        mixSongIdList.remove(position);
        auditList.remove(position);
        dianZanNumList.remove(position);
        timeToNowList.remove(position);
        // After the removal, an empty grid shows the no-data image; otherwise the image is hidden.
        participateAdapter.notifyDataSetChanged();
        if(cardIdList.size()==0){
            no_data_img.setVisibility(View.VISIBLE);
        }else{
            no_data_img.setVisibility(View.GONE);
        }
    }
    //网络判断
    public void checkNetWork(Context mContext) {
        // Uses the static isNetConnected of the receiver class in the receiver package, not the
        // inner class below.
        if (com.example.zijieyang.mymusicapp.receiver.NetWorkChangeBroadcastReceiver.isNetConnected(mContext)) {
            layout_no_network.setVisibility(View.GONE);
            body_layout.setVisibility(View.VISIBLE);
        } else {
            layout_no_network.setVisibility(View.VISIBLE);
            body_layout.setVisibility(View.GONE);
            // The dialog cannot be dismissed by back or outside touch; only its two buttons close
            // it.
            WarningDialog dialog = new WarningDialog.Builder(mContext)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网", v -> {
                        Intent intent;
                        // Every API level above 10 opens the general settings screen; only 10 and
                        // below open wireless settings.
                        if (Build.VERSION.SDK_INT > 10) {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        } else {
                            intent = new Intent();
                            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                        }
                        mContext.startActivity(intent);
                    })
                    .setNegativeButton("知道了", null)
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver must be registered exactly once
        // before this runs.
        unregisterReceiver(netWorkChangeBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks again on every return to the screen, so the panel also reflects changes made
        // while the activity was in the background.
        if (netWorkChangeBroadcastReceiver.isNetConnected(MyStoryActivity.this)) {
            layout_no_network.setVisibility(View.GONE);
            body_layout.setVisibility(View.VISIBLE);
        } else {
            layout_no_network.setVisibility(View.VISIBLE);
            body_layout.setVisibility(View.GONE);
            WarningDialog dialog = new WarningDialog.Builder(MyStoryActivity.this)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网", v -> {
                        Intent intent;
                        if (Build.VERSION.SDK_INT > 10) {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        } else {
                            intent = new Intent();
                            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                        }
                        startActivity(intent);
                    })
                    .setNegativeButton("知道了", null)
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    /**
     * Inner class so onReceive can switch this activity's layouts on each connectivity broadcast.
     */
    public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("debug", "onReceive");

            // When connected, the grid body is shown again; when not, the no-network panel
            // replaces it.
            if (isNetConnected(context)) {
                layout_no_network.setVisibility(View.GONE);
                body_layout.setVisibility(View.VISIBLE);
            } else {
                layout_no_network.setVisibility(View.VISIBLE);
                body_layout.setVisibility(View.GONE);
                WarningDialog warningDialog = new WarningDialog.Builder(MyStoryActivity.this)
                        .setMessage("网络连接中断")
                        .setPositiveButton("去连网", v -> {
                            Intent intent1;
                            if (Build.VERSION.SDK_INT > 10) {
                                intent1 = new Intent(Settings.ACTION_SETTINGS);
                            } else {
                                intent1 = new Intent();
                                intent1.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                            }
                            startActivity(intent1);
                        })
                        .setNegativeButton("知道了", null)
                        .create();
                warningDialog.setCancelable(false);
                warningDialog.show();
                warningDialog.dismiss();
            }

        }

        /**
         * Returns true if any network reported by the system is in the CONNECTED state; an empty
         * array gives false.
         */
        public boolean isNetConnected(Context context) {
            ConnectivityManager connect = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = connect.getAllNetworkInfo();
            for (int i = 0; i < info.length; i++) {
                NetworkInfo.State state = info[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return true;
                }
            }
            return false;
        }
    }
}
