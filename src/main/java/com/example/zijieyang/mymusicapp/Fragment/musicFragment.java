/*
 * Shows a swipeable stack of recommended song cards, each with a looping video, and lets the user
 * like, dislike, comment on, collect and filter them. Card data comes back from a JSON POST and is
 * unpacked on the main thread into parallel lists, where position 0 is always the top card; swipes
 * drop position 0 and fetch more when few remain. Network callbacks never touch views themselves
 * but post to Handlers (testHandler, commentHandler, newHandler) that update the lists and the
 * adapters. Most requests are signed with the user id, a GMT+08 time string and a key built from
 * that time and the token. The playback position is polled each second into musicSeekTime, sent to
 * and returned from the detail screen, and used to resume the video in onResume and
 * setUserVisibleHint.
 */
package com.example.zijieyang.mymusicapp.Fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.DecimalFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.m_evolution.Utils.TimeUtils;
import com.example.zijieyang.mymusicapp.Activity.CardContentActivity;
import com.example.zijieyang.mymusicapp.Activity.MainActivity;
import com.example.zijieyang.mymusicapp.Activity.loginActivity;
import com.example.zijieyang.mymusicapp.Activity.pickActivity;
import com.example.zijieyang.mymusicapp.Adapter.CommentBDAdapter;
import com.example.zijieyang.mymusicapp.Adapter.back_imageAdapter;
import com.example.zijieyang.mymusicapp.Bean.CardMusicScore;
import com.example.zijieyang.mymusicapp.Bean.CollectInfo;
import com.example.zijieyang.mymusicapp.Bean.CommentBackBean;
import com.example.zijieyang.mymusicapp.Bean.CommentBean;
import com.example.zijieyang.mymusicapp.Bean.PickInfo;
import com.example.zijieyang.mymusicapp.Bean.PostCommentBean;
import com.example.zijieyang.mymusicapp.Bean.RecommendBackDataBean;
import com.example.zijieyang.mymusicapp.LoadingDialog;
import com.example.zijieyang.mymusicapp.NewSVPlayerView;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.Service.collectService;
import com.google.gson.Gson;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sackcentury.shinebuttonlib.ShineButton;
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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wcy.lrcview.LrcView;

