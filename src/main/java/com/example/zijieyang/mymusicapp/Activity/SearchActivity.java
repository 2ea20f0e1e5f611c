/*
 * Runs the song search screen: it loads the user's collected songs once on creation and runs paged
 * keyword searches against a JSON API, filling two sets of parallel lists that back two
 * RecyclerView adapters. Each HTTP call is queued by OkHttp; the callback posts a Runnable to a
 * main-thread Handler that appends results and then sends that same Handler a message, whose
 * handleMessage switches empty, error and result views. Failures retry up to twice before a toast.
 * A connectivity receiver, the refresh button and onResume each toggle the no-network layout and
 * may raise a dialog.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zijieyang.mymusicapp.Adapter.CollectMusicAdapter;
import com.example.zijieyang.mymusicapp.Adapter.SearchMusicAdapter;
import com.example.zijieyang.mymusicapp.Bean.CommentBean;
import com.example.zijieyang.mymusicapp.Bean.MusicInfo;
import com.example.zijieyang.mymusicapp.LoadingDialog;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.WarningDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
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

public class SearchActivity extends SwipeBackActivity {

    /**
     * Log tag shared by most log calls here; the collection callbacks log with an empty tag
     * instead.
     */
    private String TAG = "SearchActivity";

    /**
     * One client for both endpoints; initView sets its 5-second read and connect timeouts before
     * the first request goes out.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();
    public ImageButton close_btn,back_btn;
    public TextView cancel_btn,no_data_Text,nullText,like_text;
    public EditText search_edit;
    public SearchMusicAdapter searchMusicAdapter;
    public CollectMusicAdapter collectMusicAdapter;
    public LinearLayout likeSongsLayout;
    private LinearLayout aaContent;
    public RecyclerView likeSongsRecyclerView,searchSongsRecyclerView;
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy, so it is null
     * whenever no search screen exists.
     */
    public static SearchActivity instance = null;
    public RelativeLayout btn_start,layout_normal,layout_intro;
    /**
     * The five search lists are parallel: index i of each describes the same song, and the search
     * adapter holds these same list objects, so they are cleared or appended in place and never
     * reassigned.
     */
    public List<String> songNameList = new ArrayList<>();
    public List<String> singerNameList = new ArrayList<>();
    public List<String> coverList = new ArrayList<>();
    public List<String> playUrlList = new ArrayList<>();
    public ArrayList<Integer> mixSongIdList = new ArrayList<>();
    /**
     * Parallel lists for collected songs, shared in the same way with the collection adapter.
     */
    public List<String> toCollectSongNameList = new ArrayList<>();
    public List<String> toCollectSingerNameList = new ArrayList<>();
    public List<String> toCollectCoverUrlList = new ArrayList<>();
    public List<String> toCollectPlayUrlList = new ArrayList<>();
    public ArrayList<Integer> toCollectMixSongId  = new ArrayList<>();
    /**
     * page is the 1-based search page sent to the server; status and likeStatus keep the server's
     * status field from the latest search and collection replies, and 1 is read as success.
     */
    public int page,status,likeStatus;
    private int failTimes,likeFailTimes;//连续失败的次数
    //搜索连不上网络或服务器出错：关掉加载框并提示
    private Runnable loadFail = new Runnable() {
        @Override
        public void run() {
            loadingDialog_search.dismiss();
            Toast.makeText(SearchActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * isFirstData marks that the reply being handled belongs to page 1 of a new keyword;
     * dataIsEmpty records that the latest page came back with no items.
     */
    public boolean isFirstData = true;
    public boolean dataIsEmpty = false;
    public ImageView no_data_img;
    public View like_line;
    public LinearLayout no_network_Layout;
    private Button button_refresh;
    private NetWorkChangeBroadcastReceiver netWorkChangeBroadcastReceiver;
    private IntentFilter intentFilter;
    private LoadingDialog loadingDialog_search,loadingDialog_like;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Set before initView so the static handle exists before any adapter is built with this
        // activity.
        instance = this;
        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        NewScreenUtils.initSystemBar(aaContent);
        intentFilter= new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkChangeBroadcastReceiver =new NetWorkChangeBroadcastReceiver();
        // Registered receivers get onReceive on the main thread, so it cannot run until this
        // onCreate returns and initView has bound the views it changes.
        registerReceiver(netWorkChangeBroadcastReceiver, intentFilter);
        loadingDialog_like = new LoadingDialog(this);
        loadingDialog_like.setCancelable(false);
        initView();
        // Needs MainActivity.instance to be non-null here; the collection load starts as soon as
        // the screen is created, after initView has set the client timeouts and built the adapter
        // whose lists it fills.
        collectToLike(MainActivity.instance.user_id,MainActivity.instance.token);
    }

    public void initView(){
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        close_btn = (ImageButton) findViewById(R.id.close_btn);
        cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        search_edit = (EditText) findViewById(R.id.search_edit);
        likeSongsLayout = (LinearLayout) findViewById(R.id.likeSongsLayout);
        likeSongsRecyclerView = (RecyclerView) findViewById(R.id.likeSongsRecyclerView);
        searchSongsRecyclerView = (RecyclerView) findViewById(R.id.searchSongsRecyclerView);
        layout_normal = (RelativeLayout) findViewById(R.id.layout_normal);
        layout_intro = (RelativeLayout) findViewById(R.id.layout_intro);
        btn_start = (RelativeLayout) findViewById(R.id.btn_start);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        like_text = (TextView) findViewById(R.id.like_text);
        like_line = findViewById(R.id.like_line);
        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        no_data_Text = (TextView) findViewById(R.id.no_data_Text);
        nullText = (TextView) findViewById(R.id.nullText);
        button_refresh = (Button)findViewById(R.id.button_refresh);
        no_network_Layout = (LinearLayout)findViewById(R.id.no_network_Layout);

        button_refresh.setOnClickListener(click);
        search_edit.setOnClickListener(click);
        cancel_btn.setOnClickListener(click);
        close_btn.setOnClickListener(click);
        btn_start.setOnClickListener(click);
        back_btn.setOnClickListener(click);

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action starts a search; returning false leaves the event
                // unconsumed so the keyboard still does its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    Log.d(TAG, "键盘");
                    // An empty keyword is ignored. Otherwise the page number, flags and all five
                    // result lists are reset before page 1 is requested, so old results are never
                    // mixed with the new keyword.
                    if (!search_edit.getText().toString().equals("")) {
                        page = 1;
                        isFirstData = true;
                        dataIsEmpty = false;
                        songNameList.clear();
                        singerNameList.clear();
                        coverList.clear();
                        mixSongIdList.clear();
                        playUrlList.clear();
                        onPostSearch();
                        // Created after the request is queued, but this is safe in order: replies
                        // reach searchHandler on the main thread, which cannot run them until this
                        // listener returns, so the dialog is already shown when they dismiss it.
                        loadingDialog_search = new LoadingDialog(SearchActivity.this);
                        loadingDialog_search.setCancelable(false);
                        loadingDialog_search.show();
                    }
                }
                return false;
            }
        });
        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus switches to search mode: the likes list and its header hide, the
                // search list shows, and the field narrows to 240 pixels to make room for the
                // cancel button.
                if (hasFocus){
                    cancel_btn.setVisibility(View.VISIBLE);
                    like_text.setVisibility(View.GONE);
                    like_line.setVisibility(View.GONE);
                    no_data_img.setVisibility(View.GONE);
                    likeSongsRecyclerView.setVisibility(View.GONE);
                    searchSongsRecyclerView.setVisibility(View.VISIBLE);
                    search_edit.setWidth(240);
                }
            }

        });

        likeSongsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        collectMusicAdapter = new CollectMusicAdapter(this,toCollectSongNameList,toCollectSingerNameList,toCollectCoverUrlList,toCollectMixSongId,toCollectPlayUrlList);
        likeSongsRecyclerView.setAdapter(collectMusicAdapter);

        searchSongsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchMusicAdapter = new SearchMusicAdapter(this,songNameList,singerNameList,coverList,mixSongIdList,playUrlList);
        searchSongsRecyclerView.setAdapter(searchMusicAdapter);

        searchSongsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // Asks for the next page only once scrolling has stopped with the last row fully
                // in view; with 20 rows that means position 19, so page goes from 1 to 2 and the
                // new rows are appended to the same lists.
                if (newState==RecyclerView.SCROLL_STATE_IDLE&& layoutManager.findLastCompletelyVisibleItemPosition()==layoutManager.getItemCount()-1){
                    page++;
                    onPostSearch();
                }
            }
        });
    }


    /**
     * Sends the current keyword text and page as JSON built from CommentBean and appends the
     * reply's items. It is called for a new keyword, for scroll paging and again from its own
     * failure callback, and each call re-reads the keyword field and page at that moment.
     */
    public void onPostSearch() {
        Log.d(TAG, "进入到Post函数");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        CommentBean commentBean = new CommentBean();
        commentBean.setKeyword(search_edit.getText().toString());
        commentBean.setPage(page);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(commentBean);
        Log.d(TAG, "jsonStr:" + jsonStr);
        RequestBody body = RequestBody.create(JSON, jsonStr );
        Request request = new Request.Builder()
                .post(body)
                .url("http://music-api.example/music/search")
                .build();
        final Call call = mHttpClient.newCall(request);
        // enqueue already runs the call on OkHttp's own threads; the extra thread only starts that
        // enqueue.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "onPostSearch onFailure: ");
                            // failTimes counts failures in a row and is reset by any response, so
                            // with it starting at 0 the request is tried at most three times:
                            // failures one and two retry, the third posts loadFail. No retry
                            // happens once the activity is finishing.
                            if (++failTimes < 3 && !isFinishing()) {
                                onPostSearch();
                            } else {
                                searchHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response"+page);
                            failTimes = 0;
                            // A non-2xx reply posts loadFail without parsing; its body is closed
                            // so the connection is released.
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功"+page);
                                String res = response.body().string();
                                Log.d(TAG, "res:page:" + res);
                                MusicInfo info = new Gson().fromJson(res, MusicInfo.class);
                                // Parsing happens on the callback thread, but the lists shared
                                // with the adapter are changed only inside this posted Runnable on
                                // the main thread.
                                searchHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        status = info.getStatus();
                                        for(int i=0;i<info.getData().size();i++){
                                            songNameList.add(info.getData().get(i).getSong_name());
                                            singerNameList.add(info.getData().get(i).getSinger_name());
                                            coverList.add(info.getData().get(i).getCover());
                                            mixSongIdList.add(info.getData().get(i).getMixsongid());
                                            playUrlList.add(info.getData().get(i).getPlay_url());
                                        }
                                        // An empty page sets dataIsEmpty so handleMessage can tell
                                        // the user that later pages have run out.
                                        if(info.getData().size() == 0){
                                            Log.d(TAG, "onResponse: 数据为空了！！！！");
                                            dataIsEmpty = true;
                                        }
                                        Message msg = new Message();
                                        // Sent to the same Handler after the lists are filled, so
                                        // handleMessage always sees the new rows and status.
                                        searchHandler.sendMessage(msg);
                                    }
                                });
                            } else {
                                response.body().close();
                                searchHandler.post(loadFail);
                            }
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        t.start();

    }

    /**
     * Built with the no-argument constructor while the activity is being created, so it is tied to
     * the main thread's looper; every UI change from the search reply happens here.
     */
    private Handler searchHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "searchHandler: " + page);
            loadingDialog_search.dismiss();

            // With status 1, an empty result on the first page hides both lists and shows the
            // no-data text; on later pages an empty result only shows a toast, because rows from
            // earlier pages are still on screen.
            if (status == 1){
                if (isFirstData==true){
                    if (mixSongIdList.size() == 0){
                        likeSongsRecyclerView.setVisibility(View.GONE);
                        searchSongsRecyclerView.setVisibility(View.GONE);
                        no_data_Text.setVisibility(View.VISIBLE);
                        nullText.setVisibility(View.GONE);
                    }
                }
                else {
                    if (dataIsEmpty){
                        Toast.makeText(SearchActivity.this,"暂时没有更多了",Toast.LENGTH_SHORT).show();
                    }
                }

                if(searchMusicAdapter != null){
                    searchMusicAdapter.notifyDataSetChanged();
                }
                // Cleared after the first successful reply, so the next pages take the later-page
                // branch.
                isFirstData = false;
            }
            else{
                // Any status other than 1 hides both lists and shows the null text instead of
                // results.
                likeSongsRecyclerView.setVisibility(View.GONE);
                searchSongsRecyclerView.setVisibility(View.GONE);
                nullText.setVisibility(View.VISIBLE);
                no_data_Text.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fetches the user's collected songs. The request carries user_id as a quoted string, the
     * current time, and a key made from the time plus the token.
     */
    public void collectToLike(final int user_id, final String token) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The time is formatted to the second in the GMT+08 zone, so it is the same on every
        // device clock zone; the same string is sent as time and hashed into key.
        SimpleDateFormat CurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CurrentTime.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = CurrentTime.format(new Date());
        String str = time+token;
        // key is the lowercase hex MD5 of time followed by token, from MainActivity.md5.
        String key = MainActivity.md5(str);
        key = key.toLowerCase();
        // The JSON is built by string concatenation, so user_id goes out as a quoted string rather
        // than a number.
        String jsonStr = "{\"user_id\":\"" + user_id + "\"," +"\"time\":\"" + time +"\"," + "\"key\":" + "\"" + key + "\"}";
        Log.d(TAG,"collectToLike:"+jsonStr);
        RequestBody body = RequestBody.create(JSON, jsonStr);

        FormEncodingBuilder encodingBuilder = new FormEncodingBuilder();
        Request request = new Request.Builder()
                .post(body)
                .url("http://music-api.example/music/getcollection")
                .build();
        final Call call = mHttpClient.newCall(request);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "搜索喜欢的歌 onFailure: ");
                            // Same retry rule as the search, with its own counter: at most three
                            // tries, then the collection dialog is dismissed and a toast is shown.
                            if (++likeFailTimes < 3 && !isFinishing()) {
                                collectToLike(user_id, token);
                            } else {
                                likeHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog_like.dismiss();
                                        Toast.makeText(SearchActivity.this,"无法连接网络",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.i("", "进入到response");
                            likeFailTimes = 0;
                            // Only successful replies are handled; for other codes nothing is
                            // posted, so likeHandler does not run.
                            if (response.isSuccessful()) {
                                Log.i("", "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "like res" + res);
                                MusicInfo info = new Gson().fromJson(res, MusicInfo.class);
                                // Like the search path, the collection lists are changed only on
                                // the main thread, and the message sent at the end makes
                                // likeHandler run after they are filled.
                                likeHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        likeStatus = info.getStatus();
                                        for(int i=0;i<info.getData().size();i++){
                                            toCollectSongNameList.add(info.getData().get(i).getSong_name());
                                            toCollectSingerNameList.add(info.getData().get(i).getSinger_name());
                                            // Collected songs take their cover from the cover_url
                                            // field, while search results use the cover field of
                                            // the same MusicInfo items.
                                            toCollectCoverUrlList.add(info.getData().get(i).getCover_url());
                                            toCollectMixSongId.add(info.getData().get(i).getMixsongid());
                                            toCollectPlayUrlList.add(info.getData().get(i).getPlay_url());
                                        }
                                        Message msg = new Message();
                                        likeHandler.sendMessage(msg);
                                    }
                                });
                            }
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private Handler likeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog_like.dismiss();
            // With status 1 and no collected songs, both lists hide and the empty-collection image
            // shows; any other status shows the null text instead.
            if (likeStatus == 1){
                if (toCollectMixSongId.size() == 0){
                    likeSongsRecyclerView.setVisibility(View.GONE);
                    searchSongsRecyclerView.setVisibility(View.GONE);
                    no_data_img.setVisibility(View.VISIBLE);
                    nullText.setVisibility(View.GONE);
                }
                if(collectMusicAdapter != null){
                    collectMusicAdapter.notifyDataSetChanged();
                }
            }
            else{
                likeSongsRecyclerView.setVisibility(View.GONE);
                searchSongsRecyclerView.setVisibility(View.GONE);
                nullText.setVisibility(View.VISIBLE);
                no_data_img.setVisibility(View.GONE);
            }


        }
    };


    /**
     * One listener serves every clickable view here and branches on the view id.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.button_refresh:
                    checkNetWork();
                    break;
                case R.id.cancel_btn:
                    // Cancel goes back to the collection view: it hides the search list and its
                    // messages, widens the field back to 340 pixels, drops focus and clears the
                    // text, then shows either the likes list or the empty image depending on
                    // whether any collected songs were loaded.
                    cancel_btn.setVisibility(View.GONE);
                    like_text.setVisibility(View.VISIBLE);
                    like_line.setVisibility(View.VISIBLE);
                    likeSongsRecyclerView.setVisibility(View.VISIBLE);
                    searchSongsRecyclerView.setVisibility(View.GONE);

                    no_data_Text.setVisibility(View.GONE);
                    nullText.setVisibility(View.GONE);
                    search_edit.setWidth(340);
                    search_edit.clearFocus();
                    search_edit.setText("");
                    if(toCollectMixSongId.size() == 0){
                        likeSongsRecyclerView.setVisibility(View.GONE);
                        no_data_img.setVisibility(View.VISIBLE);
                    }
                    else {
                        likeSongsRecyclerView.setVisibility(View.VISIBLE);
                        no_data_img.setVisibility(View.GONE);
                    }
                    break;
                case R.id.search_edit:
                    // Tapping the field sets up search mode like the focus listener, and also
                    // hides any empty or error message left from an earlier search.
                    cancel_btn.setVisibility(View.VISIBLE);
                    like_text.setVisibility(View.GONE);
                    like_line.setVisibility(View.GONE);
                    likeSongsRecyclerView.setVisibility(View.GONE);
                    searchSongsRecyclerView.setVisibility(View.VISIBLE);
                    no_data_img.setVisibility(View.GONE);
                    no_data_Text.setVisibility(View.GONE);
                    nullText.setVisibility(View.GONE);
                    search_edit.setWidth(240);
                    break;
                // Close and back both just finish the activity.
                case R.id.close_btn:
                    SearchActivity.this.finish();
                    break;
                case R.id.back_btn:
                    SearchActivity.this.finish();
                    break;
                case R.id.btn_start:
                    // Leaving the intro page shows the normal layout with the likes section.
                    layout_intro.setVisibility(View.GONE);
                    layout_normal.setVisibility(View.VISIBLE);
                    likeSongsLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Refresh only checks connectivity and toggles the layouts; it does not resend either request.
     */
    public void checkNetWork(){
        if(netWorkChangeBroadcastReceiver.isNetConnected(SearchActivity.this)){
            no_network_Layout.setVisibility(View.GONE);
            likeSongsLayout.setVisibility(View.VISIBLE);
        }
        else {
            no_network_Layout.setVisibility(View.VISIBLE);
            likeSongsLayout.setVisibility(View.GONE);
            WarningDialog warningDialog = new WarningDialog.Builder(SearchActivity.this)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网", v -> {
                        Intent intent = null;
                        // On API levels above 10 the button opens the general settings screen, and
                        // on older ones the wireless settings screen.
                        if (Build.VERSION.SDK_INT > 10) {
                            intent = new Intent(Settings.ACTION_SETTINGS);
                        } else {
                            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        }
                        startActivity(intent);
                    }).setNegativeButton("知道了", null).create();
            // Not cancelable, so it can only be closed through one of its two buttons.
            warningDialog.setCancelable(false);
            warningDialog.show();
        }
    }

    /**
     * Inner class, so it can change this activity's views directly; it is registered for
     * connectivity changes in onCreate and unregistered in onDestroy.
     */
    public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("debug","onReceive");
            // A connected network restores the likes section and hides the no-network layout;
            // otherwise the no-network layout is shown instead.
            if (isNetConnected(context)) {
                no_network_Layout.setVisibility(View.GONE);
                likeSongsLayout.setVisibility(View.VISIBLE);
            } else {
                no_network_Layout.setVisibility(View.VISIBLE);
                likeSongsLayout.setVisibility(View.GONE);
                WarningDialog warningDialog = new WarningDialog.Builder(SearchActivity.this)
                        .setMessage("网络连接中断")
                        .setPositiveButton("去连网", v -> {
                            Intent intent1 = null;
                            if (Build.VERSION.SDK_INT > 10) {
                                intent1 = new Intent(Settings.ACTION_SETTINGS);
                            } else {
                                intent1 = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            }
                            startActivity(intent1);
                        }).setNegativeButton("知道了", null).create();
                warningDialog.setCancelable(false);
                warningDialog.show();
                warningDialog.dismiss();

            }

        }

        /**
         * 检查当前网络是否可用
         */
        public boolean isNetConnected(Context context) {
            // Returns true as soon as any network reports CONNECTED; if the list is empty or none
            // is connected it returns false.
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
     * 选中一首歌：投稿页换歌时（为结果打开）交回给它，否则打开投稿页
     */
    public void pick(Intent intent) {
        // getCallingActivity is non-null only when this screen was started for a result. In that
        // case the intent goes back as RESULT_OK data and the screen closes; otherwise the intent
        // is started as a new screen and this one stays open.
        if (getCallingActivity() == null) {
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; clearing instance afterwards stops the
        // finished activity from being reached through the static field.
        unregisterReceiver(netWorkChangeBroadcastReceiver);
        instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the slide animations for the transition that is taking the activity off screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume as well, so coming back from the settings screen updates the
        // layouts without waiting for a connectivity broadcast.
        if (netWorkChangeBroadcastReceiver.isNetConnected(SearchActivity.this)) {
            no_network_Layout.setVisibility(View.GONE);
            likeSongsLayout.setVisibility(View.VISIBLE);
        } else {
            no_network_Layout.setVisibility(View.VISIBLE);
            likeSongsLayout.setVisibility(View.GONE);
            WarningDialog warningDialog = new WarningDialog.Builder(SearchActivity.this)
                    .setMessage("网络连接中断")
                    .setPositiveButton("去连网", v -> {
                        Intent intent1 = null;
                        if (Build.VERSION.SDK_INT > 10) {
                            intent1 = new Intent(Settings.ACTION_SETTINGS);
                        } else {
                            intent1 = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        }
                        startActivity(intent1);
                    }).setNegativeButton("知道了", null).create();
            warningDialog.setCancelable(false);
            warningDialog.show();
        }
    }
}
