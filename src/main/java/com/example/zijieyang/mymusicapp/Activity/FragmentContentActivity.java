/*
 * Plays a pager of short video cards, each with its song, singer, story, publisher and like,
 * collect and comment state, loaded from a backend into parallel lists indexed by page position.
 * onCreate reads the launch extras and, once the pager is laid out, asks for either a
 * recommendation page (whereEnter 0) or a fixed list of card ids (whereEnter 1 to 4). Responses
 * are parsed on OkHttp's thread and appended on the main thread through testHandler; the first
 * successful batch attaches the adapter and the page listener. Selecting a page stops the
 * neighbouring players, rebinds the shared view fields through initCurrentView and starts that
 * page's video through loadVideo, and backHandler hides the cover once the first frame renders.
 * Two bottom sheets, one for comments and one for other cards of the same song, page their own
 * lists through onPostComment and onPostCard and redraw through commentHandler and sameHandler.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.icu.text.DecimalFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Adapter.CardBottomDialogAdapter;
import com.example.zijieyang.mymusicapp.Adapter.CommentBDAdapter;
import com.example.zijieyang.mymusicapp.Bean.CardContentBackBean;
import com.example.zijieyang.mymusicapp.Bean.CardContentBean;
import com.example.zijieyang.mymusicapp.Bean.CardDetailBackBean;
import com.example.zijieyang.mymusicapp.Bean.CardDetailBean;
import com.example.zijieyang.mymusicapp.Bean.CardMusicScore;
import com.example.zijieyang.mymusicapp.Bean.CommentBackBean;
import com.example.zijieyang.mymusicapp.Bean.CommentBean;
import com.example.zijieyang.mymusicapp.Bean.PostCommentBean;
import com.example.zijieyang.mymusicapp.Bean.SameSongCardBack;
import com.example.zijieyang.mymusicapp.Bean.TimeAndDeviceBean;
import com.example.zijieyang.mymusicapp.CircleImageView;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;
import com.example.zijieyang.mymusicapp.Function.Share;
import com.example.zijieyang.mymusicapp.GuideUtil;
import com.example.zijieyang.mymusicapp.NewSVPlayerView;
import com.example.zijieyang.mymusicapp.NewViewPager;
import com.example.zijieyang.mymusicapp.R;
import com.google.gson.Gson;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.makeramen.roundedimageview.RoundedImageView;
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

import nsu.edu.com.library.SwipeBackActivity;

/**
 * Keeps nearly all screen state in fields shared by the pager, the two sheets and the network
 * callbacks. It exposes itself through the static instance, which is set in onCreate and cleared
 * in onDestroy.
 */
public class FragmentContentActivity extends SwipeBackActivity {
    /**
     * Static, so it outlives each activity instance. Its only use here is in onDestroy, which
     * removes musicFragment.instance.mRunnable from its queue.
     */
    public static Handler mHandler = new Handler();
    /**
     * Refers to the live activity from onCreate until onDestroy sets it back to null, so code that
     * reaches it from outside must allow for null once the screen has closed.
     */
    public static FragmentContentActivity instance;

    private String TAG = "FragmentContentActivity";
    public SimpleDateFormat time = new SimpleDateFormat("m:ss"); //转化播放时间

    /**
     * Page to open when whereEnter is not 0. It comes from the launch extras and is passed to
     * setCurrentItem after the first batch of cards arrives.
     */
    public int positionDex = 0; //起始播放位置确定

    public boolean completion;         //是否播放完成
    public BottomSheetDialog dialog;
    public BottomSheetDialog dialog_same;
    /**
     * Written on the OkHttp callback thread from the response's status and read later in
     * testHandler. A value of 1 appends or initialises, 0 sends the request again, and any other
     * value changes nothing.
     */
    public int status = 0;        //卡片数据接口返回值
    /**
     * Status of the last comment page, written inside the runnable posted to commentHandler, so it
     * is already set when commentHandler's handleMessage reads it.
     */
    public int commentstatus;//评论接口返回值
    public RecyclerView recyclerView_dialog; //评论弹框的RecyclerView
    public RecyclerView recyclerView_same; //同歌弹框的RecyclerView
    /**
     * Working counts for the selected page. They are seeded from commentNumList and dianZanNumList
     * whenever a page is bound, and written back to those lists after each local change so that
     * revisiting the page shows the new number.
     */
    public int dianZan_num, comment_num;  //点赞收藏和评论数量
    public EditText commentEditText;       //评论输入框
    public int isZan;

    public TextView song_name;              //歌曲名截图
    public TextView singer_name;            //歌手名截图
    public TextView storyText;              //故事内容截图
    public String songName;                 //传递过去的歌曲名

    public TextView dianZan_numText; //内容右侧点赞数
    public TextView nullText;
    public TextView moreStory_btn;    //更多按钮

    public ImageButton disLike_btn,like_btn,isLiked_btn;      //不喜欢 喜欢 已喜欢
    public ImageButton comment_btn,down_btn,dianZan_btn,cancelZan_btn;      //评论 关闭评论弹框 点赞 取消点赞
    public ImageButton contribute_btn; //投稿
    public ImageButton closeBtn;

    public View same_down_tn; //同歌弹框下滑关闭
    private ImageView share_btn; //分享
    public CircleImageView userHead; //内容右侧个人头像
    public TextView userName;   //内容右侧用户名

    public RoundedImageView no_data_img;
    public View bottom_view; //点击弹出同歌弹框
    public TextView endText;   //内容底部
    public TextView pushTimeText; //发布时间
    public RelativeLayout card_content_layout; //内容布局
    public LinearLayout left_btn_layout;    //左下图标区
    public RelativeLayout bottom_layout;     //下方文字区
    public RelativeLayout comment_layout;

    public RelativeLayout load_image;//大的屏幕占位图
    private ImageView cover_photo; //封面图片
    public TextView like_numText; //喜欢的数量
    public TextView comment_numText; //评论的数量

    private ImageView backImage;
    public TextView songNullText;

    public RelativeLayout surfaceLayout;
    public RelativeLayout surfaceLayoutXml;
    public SurfaceHolder surfaceHolder;

    public boolean songIsPlay = false;

    public boolean videoIsPlay = true;

    /**
     * Together with CLICK_TIME this throttles the comment, share, same-song, contribute and
     * publisher taps. A tap within 1000 ms of the last accepted one is dropped, and because the
     * timestamp is shared, a share tap right after a comment tap is dropped as well.
     */
    private long lastClickTime = 0;
    private final int CLICK_TIME = 1000;

    private int cardId;
    private int mixSongId;
    /**
     * Chooses the data source: 0 uses the recommendation feed through onPost, 1 to 4 use the card
     * list from the intent through onPostTwo, and any other value sends no card request.
     */
    public int whereEnter;
    /**
     * Replaced in init by the list from the launch extras; onPostTwo sends it as the card list.
     */
    public ArrayList<Integer> cardIdList = new ArrayList<>();
    private GuideUtil guideUtil = null;
    private int i = 0;

    public int[] detailImageArray = new int[]{R.mipmap.guide_img4};
    public boolean isFirst = false;
    /**
     * Set by the first status-1 batch so that the page listener and the adapter are attached only
     * once; later batches only grow the lists.
     */
    public boolean isGetHander = false;
    /**
     * Player of the page most recently passed to initCurrentView. onPageSelected also borrows this
     * field briefly while it stops the neighbouring players.
     */
    private NewSVPlayerView svPlayerView;
    private ImageView main_icon_stop;
    private ImageView main_icon_play;
    /**
     * Player that loadVideo started most recently. The play and pause icons, onPause, onRestart
     * and onDestroy act on this player rather than on svPlayerView.
     */
    private NewSVPlayerView testNewSVPlayerView;
    private MyPagerAdapter mPagerAdapter;
    private NewViewPager viewPager;
    private OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * The per-card lists from here to timeToNowList are filled in the same order by onPost and
     * onPostTwo. Index i in each list belongs to page i, getCount uses backCardIdList's size, and
     * every read uses mCurrentItem, so the lists have to stay the same length.
     */
    public List<String> nickNameList = new ArrayList<>();//用户昵称
    public List<String> songNameList =  new ArrayList<>();//使用的音乐名字
    public List<String> singerNameList =  new ArrayList<>(); //歌手的名字
    public List<String> storyList =  new ArrayList<>();//视频故事信息
    public List<String> headUrlList  = new ArrayList<>(); //用户头像
    public List<Integer> isLikeList = new ArrayList<>();//是否喜欢
    public List<Integer> isCollectList = new ArrayList<>();//是否收藏
    public List<Integer> mixSongIdList = new ArrayList<>();//歌曲混合ID
    public List<Integer> backCardIdList = new ArrayList<>();//卡片ID
    public List<Integer> commentNumList = new ArrayList<>();//评论数量
    public List<Integer> dianZanNumList = new ArrayList<>();//点赞数量
    public List<String> coverUrlList = new ArrayList<>();//封面
    public ArrayList<String> videoUrlList = new ArrayList<>(); //视频
    public ArrayList<Integer> query_userList = new ArrayList<>();//发布卡片人的ID
    public ArrayList<String> preViewUrlList = new ArrayList<>(); //分享的网址预览
    public ArrayList<String> firstFrameList = new ArrayList<>();
    public ArrayList<String> timeToNowList = new ArrayList<>();


