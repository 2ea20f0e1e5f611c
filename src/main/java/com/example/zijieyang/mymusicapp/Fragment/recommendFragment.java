/*
 * Shows the community recommendation feed as a two-column grid of cards, fetched one page at a
 * time from a JSON POST endpoint. onPost signs each request with an MD5 key built from the current
 * GMT+08 time and the user's token. The network callback parses the reply and posts to
 * testHandler, which appends one entry per card to a set of parallel lists on the looper thread.
 * It then sends a TEST message to the same handler, which decides between retrying, showing a
 * toast and the refresh button, or just refreshing the adapter. Scrolling to the last card
 * requests the next page, guarded by isLoading.
 */
package com.example.zijieyang.mymusicapp.Fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.SearchActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Adapter.RecommendAdapter;
import com.example.zijieyang.mymusicapp.Adapter.TabAdapter;
import com.example.zijieyang.mymusicapp.Bean.RecommendBackDataBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendDataBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendItemBean;
import com.example.zijieyang.mymusicapp.LoadingDialog;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.ScreenUtils;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * recommendFragment:展示首页的推荐页面
 *
 * 介绍：recommendFragment展示卡片列表，滑动到底部时加载下一页；
 *      页面上方有投稿入口，点击后进入搜索歌曲页面（未登录时进入登录页面）
 *
 * 界面组成：刷新按钮，投稿入口按钮，卡片列表。
 *
 * 基本功能：通过OkHttp框架post获得Json数据，然后通过获取的数据填充卡片列表界面
 *
 */



public class recommendFragment extends Fragment {
    private RecyclerView recyclerView_recommend;
    public RecommendAdapter recommendAdapter;
    public Button refresh_btn;
    public LoadingDialog loadingDialog;
    private String TAG = "recommendFragment";
    /**
     * Shared by every onPost call; onCreateView sets 5-second read and connect timeouts on it
     * before the first request.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();// 声明OKhttp
    /**
     * Status code from the most recent successful HTTP reply; testHandler treats 0 as a
     * server-side failure and anything else as success.
     */
    private int status = 0;
    public ImageButton contribute_btn ;
    public boolean isCreated = false;       //判断该fragment是否被创建
    /**
     * The lists from here to timeToNowList are parallel: for every card the success path appends
     * exactly one value to each, so index i refers to the same card in all of them and is what the
     * adapter indexes by.
     */
    public ArrayList<String> nickNameList = new ArrayList<>();//用户昵称列表
    public ArrayList<String> songNameList = new ArrayList<>();//歌名列表
    public List<RecommendItemBean> itemList;
    public ArrayList<String> previewUrlList = new ArrayList<>();//歌曲预览链接列表
    public ArrayList<String> storyList = new ArrayList<>();//故事列表
    public ArrayList<String> headUrlList = new ArrayList<>();//头像链接列表
    public ArrayList<String> videoUrlList = new ArrayList<>(); //视频链接列表
    public ArrayList<Integer> cardIdList = new ArrayList<>();//卡片ID列表
    public ArrayList<Integer> mixSongIdList = new ArrayList<>();//歌曲id列表
    public ArrayList<Integer> auditList = new ArrayList<>(); //是否被审核通过列表
    public ArrayList<Integer> dianZanNumList = new ArrayList<>();//点赞数量列表
    public ArrayList<String> timeToNowList = new ArrayList<>();//距离现在的时间列表


    /**
     * Message what-codes for newHandler; each names which list the message payload is appended to,
     * and TEST is the code onPost's success path sends to testHandler.
     */
    public final int NICK_NAME_LIST = 0;//昵称标志位
    public final int SONG_NAME_LIST = 1;//歌名标志位
    public final int SINGER_NAME_LIST = 2;//歌手名标志位
    public final int HEAD_URL_LIST = 3;//头像连接标志位
    public final int PREVIEW_URL_LIST = 4;//歌曲预览链接标志位
    public final int STORY_LIST = 5;//故事列表标志位
    public final int VIDEO_URL_LIST = 6;//视频链接列表标志位
    public final int TEST = 7;//测试数据标志位
    public final int POST_FAIL = 8;//请求失败次数标志位
    /**
     * Counts consecutive replies whose status is 0; the first triggers an automatic re-post, the
     * second shows the failure toast, and any non-zero status resets it.
     */
    public int postFail = 0;
    /**
     * Sent as the request's page field; the scroll listener increments it before loading more,
     * while the refresh button re-posts the same page.
     */
    public int pageNum = 0; //加载页数
    public boolean dataIsEmpty = false; //返回的数据是否为空
    /**
     * Set when a next-page load starts and cleared by testHandler or loadFail, so repeated idle
     * scroll events at the bottom do not start overlapping page requests.
     */
    public boolean isLoading = false; //下一页是否正在加载
    /**
     * Counts consecutive transport failures (no HTTP reply at all); it goes back to 0 only when
     * onResponse is reached.
     */
    private int failTimes = 0; //连续连不上网络的次数