public class musicFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and outlives the fragment; it drives the
     * one-second mRunnable position poll, which onDestroy removes from it.
     */
    public static Handler mHandler = new Handler();
    public ImageButton like_btn;
    public ImageButton disLike_btn;
    public ImageButton seek_disLike_btn;
    public SwipeFlingAdapterView flingContainer;
    public ImageButton filter_btn;
    public ImageView main_icon_play,main_icon_stop;
    public ImageButton  down_btn;//评论和评论dialog的按钮
    public ImageButton dianZan_btn;//评论点赞
    public ImageButton cancelZan_btn;//取消评论点赞
    public TextView comment_numText;//评论数字
    public TextView dianZan_numText;//点赞数字
    /**
     * Counts for the top card only; reseeded from commentNumList and dianZanNumList at position 0
     * after each swipe and after a batch loads, and drawn through commentNum and dianZanNum.
     */
    public int comment_num;//评论数
    public int dianZan_num;//点赞数
    public EditText commentEditText;//评论dialog的评论板
    public TextView now_time,remaining_time;//歌播放的时间
    public Button explore_btn;
    public Button attention_btn;
    public Button attentioned_btn;
    public LrcView mlrcView;
    Intent MediaServiceIntent;
    public collectService.MyBinder mMyBinder;
    /**
     * 1 when the top card's song has been liked in this view, 0 otherwise; reset to 0 on each
     * swipe, set by the like buttons and by the detail screen's result, and read by onResume to
     * choose which like icon shows.
     */
    public int isLike;
    public int isDianZan;
    private TextView txt_year_month,txt_day;
    public TextView like_numText;
    /**
     * Points at the player inside whichever card viewHandler last bound; the lifecycle methods
     * pause, resume and stop playback through this reference.
     */
    public NewSVPlayerView svPlayerView,testsvPlayerView;//新播放器
    /**
     * isFirst flips to true after viewHandler binds its first card, so cardUi runs once for the
     * welcome state; isCreated makes setUserVisibleHint return early until onCreate has run.
     */
    public boolean isFirst = false;
    public boolean isCreated = false;
    public BottomSheetDialog dialog;//评论dialog
    public RoundedImageView backImage;//封面图片
    /**
     * Status field of the last card response, written on the main thread just before testHandler
     * reads it; 0 is handled as a failed batch.
     */
    private int status = 0;//返回状态
    /**
     * Consecutive transport or HTTP failures of onPost; any successful HTTP reply resets it to 0.
     */
    private int failTimes;//卡片请求连续失败次数
    /**
     * One client shared by every post method, so settings made on it, such as the read timeout in
     * onPost, carry over to requests built afterwards.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();
    public RecyclerView recyclerView_dialog;
    public SimpleDateFormat time = new SimpleDateFormat("m:ss");
    /**
     * Parallel lists describing the card stack: position i in each list holds one field of the
     * same card, and position 0 is the card on top. onPost's reply appends to them, newHandler can
     * append whole lists, and removeItem drops the head after a swipe; every read of position 0
     * depends on them staying in step.
     */
    public ArrayList<String> nickNameList = new ArrayList<>();
    public ArrayList<String> songNameList = new ArrayList<>();
    public ArrayList<String> singerNameList = new ArrayList<>();
    public ArrayList<String> previewUrlList = new ArrayList<>();
    public ArrayList<String> storyList = new ArrayList<>();
    public ArrayList<String> headUrlList = new ArrayList<>();
    public ArrayList<String> videoUrlList = new ArrayList<>();
    public ArrayList<Integer> cardIdList = new ArrayList<>();
    public ArrayList<Integer> mixSongIdList = new ArrayList<>();
    public ArrayList<Integer> commentNumList = new ArrayList<>();
    public ArrayList<Integer> dianZanNumList = new ArrayList<>();
    public ArrayList<Integer> likeNumList = new ArrayList<>();
    public ArrayList<String> coverUrlList = new ArrayList<>();
    public ArrayList<String> firstFrameList = new ArrayList<>();
    public ArrayList<Integer> query_userList = new ArrayList<>();
    public ArrayList<String> timeToNowList = new ArrayList<>();
    /**
     * Comment dialog data, parallel by position; cleared when the dialog closes and prepended to
     * when the user posts a comment.
     */
    public List<String> commentHeadUrlList = new ArrayList<>();
    public List<String> commentNickNameList = new ArrayList<>();
    public List<String> commentList = new ArrayList<>();
    public CommentBDAdapter commentBDAdapter;
    /**
     * Page number sent with the next comment request; starts at 0, grows by one each time the list
     * is scrolled to its end, and goes back to 0 when the dialog closes.
     */
    public int commentPageNum = 0;
    public TextView nullText,endText;
    public RelativeLayout endImage;
    private int clickNum = 0;
    public back_imageAdapter bkImgadapter;
    private String TAG = "musicFragment";
    public TextView song_name,singer_name;
    public ImageButton isLiked_btn;
    public TextView cardNumText;
    public boolean isDisLike;
    public int commentStatus;
    public SeekBar mSeekBar;
    /**
     * Set in onCreateView so other screens can call into this fragment; it holds whichever
     * instance created its view last.
     */
    public static musicFragment instance = null;
    public RelativeLayout load_image;//加载图片
    private ShineButton seek_like_btn;
    public LoadingDialog loadingDialog;
    public Button refresh_btn;
    public TextView pushTimeText;
    public String pushTime;
    /**
     * True while the fragment is not visible to the user, as set by setUserVisibleHint; onResume
     * does not restart the video while it is set.
     */
    public boolean isHiden;//fragment被隐藏
    public RelativeLayout welcome_layout;//新手指引

    /**
     * Only marks that creation happened; setUserVisibleHint ignores visibility changes until this
     * flag is set.
     */
    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    /**
     * Inflates the layout, binds the fixed controls, starts the first card request and wires the
     * swipe stack. The rating, filter and welcome controls start disabled, and only testHandler
     * (after a batch with nonzero status) or the welcome click enables them, so nothing can act on
     * empty card lists during the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music, null);
        instance = this;
        Log.d(TAG, "onCreateView");
        disLike_btn = (ImageButton) root.findViewById(R.id.disLike_btn);//感觉不好
        like_btn = (ImageButton) root.findViewById(R.id.like_btn);//感觉不错
        flingContainer = (SwipeFlingAdapterView) root.findViewById(R.id.frame);//卡片装载点
        mSeekBar = (SeekBar) root.findViewById(R.id.mSeekBar);//歌曲播放进度
        now_time = (TextView) root.findViewById(R.id.now_time);//歌曲播放时间
        remaining_time = (TextView) root.findViewById(R.id.remaining_time);//剩余时间
        seek_disLike_btn= (ImageButton) root.findViewById(R.id.seek_disLike_btn);//不喜欢
        seek_like_btn = (ShineButton) root.findViewById(R.id.seek_like_btn);//喜欢
        song_name = (TextView) root.findViewById(R.id.song_name);//歌名
        singer_name = (TextView) root.findViewById(R.id.singer_name);//演唱者
         //封面图片
        backImage = (RoundedImageView) root.findViewById(R.id.backImage);
        flingContainer = (SwipeFlingAdapterView) root.findViewById(R.id.frame);
        filter_btn = (ImageButton) root.findViewById(R.id.filter_btn);
        isLiked_btn = (ImageButton) root.findViewById(R.id.isLiked_btn);
        explore_btn = (Button) root.findViewById(R.id.explore_btn);
        like_numText = (TextView) root.findViewById(R.id.like_numText);
        welcome_layout = (RelativeLayout) root.findViewById(R.id.welcome_layout);
        txt_year_month = (TextView) root.findViewById(R.id.txt_year_month);
        txt_day = (TextView) root.findViewById(R.id.txt_day);
        refresh_btn = (Button) root.findViewById(R.id.refresh_btn);
        load_image = (RelativeLayout) root.findViewById(R.id.load_image);
        Date date = new Date();
        // The header shows today's date through TimeUtils, year and month on one view and the day
        // on the other.
        txt_year_month.setText(TimeUtils.dateToStr(date, "yyyy  MMM"));
        txt_day.setText(TimeUtils.dateToStr(date,"dd"));

            // Copies the activity's remaining card quota; each swipe lowers this copy, and refills
            // stop and the end screen shows once it is no longer positive.
            postswipeCardNum = MainActivity.instance.postswipeCardNum;//传入卡片张数
        //卡片加载方法
        onPost(MainActivity.instance.user_id,MainActivity.instance.token);
        // onPost above applies its reply through a runnable posted to the main thread, which
        // cannot run before this method returns, so the adapter built here is in place when the
        // first batch lands.
        swipeCard();//左右滑
        //按钮监听
        like_btn.setOnClickListener(music_click);//感觉
        disLike_btn.setOnClickListener(music_click);//不感觉
        isLiked_btn.setOnClickListener(music_click);//取消收藏图标
        filter_btn.setOnClickListener(music_click);//筛选器
        explore_btn.setOnClickListener(music_click);
        welcome_layout.setOnClickListener(music_click);//新手界面消失
        load_image.setOnClickListener(music_click);//加载图片点击事件
        // Disabled here and re-enabled by testHandler after a good batch, or for the rating and
        // filter buttons by the welcome overlay click.
        welcome_layout.setEnabled(false);
        like_btn.setEnabled(false);
        disLike_btn.setEnabled(false);
        filter_btn.setEnabled(false);
        return root;
    }

    /**
    * 从视频页点击跳转，赋值歌曲播放时间
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pair request 2 and result 2 is handled; request 2 is what onItemClicked uses
        // for the detail screen. The returned seek position, like state, zan state and play flag
        // are stored here and applied by onResume, which the platform calls after this result is
        // delivered; missing extras fall back to 0, 0, 0 and true.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        if (resultCode == 2 ){
            if (requestCode == 2){
                musicSeekTime = data.getLongExtra("seekTime",0);
                isLike = data.getIntExtra("isLike",0);
                bkImgadapter.isZan = data.getIntExtra("isZan",0);
                videoIsPlay = data.getBooleanExtra("videoIsPlay",true);
                Log.d(TAG, "isLike: " + isLike + "bkImgadapter.isZan" + bkImgadapter.isZan);
            }
        }
    }

    /**
     * 加载卡片信息和视频，设置监听
     */
    private void swipeCard() {
        // Builds the adapter over this fragment's own list objects, so the stack changes by
        // editing those lists and calling notifyDataSetChanged.
        Log.i("swipeCard", "swipeCard");
        bkImgadapter = new back_imageAdapter(getContext(), nickNameList ,headUrlList,storyList,songNameList,previewUrlList,videoUrlList,commentNumList,dianZanNumList,singerNameList,coverUrlList,firstFrameList,query_userList);
        flingContainer.setAdapter(bkImgadapter);
        //浮动监听事件
        flingContainer.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            // Called by the swipe view when the top card leaves. The lists are not shortened here;
            // the exit callbacks below drop position 0. A logged-out user is sent to login and
            // nothing else changes.
            @Override
            public void removeFirstObjectInAdapter() {
                Log.d(TAG, "移除第一项 ");
                Log.d(TAG, "剩余卡片数 "+ cardIdList.size());
                if (!MainActivity.instance.isLogin) {
                    Intent intent = new Intent(getContext(), loginActivity.class);
                    startActivity(intent);
                } else {
                    // Lowers the remaining quota; viewHandler prints this number on the card and
                    // shows the end state once it is no longer positive.
                    postswipeCardNum--;//滑卡数量减一
                    like_btn.setVisibility(View.VISIBLE);
                    isLiked_btn.setVisibility(View.INVISIBLE);
                    like_numText.setVisibility(View.INVISIBLE);
                    onPostCardNum(MainActivity.instance.user_id, MainActivity.instance.token);//上报卡片数量
                    bkImgadapter.isZan = 0;
                    isDisLike = false;
                    isLike = 0;
                    // Refill rule: fetch more when videoUrlList holds four or fewer entries and
                    // the quota is not used up. With 4 entries and a quota of 12 a batch is
                    // requested; with a quota of 0 nothing is. When a filter was picked the
                    // request goes through pickActivity; if isOk is true, onPostTwo is used once
                    // and the flag is cleared so later refills use pickActivity's onPost.
                    if (videoUrlList.size() <= 4 && postswipeCardNum != 0){
                        if (MainActivity.instance.isPicked && !MainActivity.instance.isOk){
                            pickActivity.instance.onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                        } else if (MainActivity.instance.isPicked && MainActivity.instance.isOk){
                            pickActivity.instance.onPostTwo(MainActivity.instance.user_id, MainActivity.instance.token);
                            MainActivity.instance.isOk = false;
                        } else {
                            onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                        }
                    }
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                // Dropping position 0 from the card lists shifts the next card to the top, and its
                // comment count, zan count and push time are then reloaded. The emptiness check
                // avoids reading position 0 once the stack has run out.
                removeItem(0);//经过这一步，第二项变为第一项
                if (!commentNumList.isEmpty()) {
                    comment_num = commentNumList.get(0);
                    dianZan_num = dianZanNumList.get(0);
                    pushTime = timeToNowList.get(0);
                }
                bkImgadapter.notifyDataSetChanged();
                bkImgadapter.toHandler = false;
            }

            @Override
            public void onRightCardExit(Object dataObject) {

                // Same handling as a left exit; the rating itself is sent by the buttons, not by
                // the swipe.
                removeItem(0);//经过这一步，第二项变为第一项
                if (!commentNumList.isEmpty()) {
                    comment_num = commentNumList.get(0);
                    dianZan_num = dianZanNumList.get(0);
                    pushTime = timeToNowList.get(0);
                }
                bkImgadapter.notifyDataSetChanged();
                bkImgadapter.toHandler = false;
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }
            @Override
            public void onScroll(float progress) {
                // progress is negative toward one side and positive toward the other; its
                // magnitude becomes the alpha of the matching indicator while the other stays at
                // 0. For progress -0.4 the right indicator shows at 0.4 and the left one is
                // hidden. Failures, such as no selected view, are printed and swallowed so
                // dragging goes on.
                try {
                    View view = flingContainer.getSelectedView();
                    view.findViewById(R.id.item_swipe_right_indicator).setAlpha(progress < 0 ? -progress : 0);
                    view.findViewById(R.id.item_swipe_left_indicator).setAlpha(progress > 0 ? progress : 0);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        flingContainer.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            // Opens the detail screen for the top card, whatever itemPosition says, passing every
            // field at position 0 plus the live like, zan, count and seek state. Taps within
            // CLICK_TIME of the previous accepted tap are dropped: with lastClickTime at t, a tap
            // at t+600 ms returns, one at t+1000 ms goes through.
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                Log.d(TAG, "onItemClicked: ");
                if (System.currentTimeMillis() - lastClickTime < CLICK_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                Intent intent = new Intent(getContext(), CardContentActivity.class);//点击跳转视频页
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl",videoUrlList.get(0));
                bundle.putString("headUrl",headUrlList.get(0));
                bundle.putString("nickName",nickNameList.get(0));
                bundle.putString("story",storyList.get(0));
                bundle.putInt("isLike",isLike);
                bundle.putInt("isZan",bkImgadapter.isZan);
                bundle.putInt("cardId",cardIdList.get(0));
                bundle.putInt("mixSongId",mixSongIdList.get(0));
                bundle.putInt("commentNum",comment_num);
                bundle.putInt("dianZanNum",dianZan_num);
                bundle.putLong("seekTime",musicSeekTime);
                bundle.putString("preViewUrl",previewUrlList.get(0));
                bundle.putInt("whereEnter",0);
                bundle.putInt("query_user",query_userList.get(0));
                bundle.putString("singerName",singerNameList.get(0));
                bundle.putString("songName",songNameList.get(0));
                bundle.putString("coverUrl",coverUrlList.get(0));
                bundle.putString("pushTime",timeToNowList.get(0));
                Log.d(TAG, "onItemClicked:query_user " + String.valueOf(query_userList.get(0)));
                intent.putExtras(bundle);
                // Request code 2 pairs with the check in onActivityResult.
                startActivityForResult(intent,2);
            }
        });
    }

    /**
     * post卡片信息的方法
     *
     * @param userId
     * @param token
     */
    public void onPost(int userId, String token) {
        // Requests a batch of recommended cards. After the first batch has been applied, the
        // loading image is shown and the rating and filter buttons are disabled until testHandler
        // re-enables them; before that the image is only hidden. The body carries the user id, a
        // time string, a key and the filter chosen in MainActivity.
        Log.d(TAG, "进入到Post函数");
        Log.d(TAG, "onPost: " + firstPost);
        if (firstPost == false){//首批卡片已加载完成
            load_image.setVisibility(View.VISIBLE);//加载动图
            disLike_btn.setEnabled(false);
            like_btn.setEnabled(false);
            isLiked_btn.setEnabled(false);
            filter_btn.setEnabled(false);
        } else {
            load_image.setVisibility(View.GONE);//加载动图
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        final ArrayList<String> result = new ArrayList<>();
        // Times are written as year-month-day hour:minute:second in GMT+08 whatever the device's
        // own zone is.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        String md5 = localTime + token;
        // The key is MainActivity.md5 of the time string followed by the token, lowercased; the
        // same time string is sent beside it, so each key is tied to the second its request was
        // built.
        String key = MainActivity.md5(md5).toLowerCase();
        final PickInfo pickInfo = new PickInfo();
        pickInfo.setUser_id(userId);
        pickInfo.setTime(localTime);
        pickInfo.setKey(key);
        // With no time, style or language selections an empty Filter is sent; otherwise the
        // activity's three selection lists go in as they are.
        if (MainActivity.instance.symbolToBackTime.size() == 0 && MainActivity.instance.symbolToBackStyle.size() == 0 && MainActivity.instance.symbolToBackLanguage.size() == 0){
            PickInfo.Filter filter = new PickInfo.Filter();
            pickInfo.setFilter(filter);
        } else {
            PickInfo.Filter filter = new PickInfo.Filter();
            filter.setTime(MainActivity.instance.symbolToBackTime);
            filter.setStyle(MainActivity.instance.symbolToBackStyle);
            filter.setLanguage(MainActivity.instance.symbolToBackLanguage);
            pickInfo.setFilter(filter);
        }
        Gson gson = new Gson();
        String jsonStr = gson.toJson(pickInfo);//转化成json字符串、
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/card/mainpage_recomm").build();

        final Call call = mHttpClient.newCall(request);
        // Five-second read timeout on the shared client, which requests created after this point
        // also carry.
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        // The worker thread only enqueues; OkHttp runs the call and its callbacks on its own
        // threads, so the callbacks below reach views only through Handlers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "forU页面 onFailure: ");
                            // Retry rule: the counter is raised first, so the first and second
                            // failures repost onPost and the third shows the failure toast.
                            // isAdded stops either path once the fragment is detached. Both go
                            // through testHandler because this runs off the main thread.
                            if (++failTimes < 3 && isAdded()) {
                                testHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                                    }
                                });
                            } else if (isAdded()) {
                                testHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                Log.d(TAG, "进入到response成功");
                                // A good HTTP reply resets the transport counter; a status of 0
                                // inside the body is counted separately by postFail in
                                // testHandler.
                                failTimes = 0;
                                String res = response.body().string();
                                Log.d(TAG, "请求卡片res:" + res);
                                Gson gson = new Gson();
                                final RecommendBackDataBean recommendBackDataBean = gson.fromJson(res, RecommendBackDataBean.class);
                                // The lists are appended on the main thread, the same thread that
                                // reads them for the adapter, and only after that is a message
                                // sent so testHandler processes the batch.
                                testHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        status = recommendBackDataBean.getStatus();
                                        for (int i = 0; i < recommendBackDataBean.getData().size(); i++) {
                                            // An empty singer name is replaced by a placeholder so
                                            // the card does not show a blank singer.
                                            if (recommendBackDataBean.getData().get(i).getSong_info().getSinger_name().isEmpty()){
                                                singerNameList.add("未知歌手");
                                            } else {
                                                singerNameList.add(recommendBackDataBean.getData().get(i).getSong_info().getSinger_name());//获取新布局信息
                                            }
                                            nickNameList.add(recommendBackDataBean.getData().get(i).getUser_info().getNickname());//获取布局信息
                                            headUrlList.add(recommendBackDataBean.getData().get(i).getUser_info().getPortrait());
                                            storyList.add(recommendBackDataBean.getData().get(i).getStory());
                                            songNameList.add(recommendBackDataBean.getData().get(i).getSong_info().getSong_name());
                                            previewUrlList.add(recommendBackDataBean.getData().get(i).getPreview_url());
                                            videoUrlList.add(recommendBackDataBean.getData().get(i).getVideo_url());
                                            cardIdList.add(recommendBackDataBean.getData().get(i).getCard_id());
                                            mixSongIdList.add(recommendBackDataBean.getData().get(i).getSong_info().getMixsongid());
                                            commentNumList.add(recommendBackDataBean.getData().get(i).getComment_count());
                                            dianZanNumList.add(recommendBackDataBean.getData().get(i).getCollect_count());
                                            coverUrlList.add(recommendBackDataBean.getData().get(i).getSong_info().getCover());
                                            firstFrameList.add(recommendBackDataBean.getData().get(i).getFirst_frame());
                                            query_userList.add(recommendBackDataBean.getData().get(i).getUser_info().getUser_id());
                                            likeNumList.add(recommendBackDataBean.getData().get(i).getSong_info().getCollect_count());
                                            timeToNowList.add(recommendBackDataBean.getData().get(i).getTime_to_now());
                                        }
                                        Message message = new Message();
                                        // The message carries no fields; testHandler decides by
                                        // the status stored above.
                                        testHandler.sendMessage(message);
                                    }
                                });
                            } else {
                                // On a non-2xx reply the body is closed and the response is routed
                                // into onFailure, so it counts toward failTimes just like a
                                // dropped connection.
                                response.body().close();
                                onFailure(response.request(), new IOException("HTTP " + response.code()));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).

                start();


    }



    /**
     * 收藏歌曲，post
     *
     * @param userId
     * @param token
     */
    public void collectToPost(int userId, String token) {
        // Sends one collection entry for the top card's song id, stamped with the same time used
        // for the key. The reply is only logged and failures only printed; no view or list changes
        // either way.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        String md5 = localTime + token;
        String key = MainActivity.md5(md5).toLowerCase();
        Log.i("MD5加密", "" + key);
        final CollectInfo collectInfo = new CollectInfo();
        collectInfo.setUser_id(userId);
        collectInfo.setTime(localTime);
        collectInfo.setKey(key);
        List<CollectInfo.Data> dataList = new ArrayList<>();
        // Data is a non-static inner class, so a throwaway CollectInfo is needed to create it.
        CollectInfo.Data data = new CollectInfo().new Data();
        data.setMixsongid(mixSongIdList.get(0));
        data.setAdd_time(localTime);
        dataList.add(data);
        collectInfo.setData(dataList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(collectInfo);//转化成json字符串、
        Log.i("jsonStr", "" + jsonStr);

        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/collection").build();

        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.i("", "发送请求给后端");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                Log.i("", "发送请求给后端成功");
                                String res = response.body().string();
                                Log.i("res:", "" + res);
                            } else {
                                response.body().close();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**获取评论   post
     *
     * @param userId
     * @param token
     */

    public void onPostComment(int userId, String token) {
        // Fetches one page of comments for the top card; this request carries only the card id and
        // page, with no user or key fields. Results are merged on the main thread through
        // commentHandler.
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        CommentBean commentBean = new CommentBean();
        commentBean.setCard_id(cardIdList.get(0));
        commentBean.setPage((commentPageNum));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(commentBean);//转化成json字符串、
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/card/getcomment").build();

        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                    Log.d(TAG, "进入到response成功");
                                    String res = response.body().string();
                                    Log.d(TAG, "res:" + res);
                                    Gson gson = new Gson();
                                    final CommentBackBean commentBackBean = gson.fromJson(res, CommentBackBean.class);
                                    commentHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            commentStatus = commentBackBean.getStatus();
                                            // End-of-list rule: from page 1 on, an empty page with
                                            // status 1 means there are no more comments;
                                            // allHandler gets the message and the lists and
                                            // adapter stay as they are. Page 0 always falls
                                            // through, so an empty first page still reaches
                                            // commentHandler, which shows the empty hint.
                                            if (commentPageNum > 0) {
                                                if (commentBackBean.getData().size() == 0) {
                                                    if (commentStatus == 1) {
                                                        Message message = new Message();
                                                        allHandler.sendMessage(message);
                                                        return;
                                                    }

                                                }
                                            }
                                            // New comments go after those already loaded, keeping
                                            // the three comment lists in step by position.
                                            for (int i = 0; i < commentBackBean.getData().size(); i++) {
                                                commentNickNameList.add(commentBackBean.getData().get(i).getUser().getNickname());
                                                commentHeadUrlList.add(commentBackBean.getData().get(i).getUser().getPortrait());
                                                commentList.add(commentBackBean.getData().get(i).getComment());
                                            }
                                            Message message = new Message();
                                            commentHandler.sendMessage(message);
                                        }
                                    });
                            } else {
                                response.body().close();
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
     * 上报卡片个数post
     */
    public void onPostCardNum(int userId, String token){
        // Reports a swipe to the server with the user id, time, key and the device's
        // Build.FINGERPRINT; the swipe listener calls it once per removed card. The reply is only
        // logged.
        Log.d(TAG, "进入到onPostCardNum函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        String md5 = localTime + token;
        String key = MainActivity.md5(md5).toLowerCase();
        final PickInfo pickInfo = new PickInfo();
        pickInfo.setUser_id(userId);
        pickInfo.setTime(localTime);
        pickInfo.setKey(key);
        pickInfo.setDevice_id(Build.FINGERPRINT);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(pickInfo);//转化成json字符串、
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/user/cardcount").build();

        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);

                            } else {
                                response.body().close();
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
     * 评论按钮监听事件（进入评论dialog）
     */


    public void showCommentDialog() {
            // Builds a fresh bottom sheet each time, with a new adapter over the shared comment
            // lists. Closing it by cancel or by down_btn runs the same reset: page back to 0,
            // lists cleared and the empty hint hidden, so the next opening starts empty. The empty
            // hint starts visible only when the top card's count is 0.
            dialog = new BottomSheetDialog(getContext(), R.style.dialog_theme);
            //监听点击叉下滑，取消清空数据
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Cancelling the sheet lands here; the reset mirrors down_btn's, so either way of
                // closing leaves no stale comments behind.
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    commentPageNum = 0;
                    commentNickNameList.clear();
                    commentHeadUrlList.clear();
                    commentList.clear();
                    nullText.setVisibility(View.GONE);
                    if (commentBDAdapter != null) {
                        commentBDAdapter.notifyDataSetChanged();
                    }
                }
            });
            View view = getLayoutInflater().inflate(R.layout.bottom_comment_dialog, null);
            down_btn = (ImageButton) view.findViewById(R.id.down_btn);
            commentEditText = (EditText) view.findViewById(R.id.commentEditText);
            nullText = (TextView) view.findViewById(R.id.nullText);//评论dialog空时加载新的提示、
            endText = (TextView) view.findViewById(R.id.endText);//评论dialog尾加载新的提示、
            if (comment_num == 0) {
                nullText.setVisibility(View.VISIBLE);
            }
            down_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    commentPageNum = 0;
                    commentNickNameList.clear();
                    commentHeadUrlList.clear();
                    commentList.clear();
                    nullText.setVisibility(View.GONE);
                    if (commentBDAdapter != null) {
                        commentBDAdapter.notifyDataSetChanged();
                    }
                }
            });
            recyclerView_dialog = (RecyclerView) view.findViewById(R.id.recyclerView_dialog);
            recyclerView_dialog.setLayoutManager(new LinearLayoutManager(getContext()));
            commentBDAdapter = new CommentBDAdapter(getContext(), commentHeadUrlList, commentNickNameList, commentList);
            recyclerView_dialog.setAdapter(commentBDAdapter);

            recyclerView_dialog.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager layoutManger = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Paging trigger: only when scrolling stops with the final item fully visible.
                    // The page number is raised before the request so onPostComment asks for the
                    // next page; after page 0 is shown, the first stop at the bottom requests page
                    // 1.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManger.findLastCompletelyVisibleItemPosition() == layoutManger.getItemCount() - 1) {
                        commentPageNum++;
                        onPostComment(MainActivity.instance.user_id, MainActivity.instance.token);
                        Log.d(TAG, " 评论页数：" + commentPageNum);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's Done action submits. The new comment appears at the top
                    // at once, before the server answers, and the shown and stored counts rise by
                    // one. onPostCommentData reads the text from the field, so it must run before
                    // the field is cleared below.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.d(TAG, "键盘");
                        if (!MainActivity.instance.isLogin) {
                            Intent intent = new Intent(getContext(), loginActivity.class);
                            startActivity(intent);
                        } else {
                            commentHeadUrlList.add(0, MainActivity.instance.headStr);
                            commentNickNameList.add(0, MainActivity.instance.nickName);
                            commentList.add(0, commentEditText.getText().toString());
                            commentBDAdapter.notifyDataSetChanged();
                            nullText.setVisibility(View.GONE);
                            //添加评论数
                            onPostCommentData(MainActivity.instance.user_id, MainActivity.instance.token);
                            comment_num = comment_num + 1;
                            // Writes the new count back into position 0 so the list agrees with
                            // comment_num for the top card.
                            commentNumList.set(0,comment_num);
                            comment_numText.setText(comment_num + "");
                        }

                        // Cleared for logged-out users too, so their typed text is dropped when
                        // the login screen opens.
                        commentEditText.setText("");
                        Log.d(TAG, "评论头像列表:" + commentHeadUrlList);
                        Log.d(TAG, "评论昵称列表:" + commentNickNameList);

                    }
                    // Returning false leaves the editor's default Done handling in place.
                    return false;
                }
            });
            commentEditText.setFilters(new InputFilter[]{new InputFilter() {
                // Checks each inserted chunk against the three character ranges written as
                // escapes; if any character matches, a toast is shown and the whole chunk is
                // dropped by returning an empty string. Returning null keeps the input unchanged.
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(source);
                    if (matcher.find()) {
                        Toast.makeText(getContext(), "不可以输入特殊表情", Toast.LENGTH_SHORT).show();
                        return "";//屏蔽掉这些不合逻辑的字符
                    }
                    return null;//传null表示原样输出
                }
            }});
            dialog.setContentView(view);
            dialog.show();
    }


    /**
     * 评论文本框post搬入
     *
     * @param userId
     * @param token
     */
    public void onPostCommentData(int userId, String token) {
        // Posts the text now in commentEditText as a comment on the top card, signed like the
        // other user requests. Nothing is updated from the reply; the caller has already changed
        // the local lists and counts.
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        String md5 = localTime + token;
        String key = MainActivity.md5(md5).toLowerCase();
        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(userId);
        postCommentBean.setTime(localTime);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(cardIdList.get(0));
        postCommentBean.setComment(commentEditText.getText().toString());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(postCommentBean);//转化成json字符串、
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/card/postcomment").build();
        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);

                            } else {
                                response.body().close();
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
     * 给歌曲打分，post
     *
     * @param userId
     * @param token
     */
    public void onPostScore(int userId, String token, int NewScore) {
        // Rates the top card's song for scene mainpage. The callers here send 1 for a like and -1
        // for a dislike or for removing a like; score, song id and card id all come from position
        // 0, so the rated card must still be on top when this is called.
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        final List<CardMusicScore.Data> dataList = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        String md5 = localTime + token;
        String key = MainActivity.md5(md5).toLowerCase();

        final CardMusicScore cardMusicScore = new CardMusicScore();
        cardMusicScore.setUser_id(userId);
        cardMusicScore.setTime(localTime);
        cardMusicScore.setKey(key);
        cardMusicScore.setScene("mainpage");
        final CardMusicScore.Data data = new CardMusicScore().new Data();
        data.setAdd_time(localTime);
        data.setMixsongid(mixSongIdList.get(0));
        data.setScore(NewScore);
        data.setCard_id(cardIdList.get(0));
        dataList.add(data);

        cardMusicScore.setData(dataList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(cardMusicScore);//转化成json字符串、
        Log.d(TAG, "jsonStr:" + jsonStr);


        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/music/score").build();

        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                            } else {
                                response.body().close();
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
     * 取消收藏，post
     *
     * @param userId
     * @param token
     */
    public void onPostDeleteCollect(int userId, String token, int cardId) {
        // Unlike the other card requests, the card id is passed in rather than read from position
        // 0, so it can target a card that is no longer on top. The reply is only logged.
        Log.d(TAG, "进入到onPostDeleteCollect函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        String md5 = localTime + token;
        String key = MainActivity.md5(md5).toLowerCase();
        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(userId);
        postCommentBean.setTime(localTime);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(cardId);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(postCommentBean);//转化成json字符串、
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/card/deletecollect").build();

        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);

                            } else {
                                response.body().close();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**卡片收藏
     * @param userId
     * @param token
     */
    public void onPostCollect(int userId, String token) {
        // Collects the card on top with the same signed body as onPostDeleteCollect, but with the
        // id taken from cardIdList position 0; the reply is only logged.
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        String md5 = localTime + token;
        String key = MainActivity.md5(md5).toLowerCase();
        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(userId);
        postCommentBean.setTime(localTime);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(cardIdList.get(0));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(postCommentBean);//转化成json字符串、
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(mediaType, jsonStr);
        final Request request = new Request.Builder().post(body)
                .url("http://api.example/card/postcollect").build();

        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {//返回成功状态的时候
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                            } else {
                                response.body().close();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    //收到后端传的数据，更新adapter
    public void sendToHandler (Object obj, Integer what) {
        // Lets other code append a whole list to one card list on the main thread: what picks the
        // list using the constants below and obj carries the items. For example
        // sendToHandler(names, SONG_NAME_LIST) sends what 1, which newHandler adds to
        // songNameList.
        Message message = new Message();
        message.obj = obj;
        message.what = what;
        newHandler.sendMessage(message);
    }
    /**
     * Receives the no-more-comments signal from onPostComment; it only reads what, so the comment
     * view is left as it was.
     */
    private Handler allHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int resultCode = msg.what;
        }
    };

    /**
     * Message codes for newHandler, one per card list. POST_FAIL has no case there and falls to
     * default, which only refreshes the adapter.
     */
    public final int NICK_NAME_LIST = 0;
    public final int SONG_NAME_LIST = 1;
    public final int PREVIEW_URL_LIST = 2;
    public final int STORY_LIST = 3;
    public final int HEAD_URL_LIST = 4;
    public final int VIDEO_URL_LIST = 5;
    public final int CARD_ID_LIST = 6;
    public final int MIX_SONGID_LIST = 7;
    public final int COMMENT_NUM_LIST = 8;
    public final int DIAN_ZAN_NUM_LIST = 9;
    public final int POST_FAIL = 10;
    public final int COVER_URL_LIST = 11;
    public final int SINGER_NAME_LIST = 12;
    public final int FIRST_FRAME_LIST = 13;
    public final int QUERY_USER_LIST = 14;
    public final int TIME_TO_NOW_LIST = 15;

 /**
 * 更新集合
 */
    private Handler newHandler = new Handler() {
        // Each message appends to a single list, so a caller must send one message per list for a
        // batch to stay aligned by position. The cast follows the what code, so obj must be an
        // ArrayList of the matching element type. The adapter is refreshed after every message,
        // unknown codes included.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NICK_NAME_LIST:
                    nickNameList.addAll((ArrayList<String>)msg.obj);
                    break;
                case SONG_NAME_LIST:
                    songNameList.addAll((ArrayList<String>)msg.obj);
                    break;
                case PREVIEW_URL_LIST:
                    previewUrlList.addAll((ArrayList<String>)msg.obj);
                    break;
                case STORY_LIST:
                    storyList.addAll((ArrayList<String>)msg.obj);
                    break;
                case HEAD_URL_LIST:
                    headUrlList.addAll((ArrayList<String>)msg.obj);
                    break;
                case VIDEO_URL_LIST:
                    videoUrlList.addAll((ArrayList<String>)msg.obj);
                    break;
                case CARD_ID_LIST:
                    cardIdList.addAll((ArrayList<Integer>)msg.obj);
                    break;
                case MIX_SONGID_LIST:
                    mixSongIdList.addAll((ArrayList<Integer>)msg.obj);
                    break;
                case COMMENT_NUM_LIST:
                    commentNumList.addAll((ArrayList<Integer>)msg.obj);
                    break;
                case DIAN_ZAN_NUM_LIST:
                    dianZanNumList.addAll((ArrayList<Integer>)msg.obj);
                    break;
                case COVER_URL_LIST:
                    coverUrlList.addAll((ArrayList<String>)msg.obj);
                    break;
                case SINGER_NAME_LIST:
                    singerNameList.addAll((ArrayList<String>)msg.obj);
                    break;
                case FIRST_FRAME_LIST:
                    firstFrameList.addAll((ArrayList<String>)msg.obj);
                    break;
                case QUERY_USER_LIST:
                    query_userList.addAll((ArrayList<Integer>)msg.obj);
                    break;
                case TIME_TO_NOW_LIST:
                    timeToNowList.addAll((ArrayList<String>)msg.obj);
                    break;
                default:
                    break;
            }
            bkImgadapter.notifyDataSetChanged();
            Log.d(TAG, "筛选昵称" + nickNameList);
            Log.d(TAG, "筛选歌名" + songNameList);
            Log.d(TAG, "筛选故事" + storyList);
            Log.d(TAG, "筛选头像" + headUrlList);
            Log.d(TAG, "筛选封面" + previewUrlList);
            Log.d(TAG, "筛选mp4" + videoUrlList);
            Log.d(TAG, "筛选歌手" + singerNameList);
        }
    };

    public int swipeCardNum = 0;

    /**
     * 初次加载handler
     * 用于添加新的卡片数据
     */
    private Handler testHandler = new Handler() {
        // Finishes a card batch after the lists were filled. Status 0 counts a bad batch: the
        // first retries onPost, the second shows a toast and stops, as postFail reaches 2.
        // Otherwise the loading state ends, the welcome overlay and buttons are reset, postFail
        // goes back to 0, and the counts for the new top card are read from position 0.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int resultCode = msg.what;
            if (status == 0){
                postFail++;
                if (postFail >= 2){
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    onPost(MainActivity.instance.user_id,MainActivity.instance.token);
                }
            } else {
                // From here on onPost shows the loading image and disables the buttons while it
                // fetches.
                firstPost = false;
                welcome_layout.setVisibility(View.GONE);
                welcome_layout.setEnabled(true);
                like_btn.setEnabled(true);
                disLike_btn.setEnabled(true);
                filter_btn.setEnabled(true);
                postFail = 0;
                load_image.setVisibility(View.GONE);//加载动图
                disLike_btn.setEnabled(true);
                like_btn.setEnabled(true);
                isLiked_btn.setEnabled(true);
                filter_btn.setEnabled(true);
                // The top card view may not exist yet; when it does it is enabled so taps reach it
                // once the overlay is gone.
                if (flingContainer.getSelectedView()!= null){
                    //活动的卡片，无法产生点击事件，需设置
                    flingContainer.getSelectedView().setEnabled(true);//新手指引遮罩层消失，设置有效
                }
                comment_num = commentNumList.get(0);
                dianZan_num = dianZanNumList.get(0);
                pushTime = timeToNowList.get(0);
                bkImgadapter.notifyDataSetChanged();  // 刷新界面
            }
            Log.d(TAG, "昵称" + nickNameList);
            Log.d(TAG, "歌名" + songNameList);
            Log.d(TAG, "歌手" + singerNameList);
            Log.d(TAG, "评论数" + commentNumList);
            Log.d(TAG, "点赞数" + dianZanNumList);
            Log.d(TAG, "时间数" + timeToNowList);

        }
    };

    /**
     * 评论列表刷新handler
     */
    private Handler commentHandler = new Handler() {
        // Applies a fetched comment page. With status 1 and a live adapter, the empty hint follows
        // whether any comments are loaded and the count label is redrawn from comment_num; any
        // other status shows the hint with a failure text instead.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (commentStatus == 1) {
                if (commentBDAdapter != null) {
                    Log.d(TAG, "刷新评论页: " + comment_num);
                    if (commentList.size() == 0) {
                        nullText.setVisibility(View.VISIBLE);
                    } else {
                        nullText.setVisibility(View.INVISIBLE);
                    }
                    commentNum(comment_num);
                    commentBDAdapter.notifyDataSetChanged();
                }
            } else {
                nullText.setVisibility(View.VISIBLE);
                nullText.setText("加载失败");
            }
        }
    };

    /**
     * ViewHandler
     * 用于获取当前卡片的视图并刷新
     */
    public int postswipeCardNum = 50;
    /**
     * Latest playback position in milliseconds, written each second by mRunnable and by the detail
     * screen's result; onResume and setUserVisibleHint seek to it before restarting.
     */
    public long musicSeekTime = 0;
    /**
     * Counts batches with status 0; testHandler stops retrying at 2 and resets it after a good
     * batch.
     */
    public int postFail = 0;
    /**
     * Rebinds everything to the card now on top whenever it gets a message: it stops the previous
     * player, looks up the per-card views in the selected view, fills counts and push time, loads
     * position 0's video and prints the remaining quota. With quota left, cardUi runs only for the
     * first card; with none left, cardUi shows the end state on each message.
     */
    public Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int resultCode = msg.what;
            if (svPlayerView != null) svPlayerView.stopPlay();//上一张卡片的视频停止
            main_icon_play = (ImageView) flingContainer.getSelectedView().findViewById(R.id.main_icon_play);
            main_icon_stop = (ImageView) flingContainer.getSelectedView().findViewById(R.id.main_icon_stop);
            svPlayerView = (NewSVPlayerView) flingContainer.getSelectedView().findViewById(R.id.svPlayerView);//新视频播放
            comment_numText = (TextView) flingContainer.getSelectedView().findViewById(R.id.comment_numText);
            backImage = (RoundedImageView) flingContainer.getSelectedView().findViewById(R.id.backImage);
            dianZan_btn = (ImageButton) flingContainer.getSelectedView().findViewById(R.id.dianZan_btn);
            cancelZan_btn = (ImageButton) flingContainer.getSelectedView().findViewById(R.id.cancelZan_btn);
            dianZan_numText = (TextView) flingContainer.getSelectedView().findViewById(R.id.dianZan_numText);
            cardNumText = (TextView) flingContainer.getSelectedView().findViewById(R.id.cardNumText);
            endImage = (RelativeLayout) flingContainer.getSelectedView().findViewById(R.id.endImage);
            pushTimeText = (TextView) flingContainer.getSelectedView().findViewById(R.id.pushTimeText);//发布时间
            // endImage belongs to the card layout, so its click listener is attached again each
            // time a card is bound.
            endImage.setOnClickListener(music_click);
            if (postswipeCardNum > 0){
                Log.d(TAG, "目前卡片评论数是 ：" + comment_num);
                Log.d(TAG, "目前卡片点赞数是 ：" + dianZan_num);
                Log.d(TAG, "目前卡片发布时间是---->>" + pushTime);
                commentNum(comment_num);
                dianZanNum(dianZan_num);
                pushTimeText.setText(pushTime);
                Log.d(TAG,"pushTimeText------->>: " + pushTimeText);
                loadVideo(0,svPlayerView);
                cardNumText.setText(postswipeCardNum + "");
                if (!isFirst) {//首张卡片绑定后按登录状态设置界面（新手指引）
                    isFirst = true;
                    cardUi();
                }
            } else {
                cardUi();
            }

        }
    };

    /**
     * 发布前点击不喜欢，左边飞出
     */
    public void left() {
        // Flings the top card as if swiped left, which fires the exit callbacks in swipeCard that
        // remove it from the lists.
        flingContainer.getTopCardListener().selectLeft();
    }

    /**
     * 发布前点击喜欢，右边飞出
     */
    public void right() {
        // Same as left but to the right, ending in onRightCardExit.
        flingContainer.getTopCardListener().selectRight();
        Log.i("", "右边on right");
    }
    /**
     * Only pauses; the position is already in musicSeekTime from the poll, so resuming can seek
     * back to it.
     */
    public void onPause() {
        super.onPause();
        Log.d(TAG, "进入到onPause");
        if (svPlayerView != null){
            svPlayerView.pausePlay();//app退出，视频的播放暂停
        }
    }

    /**
     * Whether the video should be playing when the screen comes back; set from the detail screen's
     * result and read by onResume and setUserVisibleHint.
     */
    public boolean videoIsPlay = true;

    /**
     * Restores playback and icons on return. With quota left and the fragment visible, it either
     * seeks to musicSeekTime and plays, showing the stop icon, or stays paused with the play icon,
     * per videoIsPlay. The like icons follow isLike, and the zan icons follow the adapter's isZan.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "进入到onResume");
        if (postswipeCardNum > 0){
            if (videoIsPlay && svPlayerView != null && !isHiden){
                main_icon_stop.setVisibility(View.VISIBLE);
                main_icon_play.setVisibility(View.INVISIBLE);
                svPlayerView.seekTo((int)musicSeekTime);
                svPlayerView.startPlay();//app启动，视频继续播放
            }
            if (!videoIsPlay && svPlayerView != null && !isHiden){
                main_icon_stop.setVisibility(View.INVISIBLE);
                main_icon_play.setVisibility(View.VISIBLE);
                svPlayerView.pausePlay();
            }
        }
        if (isLike == 1) {
            like_btn.setVisibility(View.INVISIBLE);
            like_numText.setVisibility(View.VISIBLE);
            isLiked_btn.setVisibility(View.VISIBLE);
        } else {
            like_btn.setVisibility(View.VISIBLE);
            like_numText.setVisibility(View.INVISIBLE);
            isLiked_btn.setVisibility(View.INVISIBLE);
        }
        // dianZan_btn is only set once viewHandler binds a card, so before that the zan icons are
        // left alone.
        if (dianZan_btn != null) {
            if (bkImgadapter.isZan == 1) {
                dianZan_btn.setVisibility(View.INVISIBLE);
                cancelZan_btn.setVisibility(View.VISIBLE);
            } else {
                dianZan_btn.setVisibility(View.VISIBLE);
                cancelZan_btn.setVisibility(View.INVISIBLE);

            }
        }


    }

    /**
     * Stops the player and removes the position poll from the static mHandler; since mHandler
     * outlives the fragment, the runnable would otherwise keep reposting itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "进入到onDestroy");
        if (svPlayerView != null){
            svPlayerView.stopPlay();//app退出，视频释放资源
        }
        mHandler.removeCallbacks(mRunnable);

    }

    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "进入到onDestroyView");
    }

    /**
     * Called as this page is shown or hidden, and returns at once before onCreate. Showing it
     * clears isHiden and plays or stays paused as in onResume, but only when the activity's card
     * count is positive; hiding it sets isHiden and pauses the player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isCreated == false){
            return;
        }
        if (isVisibleToUser){
            Log.d(TAG, "fragment被显示");
            if (MainActivity.instance.postswipeCardNum > 0){
                isHiden = false;
                if (videoIsPlay && svPlayerView != null) {
                    main_icon_stop.setVisibility(View.VISIBLE);
                    main_icon_play.setVisibility(View.INVISIBLE);
                    svPlayerView.seekTo((int) musicSeekTime);
                    svPlayerView.startPlay();
                }
                if (!videoIsPlay && svPlayerView != null) {
                    main_icon_stop.setVisibility(View.INVISIBLE);
                    main_icon_play.setVisibility(View.VISIBLE);
                    svPlayerView.pausePlay();
                }
            }
        } else {
            Log.d(TAG, "fragment被隐藏");
            isHiden = true;
            if (svPlayerView != null) {
                svPlayerView.pausePlay();
            }
        }


    }

    /**
     * 移除集合数据
     *
     * @param removeItem
     */
    public void removeItem(int removeItem) {
        // Removes the entry at the given index from each list below, shifting later cards down by
        // one; the swipe callbacks pass 0 so the next card becomes the top.
        nickNameList.remove(removeItem);
        headUrlList.remove(removeItem);
        storyList.remove(removeItem);
        songNameList.remove(removeItem);
        previewUrlList.remove(removeItem);
        videoUrlList.remove(removeItem);
        cardIdList.remove(removeItem);
        mixSongIdList.remove(removeItem);
        singerNameList.remove(removeItem);
        coverUrlList.remove(removeItem);
        firstFrameList.remove(removeItem);
        commentNumList.remove(removeItem);
        dianZanNumList.remove(removeItem);
        query_userList.remove(removeItem);
        timeToNowList.remove(removeItem);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener music_click = new View.OnClickListener() {
        // One listener for the fixed buttons and each card's endImage, dispatched by view id. The
        // rating buttons do nothing while cardIdList is empty, as there is no song to rate.
        @Override
        public void onClick(View view) {
            if ((view == like_btn || view == disLike_btn) && cardIdList.isEmpty()) return;//卡片堆空了，没有可评的歌
            switch (view.getId()) {
                case R.id.like_btn://首次加载点击喜欢
                    // Likes the top card: marks isLike, sends score 1 and swaps the like button
                    // for the liked icon and count, while the card stays on top. Logged-out users
                    // are sent to login.
                    if (MainActivity.instance.isLogin) {
                        isLike = 1;
                        onPostScore(MainActivity.instance.user_id, MainActivity.instance.token, 1);
                        like_btn.setVisibility(View.INVISIBLE);
                        like_numText.setVisibility(View.VISIBLE);
                        isLiked_btn.setVisibility(View.VISIBLE);
                        Toast.makeText(getContext(), "已收藏进喜欢的歌", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getContext(), loginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.disLike_btn://首次加载点击不喜欢
                    // Marks the dislike, flings the card left, then sends score -1; logged-out
                    // users are sent to login instead.
                    if (MainActivity.instance.isLogin) {
                        isDisLike = true;
                        left();
                        onPostScore(MainActivity.instance.user_id, MainActivity.instance.token, -1);
                        Toast.makeText(getContext(), "将减少推荐此类歌曲", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getContext(), loginActivity.class);
                        startActivity(intent);
                    }
                    break;
                // This and explore_btn both move the activity's pager to page 1.
                case R.id.endImage://点击探索更多
                    MainActivity.instance.noSlideViewPager.setCurrentItem(1);
                    break;
                case R.id.filter_btn://点击进入筛选界面
                    if (!MainActivity.instance.isLogin) {
                        Intent intent = new Intent(getActivity(), loginActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        Intent intent = new Intent(getActivity(), pickActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    break;
                case R.id.explore_btn://点击探索更多
                    MainActivity.instance.noSlideViewPager.setCurrentItem(1);
                    break;

                // Removing a like sends score -1, the same as a dislike, and restores the unliked
                // icons without moving the card; this path does not check login.
                case R.id.isLiked_btn://取消收藏图标
                    isLike = 0;
                    onPostScore(MainActivity.instance.user_id, MainActivity.instance.token, -1);
                    like_btn.setVisibility(View.VISIBLE);
                    like_numText.setVisibility(View.INVISIBLE);
                    isLiked_btn.setVisibility(View.INVISIBLE);
                    Toast.makeText(getContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                // For logged-in users this hides the overlay and enables the buttons; logged-out
                // users are sent to login and the overlay stays.
                case R.id.welcome_layout://点击新手指引图片，图片消失
                    if (!MainActivity.instance.isLogin) {
                        Intent intent = new Intent(getContext(), loginActivity.class);
                        startActivity(intent);
                    } else {
                        welcome_layout.setVisibility(View.GONE);
                        like_btn.setEnabled(true);
                        disLike_btn.setEnabled(true);
                        filter_btn.setEnabled(true);
                    }
                    break;
                // Hides itself and shows a loading dialog that cannot be cancelled, then requests
                // more cards with the same choice between pickActivity and onPost as the swipe
                // refill.
                case R.id.refresh_btn://点击刷新
                    refresh_btn.setVisibility(View.GONE);
                    loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.show();
                    loadingDialog.setCancelable(false);
                    if (MainActivity.instance.isPicked && !MainActivity.instance.isOk){
                        pickActivity.instance.onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                    } else if (MainActivity.instance.isPicked && MainActivity.instance.isOk){
                        pickActivity.instance.onPostTwo(MainActivity.instance.user_id, MainActivity.instance.token);
                        MainActivity.instance.isOk = false;
                    }else {
                        onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                    }
                    break;
            }
        }
    };

    /**
     * 加载完成
     */
    public boolean firstPost = true;

    /**
     * 播放时间调用
     */
    public Runnable mRunnable = new Runnable(){

        // Polls the player once a second, stores its position in musicSeekTime and reposts itself
        // on mHandler; it keeps running until removed, which loadVideo does before restarting it
        // and onDestroy does at the end.
        @Override
        public void run() {
            //获取歌曲播放的位置
            if (svPlayerView != null)
                musicSeekTime = svPlayerView.getPlayPositionMs();

            //每次延迟1秒后再启动线程
            mHandler.postDelayed(mRunnable, 1000);
        }
    };
    public boolean card_scrolled = false;
    /**
     * Starts at 0, so the first tap on a card is always accepted.
     */
    private long lastClickTime;//上次点击的时间
    private final int CLICK_TIME = 1000;//两次点击的间隔时间

    /**
     * Formats a count for the label: 0 to 999 as is, 1000 to 9999 in thousands with one decimal
     * and k, 10000 to 9999999 in ten-thousands with one decimal and w. For 1234: 1.234 gives 1.2k;
     * for 56789: 5.6789 gives 5.7w. Negative values and those above 9999999 leave the label
     * unchanged.
     */
    public void commentNum(int num) {
        if (num >= 0 && num <= 999) {
            comment_numText.setText(num + "");
        }
        else if (num >= 1000 && num <= 9999){
            DecimalFormat df = new DecimalFormat("0.0");
            comment_numText.setText(df.format(num/ (double) 1000) + "k");
        }
        else if (num >= 10000 && num <= 9999999){
            DecimalFormat df = new DecimalFormat("0.0");
            comment_numText.setText(df.format(num/ (double) 10000) + "w");
        }
    }

    /**
     * Same bands and rounding as commentNum, written to the zan count label; 2500 gives 2.5k.
     */
    public void dianZanNum(int num) {
        if (num >= 0 && num <= 999) {
            dianZan_numText.setText(num + "");
        }
        else if (num >= 1000 && num <= 9999){
            DecimalFormat df = new DecimalFormat("0.0");
            dianZan_numText.setText(df.format(num/ (double) 1000) + "k");
        }
        else if (num >= 10000 && num <= 9999999){
            DecimalFormat df = new DecimalFormat("0.0");
            dianZan_numText.setText(df.format( num / (double) 10000) + "w");
        }
    }

    /**
     * 首帧渲染后隐藏封面图片
     */
    private Handler backHandler = new Handler(){
      // Hides the bound card's cover image once the player reports its first frame; the player
      // callback only sends an empty message, so the hide runs on this handler's thread.
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          backImage.setVisibility(View.GONE);
      }
    };

    /**
     * Plays the video at the given position in the given player. A player still playing is stopped
     * first; a null URL returns early, leaving the player unconfigured and the cover showing. The
     * listener restarts the one-second poll on prepare, hides the cover on the first frame, and
     * loops on completion by seeking to 0 and starting again.
     */
    private void loadVideo(int position,final NewSVPlayerView svPlayerView){
        Log.d(TAG, "loadVideo: ");
        if (svPlayerView.isPlaying()){
            svPlayerView.stopPlay();
        }
        if (videoUrlList.get(position) == null) return;
        DataSource dataSource = new DataSource();
        dataSource.setPath(videoUrlList.get(position));
        svPlayerView.setDataSource(getContext(),dataSource);
        svPlayerView.setPlayerListener(new IMediaPlayerListener() {
            @Override
            public void onPrepared(IVideoPlayer iVideoPlayer) {
                mHandler.removeCallbacks(mRunnable);//只留一个计时
                mHandler.post(mRunnable);
            }

            @Override
            public void onFirstFrameRender(IVideoPlayer iVideoPlayer) {
                // 此时移除封面图片
                Message message = new Message();
                backHandler.sendMessage(message);
            }

            @Override
            public void onFirstFrameDemux(IVideoPlayer iVideoPlayer) {

            }

            @Override
            public boolean onError(IVideoPlayer iVideoPlayer, int i, int i1) {
                return false;
            }

            @Override
            public void onCompletion(IVideoPlayer iVideoPlayer) {
                svPlayerView.seekTo(0);
                svPlayerView.startPlay();
            }

            @Override
            public void onBufferingUpdate(IVideoPlayer iVideoPlayer, int i) {

            }

            @Override
            public void onBufferingStart(IVideoPlayer iVideoPlayer, int i, int i1) {

            }

            @Override
            public void onBufferingEnd(IVideoPlayer iVideoPlayer, int i) {

            }

            @Override
            public void onInfo(IVideoPlayer iVideoPlayer, int i, int i1) {

            }

            @Override
            public void onSeekComplete(IVideoPlayer iVideoPlayer) {

            }

            @Override
            public void onStopped(IVideoPlayer iVideoPlayer) {

            }
        });
        svPlayerView.prepareAsync();
        svPlayerView.startPlay();
    }

    /**
     * Sets the controls for either cards in play or the end of the quota, and does nothing for
     * logged-out users. With quota left the end image and explore button hide, the welcome overlay
     * shows only when forLogin is false, and the rating and filter controls show and enable. With
     * none left the end image and explore button show and the rating and filter controls hide. It
     * reads endImage and the selected card, so it is only called from viewHandler after those are
     * bound.
     */
    public void cardUi(){
        if (MainActivity.instance.isLogin){
            if (postswipeCardNum > 0){ // 卡片数大于0
                endImage.setVisibility(View.INVISIBLE);
                if (!MainActivity.instance.forLogin){//新用户
                    welcome_layout.setVisibility(View.VISIBLE);
                } else {
                    welcome_layout.setVisibility(View.INVISIBLE);
                }
                like_btn.setVisibility(View.VISIBLE);
                disLike_btn.setVisibility(View.VISIBLE);
                filter_btn.setVisibility(View.VISIBLE);
                explore_btn.setVisibility(View.INVISIBLE);
                flingContainer.getSelectedView().setEnabled(true);
                like_btn.setEnabled(true);
                disLike_btn.setEnabled(true);
                filter_btn.setEnabled(true);
                cardNumText.setText(postswipeCardNum + "");

            } else {
                endImage.setVisibility(View.VISIBLE);
                welcome_layout.setVisibility(View.INVISIBLE);
                like_btn.setVisibility(View.INVISIBLE);
                disLike_btn.setVisibility(View.INVISIBLE);
                filter_btn.setVisibility(View.INVISIBLE);
                disLike_btn.setVisibility(View.INVISIBLE);
                explore_btn.setVisibility(View.VISIBLE);
                flingContainer.getSelectedView().setEnabled(false);
                like_btn.setEnabled(true);
                disLike_btn.setEnabled(true);
                filter_btn.setEnabled(true);
            }
        }
    }

}