    /**
     * These three lists back the comment sheet and grow together. A locally posted comment is
     * inserted at index 0, server pages are appended at the end, and every close of the sheet
     * clears them.
     */
    public List<String> commentHeadUrlList = new ArrayList<>();  ///评论内容数组 头像
    public List<String> commentNickNameList = new ArrayList<>(); //昵称
    public List<String> commentList = new ArrayList<>(); //内容


    /**
     * These lists from here to sameTimeToNowList back the same-song sheet's adapter. clearList
     * empties all of them when the sheet closes.
     */
    public ArrayList<String> sameNickNameList = new ArrayList<>();//昵称
    public ArrayList<String> sameSongNameList = new ArrayList<>();//音乐名字
    public ArrayList<String> samePreviewUrlList = new ArrayList<>(); //分享的网址预览
    public ArrayList<String> sameStoryList = new ArrayList<>(); //故事
    public ArrayList<String> sameHeadUrlList = new ArrayList<>();//头像
    public ArrayList<Integer> sameMixSongdIdList = new ArrayList<>();//歌曲id
    public ArrayList<Integer> sameCardIdList = new ArrayList<>(); //卡片id
    public ArrayList<String> sameVideoUrlList = new ArrayList<>(); //加载视频
    public ArrayList<Integer> sameDianZanNumList = new ArrayList<>();//点赞量
    public ArrayList<String> sameTimeToNowList = new ArrayList<>();//上传时间

    public CardBottomDialogAdapter cardBottomDialogAdapter;      //同歌弹框的适配器
    public CommentBDAdapter commentBDAdapter;       //评论弹框的适配器


    /**
     * Zero-based page requested by the next onPostComment. It goes up by one each time the list
     * settles at its end, and closing the sheet resets it to 0.
     */
    public int commentPageNum = 0; //评论页数
    /**
     * Index of the selected page in every per-card list. onPageSelected sets it, and it stays 0
     * until then, which is also the page that instantiateItem starts for whereEnter 0.
     */
    private int mCurrentItem = 0; //视频相关的定位
    /**
     * Zero-based page for onPostCard. It is incremented at the end of the horizontal list and
     * reset to 0 when the same-song sheet closes.
     */
    public int sameSongPageNum = 0;  //同歌页数