    /**
     * Appends the list carried in msg.obj to the list matching msg.what and then refreshes the
     * adapter; codes without a case, such as SINGER_NAME_LIST or TEST, only trigger the refresh.
     * Its only feed is sendToHandler.
     */
    private Handler newHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case NICK_NAME_LIST:
                    nickNameList.addAll((List<String>) msg.obj);
                    break;
                case SONG_NAME_LIST:
                    songNameList.addAll((List<String>) msg.obj);
                    break;
                case HEAD_URL_LIST:
                    headUrlList.addAll((List<String>) msg.obj);
                    break;
                case STORY_LIST:
                    storyList.addAll((List<String>)msg.obj);
                    break;
                case PREVIEW_URL_LIST:
                    previewUrlList.addAll((List<String>)msg.obj);
                    break;
                case VIDEO_URL_LIST:
                    videoUrlList.addAll((ArrayList<String>)msg.obj);
                    break;
                default:
                    break;
            }
            recommendAdapter.notifyDataSetChanged();
            Log.d(TAG, "昵称"+nickNameList);
            Log.d(TAG, "歌名"+songNameList);
            Log.d(TAG, "故事"+storyList);
        }
    };

    /**
     * Builds the views, starts the first page request and then creates the adapter. The request's
     * result is handled through testHandler on the looper thread, so it runs after this method has
     * returned and initData has set recommendAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_recommend, null);
        recyclerView_recommend = v.findViewById(R.id.recyclerView_recommend);
        refresh_btn = v.findViewById(R.id.refresh_btn);
        contribute_btn = v.findViewById(R.id.contribute_btn);
        refresh_btn.setOnClickListener(onClick);
        contribute_btn.setOnClickListener(onClick);
        //标签栏：投稿页的六个标签，点击进入标签页
        RecyclerView tab_recyclerView = v.findViewById(R.id.tab_recyclerView);
        tab_recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The six tab labels are fixed here; TabAdapter receives them in this order.
        tab_recyclerView.setAdapter(new TabAdapter(getContext(), Arrays.asList("MV片段", "音乐现场", "弹唱翻唱", "ACG", "影视BGM", "壁纸动图")));

        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        // The first request uses pageNum as it stands, which is 0 for a newly created fragment.
        onPost(MainActivity.instance.user_id,MainActivity.instance.token);
        initData();

        return v;
    }

    /***
     * 该方法向服务器发送post请求，获取推荐页面卡片相关信息
     * @param user_id 用户id
     * @param token 用户token，与时间一起生成key
     */
    public void onPost(final int user_id, String token){
        Log.d(TAG, "进入到Post函数");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Always sent empty, so the request lists no already-seen cards.
        ArrayList<Integer> scanedList = new ArrayList<>();
        // The time string and the key are derived together. The time is formatted as
        // year-month-day hours:minutes:seconds in GMT+08, that exact string is concatenated with
        // the token, and the MD5 of the result is lowercased to form the key. The server receives
        // both time and key so it can recompute the same value.
        SimpleDateFormat format_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        android.icu.util.TimeZone tz_shanghai = android.icu.util.TimeZone.getTimeZone("GMT+08");
        format_day.setTimeZone(tz_shanghai);
        final String time = format_day.format(new Date());
        String time_tok = time + token;
        final String key = MainActivity.md5(time_tok).toLowerCase();
        RecommendDataBean recommendDataBean = new RecommendDataBean();
        recommendDataBean.setUser_id(user_id);
        recommendDataBean.setTime(time);
        recommendDataBean.setKey(key);
        recommendDataBean.setPage(pageNum);
        recommendDataBean.setScene("community");
        RecommendDataBean.Filter filter = new RecommendDataBean.Filter();
        recommendDataBean.setFilter(filter);
        recommendDataBean.setScaned(scanedList);
        Gson gson = new Gson();
        final String jsonStr = gson.toJson(recommendDataBean);
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody requestBody = RequestBody.create(JSON,jsonStr);
        Request request = new Request.Builder()
                .post(requestBody)
                .url("http://api.example/card/community_recomm")
                .build();
        // enqueue runs the call on OkHttp's own worker threads, so onFailure and onResponse never
        // run on the UI thread; every change to views or lists is therefore posted through
        // testHandler.
        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "recommentFragment onFailure: ");
                            // ++failTimes counts this failure before the comparison. The first and
                            // second consecutive failures (counts 1 and 2) re-post at once, and
                            // the third shows the failure UI. A re-post is skipped once the
                            // fragment is no longer attached.
                            if (++failTimes < 3 && isAdded()) {
                                onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                            } else {
                                testHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            // A reply of any HTTP code counts as reaching the server, so the
                            // transport-failure counter restarts here even if the code is not 2xx.
                            failTimes = 0;
                            if(response.isSuccessful()){
                                Log.d(TAG, "进入到response成功");
                                // The body can be read only once, so it is kept in res for both
                                // logging and parsing.
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                Gson gson = new Gson();
                                RecommendBackDataBean recommendBackDataBean = gson.fromJson(res,RecommendBackDataBean.class);
                                // Parsing happens on the OkHttp thread, but the lists, status and
                                // dataIsEmpty are changed on the handler's looper thread so the
                                // adapter is never modified from another thread.
                                testHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        status = recommendBackDataBean.getStatus();            //获取返回状态
                                        // An empty data array marks the end of the feed;
                                        // testHandler uses this to show the "no more" toast
                                        // instead of treating it as an error.
                                        dataIsEmpty = recommendBackDataBean.getData().size() == 0;
                                        // Each card adds one value to each of the eleven lists in
                                        // the same pass, which keeps their indexes aligned; a page
                                        // of 6 cards grows every list by exactly 6.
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
                                            dianZanNumList.add(recommendBackDataBean.getData().get(i).getCollect_count());
                                            timeToNowList.add(recommendBackDataBean.getData().get(i).getTime_to_now());
                                        }
                                        // Queued after this runnable, so testHandler.handleMessage
                                        // sees the status and lists already updated.
                                        Message testMessage = new Message();
                                        testMessage.what = TEST;
                                        testHandler.sendMessage(testMessage);
                                    }
                                });
                            } else {
                                // On a non-2xx reply the body is closed unread to release the
                                // connection before the failure UI is shown.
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

    /**
     * Runs after every parsed reply (via the TEST message) and carries the runnables posted by
     * onPost. Because it is created in a field initializer, it is bound to the looper of the
     * thread that constructs the fragment.
     */
    private Handler testHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply can arrive after the user has left the page; toasts and view changes need
            // an attached context, so nothing is done then.
            if (!isAdded()) {   //页面已经不在了
                return;
            }
            isLoading = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Example: a first reply with status 0 makes postFail 1 and re-posts the same page. If
            // that reply is also 0, postFail reaches 2 and the toast and refresh button appear
            // instead of another request.
            if (status == 0){
                postFail ++;
                if (postFail>=2){
                    Toast.makeText(getContext(),"加载失败",Toast.LENGTH_SHORT).show();
                    refresh_btn.setVisibility(View.VISIBLE);
                }else {
                    onPost(MainActivity.instance.user_id,MainActivity.instance.token);
                }
            }else {
                postFail = 0;
                if (dataIsEmpty) {  //这一页没有数据了
                    Toast.makeText(getContext(),"暂时没有更多了",Toast.LENGTH_SHORT).show();
                }
            }
            // Runs in every branch, so cards appended by this reply are displayed even when the
            // status was 0.
            recommendAdapter.notifyDataSetChanged();
            Log.d(TAG, "昵称"+nickNameList);
            Log.d(TAG, "歌名"+songNameList);
            Log.d(TAG, "故事"+storyList);
            Log.d(TAG, "头像"+headUrlList);
            Log.d(TAG, "封面"+previewUrlList);
        }
    };

    //连不上网络或服务器出错：关掉加载框，提示加载失败，显示刷新按钮
    private Runnable loadFail = new Runnable() {
        @Override
        public void run() {
            // Posted from OkHttp callbacks that may fire after detachment; getContext and the
            // button are touched only while attached. Clearing isLoading lets a later scroll to
            // the bottom try again.
            if (isAdded()) {
                isLoading = false;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                refresh_btn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles both header buttons: refresh re-requests the current page behind a loading dialog,
     * and contribute opens the song search, or login when the user is not logged in.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.refresh_btn:
                    // The button is hidden while the request runs and made visible again only by a
                    // failure path; the dialog cannot be cancelled by the user and is dismissed by
                    // testHandler or loadFail.
                    refresh_btn.setVisibility(View.GONE);
                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.show();
                    loadingDialog.setCancelable(false);
                    onPost(MainActivity.instance.user_id,MainActivity.instance.token);
                    break;
                case  R.id.contribute_btn:
                    // Reads the login flag from MainActivity.instance at click time, so a login
                    // finished elsewhere takes effect on the next tap.
                    if (!MainActivity.instance.isLogin){
                        Intent intent = new Intent(getContext(), loginActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getContext(), SearchActivity.class);
                        Bundle bundle = new Bundle();
                        // Opens search in the "mainpage" scene with mixSongId 0, meaning no song
                        // is preselected by this page.
                        bundle.putString("scene","mainpage");
                        bundle.putInt("mixSongId",0);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attaches the adapter over the parallel lists, a two-column grid, the load-more scroll
     * listener and the item spacing. Called once from onCreateView after the first onPost.
     */
    public void initData(){

        recommendAdapter = new RecommendAdapter(getContext(),nickNameList,songNameList,headUrlList,storyList,previewUrlList,videoUrlList,cardIdList,mixSongIdList,auditList,dianZanNumList,timeToNowList,0,0);
        recyclerView_recommend.setAdapter(recommendAdapter);
        recyclerView_recommend.setLayoutManager(new GridLayoutManager(getContext(),2));
        recyclerView_recommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView_recommend.getLayoutManager();
                // Glide image requests are paused while the list is dragged or flinging and
                // resumed when it comes to rest, and only a resting list is checked for reaching
                // the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    Glide.with(getContext()).resumeRequests();
                    // Example: with 12 cards, a fully visible position 11 equals 12 - 1, so
                    // pageNum goes up by one and that page is requested. With no cards, both sides
                    // are -1 (NO_POSITION), so an idle scroll also triggers a request.
                    if (gridLayoutManager.findLastCompletelyVisibleItemPosition() == gridLayoutManager.getItemCount() -1 && !isLoading) {//滑动到底，上一页已加载完
                        isLoading = true;
                        pageNum += 1;
                        onPost(MainActivity.instance.user_id,MainActivity.instance.token);
                    }
                }else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {//正在拖动
                    Glide.with(getContext()).pauseRequests();
                }else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {//惯性滑动被fling
                    Glide.with(getContext()).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //设置间隔
        recyclerView_recommend.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // All offsets are in pixels and applied to every item: 15 above, 30 below.
                outRect.top = 15;
                outRect.bottom = 30;
                outRect.left = (ScreenUtils.px2dp(ScreenUtils.getScreenWidth(getContext())) - 350) / 3;
                outRect.right =(ScreenUtils.px2dp(ScreenUtils.getScreenWidth(getContext())) - 350) / 3;
                // These later assignments replace the screen-width-based values from the two lines
                // above, so each item's effective horizontal offset is 8 on each side.
                outRect.left = 8;
                outRect.right = 8;

                Log.d(TAG, "屏幕宽度px:-----》 " + ScreenUtils.getScreenWidth(getContext()));
                Log.d(TAG, "屏幕宽度dp:-----》 " + ScreenUtils.px2dp(ScreenUtils.getScreenWidth(getContext())));
                Log.d(TAG, " 社区item位置:------》 "+outRect.left);
            }


        });

    }

    /**
     * Wraps an object and a what-code in a Message for newHandler, which appends the object to the
     * matching list. The object must be a list of strings for the list codes, or the handler's
     * cast fails.
     */
    public void sendToHandler(Object object,Integer what){
        Message message = new Message();
        message.obj = object;
        message.what = what;
        newHandler.sendMessage(message);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are only logged, and only once isCreated has been set to true.
        if (!isCreated){
            return;
        }
        if(isVisibleToUser)
        {
            Log.d(TAG, "fragment被显示");
        }
        else
        {
            Log.d(TAG, "fragment被隐藏");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts paging back to the first page; the card lists are fields of this instance and are
        // not cleared here.
        pageNum = 0;
    }
}
