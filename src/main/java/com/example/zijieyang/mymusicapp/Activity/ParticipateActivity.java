/*
 * Shows story cards for the user id held in MainActivity.instance in a two-column grid, fetched
 * page by page from a server, and lets the user share or delete them. onPost sends a signed JSON
 * request with the current page number through OkHttp. On success it appends each returned card's
 * fields to eleven parallel lists that RecommendAdapter is built from, and every UI update reaches
 * the main thread through newHandler. Scrolling to the last item increments pageNum and fetches
 * again. A failed request is retried until three failures are counted, then a toast is shown. A
 * broadcast receiver, the refresh button and onResume each swap the content for a no-network
 * layout when no connection is found.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.app.Dialog;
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
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Adapter.ParticipateDialogAdapter;
import com.example.zijieyang.mymusicapp.Adapter.RecommendAdapter;
import com.example.zijieyang.mymusicapp.Bean.PostCommentBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendBackDataBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendDataBean;
import com.example.zijieyang.mymusicapp.LoadingDialog;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.WarningDialog;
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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nsu.edu.com.library.SwipeBackActivity;

public class ParticipateActivity extends SwipeBackActivity {

    /**
     * Log tag used by every Log.d call in this class except the receiver's onReceive.
     */
    private String TAG = "ParticipateActivity";

    /**
     * Created once in initData from the parallel lists below; handleMessage and remove call
     * notifyDataSetChanged on it after changing those lists.
     */
    private RecommendAdapter participateAdapter;
    private RecyclerView recyclerView_participate;


    private Toolbar toolbar;

    /**
     * Page index sent with each onPost request; it starts at 0 and the scroll listener increments
     * it each time the last item is fully visible while idle.
     */
    private int pageNum = 0;

    //status为0代表没有力数据，status为1代表有历史记录
    private int status = 0;
    private boolean isParticipate = true;

    //底部弹窗
    public BottomSheetDialog dialog;
    /**
     * Menu labels for the bottom sheet, paired by index with iconList; initData replaces this
     * instance with a fresh two-entry list.
     */
    public List<String>  dialogList = new ArrayList<>();
    private RecyclerView recyclerView_dialog;
    public List<Integer> iconList;

    /**
     * Rebuilt on every showBottomDialog call, so it always carries the position of the card the
     * sheet was opened for.
     */
    public ParticipateDialogAdapter participateDialogAdapter;

    private LinearLayout aaContent;
    private RelativeLayout body_layout;
    /**
     * Shown instead of body_layout whenever a connectivity check finds no connected network; the
     * two layouts are always toggled together.
     */
    private DrawerLayout layout_no_network;

    //点击要写story的按钮
    public ImageButton contribute_btn;

    //刷新按钮
    public Button button_refresh;

    /**
     * Shown, and not cancelable, while the first page loads; handleMessage and loadFail dismiss
     * it.
     */
    private LoadingDialog loadingDialog;

    private IntentFilter intentFilter;
    /**
     * Registered in onCreate and unregistered in onDestroy; its isNetConnected is also reused by
     * checkNetWork and onResume.
     */
    private NetWorkChangeBroadcastReceiver netWorkChangeBroadcastReceiver;

    //当我的故事是空的时候的图片和文字
    public ImageView no_data_img;
    public TextView nullText;

    //用来存放数据
    public ArrayList<String> nickNameList = new ArrayList<>();
    /**
     * Together with nickNameList, these eleven lists are parallel: index i in each holds one field
     * of the same card. onPost appends to all of them in the same order and remove deletes the
     * same index from all of them, so their lengths must stay equal.
     */
    public ArrayList<String> songNameList = new ArrayList<>();
    public ArrayList<String> previewUrlList = new ArrayList<>();
    public ArrayList<String> storyList = new ArrayList<>();
    public ArrayList<String> headUrlList = new ArrayList<>();
    public ArrayList<String> videoUrlList = new ArrayList<>();
    public ArrayList<Integer> cardIdList = new ArrayList<>();
    public ArrayList<Integer> mixSongIdList = new ArrayList<>();
    public ArrayList<Integer> auditList = new ArrayList<>();
    public ArrayList<Integer> dianZanNumList = new ArrayList<>();
    public ArrayList<String> timeToNowList = new ArrayList<>();


    /**
     * Shared by onPost and onPostDelete; onCreate sets its timeouts before the first request is
     * made.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * True until the first response with status 1 has been handled; it decides whether
     * handleMessage updates the empty-state image or shows the "no more" toast.
     */
    public boolean isFirstData = true;
    /**
     * Set by the onPost response handler when a page comes back with no items.
     */
    public boolean dataIsEmpty = false;

    //连续失败的次数
    private int failTimes;
    //连不上网络或服务器出错：关掉加载框并提示
    private Runnable loadFail = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread via newHandler, because failure callbacks arrive on OkHttp's
            // background threads.
            loadingDialog.dismiss();
            Toast.makeText(ParticipateActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate);

        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        NewScreenUtils.initSystemBar(aaContent);

        //设置超时时间
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        // With the read timeout above, a request to an unreachable server fails after about 5
        // seconds, which feeds the retry count in onPost.
        mHttpClient.setConnectTimeout(5,TimeUnit.SECONDS);

        //实时检测网络变化
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        netWorkChangeBroadcastReceiver = new NetWorkChangeBroadcastReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(netWorkChangeBroadcastReceiver,intentFilter);

        // The request starts before the views and adapter are set up below. This works because
        // results reach the UI only through newHandler on the main thread, and those cannot run
        // until onCreate returns. user_id and token come from MainActivity.instance, so that field
        // must be set before this screen opens.
        onPost(MainActivity.instance.user_id,MainActivity.instance.token);
        loadingDialog = new LoadingDialog(ParticipateActivity.this);
        // Not cancelable, so the user cannot dismiss it by tapping; only a response or loadFail
        // closes it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        toolbar = findViewById(R.id.toolbar);
        recyclerView_participate = findViewById(R.id.recyclerView_participate);
        nullText = findViewById(R.id.nullText);
        no_data_img = findViewById(R.id.no_data_img);
        body_layout = findViewById(R.id.body_layout);
        layout_no_network = findViewById(R.id.layout_no_network);

        //点击创建新故事的按钮
        contribute_btn = findViewById(R.id.contribute_btn);

        //刷新按钮
        button_refresh = findViewById(R.id.button_refresh);

        /*
         * 监听
         * */
        contribute_btn.setOnClickListener(onClick);
        // Both buttons share one listener, which tells them apart by view id.
        button_refresh.setOnClickListener(onClick);

        setSupportActionBar(toolbar);

        //把彪悍的标题影藏只显示menu_icon
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation icon's tap handler below finishes the activity.
        toolbar.setNavigationIcon(R.mipmap.btn_back_blk);

        /*
        * 监听navigation，关闭当前页面
        * */
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParticipateActivity.this.finish();
            }
        });

        // Must run after findViewById above, since it attaches the adapter and listeners to
        // recyclerView_participate.
        initData();

    }

    public void initData(){
        // The adapter is given the list objects themselves; onPost and remove change those lists
        // and then call notifyDataSetChanged.
        ParticipateActivity.this.participateAdapter =
                new RecommendAdapter(ParticipateActivity.this, nickNameList, songNameList, headUrlList, storyList, previewUrlList, videoUrlList, cardIdList, mixSongIdList, auditList, dianZanNumList,timeToNowList, 1, 2);
        recyclerView_participate.setAdapter(participateAdapter);
        recyclerView_participate.setLayoutManager(new GridLayoutManager(this,2));

        // Pauses Glide image loads while the grid is dragged or settling, and resumes them when it
        // stops; the idle state is also where the next page is requested.
        recyclerView_participate.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView_participate.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(ParticipateActivity.this).resumeRequests();
                    // Counts only fully visible items. With 10 cards, the last index is 9, so the
                    // next page loads only when item 9 is completely on screen and scrolling has
                    // stopped. With no items, RecyclerView returns NO_POSITION (-1), which equals
                    // 0 - 1, so this also triggers a request.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    //滑到底部时加载下一页
                    if (lastVisibleItem == totalItemCount - 1) {
                        // Incremented before the call so onPost sends the next page number; each
                        // further stop at the bottom adds another 1.
                        ParticipateActivity.this.pageNum += 1;
                        onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Glide.with(ParticipateActivity.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(ParticipateActivity.this).pauseRequests();
                }

            }

        });

        // Applies the same left, right, top and bottom offsets to every item, whatever its column.
        recyclerView_participate.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 6;
                outRect.right = 90;
                outRect.top = 15;
                outRect.bottom = 30;
            }
        });

        //初始化底部弹窗dialog的数据
        dialogList = new ArrayList<>();
        // Order matters: index 0 is share and index 1 is delete, matching iconList added below.
        dialogList.add("分享");
        dialogList.add("删除");

        iconList = new ArrayList<Integer>();
        iconList.add(R.mipmap.btn_share_blk);
        iconList.add(R.mipmap.delete_black);
    }

    /*
    底部弹窗
    */
    public void showBottomDialog(int position){
        // position is the index into the parallel lists of the card the sheet acts on.
        Log.d(TAG, "showBottomDialog: " + position);
        // A new sheet and view are built on every call, so nothing is carried over from a previous
        // card.
        dialog = new BottomSheetDialog(ParticipateActivity.this, R.style.dialog_theme);
        View view = ParticipateActivity.this.getLayoutInflater().inflate(R.layout.mine_bottom_dialog, null);
        recyclerView_dialog = (RecyclerView) view.findViewById(R.id.recyclerView_dialog);
        recyclerView_dialog.setLayoutManager(new LinearLayoutManager(this));
        // previewUrlList and position are passed so the sheet's actions can find this card's data
        // by the same index used by remove and onPostDelete.
        participateDialogAdapter = new ParticipateDialogAdapter(ParticipateActivity.this, dialogList, iconList, previewUrlList, position, 0);
        recyclerView_dialog.setAdapter(participateDialogAdapter);
        dialog.setContentView(view);
        dialog.show();
    }

    /*
    接收参与的故事数据
    */
    public void onPost(int user_id, String token) {
        Log.d(TAG,"进入到Post函数");
        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        // The time string is sent in the request and is also part of the key, so both must come
        // from this same value.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixed to GMT+08, so the same moment gives the same string whatever the device's own time
        // zone.
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = df.format(new Date());

        // The key is MainActivity.md5 applied to time followed by token, then lowercased;
        // onPostDelete builds its key the same way.
        String key = MainActivity.md5(time + token);
        key = key.toLowerCase();

        RecommendDataBean recommendDataBean = new RecommendDataBean();
        recommendDataBean.setUser_id(user_id);
        recommendDataBean.setTime(time);
        recommendDataBean.setKey(key);
        recommendDataBean.setPage(pageNum);
        // Build.FINGERPRINT is sent as the device id.
        recommendDataBean.setDevice_id(Build.FINGERPRINT);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(recommendDataBean);
        Log.d(TAG,"jsonStr:"+jsonStr);

        RequestBody body = RequestBody.create(mediaType,jsonStr);

        final Request request = new Request.Builder()
                .post(body)
                .url("http://api.example/card/getuserparticipate")
                .build();

        final Call call = mHttpClient.newCall(request);
        // enqueue returns at once, so this thread ends right away. The callbacks below run on
        // OkHttp worker threads, which is why every UI change in them goes through newHandler.
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG,"参与的故事 onFailure: ");
                            // failTimes is pre-incremented and shared. From 0, the first failure
                            // makes it 1 and retries, and the second makes it 2 and retries. The
                            // third makes it 3, fails the < 3 test and posts loadFail. A finishing
                            // activity skips the retry and goes straight to loadFail.
                            if (++failTimes < 3 && !isFinishing()) {
                                ParticipateActivity.this.onPost(MainActivity.instance.user_id,MainActivity.instance.token);
                            } else {
                                newHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG,"进入到response");
                            // Any response resets the failure count, including an unsuccessful
                            // one.
                            failTimes = 0;
                            if (response.isSuccessful()) {
                                Log.d(TAG,"进入到response成功");
                                // string() reads the whole body and closes it, so only the else
                                // branch needs an explicit close.
                                String responStr = response.body().string();
                                Log.d(TAG,"res:"+responStr);
                                Gson gson = new Gson();
                                // JSON parsing happens on the background thread, and only the list
                                // updates are posted to the main thread.
                                RecommendBackDataBean recommendBackDataBean = gson.fromJson(responStr, RecommendBackDataBean.class);

                                newHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //status为0的话，就代表没有数据， status为1的话就代表有数据
                                        status = recommendBackDataBean.getStatus();

                                        // Items are appended after the existing ones in the same
                                        // order in every list. Each page therefore extends the
                                        // grid, and the eleven lists stay index-aligned.
                                        for(int i =0;i<recommendBackDataBean.getData().size();i++){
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

                                        // An empty page leaves the lists unchanged and only sets
                                        // the flag that handleMessage turns into the "no more"
                                        // toast.
                                        if(recommendBackDataBean.getData().size() == 0){
                                            Log.d(TAG, "onResponse: 数据为空了！！！！");
                                            dataIsEmpty = true;
                                        }

                                        // A blank Message (what 0) triggers handleMessage. It is
                                        // queued from inside this runnable, so it runs after the
                                        // lists are updated.
                                        Message message = new Message();
                                        newHandler.sendMessage(message);
                                    }
                                });
                            } else {
                                response.body().close();
                                newHandler.post(loadFail);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Both the posted runnables and handleMessage run there.
     */
    private Handler newHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            // The first result closes the dialog shown in onCreate; on later pages it is already
            // closed.
            ParticipateActivity.this.loadingDialog.dismiss();

            // With status 0 only nullText is shown. The adapter is not refreshed and isFirstData
            // stays true, so the next status-1 result is still treated as the first.
            if(status == 0){
                ParticipateActivity.this.nullText.setVisibility(View.VISIBLE);
            }else{
                ParticipateActivity.this.nullText.setVisibility(View.GONE);
                // On the first status-1 result the empty-image depends on whether any card exists.
                // After that, an empty page only produces a toast.
                if(isFirstData){
                    if(cardIdList.size() == 0){
                        no_data_img.setVisibility(View.VISIBLE);
                    }else{
                        no_data_img.setVisibility(View.GONE);
                    }
                }else{
                    if(dataIsEmpty){
                        Toast.makeText(ParticipateActivity.this,"暂时没有更多了",Toast.LENGTH_SHORT).show();
                    }
                }
                // Rebinds the grid after the in-place appends made by onPost.
                participateAdapter.notifyDataSetChanged();
                // From here on, results take the toast branch instead of updating no_data_img.
                isFirstData = false;
                Log.d(TAG,"昵称" + nickNameList);
                Log.d(TAG,"歌名" + songNameList);
                Log.d(TAG,"故事" + storyList);
                Log.d(TAG,"头像" + headUrlList);
                Log.d(TAG,"封面" + previewUrlList);
                Log.d(TAG,"card" + cardIdList);
            }
        }
    };

    /*
    提交删除
    */
    public void onPostDelete(int user_id, String token, int position) {
        // Builds the time and key the same way as onPost, but sends card_id instead of a page
        // number.
        Log.d(TAG,"进入到Post函数");
        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = df.format(new Date());
        String key = MainActivity.md5(time + token);
        key = key.toLowerCase();

        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(user_id);
        postCommentBean.setTime(time);
        postCommentBean.setKey(key);
        // Reads the card id at position, so this must run before remove(position). Removing first
        // would shift the lists and send the next card's id, or throw if position was the last
        // index.
        postCommentBean.setCard_id(cardIdList.get(position));

        Gson gson = new Gson();
        String jsonStr = gson.toJson(postCommentBean);
        Log.d(TAG,"jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(mediaType,jsonStr);
        final Request request = new Request.Builder()
                .post(body)
                .url("http://api.example/card/deluserparticipate")
                .build();

        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // Neither outcome changes the lists or the UI; a failure is only printed and a
                    // success only logged. The visible list is updated separately by remove.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG,"进入到response");
                            if (response.isSuccessful()) {
                                Log.d(TAG,"进入到response成功");
                                String responStr = response.body().string();
                                Log.d(TAG,"res:" + responStr);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /*
   删除后的UI
    */
    public void remove(int position) {
        // Deletes the same index from all eleven lists to keep them aligned. With 5 cards,
        // remove(2) moves cards 3 and 4 to indexes 2 and 3 in every list.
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
        // Called after all eleven removals, so the adapter never sees lists of different lengths.
        participateAdapter.notifyDataSetChanged();

        // Shows the empty-state image once the last card is removed.
        if(cardIdList.size() == 0){
            no_data_img.setVisibility(View.VISIBLE);
        }else{
            no_data_img.setVisibility(View.GONE);
        }
    }

    /*
   分享
    */
    public void showShare(String url){
        // A new dialog is built on each call; each button below dismisses it after acting.
        final Dialog dialog_share = new Dialog(ParticipateActivity.this,R.style.ShareDialogStyle);
        View view = LayoutInflater.from(ParticipateActivity.this).inflate(R.layout.share_dialog_content,null);
        ImageView cover = (ImageView) view.findViewById(R.id.share_cover);
        // url is used only for the cover preview; the fallback image is shown if the load fails.
        // The link that is actually shared is fixed in the share methods.
        Glide.with(ParticipateActivity.this).load(url).dontAnimate().error(R.mipmap.empty_img).into(cover);
        view.findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_share.dismiss();
            }
        });

        view.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTowechat();
                dialog_share.dismiss();
            }
        });

        view.findViewById(R.id.share_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTomoment();
                dialog_share.dismiss();
            }
        });

        dialog_share.setContentView(view);
        // Tapping outside the dialog or pressing back closes it without sharing.
        dialog_share.setCanceledOnTouchOutside(true);//外部点击取消
        dialog_share.setCancelable(true);
        dialog_share.show();
    }

    public void shareTowechat(){
        Platform.ShareParams sp = new Platform.ShareParams();
        // Shares a web page with fixed image, text, title and link; shareTomoment sends the same
        // values and differs only in the platform it picks.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl("http://files.example/user/app/share_url_img.png");
        sp.setText("30s标记专属于你的好音乐");
        sp.setTitle("Hey，给你发来一张音乐story");
        sp.setUrl("http://files.example/user/app/ForU.html");

        // The listener is set before share is called so that the result of this share is reported
        // by a toast.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(ParticipateActivity.this,"成功分享",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(ParticipateActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(ParticipateActivity.this,"取消分享",Toast.LENGTH_SHORT).show();
            }
        });

        wechat.share(sp);
    }

    public void shareTomoment(){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImageUrl("http://files.example/user/app/share_url_img.png");
        sp.setText("30s标记专属于你的好音乐");
        sp.setTitle("Hey，给你发来一张音乐story");
        sp.setUrl("http://files.example/user/app/ForU.html");

        // Same share parameters as shareTowechat, sent to the moments platform instead.
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(ParticipateActivity.this,"成功分享",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(ParticipateActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(ParticipateActivity.this,"取消分享",Toast.LENGTH_SHORT).show();
            }
        });

        wechat.share(sp);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id){

                // Only re-checks connectivity and toggles the layouts; it does not reload any
                // data.
                case R.id.button_refresh:
                    checkNetWork();
                    break;

                case R.id.contribute_btn:
                    // A user who is not logged in goes to the login screen. Otherwise
                    // SearchActivity opens with scene "mainpage" and mixSongId 0.
                    if(!MainActivity.instance.isLogin){
                        Intent intent = new Intent(ParticipateActivity.this,loginActivity.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(ParticipateActivity.this,SearchActivity.class);
                        Bundle b = new Bundle();
                        b.putString("scene","mainpage");
                        b.putInt("mixSongId",0);
                        intent.putExtras(b);
                        startActivity(intent);
                    }

                    break;

                default:break;
            }

        }
    };

    /*
    监测网络的函数
    */
    public void checkNetWork(){
        // Same layout toggle and warning dialog as onReceive and onResume; here it runs on demand
        // from the refresh button.
        if(netWorkChangeBroadcastReceiver.isNetConnected(ParticipateActivity.this)){
            layout_no_network.setVisibility(View.GONE);
            body_layout.setVisibility(View.VISIBLE);
        }else{
            layout_no_network.setVisibility(View.VISIBLE);
            body_layout.setVisibility(View.GONE);

            // Not cancelable, so the user must pick one of its two buttons. "去连网" opens the system
            // settings, and "知道了" just closes the dialog.
            final WarningDialog dialog = new WarningDialog.Builder(ParticipateActivity.this)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网",view -> {
                        Intent intent=null;
                        //先判断当前系统版本
                        if(android.os.Build.VERSION.SDK_INT>10){
                            // On SDK levels above 10 this opens the general settings screen;
                            // otherwise it opens the wireless settings screen.
                            intent = new Intent("android.settings.SETTINGS");
                        }else{
                            intent = new Intent("android.settings.WIRELESS_SETTINGS");
                        }
                        startActivity(intent);
                    })
                    .setNegativeButton("知道了",null)
                    .create();
            dialog.setCancelable(false);
            dialog.show();

        }
    }

    /**
     * Inner class, so it can reach the activity's layouts and start activities directly; the
     * activity also calls isNetConnected on it without a broadcast.
     */
    public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("debug","onReceive");
            // Called for each connectivity change while registered, that is, between onCreate and
            // onDestroy.
            boolean netConnected = isNetConnected(context);
            if (netConnected){
                layout_no_network.setVisibility(View.GONE);
                body_layout.setVisibility(View.VISIBLE);
            }else {
                layout_no_network.setVisibility(View.VISIBLE);
                body_layout.setVisibility(View.GONE);

                // Built the same way as the dialog in checkNetWork.
                final WarningDialog dialog = new WarningDialog.Builder(ParticipateActivity.this)
                        .setMessage("网络连接中断")
                        .setPositiveButton("去连网",view -> {
                            Intent intent2=null;
                            //先判断当前系统版本
                            if(android.os.Build.VERSION.SDK_INT>10){
                                intent2 = new Intent("android.settings.SETTINGS");
                            }else{
                                intent2 = new Intent("android.settings.WIRELESS_SETTINGS");
                            }
                            startActivity(intent2);
                        })
                        .setNegativeButton("知道了",null)
                        .create();
                dialog.setCancelable(false);
                dialog.show();
                dialog.dismiss();

            }
        }

        /**
         * Reports connected if any network in the array is in the CONNECTED state. It returns on
         * the first match, and returns false for an empty array or when none are connected.
         */
        public boolean isNetConnected(Context context) {
            ConnectivityManager connectManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getAllNetworkInfo gives one entry per network type known to ConnectivityManager.
            NetworkInfo[] nwInfoArray = connectManager.getAllNetworkInfo();
            for (int i = 0; i < nwInfoArray.length; i++) {
                NetworkInfo.State state = nwInfoArray[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return true;
                }
            }
            return false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in onCreate, so the receiver stays active even while
        // the activity is in the background.
        unregisterReceiver(netWorkChangeBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the check each time the screen returns to the foreground, for example after the
        // user comes back from the settings screen opened by the warning dialog.
        if(netWorkChangeBroadcastReceiver.isNetConnected(ParticipateActivity.this)){
            layout_no_network.setVisibility(View.GONE);
            body_layout.setVisibility(View.VISIBLE);
        }else{
            layout_no_network.setVisibility(View.VISIBLE);
            body_layout.setVisibility(View.GONE);

            // Built the same way as the dialog in checkNetWork, so each resume without a network
            // shows it again.
            final WarningDialog dialog = new WarningDialog.Builder(ParticipateActivity.this)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网",view -> {
                        Intent intent=null;
                        //先判断当前系统版本
                        if(android.os.Build.VERSION.SDK_INT>10){
                            intent = new Intent("android.settings.SETTINGS");
                        }else{
                            intent = new Intent("android.settings.WIRELESS_SETTINGS");
                        }
                        startActivity(intent);
                    })
                    .setNegativeButton("知道了",null)
                    .create();
            dialog.setCancelable(false);
            dialog.show();

        }
    }
}