    /**
     * Page number sent by onPost. testHandler increments it once for each status-1 batch, so the
     * next request asks for the following page.
     */
    private int post_num = 0;
    /**
     * Counts card-request failures in a row, whether network errors or non-2xx replies. With a
     * limit of 3, the first and second failures retry and the third shows loadFail; any successful
     * response resets the count to 0.
     */
    private int failTimes;//卡片请求连续失败次数
    //卡片请求连续失败：提示连不上网络
    private Runnable loadFail = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(FragmentContentActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Position returned by the child screen in onActivityResult; here it is only logged in
     * onRestart.
     */
    private long seekTime = 0;
    /**
     * what value of the message that tells testHandler a card batch has been queued.
     */
    public final int TEST = 0;
    public int sameSongStatus;

    /**
     * Lets instantiateItem start page 0 only the first time that page is created, not when the
     * pager recreates it later.
     */
    public boolean firstInit = true;

    /**
     * Has to run after setContentView because it looks views up by id. getExtras() must return a
     * bundle, because all five extras are read from it without a check.
     */
    public void init() {
        // Gives the one client shared by every request in this class a 5-second read timeout and a
        // 5-second connect timeout.
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        Log.d(TAG, "init: ");
        Intent intent = getIntent();
        cardId = intent.getExtras().getInt("cardId");
        mixSongId = intent.getExtras().getInt("mixsongid");
        whereEnter = intent.getExtras().getInt("whereEnter");
        positionDex = intent.getExtras().getInt("positionDex");
        // Overwrites the empty default list. Bundle returns null when the key is missing, and that
        // null would then be sent by onPostTwo.
        cardIdList = intent.getExtras().getIntegerArrayList("cardIdList");
        mPagerAdapter = new MyPagerAdapter();
        viewPager = (NewViewPager) findViewById(R.id.viewPager);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
        load_image = (RelativeLayout) findViewById(R.id.load_image);
        // Inflated with no parent, so its root layout params are not applied until the view is
        // added to a container.
        surfaceLayoutXml = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.surface_layout_xml, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is showing, so playback is not interrupted by the
        // screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fragment_content);
        // Published before init and before any request, so that callbacks and other screens can
        // reach this activity from then on.
        instance = this;

        init();
        //获取数据（页面布局之后再请求，数据到时才能按位置找到页面）
        viewPager.post(() -> {
            if (whereEnter == 0) {
                onPost(MainActivity.instance.user_id, MainActivity.instance.token);
            } else if (whereEnter ==3 || whereEnter == 2|| whereEnter == 1||whereEnter==4) {
                //不同的页面发送不同的网络请求
                onPostTwo(MainActivity.instance.user_id, MainActivity.instance.token);

            }
        });
        //首次打开显示新手引导
        SharedPreferences shared = getSharedPreferences("isFirstTwo", MODE_PRIVATE);
        // Defaults to true, so the guide appears on the first launch; shareData(false) then stores
        // false, and later launches skip the guide.
        isFirst = shared.getBoolean("isFirst", true);
        if (isFirst) {
            guideUtil = GuideUtil.getInstance();
            guideUtil.initGuide(this, detailImageArray[0], 1);
            shareData(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        // Result code 2 for request code 1 brings back a playback position and the current page's
        // flags. isLike overwrites isLikeList and isZan overwrites isCollectList; onRestart later
        // redraws the buttons from these lists.
        if (resultCode == 2 && requestCode == 1) {
            seekTime = data.getLongExtra("seekTime", 0);
            isLikeList.set(mCurrentItem, data.getIntExtra("isLike", 0));
            isCollectList.set(mCurrentItem, data.getIntExtra("isZan", 0));
        }
    }

    //显示评论弹框
    public void showCommentDialog() {
        // A new sheet is built on every open, and it rebinds the shared down_btn, commentEditText,
        // nullText and endText fields and commentBDAdapter. The comment tap calls onPostComment
        // right after this method, so page 0 lands in the new adapter.
        dialog = new BottomSheetDialog(FragmentContentActivity.this, R.style.dialog_theme);
        // A cancel by swipe or by tapping outside does the same reset as down_btn. Page 0 is
        // restored and the lists are cleared, so reopening the sheet does not duplicate comments
        // that were already loaded.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                commentPageNum = 0;
                commentNickNameList.clear();
                commentHeadUrlList.clear();
                commentList.clear();
                nullText.setVisibility(View.GONE);
                if (commentBDAdapter != null)
                    commentBDAdapter.notifyDataSetChanged();
            }
        });
        View view = getLayoutInflater().inflate(R.layout.bottom_comment_dialog, null);
        down_btn = (ImageButton) view.findViewById(R.id.down_btn);
        commentEditText = (EditText) view.findViewById(R.id.commentEditText);
        nullText = (TextView) view.findViewById(R.id.nullText);
        endText = (TextView) view.findViewById(R.id.endText);
        // The lists were cleared by the last close, so a fresh open shows the empty hint until
        // commentHandler decides from the card's comment count.
        if (commentList.size() == 0) {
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
                if (commentBDAdapter != null)
                    commentBDAdapter.notifyDataSetChanged();
            }
        });

        recyclerView_dialog = (RecyclerView) view.findViewById(R.id.recyclerView_dialog);
        recyclerView_dialog.setLayoutManager(new LinearLayoutManager(this));
        commentBDAdapter = new CommentBDAdapter(this, commentHeadUrlList, commentNickNameList, commentList);
        recyclerView_dialog.setAdapter(commentBDAdapter);
        // Requests the next page when scrolling stops with the last row fully visible. On an empty
        // list both sides are -1, because findLastCompletelyVisibleItemPosition returns
        // NO_POSITION, so stopping on an empty list also asks for a page.
        recyclerView_dialog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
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

        //评论提交内容
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "键盘");
                    if (MainActivity.instance.isLogin) {
                        commentHeadUrlList.add(0, MainActivity.instance.headStr);
                        commentNickNameList.add(0, MainActivity.instance.nickName);
                        commentList.add(0, commentEditText.getText().toString());
                        commentBDAdapter.notifyDataSetChanged();
                        nullText.setVisibility(View.GONE);
                        onPostCommentData(MainActivity.instance.user_id, MainActivity.instance.token);
                        // The count is raised locally and stored back into commentNumList, which
                        // is what commentHandler later reads to choose the empty hint and the
                        // displayed count.
                        comment_num += 1;
                        commentNum(comment_num);
                        commentNumList.set(mCurrentItem, comment_num);
                    } else {
                        Intent intent = new Intent(FragmentContentActivity.this, loginActivity.class);
                        startActivity(intent);
                    }
                    // Runs in both branches, so text typed while logged out is discarded when the
                    // login screen opens.
                    commentEditText.setText("");
                    Log.d(TAG, "评论头像列表:" + commentHeadUrlList);
                    Log.d(TAG, "评论列表:" + commentList);
                }
                // Returning false leaves the IME action to the default handling after the comment
                // has been processed.
                return false;
            }
        });
        //过滤表情
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile(
                        "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = pattern.matcher(source);
                if (emojiMatcher.find()) {
                    Toast.makeText(FragmentContentActivity.this, "不可以输入特殊表情", Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces any filters set on the field, including any from the layout, so this
        // emoji filter is the only one left.
        commentEditText.setFilters(new InputFilter[]{emojiFilter});
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Rebinds every shared view field to the views of the given page and fills them from the lists
     * at mCurrentItem. Callers must therefore set mCurrentItem to that page first, and every
     * per-card list must already hold that index.
     */
    public void initCurrentView(View view) {
        svPlayerView = (NewSVPlayerView) view.findViewById(R.id.svPlayerView);
        main_icon_stop = (ImageView) view.findViewById(R.id.main_icon_stop);
        main_icon_play = (ImageView) view.findViewById(R.id.main_icon_play);
        comment_btn = (ImageButton) view.findViewById(R.id.comment_btn);
        share_btn = (ImageView) view.findViewById(R.id.share_btn);
        like_btn = (ImageButton) view.findViewById(R.id.like_btn);
        disLike_btn = (ImageButton) view.findViewById(R.id.disLike_btn);
        isLiked_btn = (ImageButton) view.findViewById(R.id.isLiked_btn);
        closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
        comment_numText = (TextView) view.findViewById(R.id.comment_numText);
        backImage = (ImageView) view.findViewById(R.id.backImage);
        dianZan_btn = (ImageButton) view.findViewById(R.id.dianZan_btn);
        dianZan_numText = (TextView) view.findViewById(R.id.dianZan_numText);
        userHead = (CircleImageView) view.findViewById(R.id.userHead);
        userName = (TextView) view.findViewById(R.id.userName);
        like_numText = (TextView) view.findViewById(R.id.like_numText);
        song_name = (TextView) view.findViewById(R.id.song_name);
        singer_name = (TextView) view.findViewById(R.id.singer_name);
        storyText = (TextView) view.findViewById(R.id.storyText);
        cover_photo = (ImageView) view.findViewById(R.id.cover_photo);
        cancelZan_btn = (ImageButton) view.findViewById(R.id.cancelZan_btn);
        card_content_layout = (RelativeLayout) view.findViewById(R.id.card_content_layout);
        comment_layout = (RelativeLayout) view.findViewById(R.id.comment_layout);
        bottom_layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        pushTimeText = (TextView) view.findViewById(R.id.pushTimeText);
        // An empty click handler makes this area clickable, so taps on it are consumed instead of
        // reaching views behind it.
        comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              return;
            }
        });
        bottom_view = view.findViewById(R.id.bottom_view);  //点击弹出同歌弹框
        moreStory_btn = (TextView) view.findViewById(R.id.moreStory_btn);
        left_btn_layout = (LinearLayout) view.findViewById(R.id.left_btn_layout);
        // Every newly bound page shows the pause icon, which matches loadVideo starting playback
        // straight away.
        main_icon_stop.setVisibility(View.VISIBLE);
        main_icon_play.setVisibility(View.INVISIBLE);
        main_icon_stop.setOnClickListener(click);
        main_icon_play.setOnClickListener(click);
        comment_btn.setOnClickListener(click);
        share_btn.setOnClickListener(click);
        like_btn.setOnClickListener(click);
        disLike_btn.setOnClickListener(click);
        closeBtn.setOnClickListener(click);
        isLiked_btn.setOnClickListener(click);
        dianZan_btn.setOnClickListener(click);
        cancelZan_btn.setOnClickListener(click);
        moreStory_btn.setOnClickListener(click);
        bottom_layout.setOnClickListener(click);
        bottom_view.setOnClickListener(click);
        userHead.setOnClickListener(click);
        // List reads at mCurrentItem throw if that page's data is not present yet, which is why
        // binding happens only after a batch has been appended.
        userName.setText(nickNameList.get(mCurrentItem));
        singer_name.setText(singerNameList.get(mCurrentItem));
        song_name.setText(songNameList.get(mCurrentItem));
        storyText.setText(storyList.get(mCurrentItem));
        comment_num = commentNumList.get(mCurrentItem);
        dianZan_num = dianZanNumList.get(mCurrentItem);
        commentNum(comment_num);
        dianZanNum(dianZan_num);
        pushTimeText.setText(timeToNowList.get(mCurrentItem));
        // When the song is liked, the filled button and the like count show; otherwise the count
        // is removed from the layout with GONE.
        if (isLikeList.get(mCurrentItem) == 1) {
            like_btn.setVisibility(View.GONE);
            isLiked_btn.setVisibility(View.VISIBLE);
            like_numText.setVisibility(View.VISIBLE);
        } else {
            like_btn.setVisibility(View.VISIBLE);
            isLiked_btn.setVisibility(View.GONE);
            like_numText.setVisibility(View.GONE);
        }

        // Collect state uses INVISIBLE rather than GONE, so the two buttons keep their space and
        // share one spot.
        if (isCollectList.get(mCurrentItem) == 1) {
            dianZan_btn.setVisibility(View.INVISIBLE);
            cancelZan_btn.setVisibility(View.VISIBLE);
        } else {
            dianZan_btn.setVisibility(View.VISIBLE);
            cancelZan_btn.setVisibility(View.INVISIBLE);
        }

        Glide.with(this)
                .load(headUrlList.get(mCurrentItem))
                .dontAnimate()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.empty_img)
                .into(userHead);
    }

    /**
     * One listener serves every bound page button and the same-song sheet's contribute button, and
     * it dispatches on view id. Each action reads mCurrentItem, so it acts on the selected page
     * whichever page's button was tapped.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_btn:
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    showCommentDialog();
                    // Requests commentPageNum, which the previous close of the sheet has set back
                    // to 0.
                    onPostComment(MainActivity.instance.user_id, MainActivity.instance.token);
                    break;

                case R.id.share_btn:
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    if (MainActivity.instance.isLogin) {
                        //分享
                        Share.showShare(preViewUrlList.get(mCurrentItem), FragmentContentActivity.this);
                        // Logged-in shares also record a share event through
                        // MainActivity.onPostDig.
                        MainActivity.instance.onPostDig("share");//女友卡片分享
                    } else {
                        Intent intent = new Intent(FragmentContentActivity.this, loginActivity.class);
                        startActivity(intent);
                    }
                    break;

                case R.id.like_btn:
                    if (MainActivity.instance.isLogin) {
                        // The list is updated before the request so that rebinding this page, or
                        // onRestart, keeps the liked state without waiting for the server. Score 1
                        // is sent for the current song and card.
                        isLikeList.set(mCurrentItem, 1);
                        //发送接口
                        onPostScore(MainActivity.instance.user_id, MainActivity.instance.token, 1);//赞数据
                        like_btn.setVisibility(View.GONE);
                        isLiked_btn.setVisibility(View.VISIBLE);
                        like_numText.setVisibility(View.VISIBLE);
                        Toast.makeText(FragmentContentActivity.this, "已收藏进喜欢的歌", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(FragmentContentActivity.this, loginActivity.class);
                        startActivity(intent);
                    }
                    break;

                case R.id.disLike_btn:
                    if (MainActivity.instance.isLogin) {
                        //发送接口
                        onPostScore(MainActivity.instance.user_id, MainActivity.instance.token, -1);//不喜欢数据
                        Toast.makeText(FragmentContentActivity.this, "将减少推荐此类歌曲", Toast.LENGTH_SHORT).show();
                        finish();
                        musicFragment.instance.left();//跳转下一页
                    } else {
                        Intent intent = new Intent(FragmentContentActivity.this, loginActivity.class);
                        startActivity(intent);
                    }

                    break;

                case R.id.isLiked_btn:
                    // Unliking also sends score -1, the same value the dislike button sends, but
                    // this path stays on the page and has no login check.
                    isLikeList.set(mCurrentItem, 0);
                    onPostScore(MainActivity.instance.user_id, MainActivity.instance.token, -1);
                    like_btn.setVisibility(View.VISIBLE);
                    isLiked_btn.setVisibility(View.GONE);
                    like_numText.setVisibility(View.INVISIBLE);
                    Toast.makeText(FragmentContentActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.closeBtn:
                    finish();
                    break;

                case R.id.bottom_view:  //弹出底部捷径view
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    // The sheet is built before the request so that sameHandler has the new
                    // adapter and views when page sameSongPageNum (0 after a close) comes back.
                    showBottomDialog();
                    onPostCard(MainActivity.instance.user_id, MainActivity.instance.token);
                    break;

                // This button belongs to the same-song sheet and only gets this listener in
                // showBottomDialog. It opens the contribution screen with the current card's song
                // id, name, singer and cover.
                case R.id.contribute_btn: //投稿
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    if (MainActivity.instance.isLogin) {
                        Intent intent = new Intent(FragmentContentActivity.this, UserContributeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("scene", "card");
                        bundle.putInt("mixSongId", mixSongIdList.get(mCurrentItem));
                        bundle.putString("songName", songNameList.get(mCurrentItem));
                        bundle.putString("singerName", singerNameList.get(mCurrentItem));
                        bundle.putString("coverUrl", coverUrlList.get(mCurrentItem));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(FragmentContentActivity.this, loginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.dianZan_btn:
                    if (MainActivity.instance.isLogin) {
                        // Collecting raises the count locally, stores it back into the lists and
                        // swaps the buttons before onPostCollect sends the request. For example, a
                        // count of 999 becomes 1000 and is shown as "1.0k".
                        isCollectList.set(mCurrentItem, 1);
                        dianZan_num += 1;
                        dianZanNum(dianZan_num);
                        dianZanNumList.set(mCurrentItem, dianZan_num);
                        dianZan_btn.setVisibility(View.INVISIBLE);
                        cancelZan_btn.setVisibility(View.VISIBLE);
                        //发送接口
                        onPostCollect(MainActivity.instance.user_id, MainActivity.instance.token);
                    } else {
                        Intent intent = new Intent(FragmentContentActivity.this, loginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.cancelZan_btn:
                    // Cancelling lowers the local count and sends the removal through
                    // musicFragment's onPostDeleteCollect with the current card id.
                    // musicFragment.instance therefore has to exist, and no login check is made on
                    // this path.
                    isCollectList.set(mCurrentItem, 0);
                    dianZan_num -= 1;
                    dianZanNum(dianZan_num);
                    dianZanNumList.set(mCurrentItem, dianZan_num);
                    dianZan_btn.setVisibility(View.VISIBLE);
                    cancelZan_btn.setVisibility(View.INVISIBLE);
                    //发送取消收藏接口
                    musicFragment.instance.onPostDeleteCollect(MainActivity.instance.user_id, MainActivity.instance.token, backCardIdList.get(mCurrentItem));
                    break;
                case R.id.bottom_layout:
                    // Taps on the text area are consumed here without any action.
                    return;
                case R.id.userHead:   //点击发布者头像去发布者页面
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    Intent intent = new Intent(FragmentContentActivity.this, PublisherActivity.class);
                    // Passes the publisher's user id of the current card to the publisher screen.
                    intent.putExtra("query_user", query_userList.get(mCurrentItem));   //传用户ID到发布者页面
                    startActivity(intent);
                    break;

                case R.id.main_icon_play:
                    // Play and pause act on testNewSVPlayerView, the player loadVideo started.
                    // videoIsPlay records the user's choice so that onRestart does not resume a
                    // video the user paused; the icons switch even when the player state was
                    // already right.
                    if(!testNewSVPlayerView.isPlaying()){
                        testNewSVPlayerView.startPlay();
                        videoIsPlay = true;
                    }
                    main_icon_stop.setVisibility(View.VISIBLE);
                    main_icon_play.setVisibility(View.INVISIBLE);
                    break;
                case R.id.main_icon_stop:
                    if(testNewSVPlayerView.isPlaying()){
                        testNewSVPlayerView.pausePlay();
                        videoIsPlay = false;
                    }
                    main_icon_stop.setVisibility(View.INVISIBLE);
                    main_icon_play.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Clears musicFragment's runnable from the shared static handler so it does not run once
        // this screen is gone. This needs musicFragment.instance to be non-null here.
        mHandler.removeCallbacks(musicFragment.instance.mRunnable);

        if (testNewSVPlayerView != null) {
            testNewSVPlayerView.stopPlay();
        }

        // The comment lists are cleared and the adapter is told, so that an adapter held elsewhere
        // does not keep pointing at stale rows.
        if (commentNickNameList!=null){
            commentNickNameList.clear();
            commentHeadUrlList.clear();
            commentList.clear();
        }
        if (commentBDAdapter != null) {
            commentBDAdapter.notifyDataSetChanged();
        }
        // Cleared last, so the calls above still see this activity through instance.
        instance = null;
    }

    /**
     * The parameter hides the isFirst field, which this method leaves unchanged. commit writes to
     * disk synchronously, so the flag is saved before onCreate returns.
     */
    public void shareData(boolean isFirst) {
        SharedPreferences.Editor editor =
                getSharedPreferences("isFirstTwo", MODE_PRIVATE).edit();
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    /**
     * Numbers from 0 to 999 show as they are, 1000 to 9999 show in thousands with one decimal and
     * "k", and 10000 to 9999999 show in ten-thousands with "w". For example 1500 gives "1.5k" and
     * 25000 gives "2.5w". A negative value or one above 9999999 leaves the old text in place.
     */
    public void commentNum(int num) {
        //评论数量
        if (num >= 0 && num <= 999) {
            comment_numText.setText("" + num);
        } else if (num >= 1000 && num <= 9999) {
            // For the top of the range, 9999 / 1000.0 = 9.999, which rounds to "10.0", so the
            // display is "10.0k".
            DecimalFormat df = new DecimalFormat("0.0");
            String k = df.format(num / 1000.0);
            comment_numText.setText(k + "k");
        } else if (num >= 10000 && num <= 9999999) {
            DecimalFormat df = new DecimalFormat("0.0");
            String k = df.format(num / 10000.0);
            comment_numText.setText(k + "w");
        }
    }

    /**
     * Uses the same ranges and formats as commentNum, applied to the collect count. For example
     * 1234 gives "1.2k" and 56789 gives "5.7w".
     */
    public void dianZanNum(int num) {
        //点赞数量
        if (num >= 0 && num <= 999) {
            dianZan_numText.setText("" + num);
        } else if (num >= 1000 && num <= 9999) {
            DecimalFormat df = new DecimalFormat("0.0");
            String k = df.format(num / 1000.0);
            dianZan_numText.setText(k + "k");
        } else if (num >= 10000 && num <= 9999999) {
            DecimalFormat df = new DecimalFormat("0.0");
            String k = df.format(num / 10000.0);
            dianZan_numText.setText(k + "w");
        }

    }

    //请求数据的返回
    private Handler testHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == TEST) {
                if (status == 1) {
                    // Counted for every status-1 batch, including later prefetches, and it sets
                    // the page that the next onPost asks for.
                    post_num++;
                    //只有第一次拿到数据才GetHander,防止多次初始化
                    if (!isGetHander) {
                        // Hides the full-screen placeholder once the first cards exist.
                        load_image.setVisibility(View.GONE);
                        isGetHander = true;
                        // Added before setAdapter so that selections caused by setCurrentItem
                        // below also go through this listener.
                        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {

                                Log.d(TAG, "onPageSelected: " + position);
                                // Set first because initCurrentView and every button action index
                                // the lists with mCurrentItem.
                                mCurrentItem = position;
                                // Shows the cover image referenced by backImage, which is
                                // whichever page's cover was last assigned by instantiateItem,
                                // initCurrentView or backHandler. backHandler hides it again after
                                // the first frame.
                                backImage.setVisibility(View.VISIBLE);
                                // Pages are found by the position tag set in instantiateItem. A
                                // neighbour that is not instantiated comes back as null.
                                View viewBefore = viewPager.findViewWithTag(position - 1);
                                // For whereEnter 0 the previous page's player is stopped, or the
                                // next page's when no previous page is found, for example after
                                // swiping back to page 0.
                                if (whereEnter == 0) {
                                    if (viewBefore == null) {
                                        View viewNext = viewPager.findViewWithTag(position + 1);
                                        svPlayerView = (NewSVPlayerView) viewNext.findViewById(R.id.svPlayerView);
                                        if (svPlayerView.isPlaying()) {
                                            svPlayerView.stopPlay();
                                        }

                                    } else {
                                        svPlayerView = (NewSVPlayerView) viewBefore.findViewById(R.id.svPlayerView);
                                        if (svPlayerView.isPlaying()) {
                                            svPlayerView.stopPlay();
                                        }
                                    }

                                } else {
                                    // For the other entries, page 0 stops only the next page's
                                    // player. Any other page stops the previous page's player and,
                                    // if present, the next page's, because with the wide offscreen
                                    // limit both neighbours may still be playing.
                                    if (position == 0) {
                                        View viewNext = viewPager.findViewWithTag(position + 1);
                                        svPlayerView = (NewSVPlayerView) viewNext.findViewById(R.id.svPlayerView);
                                        if (svPlayerView.isPlaying()) {
                                            svPlayerView.stopPlay();
                                        }
                                    } else {
                                        svPlayerView = (NewSVPlayerView) viewBefore.findViewById(R.id.svPlayerView);
                                        if (svPlayerView.isPlaying()) {
                                            svPlayerView.stopPlay();
                                        }
                                        View viewNext = viewPager.findViewWithTag(position + 1);
                                        if (viewNext != null) {
                                            svPlayerView = (NewSVPlayerView) viewNext.findViewById(R.id.svPlayerView);
                                            if (svPlayerView.isPlaying()) {
                                                svPlayerView.stopPlay();
                                            }
                                        }
                                    }
                                }
                                // The selected page is bound and started only after the neighbours
                                // are stopped, because svPlayerView is reassigned to the current
                                // page inside initCurrentView.
                                View currentView = viewPager.findViewWithTag(position);
                                initCurrentView(currentView);
                                loadVideoAndOther(position);

                                // Prefetches on the second-to-last card in the feed. With 10 cards
                                // loaded, selecting index 8 calls onPost for page post_num, and
                                // its cards are appended behind the current ones.
                                if (mCurrentItem == videoUrlList.size() - 2 && whereEnter == 0) {
                                    onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                                }

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                                // While dragging, the current player is disabled, and it is
                                // enabled again when the pager settles.
                                if (state == ViewPager.SCROLL_STATE_IDLE) { //停下的状态
                                    if (testNewSVPlayerView != null)
                                        testNewSVPlayerView.setEnabled(true);

                                    // When NetUtils.checkNetWork reports no connection, only a
                                    // toast is shown. Otherwise the like buttons are redrawn from
                                    // isLikeList and the dislike button is made visible.
                                    if (!NetUtils.checkNetWork(FragmentContentActivity.this)) {
                                        Toast.makeText(FragmentContentActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (isLikeList.get(mCurrentItem) == 1) {
                                            like_btn.setVisibility(View.GONE);
                                            disLike_btn.setVisibility(View.VISIBLE);
                                            isLiked_btn.setVisibility(View.VISIBLE);
                                        } else {
                                            like_btn.setVisibility(View.VISIBLE);
                                            disLike_btn.setVisibility(View.VISIBLE);
                                            isLiked_btn.setVisibility(View.GONE);
                                        }
                                    }

                                } else {
                                    if (testNewSVPlayerView != null)
                                        testNewSVPlayerView.setEnabled(false);
                                }
                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                        });
                        // The adapter is attached only after the first batch is in the lists, so
                        // getCount is not 0 when the pager first populates.
                        viewPager.setAdapter(mPagerAdapter);
                        // Re-enables paging through the same call that onFirstFrameRender makes;
                        // loadVideo turns it off while a video loads.
                        viewPager.setIs_scroll(true);
                        if (whereEnter != 0)//点击头像到女友页之外跳转过来的
                        {
                            //viewPager所处位置
                            viewPager.setOffscreenPageLimit(videoUrlList.size());
                            viewPager.setCurrentItem(positionDex);
                            View view = viewPager.findViewWithTag(positionDex);
                            initCurrentView(view);
                            loadVideoAndOther(positionDex);
                        }

                        // Shows the counts and the like and collect buttons for mCurrentItem using
                        // the view fields bound most recently.
                        comment_num = commentNumList.get(mCurrentItem);
                        dianZan_num = dianZanNumList.get(mCurrentItem);
                        commentNum(comment_num);
                        dianZanNum(dianZan_num);

                        if (isLikeList.get(mCurrentItem) == 1) {
                            like_btn.setVisibility(View.GONE);
                            isLiked_btn.setVisibility(View.VISIBLE);
                        } else {
                            like_btn.setVisibility(View.VISIBLE);
                            isLiked_btn.setVisibility(View.GONE);
                        }
                        if (isCollectList.get(mCurrentItem) == 1) {
                            dianZan_btn.setVisibility(View.INVISIBLE);
                            cancelZan_btn.setVisibility(View.VISIBLE);
                        } else {
                            dianZan_btn.setVisibility(View.VISIBLE);
                            cancelZan_btn.setVisibility(View.INVISIBLE);
                        }
                    }

                } else if (status == 0) {
                    if (whereEnter == 0) {
                        //获取数据
                        onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                    } else if (whereEnter ==3 || whereEnter == 2|| whereEnter == 1||whereEnter==4) {
                        //不同的页面发送不同的网络请求
                        onPostTwo(MainActivity.instance.user_id, MainActivity.instance.token);

                    }
                }
            }
            // Dumps the per-card lists after each message, which shows whether they stayed
            // aligned.
            Log.d(TAG, "昵称" + nickNameList);
            Log.d(TAG, "歌名" + songNameList);
            Log.d(TAG, "预览" + preViewUrlList);
            Log.d(TAG, "头像" + headUrlList);
            Log.d(TAG, "视频" + videoUrlList);
            Log.d(TAG, "喜欢" + isLikeList);
            Log.d(TAG, "收藏" + isCollectList);
            Log.d(TAG, "评论" + commentNumList);
            Log.d(TAG, "点赞"+ dianZanNumList);
            Log.d(TAG, "发布" + timeToNowList);
        }
    };

    /**
     * Starts playback for a page; the video is the only thing it loads.
     */
    private void loadVideoAndOther(int position) {
        //加载视频
        loadVideo(position);
    }

    /**
     * isFirstData tells sameHandler whether the reply is the sheet's first page, which chooses the
     * no-data image over the end-of-list toast. Both flags are reset when the sheet closes.
     */
    public boolean isFirstData = true; //是否是在上一次同歌弹窗的第一页
    public boolean dataIsEmpty = false; //请求的下次数据是否是空的

    /**
     * Needs initCurrentView to have set svPlayerView for the same position. Paging and the player
     * view stay disabled until onFirstFrameRender, so a swipe cannot happen while the video is
     * still loading.
     */
    private void loadVideo(int position) {
        //播放完成标志
        completion = false;
        viewPager.setIs_scroll(false);
        svPlayerView.setEnabled(false);
        DataSource dataSource = new DataSource();
        // The video URL comes from the list at the given position, so this position has to match
        // the page bound to svPlayerView.
        dataSource.setPath(videoUrlList.get(position));
        svPlayerView.setDataSource(this, dataSource);

        //回调接口
        IMediaPlayerListener mediaPlayerListener = new IMediaPlayerListener() {
            @Override
            public void onBufferingStart(IVideoPlayer player, int extra, int extra2) {

            }

            @Override
            public void onBufferingUpdate(IVideoPlayer player, int percent) {

            }

            @Override
            public void onBufferingEnd(IVideoPlayer player, int extra) {

            }

            @Override
            public void onInfo(IVideoPlayer player, int what, int extra) {

            }

            @Override
            public void onStopped(IVideoPlayer player) {

            }

            // Loops playback by seeking back to 0 and starting again. completion limits the
            // full-play report to one per load: a video that ends three times is reported once.
            @Override
            public void onCompletion(IVideoPlayer player) {
                Log.d(TAG, "onCompletion: " + svPlayerView);
                testNewSVPlayerView.seekTo(0);
                testNewSVPlayerView.startPlay();
                if (!completion) {
                    onPostDig("videoplay", 1);//完整播放视频
                    completion = true;
                }
            }

            @Override
            public boolean onError(IVideoPlayer player, int what, int extra) {
                // Returning false leaves error handling to the player.
                return false;
            }

            @Override
            public void onPrepared(IVideoPlayer player) {
                Log.d(TAG, "onPrepared: ");

            }

            // Hides the cover through backHandler, which runs its handleMessage on the main
            // thread, and allows paging again.
            @Override
            public void onFirstFrameRender(IVideoPlayer player) {
                Log.d(TAG, "onFirstFrameRender: ");
                Message message = new Message();
                backHandler.sendMessage(message);
                viewPager.setIs_scroll(true);
            }

            @Override
            public void onSeekComplete(IVideoPlayer player) {
                Log.d(TAG, "onSeekComplete: ");

            }

            @Override
            public void onFirstFrameDemux(IVideoPlayer player) {
                Log.d(TAG, "onFirstFrameDemux: ");

            }
        };

        // The listener is set before prepareAsync so that no early callback is missed.
        svPlayerView.setPlayerListener(mediaPlayerListener);
        svPlayerView.prepareAsync();
        svPlayerView.startPlay();
        // Recorded as the player that the play and pause icons and the lifecycle methods control
        // from now on.
        testNewSVPlayerView = svPlayerView;
        // Reports a playback start with full-play value 0 for each load, including loads of pages
        // revisited later.
        onPostDig("videoplay", 0);//开始播放视频
    }

    /**
     * Looks up the selected page by its tag, hides that page's cover and re-enables the player. If
     * the page changed while the video was loading, it acts on the new mCurrentItem.
     */
    private Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View current = viewPager.findViewWithTag(mCurrentItem);
            backImage = (ImageView) current.findViewById(R.id.backImage);
            backImage.setVisibility(View.GONE);
            svPlayerView.setEnabled(true);

        }
    };

    //返回数据
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Sized by backCardIdList, so each list must have at least as many entries as this
            // count for any page to bind.
            return backCardIdList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem:" + position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.surface_layout_xml, null);
            view.setTag(position);
            // Points backImage at the page being created and shows its first-frame image until the
            // video renders.
            backImage = (ImageView) view.findViewById(R.id.backImage);
            Glide.with(FragmentContentActivity.this)
                    .load(firstFrameList.get(position))
                    .dontAnimate()
                    .error(R.mipmap.empty_img)
                    .into(backImage);
            container.addView(view);
            Log.d(TAG, "run: " + viewPager.getChildCount());
            // In the feed, no page-selected event fires for the first page, so page 0 is bound and
            // started when it is first created. firstInit stops this from happening again if the
            // pager recreates page 0.
            if (whereEnter == 0) {
                if (position == 0 && firstInit) {
                    initCurrentView(view);
                    loadVideoAndOther(0);
                    firstInit = false;
                }
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, "destroyItem:" + position);
            // Removes the child carrying this position tag, which is the same view instantiateItem
            // added.
            container.removeView(container.findViewWithTag(position));
        }

        //判断instantiateItem返回的对象与页面视图是否是同一个
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so comparing identity is enough.
            return arg0 == arg1;
        }

    }

    //卡片详情请求后台数据
    public void onPost(int id, String token) {
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = format.format(new Date());
        String key = MainActivity.md5(time + token).toLowerCase();
        CardContentBean cardContentBean = new CardContentBean();
        cardContentBean.setUser_id(id);
        cardContentBean.setTime(time);
        cardContentBean.setKey(key);
        cardContentBean.setCard_id(cardId);
        cardContentBean.setMixsongid(mixSongId);
        cardContentBean.setPage(post_num);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(cardContentBean);
        Log.d(TAG, "jsonStr:onPost:" + jsonstr);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/card/recommbysong").build();
        final Call call = mHttpClient.newCall(request);
        // enqueue already runs the call on OkHttp's own threads; this thread only submits it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "社区页进入 onFailure: ");
                            // Counts this failure and retries while under three failures and the
                            // screen is not finishing. The third failure in a row shows loadFail
                            // instead.
                            if (++failTimes < 3 && !isFinishing()) {
                                onPost(MainActivity.instance.user_id, MainActivity.instance.token);
                            } else {
                                testHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                // Any 2xx reply resets the failure count, even if its status is
                                // not 1.
                                failTimes = 0;
                                // The body can be read only once, so it is kept in res for both
                                // logging and parsing.
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);

                                Gson gson = new Gson();
                                final CardContentBackBean cardContentBackBean = gson.fromJson(res, CardContentBackBean.class);
                                // status is set before the batch is queued, so testHandler sees
                                // the value for this reply.
                                status = cardContentBackBean.getStatus();
                                for (int i = 0; i < cardContentBackBean.getData().size(); i++) {
                                    final int finalI = i;
                                    // Each card is appended on the main thread so that the lists
                                    // are never changed while the pager or views read them. An
                                    // empty singer name is stored as the fallback text.
                                    Runnable testRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cardContentBackBean.getData().get(finalI).getSong_info().getSinger_name().isEmpty()) {
                                                singerNameList.add("未知歌手");
                                            } else {
                                                singerNameList.add(cardContentBackBean.getData().get(finalI).getSong_info().getSinger_name());
                                            }
                                            nickNameList.add(cardContentBackBean.getData().get(finalI).getUser_info().getNickname());
                                            headUrlList.add(cardContentBackBean.getData().get(finalI).getUser_info().getPortrait());
                                            songNameList.add(cardContentBackBean.getData().get(finalI).getSong_info().getSong_name());
                                            videoUrlList.add(cardContentBackBean.getData().get(finalI).getVideo_url());
                                            storyList.add(cardContentBackBean.getData().get(finalI).getStory());
                                            isLikeList.add(cardContentBackBean.getData().get(finalI).getLike_song());//是否喜欢
                                            isCollectList.add(cardContentBackBean.getData().get(finalI).getCollect_card());//是否收藏
                                            backCardIdList.add(cardContentBackBean.getData().get(finalI).getCard_id()); //卡片ID
                                            mixSongIdList.add(cardContentBackBean.getData().get(finalI).getSong_info().getMixsongid());//混合歌id
                                            commentNumList.add(cardContentBackBean.getData().get(finalI).getComment_count());
                                            dianZanNumList.add(cardContentBackBean.getData().get(finalI).getCollect_count());
                                            preViewUrlList.add(cardContentBackBean.getData().get(finalI).getPreview_url());
                                            coverUrlList.add(cardContentBackBean.getData().get(finalI).getSong_info().getCover());
                                            firstFrameList.add(cardContentBackBean.getData().get(finalI).getFirst_frame());
                                            query_userList.add(cardContentBackBean.getData().get(finalI).getUser_info().getUser_id());
                                            timeToNowList.add(cardContentBackBean.getData().get(finalI).getTime_to_now());
                                            // Called after each append so that the pager's count
                                            // follows backCardIdList.
                                            mPagerAdapter.notifyDataSetChanged();
                                        }
                                    };
                                    testHandler.post(testRunnable);

                                }
                                // Sent after all the card runnables, so testHandler handles it
                                // only once the whole batch is in the lists.
                                Message message = new Message();
                                message.what = TEST;
                                testHandler.sendMessage(message);

                            } else {
                                // A non-2xx reply closes its body and goes through the same retry
                                // path as a network error.
                                response.body().close();
                                onFailure(response.request(), new IOException("HTTP " + response.code()));
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    //卡片详情请求后台数据
    public void onPostTwo(int id, String token) {
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = format.format(new Date());
        String key = MainActivity.md5(time + token).toLowerCase();

        CardDetailBean cardDetailBean = new CardDetailBean();
        cardDetailBean.setUser_id(id);
        cardDetailBean.setTime(time);
        cardDetailBean.setKey(key);
        cardDetailBean.setCard_list(cardIdList);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(cardDetailBean);
        Log.d(TAG, "jsonStr:onPostTwo:" + jsonstr);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/card/detail").build();
        final Call call = mHttpClient.newCall(request);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Log.d(TAG, "非社区页进入 onFailure: ");
                            // Shares failTimes with onPost, and retries here repeat onPostTwo with
                            // the same card list.
                            if (++failTimes < 3 && !isFinishing()) {
                                onPostTwo(MainActivity.instance.user_id, MainActivity.instance.token);
                            } else {
                                testHandler.post(loadFail);
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {

                            Log.d(TAG, "进入到response");

                            //返回请求成功状态
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                failTimes = 0;
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                Gson gson;
                                gson = new Gson();
                                final CardDetailBackBean cardDetailBackBean = gson.fromJson(res, CardDetailBackBean.class);
                                status = cardDetailBackBean.getStatus();
                                for (int i = 0; i < cardDetailBackBean.getData().size(); i++) {
                                    final int finalI = i;
                                    Runnable testRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (cardDetailBackBean.getData().get(finalI).getSong_info().getSinger_name().isEmpty()) {
                                                singerNameList.add("未知歌手");
                                            } else {
                                                singerNameList.add(cardDetailBackBean.getData().get(finalI).getSong_info().getSinger_name());
                                            }

                                            nickNameList.add(cardDetailBackBean.getData().get(finalI).getUser_info().getNickname());
                                            headUrlList.add(cardDetailBackBean.getData().get(finalI).getUser_info().getPortrait());
                                            songNameList.add(cardDetailBackBean.getData().get(finalI).getSong_info().getSong_name());
                                            videoUrlList.add(cardDetailBackBean.getData().get(finalI).getVideo_url());
                                            storyList.add(cardDetailBackBean.getData().get(finalI).getStory());
                                            isLikeList.add(cardDetailBackBean.getData().get(finalI).getLike_song());
                                            isCollectList.add(cardDetailBackBean.getData().get(finalI).getCollect_card());
                                            backCardIdList.add(cardDetailBackBean.getData().get(finalI).getCard_id());
                                            mixSongIdList.add(cardDetailBackBean.getData().get(finalI).getSong_info().getMixsongid());
                                            commentNumList.add(cardDetailBackBean.getData().get(finalI).getComment_count());
                                            dianZanNumList.add(cardDetailBackBean.getData().get(finalI).getCollect_count());
                                            preViewUrlList.add(cardDetailBackBean.getData().get(finalI).getPreview_url());
                                            coverUrlList.add(cardDetailBackBean.getData().get(finalI).getSong_info().getCover());
                                            firstFrameList.add(cardDetailBackBean.getData().get(finalI).getFirst_frame());
                                            query_userList.add(cardDetailBackBean.getData().get(finalI).getUser_info().getUser_id());
                                            timeToNowList.add(cardDetailBackBean.getData().get(finalI).getTime_to_now());
                                            mPagerAdapter.notifyDataSetChanged();
                                        }
                                    };
                                    testHandler.post(testRunnable);

                                }
                                Message message = new Message();
                                message.what = TEST;
                                testHandler.sendMessage(message);

                            } else {
                                response.body().close();
                                onFailure(response.request(), new IOException("HTTP " + response.code()));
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
     * Runs after a comment page is appended. The empty hint follows the card's count in
     * commentNumList rather than the list size, and any status other than 1 shows a load-failure
     * text.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (commentstatus == 1) {
                if (commentBDAdapter != null) {
                    comment_num = commentNumList.get(mCurrentItem);
                    if (comment_num == 0) {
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
     * Receives the message sent when a later comment page comes back empty with status 1. Its TEST
     * case has no action, so that reply leaves the sheet as it was.
     */
    private Handler allHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TEST:

                    break;
            }
        }
    };

    //评论数据
    public void onPostComment(int id, String token) {
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        CommentBean commentBean = new CommentBean();
        commentBean.setCard_id(backCardIdList.get(mCurrentItem));
        commentBean.setPage(commentPageNum);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(commentBean);
        Log.d(TAG, "jsonStr:" + jsonstr);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/card/getcomment").build();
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

                            //返回请求成功状态
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "向后端请求评论数据res:" + res);
                                Gson gson;
                                gson = new Gson();
                                final CommentBackBean commentBackBean = gson.fromJson(res, CommentBackBean.class);
                                // The status and the lists are changed inside a runnable on
                                // commentHandler, so the adapter's lists change only on the main
                                // thread.
                                commentHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentstatus = commentBackBean.getStatus();

                                        // An empty page after the first with status 1 returns
                                        // early, so commentHandler is not triggered and the
                                        // display stays as it was.
                                        if (commentPageNum > 0) {
                                            if (commentBackBean.getData().size() == 0) {
                                                if (commentstatus == 1) {
                                                    Message message = new Message();
                                                    allHandler.sendMessage(message);
                                                    return;
                                                }
                                            }
                                        }
                                        for (int i = 0; i < commentBackBean.getData().size(); i++) {
                                            commentNickNameList.add(commentBackBean.getData().get(i).getUser().getNickname());
                                            commentHeadUrlList.add(commentBackBean.getData().get(i).getUser().getPortrait());
                                            commentList.add(commentBackBean.getData().get(i).getComment());

                                        }
                                        // Sent after the rows are appended, so commentHandler
                                        // redraws with this page already in the lists.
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

    //用户提交评论内容
    public void onPostCommentData(int id, String token) {
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = format.format(new Date());
        String key = MainActivity.md5(time + token).toLowerCase();
        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(id);
        postCommentBean.setTime(time);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(backCardIdList.get(mCurrentItem));
        postCommentBean.setComment(commentEditText.getText().toString());
        Gson gson = new Gson();
        String jsonstr = gson.toJson(postCommentBean);
        Log.d(TAG, "jsonStr:" + jsonstr);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/card/postcomment").build();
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

                            //返回请求成功状态
                            if (response.isSuccessful()) {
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

    //喜欢推荐和不推荐的回调接口
    public void onPostScore(int id, String token, int score) {
        Log.d(TAG, "进入到Post函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        List<CardMusicScore.Data> dataList = new ArrayList<>();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = format.format(new Date());
        String key = MainActivity.md5(time + token).toLowerCase();

        CardMusicScore cardMusicScore = new CardMusicScore();
        cardMusicScore.setUser_id(id);
        cardMusicScore.setTime(time);
        cardMusicScore.setKey(key);

        CardMusicScore.Data data = cardMusicScore.new Data();
        data.setAdd_time(time);
        data.setMixsongid(mixSongIdList.get(mCurrentItem));
        data.setScore(score);
        data.setCard_id(backCardIdList.get(mCurrentItem));
        dataList.add(data);
        cardMusicScore.setData(dataList);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(cardMusicScore);
        Log.d(TAG, "jsonStr:" + jsonstr);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/music/score").build();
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

                            //返回请求成功状态
                            if (response.isSuccessful()) {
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

    //用户收藏接口（点赞）
    public void onPostCollect(int id, String token) {
        Log.d(TAG, "进入到onPostCollect函数");
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = format.format(new Date());
        String key = MainActivity.md5(time + token).toLowerCase();
        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(id);
        postCommentBean.setTime(time);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(backCardIdList.get(mCurrentItem));

        Gson gson = new Gson();
        String jsonstr = gson.toJson(postCommentBean);
        Log.d(TAG, "jsonStr:" + jsonstr);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/card/postcollect").build();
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

                            //返回请求成功状态
                            if (response.isSuccessful()) {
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


    /***************************************************女友卡片同歌的数据处理*************************************************/
    //显示同歌弹框
    public void showBottomDialog() {
        dialog_same = new BottomSheetDialog(FragmentContentActivity.this, R.style.dialog_theme);
        // A cancel does the same reset as the down button: both flags, the lists and the page go
        // back to their start values, so the next open behaves like a first open.
        dialog_same.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog_same.dismiss();
                isFirstData = true;
                dataIsEmpty = false;
                clearList();
                sameSongPageNum = 0;
                no_data_img.setVisibility(View.GONE);
                songNullText.setVisibility(View.GONE);
                if (cardBottomDialogAdapter != null) {
                    cardBottomDialogAdapter.notifyDataSetChanged();
                }
            }
        });
        View view = getLayoutInflater().inflate(R.layout.bottom_card_dialog, null);
        same_down_tn = view.findViewById(R.id.down_btn);
        no_data_img = (RoundedImageView) view.findViewById(R.id.no_data_img);
        songNullText = (TextView) view.findViewById(R.id.songNullText);
        contribute_btn = (ImageButton) view.findViewById(R.id.contribute_btn);
        contribute_btn.setOnClickListener(click);
        // The no-data image opens the contribution screen with only the current song id and,
        // unlike contribute_btn, makes no login check.
        no_data_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FragmentContentActivity.this, UserContributeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("scene", "card");
                bundle.putInt("mixSongId", mixSongIdList.get(mCurrentItem));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        same_down_tn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_same.dismiss();
                isFirstData = true;
                dataIsEmpty = false;
                clearList();
                sameSongPageNum = 0;
                no_data_img.setVisibility(View.GONE);
                songNullText.setVisibility(View.GONE);
                if (cardBottomDialogAdapter != null) {
                    cardBottomDialogAdapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView_same = (RecyclerView) view.findViewById(R.id.recyclerView_dialog);
        recyclerView_same.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        cardBottomDialogAdapter = new CardBottomDialogAdapter(this, sameNickNameList, sameSongNameList, sameHeadUrlList, sameStoryList, samePreviewUrlList, sameVideoUrlList, sameCardIdList, sameMixSongdIdList, sameDianZanNumList, sameTimeToNowList);
        recyclerView_same.setAdapter(cardBottomDialogAdapter);
        // Adds 12 px to the left of each card and 30 px below it; the values are raw pixels, not
        // dp.
        recyclerView_same.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 12;
                outRect.bottom = 30;
            }
        });
        // Glide requests are paused while the list settles after a fling and resumed when it
        // stops. When it stops with the last card fully visible, the next page is requested.
        recyclerView_same.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(FragmentContentActivity.this).resumeRequests();
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        sameSongPageNum++;
                        onPostCard(MainActivity.instance.user_id, MainActivity.instance.token);
                        Log.d(TAG, " 同歌页数：" + sameSongPageNum);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(FragmentContentActivity.this).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
        dialog_same.setContentView(view);
        dialog_same.show();
    }

    //请求同歌卡片数据
    public void onPostCard(int id, String token) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = format.format(new Date());
        String key = MainActivity.md5(time + token).toLowerCase();

        CardContentBean sameSongCard = new CardContentBean();
        sameSongCard.setUser_id(id);
        sameSongCard.setTime(time);
        sameSongCard.setKey(key);
        sameSongCard.setMixsongid(mixSongIdList.get(mCurrentItem));
        sameSongCard.setCard_id(backCardIdList.get(mCurrentItem));
        sameSongCard.setPage(sameSongPageNum);
        sameSongCard.setDevice_id(Build.FINGERPRINT);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(sameSongCard);
        Log.d(TAG, "jsonStr:" + jsonstr);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/card/songrelate").build();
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

                            //返回请求成功状态
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                Gson gson;
                                gson = new Gson();
                                final SameSongCardBack sameSongCardBack = gson.fromJson(res, SameSongCardBack.class);
                                // Lists and flags are changed on sameHandler's thread, the main
                                // thread, and the message sent afterwards redraws the sheet.
                                sameHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sameSongStatus = sameSongCardBack.getStatus();
                                        for (int i = 0; i < sameSongCardBack.getData().size(); i++) {
                                            sameNickNameList.add(sameSongCardBack.getData().get(i).getUser_info().getNickname());
                                            sameHeadUrlList.add(sameSongCardBack.getData().get(i).getUser_info().getPortrait());
                                            sameStoryList.add(sameSongCardBack.getData().get(i).getStory());
                                            sameSongNameList.add(sameSongCardBack.getData().get(i).getSong_info().getSong_name());
                                            samePreviewUrlList.add(sameSongCardBack.getData().get(i).getPreview_url());
                                            sameCardIdList.add(sameSongCardBack.getData().get(i).getCard_id());
                                            sameMixSongdIdList.add(sameSongCardBack.getData().get(i).getSong_info().getMixsongid());
                                            sameDianZanNumList.add(sameSongCardBack.getData().get(i).getCollect_count());
                                            sameTimeToNowList.add(sameSongCardBack.getData().get(i).getTime_to_now());
                                        }
                                        // An empty page marks the end of the data, so the next
                                        // page to arrive brings up the end-of-list toast.
                                        if (sameSongCardBack.getData().size() == 0) {
                                            Log.d(TAG, "onResponse: 数据为空了！！！！");
                                            dataIsEmpty = true;
                                        }
                                        Message message = new Message();
                                        sameHandler.sendMessage(message);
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
     * With status 1, the first page shows the no-data image when it brought no cards, and a later
     * empty page shows a toast. isFirstData is cleared after the first handled page. Any other
     * status shows the empty-song text.
     */
    private Handler sameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (sameSongStatus == 1) {
                if (isFirstData) {
                    if (sameMixSongdIdList.size() == 0) {
                        no_data_img.setVisibility(View.VISIBLE);
                    } else {
                        no_data_img.setVisibility(View.GONE);
                    }
                } else {
                    if (dataIsEmpty) {
                        Toast.makeText(FragmentContentActivity.this, "暂时没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
                cardBottomDialogAdapter.notifyDataSetChanged();
                isFirstData = false;
            } else {
                songNullText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Empties all ten same-song lists together so that they stay the same length for the adapter.
     */
    public void clearList() {
        sameNickNameList.clear();
        sameSongNameList.clear();
        sameHeadUrlList.clear();
        sameStoryList.clear();
        samePreviewUrlList.clear();
        sameVideoUrlList.clear();
        sameCardIdList.clear();
        sameMixSongdIdList.clear();
        sameDianZanNumList.clear();
        sameTimeToNowList.clear();
    }

    /*****************************************************女友卡片同歌的数据处理结束**************************************************/

    @Override
    protected void onPause() {
        // Pauses the active player when the screen leaves the foreground; onRestart decides
        // whether to resume it.
        super.onPause();
        Log.d(TAG, "onPause");
        if (testNewSVPlayerView != null) {
            testNewSVPlayerView.pausePlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart" + seekTime);
        if (testNewSVPlayerView != null) {
            if(!videoIsPlay){
                main_icon_play.setVisibility(View.VISIBLE);
                main_icon_stop.setVisibility(View.INVISIBLE);
            }else{
                if(videoIsPlay){
                    testNewSVPlayerView.startPlay();
                    main_icon_play.setVisibility(View.INVISIBLE);
                    main_icon_stop.setVisibility(View.VISIBLE);
                }
            }

        }
        if (isLikeList.get(mCurrentItem) == 1) {
            like_btn.setVisibility(View.GONE);
            isLiked_btn.setVisibility(View.VISIBLE);
        } else {
            like_btn.setVisibility(View.VISIBLE);
            isLiked_btn.setVisibility(View.GONE);
        }
        if (isCollectList.get(mCurrentItem) == 1) {
            dianZan_btn.setVisibility(View.INVISIBLE);
            cancelZan_btn.setVisibility(View.VISIBLE);
        } else {
            dianZan_btn.setVisibility(View.VISIBLE);
            cancelZan_btn.setVisibility(View.INVISIBLE);
        }
    }

    //上报视频播放统计，duration_type 0 开始播放，1 完整播放
    public void onPostDig(String type, int duration_type) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        TimeAndDeviceBean timeAndDeviceBean = new TimeAndDeviceBean();
        timeAndDeviceBean.setDevice_id(Build.FINGERPRINT);
        timeAndDeviceBean.setScene(type);
        timeAndDeviceBean.setFull_play(duration_type);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(timeAndDeviceBean);
        RequestBody requestBody = RequestBody.create(mediaType, jsonstr);
        Log.d(TAG, "onPostDig: jsonstr" + jsonstr);
        final Request request = new Request.Builder().post(requestBody).url("http://api.musicapp.example/user/otherclick").build();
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
                            if (response.isSuccessful()) {
                                String res = response.body().string();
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
}
