/*
 * Shows one card's video full screen and lets the user pause, like, collect, dislike, share,
 * comment on it and browse other cards for the same song. init reads the card from the launching
 * Intent's extras and binds the views, then loadVideo prepares the player, which seeks to the
 * passed position and loops. Taps go through one shared listener. Comment and same-song lists live
 * in bottom-sheet dialogs and are filled page by page from POST requests whose OkHttp callbacks
 * hand results to main-thread Handlers. Like and collect changes are mirrored onto whichever
 * screen opened this one, chosen by whereEnter, and returned through finish as result code 2.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.icu.text.DecimalFormat;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Adapter.CardBottomDialogAdapter;
import com.example.zijieyang.mymusicapp.Adapter.CommentBDAdapter;
import com.example.zijieyang.mymusicapp.Bean.CardMusicScore;
import com.example.zijieyang.mymusicapp.Bean.CommentBackBean;
import com.example.zijieyang.mymusicapp.Bean.CommentBean;
import com.example.zijieyang.mymusicapp.Bean.PostCommentBean;
import com.example.zijieyang.mymusicapp.Bean.CardContentBean;
import com.example.zijieyang.mymusicapp.Bean.SameSongCardBack;
import com.example.zijieyang.mymusicapp.CircleImageView;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;
import com.example.zijieyang.mymusicapp.Function.Share;
import com.example.zijieyang.mymusicapp.NewSVPlayerView;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nsu.edu.com.library.SwipeBackActivity;

public class CardContentActivity extends SwipeBackActivity {
    private String TAG="CardContentActivity";

    public ImageView storyTitle,main_icon_stop,main_icon_play,cover_photo;
    public ImageButton back_btn;
    public CircleImageView userHead;
    public TextView userName, storyText, comment_numText, dianZan_numText, pushTimeText,like_numText;
    public TextView singerNameText, songNameText;
    public NewSVPlayerView svPlayerView;
    public ImageButton isLiked_btn, cancelZan_btn, like_btn,dianZan_btn, disLike_btn,comment_btn, share_btn,contribute_btn;
    public RelativeLayout btn_layout,comment_layout,storyLayout,other_layout;
    public EditText commentEditText;
    public String videoUrl, headUrl, nickName, story, preViewUrl,coverUrl;
    public String songName,singerName;
    public int cardId, mixSongId;
    public long seekTime;
    /**
     * One client shared by the five POST helpers below; each builds its own Call from it.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();
    public BottomSheetDialog dialog;
    public RecyclerView recyclerView_dialog;
    public SimpleDateFormat time = new SimpleDateFormat("m:ss");
    /**
     * isLike and isZan hold 1 for "on" and anything else for "off", as the visibility checks at
     * the end of init show; dianZan_num and comment_num are the counters shown beside the buttons.
     */
    public int isLike, isZan, dianZan_num = 0,comment_num,query_user;
    public List<Fragment> list;
    public TextView nullText,endText,moreStory_btn,songNullText;
    /**
     * Set from the status field of the latest server reply; testHandler treats sameSongStatus 1 as
     * success, and onPostComment checks commentStatus 1 when deciding whether a later page came
     * back empty.
     */
    public int status,commentStatus,sameSongStatus;
    /**
     * Zero-based page indexes sent with each comment and same-song request; the scroll listeners
     * raise them and the dialog close paths reset them to 0.
     */
    public int commentPageNum=0;
    public int sameSongPageNum=0;
    /**
     * Static handle set in onCreate and cleared in onDestroy, so other classes can reach the
     * running screen; it is null when no instance is alive.
     */
    public static CardContentActivity instance;
    /**
     * Tracks whether the user last chose play or pause; onRestart reads it to decide whether to
     * resume, and finish returns it to the caller.
     */
    public boolean videoIsPlay=true;

    /**
     * Three parallel lists for the comment dialog: index i in each belongs to the same comment.
     * Every add and clear touches all three together, so their sizes stay equal for
     * CommentBDAdapter.
     */
    public List<String> commentHeadUrlList=new ArrayList<>();
    public List<String> commentNickNameList=new ArrayList<>();
    public List<String> commentList=new ArrayList<>();

    public CommentBDAdapter commentBDAdapter;
    public CardBottomDialogAdapter cardBottomDialogAdapter;

    /**
     * Parallel lists backing the same-song dialog; index i in each belongs to one card. onPostCard
     * appends to nine of them per returned card, and clearList empties all ten at once.
     */
    public ArrayList<String> nickNameList = new ArrayList<>();
    public ArrayList<String> songNameList = new ArrayList<>();
    public ArrayList<String> previewUrlList = new ArrayList<>();
    public ArrayList<String> storyList = new ArrayList<>();
    public ArrayList<String> headUrlList = new ArrayList<>();
    public ArrayList<Integer> mixSongdIdList = new ArrayList<>();
    public ArrayList<Integer> cardIdList = new ArrayList<>();
    public ArrayList<String> videoUrlList = new ArrayList<>();
    public ArrayList<Integer> dianZanNumList = new ArrayList<>();
    public ArrayList<String> timeToNowList = new ArrayList<>();

    /**
     * 0 means the card was opened from musicFragment, so like and comment changes are mirrored
     * there; any other value mirrors them onto FragmentContentActivity.instance.
     */
    public int whereEnter;
    /**
     * isFirstData is true until the first same-song reply is shown, which decides between the
     * empty-state image and the "no more" toast; dataIsEmpty latches once any page returns zero
     * cards and resets only when the dialog closes.
     */
    public boolean isFirstData=true,dataIsEmpty=false;
    public RoundedImageView no_data_img;

    public View down_btn;

    /**
     * Keeps the screen on while the video plays, publishes the static instance, then runs init
     * before loadVideo, because loadVideo needs svPlayerView and videoUrl that init sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_card_content);

        instance=this;
        init();
        loadVideo();
    }

    /**
     * Binds the views, copies the card's fields from the Intent extras, fills the header and
     * counters, attaches the shared click listener, and picks which like and collect buttons are
     * visible. getIntent().getExtras() is used without a null check, so the launcher must always
     * pass a Bundle.
     */
    public void init() {
        userHead = (CircleImageView) findViewById(R.id.userHead);
        userName = (TextView) findViewById(R.id.userName);
        storyText = (TextView) findViewById(R.id.storyText);
        svPlayerView = (NewSVPlayerView) findViewById(R.id.svPlayerView);
        dianZan_btn = (ImageButton) findViewById(R.id.dianZan_btn);
        like_btn = (ImageButton) findViewById(R.id.like_btn);
        disLike_btn = (ImageButton) findViewById(R.id.disLike_btn);
        moreStory_btn=(TextView)findViewById(R.id.moreStory_btn);
        comment_btn = (ImageButton) findViewById(R.id.comment_btn);
        share_btn = (ImageButton) findViewById(R.id.share_btn);
        isLiked_btn = (ImageButton) findViewById(R.id.isLiked_btn);
        comment_layout= (RelativeLayout)findViewById(R.id.comment_layout);
        btn_layout=(RelativeLayout)findViewById(R.id.btn_layout);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        comment_numText = (TextView) findViewById(R.id.comment_numText);
        dianZan_numText = (TextView) findViewById(R.id.dianZan_numText);
        main_icon_stop = (ImageView) findViewById(R.id.main_icon_stop);
        main_icon_play = (ImageView) findViewById(R.id.main_icon_play);
        cancelZan_btn = (ImageButton) findViewById(R.id.cancelZan_btn);
        like_numText=(TextView)findViewById(R.id.like_numText);
        songNameText = (TextView) findViewById(R.id.songNameText);
        singerNameText= (TextView) findViewById(R.id.singerNameText);
        main_icon_stop = (ImageView) findViewById(R.id.main_icon_stop);
        main_icon_play = (ImageView) findViewById(R.id.main_icon_play);
        pushTimeText= (TextView) findViewById(R.id.pushTimeText);

        storyLayout= (RelativeLayout) findViewById(R.id.storyLayout);
        storyTitle= (ImageView) findViewById(R.id.storyTitle);
        cover_photo=(ImageView)findViewById(R.id.cover_photo);
        other_layout=(RelativeLayout)findViewById(R.id.other_layout);


        // A missing String extra comes back null and a missing int or long comes back 0, so a card
        // launched without "seekTime" starts from the beginning.
        Intent intent = getIntent();
        videoUrl = intent.getExtras().getString("videoUrl");
        headUrl = intent.getExtras().getString("headUrl");
        nickName = intent.getExtras().getString("nickName");
        story = intent.getExtras().getString("story");
        isLike = intent.getExtras().getInt("isLike");
        isZan = intent.getExtras().getInt("isZan");
        cardId = intent.getExtras().getInt("cardId");
        mixSongId = intent.getExtras().getInt("mixSongId");
        comment_num = intent.getExtras().getInt("commentNum");
        dianZan_num = intent.getExtras().getInt("dianZanNum");
        seekTime = intent.getExtras().getLong("seekTime");
        preViewUrl = intent.getExtras().getString("preViewUrl");
        whereEnter=intent.getExtras().getInt("whereEnter");
        query_user=intent.getExtras().getInt("query_user");

        coverUrl=intent.getExtras().getString("coverUrl");
        singerNameText.setText(intent.getExtras().getString("singerName"));
        songNameText.setText(intent.getExtras().getString("songName"));
        pushTimeText.setText(intent.getExtras().getString("pushTime"));
        songName=intent.getExtras().getString("songName");
        singerName=intent.getExtras().getString("singerName");

        // Setting even an empty listener makes the layout clickable, so taps landing on it are
        // consumed instead of reaching the views underneath.
        comment_layout=(RelativeLayout)findViewById(R.id.comment_layout);
        comment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Loads the publisher avatar asynchronously, showing the loading image until it arrives
        // and the empty image if the load fails.
        Glide.with(this)
                .load(headUrl)
                .dontAnimate()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.empty_img)
                .into(userHead);

        userName.setText(nickName);
        storyText.setText(story);

        // Both formatters write into their TextViews immediately, so the counters show the values
        // passed in before any network call.
        commentNum(comment_num);
        dianZanNum(dianZan_num);


        dianZan_btn.setOnClickListener(click);
        like_btn.setOnClickListener(click);
        disLike_btn.setOnClickListener(click);
        moreStory_btn.setOnClickListener(click);
        comment_btn.setOnClickListener(click);
        share_btn.setOnClickListener(click);
        userHead.setOnClickListener(click);
        back_btn.setOnClickListener(click);
        svPlayerView.setOnClickListener(click);
        isLiked_btn.setOnClickListener(click);
        cancelZan_btn.setOnClickListener(click);
        main_icon_stop.setOnClickListener(click);
        main_icon_play.setOnClickListener(click);



        // Liked state swaps like_btn for isLiked_btn and reveals like_numText; the click handler
        // flips the same three views whenever the state changes.
        if (isLike == 1) {
            like_btn.setVisibility(View.GONE);
            isLiked_btn.setVisibility(View.VISIBLE);
            like_numText.setVisibility(View.VISIBLE);
        } else {
            like_btn.setVisibility(View.VISIBLE);
            isLiked_btn.setVisibility(View.GONE);
            like_numText.setVisibility(View.GONE);
        }

        // The upvote pair uses INVISIBLE rather than GONE, so both buttons keep their space and
        // the layout does not shift when they swap.
        if (isZan == 1) {
            dianZan_btn.setVisibility(View.INVISIBLE);
            cancelZan_btn.setVisibility(View.VISIBLE);
        } else {
            dianZan_btn.setVisibility(View.VISIBLE);
            cancelZan_btn.setVisibility(View.INVISIBLE);
        }
    }

    //视频播放
    private void loadVideo() {
        // Any exception while building the data source or listener is only printed, leaving the
        // player unprepared and the screen showing no video.
        try {
            DataSource source = new DataSource();     // DataSource 视频播放信息
            source.setPath(videoUrl); //视频路径
            svPlayerView.setDataSource(this, source);
            IMediaPlayerListener listener = new IMediaPlayerListener() {
                @Override
                public void onBufferingUpdate(IVideoPlayer iVideoPlayer, int i) {
                }

                @Override
                public void onCompletion(IVideoPlayer iVideoPlayer) {
                    // Rewinding to 0 and starting again makes the video loop without end.
                    svPlayerView.seekTo(0);//重新播放
                    svPlayerView.startPlay();
                }

                @Override
                public boolean onError(IVideoPlayer iVideoPlayer, int i, int i1) {
                    // Returning false reports the error as not handled; the listener takes no
                    // other action on errors.
                    return false;
                }

                @Override
                public void onFirstFrameDemux(IVideoPlayer iVideoPlayer) {
                }

                @Override
                public void onFirstFrameRender(IVideoPlayer iVideoPlayer) {

                }

                @Override
                public void onInfo(IVideoPlayer iVideoPlayer, int i, int i1) {
                }

                @Override
                public void onPrepared(IVideoPlayer iVideoPlayer) {
                    // Playback resumes where the caller left off; seekTime is a long narrowed to
                    // int, so a value of 3500 seeks to 3.5 s in player milliseconds, and values
                    // above Integer.MAX_VALUE would wrap.
                    svPlayerView.seekTo((int) seekTime);
                    svPlayerView.startPlay();
                }

                @Override
                public void onSeekComplete(IVideoPlayer iVideoPlayer) {
                }

                @Override
                public void onStopped(IVideoPlayer iVideoPlayer) {

                }

                @Override
                public void onBufferingStart(IVideoPlayer iVideoPlayer, int i, int i1) {

                }

                @Override
                public void onBufferingEnd(IVideoPlayer iVideoPlayer, int i) {

                }
            };
            svPlayerView.setPlayerListener(listener);
            // Preparation is asynchronous; seeking and starting happen only once onPrepared fires.
            svPlayerView.prepareAsync();       //准备
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared debounce timestamp for the comment, avatar, share, more-story and contribute taps.
     * Because all five share it, tapping comment and then share 500 ms later ignores the share
     * tap, since 500 is below CLICK_TIME of 1000 ms.
     */
    private long lastClickTime = 0;
    private final int CLICK_TIME = 1000;

    //点击事件
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on view id; cases that open screens or dialogs first check the shared
            // debounce, while the play, pause, like and upvote toggles act on every tap.
            switch (view.getId()) {
                //暂停播放
                case R.id.main_icon_stop:
                    // The icons are swapped even if the player was already paused, so the icon
                    // state can change without videoIsPlay changing.
                    if (svPlayerView.isPlaying()) {
                        svPlayerView.pausePlay();
                        videoIsPlay=false;
                        Log.d(TAG, "videoIsPlay: "+videoIsPlay);
                    }
                    main_icon_stop.setVisibility(View.INVISIBLE);
                    main_icon_play.setVisibility(View.VISIBLE);
                    break;
                //开始播放
                case R.id.main_icon_play:
                    if (svPlayerView.isPlaying()==false) {
                        svPlayerView.startPlay();
                        videoIsPlay=true;
                        Log.d(TAG, "videoIsPlay: "+videoIsPlay);
                    }
                    main_icon_stop.setVisibility(View.VISIBLE);
                    main_icon_play.setVisibility(View.INVISIBLE);
                    break;
                //点击评论
                case R.id.comment_btn:
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // The dialog is created first so commentBDAdapter exists before
                    // onPostComment's reply reaches commentHandler, which only updates the list
                    // when the adapter is non-null.
                    showCommentDialog();//showDialog 点开评论界面
                    onPostComment(MainActivity.instance.user_id, MainActivity.instance.token);//获取评论
                    break;
                case R.id.userHead:
                    //点击头像
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // The avatar tap opens the publisher screen, passing only query_user as read
                    // from this screen's own extras.
                    Intent intent_head=new Intent(CardContentActivity.this,PublisherActivity.class);
                    intent_head.putExtra("query_user",query_user);
                    startActivity(intent_head);
                    break;
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.share_btn:
                    //分享
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    if(MainActivity.instance.isLogin==false){
                        Intent intent_share=new Intent(CardContentActivity.this,loginActivity.class);
                        startActivity(intent_share);
                    }else {
                        // When logged in, shares the preview URL and then reports a "share" event
                        // through MainActivity.instance.onPostDig.
                        Share.showShare(preViewUrl,CardContentActivity.this);
                        MainActivity.instance.onPostDig("share");
                    }
                    break;
                case R.id.isLiked_btn:
                    // 取消已经收藏的歌
                    isLike = 0;
                    onPostScore(MainActivity.instance.user_id, MainActivity.instance.token,-1);
                    like_btn.setVisibility(View.VISIBLE);
                    isLiked_btn.setVisibility(View.GONE);
                    like_numText.setVisibility(View.INVISIBLE);
                    Toast.makeText(CardContentActivity.this,"取消收藏成功",Toast.LENGTH_SHORT).show();
                    break;
                case R.id.like_btn:   // 收藏
                    if(MainActivity.instance.isLogin==false){
                        Intent intent_share=new Intent(CardContentActivity.this,loginActivity.class);
                        startActivity(intent_share);
                    }else {
                        // Collecting sends a score of +1 and flips the buttons locally before the
                        // request completes; the request's reply is only logged.
                        isLike = 1;
                        onPostScore(MainActivity.instance.user_id, MainActivity.instance.token,1);
                        like_btn.setVisibility(View.GONE);
                        isLiked_btn.setVisibility(View.VISIBLE);
                        like_numText.setVisibility(View.VISIBLE);
                        Toast.makeText(CardContentActivity.this,"已收藏进喜欢的歌",Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Removing an upvote lowers the local counter, then mirrors the change onto the
                // opening screen. That screen's own counter is decremented, but its text is
                // refreshed from this screen's dianZan_num, so both show the same number. For
                // example a count of 5 becomes 4 on both.
                case R.id.cancelZan_btn:
                    isZan=0;
                    dianZan_num -=1;
                    dianZanNum(dianZan_num);
                    dianZan_btn.setVisibility(View.VISIBLE);
                    cancelZan_btn.setVisibility(View.INVISIBLE);
                    // whereEnter picks the screen that opened this one; the matching static
                    // instance must still exist, since it is dereferenced without a null check.
                    if(whereEnter==0) {
                        musicFragment.instance.dianZan_btn.setVisibility(View.VISIBLE);
                        musicFragment.instance.cancelZan_btn.setVisibility(View.INVISIBLE);
                        musicFragment.instance.dianZan_num -=1;
                        musicFragment.instance.dianZanNum(dianZan_num);
                    }else{
                        FragmentContentActivity.instance.dianZan_btn.setVisibility(View.VISIBLE);
                        FragmentContentActivity.instance.cancelZan_btn.setVisibility(View.INVISIBLE);
                        FragmentContentActivity.instance.dianZan_num -=1;
                        FragmentContentActivity.instance.dianZanNum(dianZan_num);
                    }
                    break;
                case R.id.dianZan_btn:   //点赞
                    if(MainActivity.instance.isLogin==false){
                        Intent intent_share=new Intent(CardContentActivity.this,loginActivity.class);
                        startActivity(intent_share);
                    }else {
                        // Upvoting raises the local counter and mirrors it the same way as the
                        // cancel case: from 4 to 5 here, and the opening screen's text is set from
                        // this screen's value. The server learns the final upvote state only in
                        // onDestroy.
                        isZan = 1;
                        dianZan_num +=1;
                        dianZanNum(dianZan_num);
                        dianZan_btn.setVisibility(View.INVISIBLE);
                        cancelZan_btn.setVisibility(View.VISIBLE);
                        if(whereEnter==0) {
                            musicFragment.instance.dianZan_btn.setVisibility(View.INVISIBLE);
                            musicFragment.instance.cancelZan_btn.setVisibility(View.VISIBLE);
                            musicFragment.instance.dianZan_num+=1;
                            musicFragment.instance.dianZanNum(dianZan_num);
                        }else{
                            FragmentContentActivity.instance.dianZan_btn.setVisibility(View.INVISIBLE);
                            FragmentContentActivity.instance.cancelZan_btn.setVisibility(View.VISIBLE);
                            FragmentContentActivity.instance.dianZan_num+=1;
                            FragmentContentActivity.instance.dianZanNum(dianZan_num);
                        }
                    }
                    break;
                case R.id.disLike_btn:
                    if(MainActivity.instance.isLogin==false){
                        Intent intent_share=new Intent(CardContentActivity.this,loginActivity.class);
                        startActivity(intent_share);
                    }else{
                        // A dislike sends score -1, closes this screen through finish so the
                        // result Bundle is still returned, then tells musicFragment to swipe left.
                        onPostScore(MainActivity.instance.user_id, MainActivity.instance.token,-1);
                        Toast.makeText(CardContentActivity.this,"将减少推荐此类歌曲",Toast.LENGTH_SHORT).show();
                        finish();
                        musicFragment.instance.left();//向左滑动
                    }
                    break;
                case R.id.moreStory_btn:
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();

                    // Opens the dialog before requesting page sameSongPageNum, so the adapter and
                    // empty-state views exist by the time testHandler runs.
                    showBottomDialog();//点击更多故事
                    onPostCard(MainActivity.instance.user_id,MainActivity.instance.token);
                    break;
                case R.id.contribute_btn:
                    if (System.currentTimeMillis() - lastClickTime < CLICK_TIME) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();

                    // Contribute button lives inside the same-song dialog and is wired to this
                    // listener in showBottomDialog; it passes the song's id, name, singer and
                    // cover to the contribute screen.
                    if(MainActivity.instance.isLogin==false){
                        Intent intent_share=new Intent(CardContentActivity.this,loginActivity.class);
                        startActivity(intent_share);
                    }else {
                        Intent intent = new Intent(CardContentActivity.this, UserContributeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("scene", "card");
                        bundle.putInt("mixSongId", mixSongId);
                        bundle.putString("songName", songName);
                        bundle.putString("singerName", singerName);
                        bundle.putString("coverUrl", coverUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //评论点开
    public void showCommentDialog() {
        // Each call builds a fresh dialog and adapter over the same comment lists, so the lists
        // must be emptied when the dialog closes or old comments would reappear the next time it
        // opens.
        dialog = new BottomSheetDialog(this,R.style.dialog_theme);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel and the down button run the same reset: page back to 0, all three lists
                // cleared, empty text hidden, adapter notified.
                dialog.dismiss();
                commentPageNum=0;
                commentNickNameList.clear();
                commentHeadUrlList.clear();
                commentList.clear();
                nullText.setVisibility(View.GONE);
                if(commentBDAdapter!=null){
                    commentBDAdapter.notifyDataSetChanged();
                }
            }
        });
        final View view = getLayoutInflater().inflate(R.layout.bottom_comment_dialog, null);
        down_btn=view.findViewById(R.id.down_btn);
        commentEditText=(EditText)view.findViewById(R.id.commentEditText);
        nullText=(TextView)view.findViewById(R.id.nullText);
        endText=(TextView)view.findViewById(R.id.endText);
        down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                commentPageNum=0;
                commentNickNameList.clear();
                commentHeadUrlList.clear();
                commentList.clear();
                nullText.setVisibility(View.GONE);
                if(commentBDAdapter!=null){
                    commentBDAdapter.notifyDataSetChanged();
                }
            }
        });

        // Comments scroll vertically; the adapter reads the three comment lists directly, so
        // appending to them and calling notifyDataSetChanged is how new pages appear.
        recyclerView_dialog = (RecyclerView) view.findViewById(R.id.recyclerView_dialog);
        recyclerView_dialog.setLayoutManager(new LinearLayoutManager(this)); //设置为垂直方向
        commentBDAdapter=new CommentBDAdapter(this,commentHeadUrlList,commentNickNameList,commentList);
        recyclerView_dialog.setAdapter(commentBDAdapter);

        recyclerView_dialog.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                // When scrolling stops with the last item fully visible, the next page is
                // requested. With an empty list the last visible position is NO_POSITION, which
                // equals -1, and itemCount-1 is also -1, so an idle scroll on an empty list also
                // requests a page.
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition()==linearLayoutManager.getItemCount()-1){
                        commentPageNum++;
                        onPostComment(MainActivity.instance.user_id, MainActivity.instance.token);
                        Log.d(TAG, " 评论页数："+commentPageNum);
                    }
                }
            }
        });

        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action posts. The new comment is inserted at index 0 of each list
                // so it shows at the top at once, before the server has replied.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    //动作 键盘的完成键
                    Log.d(TAG,"键盘");
                    if(MainActivity.instance.isLogin==true) {
                        commentHeadUrlList.add(0, MainActivity.instance.headStr);
                        commentNickNameList.add(0, MainActivity.instance.nickName);
                        commentList.add(0, commentEditText.getText().toString());
                        commentBDAdapter.notifyDataSetChanged();//更新
                        nullText.setVisibility(View.GONE);

                        // This must run before the field is cleared below, because
                        // onPostCommentData reads the comment text straight from commentEditText.
                        onPostCommentData(MainActivity.instance.user_id, MainActivity.instance.token);//添加评论

                        // The comment count is raised locally and mirrored onto the opening screen
                        // in the same way as upvotes, using this screen's count for that screen's
                        // text.
                        comment_num += 1;
                        commentNum(comment_num);//评论+1 刷新页面 0->1
                        if(whereEnter==0){
                            musicFragment.instance.comment_num+=1;
                            musicFragment.instance.commentNum(comment_num);
                        }else{
                            FragmentContentActivity.instance.comment_num+=1;
                            FragmentContentActivity.instance.commentNum(comment_num);
                        }
                    }else{
                        Intent intent=new Intent(CardContentActivity.this,loginActivity.class);
                        startActivity(intent);
                    }
                    // The box is cleared in both branches, so a logged-out user's text is dropped
                    // when the login screen opens.
                    commentEditText.setText("");//清空

                    Log.d(TAG,"评论头像列表:"+commentHeadUrlList);
                    Log.d(TAG,"评论昵称列表:"+commentNickNameList);
                }
                // Returning false leaves the event unconsumed, so the keyboard still applies its
                // default Done behavior.
                return false;
            }
        });

        InputFilter inputFilter = new InputFilter() {
            /**
             * @param source 即将输入的字符串
             * @param start source中的起始位置
             * @param end source中的结束位置
             * @param dest 原来输入框中已有的字符串内容
             * @param dstart dest中被替换部分的起始位置
             * @param dend dest中被替换部分的结束位置
             */
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // 正则判断--不允许输入emoji和特殊字符等（扩充）
                Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                // Matching runs on each inserted chunk; returning the empty string drops the whole
                // chunk, so pasted text with one matching character is rejected entirely, while
                // null accepts the input unchanged.
                Matcher emojiMatcher = pattern.matcher(source);
                if (emojiMatcher.find()) {
                    Toast.makeText(CardContentActivity.this,
                            "不可以输入特殊表情", Toast.LENGTH_SHORT)
                            .show();
                    return "";
                }
                return null;
            }
        };
        commentEditText.setFilters(new InputFilter[]{inputFilter});

        dialog.setContentView(view);
        dialog.show();
    }

    //故事点开
    public void showBottomDialog() {
        // Builds the horizontal same-song dialog. Closing it by cancel or the down button resets
        // paging, the first-page and empty flags and all ten lists, so reopening starts again from
        // page 0.
        dialog = new BottomSheetDialog(this,R.style.dialog_theme);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                isFirstData=true;
                dataIsEmpty=false;//初始值
                clearList();//每次dialog dismiss后信息清空
                sameSongPageNum=0;
                no_data_img.setVisibility(View.GONE);
                songNullText.setVisibility(View.GONE);
                if(cardBottomDialogAdapter!=null){
                    cardBottomDialogAdapter.notifyDataSetChanged();//清空后刷新界面 为（清空）
                }
            }
        });

        final View view = getLayoutInflater().inflate(R.layout.bottom_card_dialog, null);
        down_btn=view.findViewById(R.id.down_btn);
        no_data_img=(RoundedImageView)view.findViewById(R.id.no_data_img);
        songNullText=(TextView)view.findViewById(R.id.songNullText);
        contribute_btn=(ImageButton)view.findViewById(R.id.contribute_btn);
        contribute_btn.setOnClickListener(click);
        // The empty-state image also opens the contribute screen, but passes only the scene and
        // mixSongId, unlike contribute_btn, which also sends the song name, singer and cover.
        no_data_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CardContentActivity.this,UserContributeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("scene","card");
                bundle.putInt("mixSongId",mixSongId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isFirstData=true;
                dataIsEmpty=false;//初始值
                clearList();
                sameSongPageNum=0;
                no_data_img.setVisibility(View.GONE);
                songNullText.setVisibility(View.GONE);
                if(cardBottomDialogAdapter!=null){
                    cardBottomDialogAdapter.notifyDataSetChanged();//清空后刷新界面 为（清空）
                }
            }
        });

        recyclerView_dialog = (RecyclerView) view.findViewById(R.id.recyclerView_dialog);
        recyclerView_dialog.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)); //设置为水平方向
        cardBottomDialogAdapter=new CardBottomDialogAdapter(this,nickNameList,songNameList,headUrlList,storyList,previewUrlList,videoUrlList,cardIdList,mixSongdIdList,dianZanNumList,timeToNowList);
        recyclerView_dialog.setAdapter(cardBottomDialogAdapter);

        // Adds 12 px on the left and 30 px below every item; the values are raw pixels, so the
        // spacing looks smaller on denser screens.
        recyclerView_dialog.addItemDecoration(new RecyclerView.ItemDecoration() {
                                                  @Override
                                                  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                                      outRect.left=12;
                                                      outRect.bottom=30;
                                                  }
                                              });

        recyclerView_dialog.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            //RecyclerView的状态有三种 分别是static dragging settling
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                // Image loading is paused while the list is settling after a fling and resumed
                // when it stops, so images are not fetched for items that only flash past.
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    Glide.with(CardContentActivity.this).resumeRequests();// 上拉的时候此时为停止 即为static == 0
                    // Same end-of-list test as the comment dialog: stopping with the last card
                    // fully visible requests the next page.
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition()==linearLayoutManager.getItemCount()-1){
                        sameSongPageNum++;
                        onPostCard(MainActivity.instance.user_id,MainActivity.instance.token);
                        Log.d(TAG, " 同歌页数："+sameSongPageNum);
                    }
                }else if (newState==RecyclerView.SCROLL_STATE_SETTLING){
                    Glide.with(CardContentActivity.this).pauseRequests(); //settling
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    //获取评论
    public void onPostComment(int user_id,String token){
        // Requests one page of comments for cardId. The body carries only card_id and page from
        // commentPageNum, so the caller must set the page before calling; user_id and token are
        // accepted but not used.
        Log.d(TAG, "进入到Post函数");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        CommentBean commentBean=new CommentBean();
        commentBean.setCard_id(cardId); //卡片的card_id
        commentBean.setPage(commentPageNum);

        Gson gson=new Gson();
        String jsonStr=gson.toJson(commentBean);
        Log.d(TAG, "jsonStr:"+jsonStr);

        RequestBody body = RequestBody.create(JSON,jsonStr);
        final Request request = new Request.Builder()
                .post(body)
                .url("http://backend.example/card/getcomment")
                .build();
        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // enqueue runs the request on OkHttp's own threads and returns at once, so the
                    // new Thread only starts it; the callbacks run off the main thread, which is
                    // why results are posted to a Handler.
                    call.enqueue(new Callback() {//enqueue加入队列 FIFO(first in first out)
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(Response response) throws IOException {
                            //response.body().string()一个响应流 只能使用一次
                            Log.d(TAG, "进入到response");
                            if(response.isSuccessful()){
                                Log.d(TAG, "进入到response成功");
                                // The body stream can be read only once; the string is read here,
                                // and the non-success branch closes the body instead.
                                String res = response.body().string();
                                Log.d(TAG, "res:"+res);
                                Gson gson=new Gson();
                                final CommentBackBean commentBackBean=gson.fromJson(res,CommentBackBean.class);
                                // Parsing happens on the callback thread, but list changes and
                                // status are applied through commentHandler so they run on the
                                // main thread together with the adapter refresh.
                                commentHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentStatus=commentBackBean.getStatus();

                                        // A later page that comes back empty is routed to
                                        // allHandler, which shows nothing, so reaching the end is
                                        // silent. An empty page 0 goes to commentHandler, which
                                        // shows the empty text.
                                        if (commentStatus==1&&commentPageNum>0&&commentBackBean.getData().size()==0){
                                            Message msg=new Message();
                                            allHandler.sendMessage(msg);
                                        }else{
                                            for (int i=0;i<commentBackBean.getData().size();i++){
                                                commentNickNameList.add(commentBackBean.getData().get(i).getUser().getNickname());
                                                commentHeadUrlList.add(commentBackBean.getData().get(i).getUser().getPortrait());
                                                commentList.add(commentBackBean.getData().get(i).getComment());
                                            }
                                            Message msg=new Message();
                                            commentHandler.sendMessage(msg);
                                        }
                                    }
                                });
                            }else{
                                response.body().close();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //上传评论
    public void onPostCommentData(int user_id,String token){
        // Posts the new comment with user_id, a timestamp in the GMT+08 zone, a key derived from
        // that timestamp, and the card id. The reply is only logged, and a failed request leaves
        // the locally inserted comment in place.
        Log.d(TAG, "进入到Post函数");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");



        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String current_time = simpleDateFormat.format(new java.util.Date());
        // The key is the current time string followed by token, passed to MainActivity.md5 and
        // lowercased. The same time string is sent as the time field, so the two fields together
        // let the receiver recompute the key.
        String text_key = current_time + token;
        String key = MainActivity.md5(text_key).toLowerCase();

        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(user_id);
        postCommentBean.setTime(current_time);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(cardId); //卡片的card_id
        postCommentBean.setComment(commentEditText.getText().toString());

        Gson gson=new Gson();
        String jsonStr=gson.toJson(postCommentBean);
        Log.d(TAG, "jsonStr:"+jsonStr);

        RequestBody body = RequestBody.create(JSON,jsonStr);
        final Request request = new Request.Builder()
                .post(body)
                .url("http://backend.example/card/postcomment")
                .build();
        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    call.enqueue(new Callback() {//enqueue加入队列 FIFO(first in first out)
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(Response response) throws IOException {
                            //response.body().string()一个响应流 只能使用一次
                            Log.d(TAG, "进入到response");
                            if(response.isSuccessful()){
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:"+res);
                            }else{
                                response.body().close();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //上传点赞收藏数据
    public void onPostCollect(int user_id,String token){
        // Sends the collect record for cardId with the same time and key fields as the comment
        // post but no comment text; onDestroy calls it when the card ends upvoted.
        Log.d(TAG, "进入到Post函数");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String current_time = simpleDateFormat.format(new java.util.Date());
        String text_key = current_time + token;
        String key = MainActivity.md5(text_key).toLowerCase();

        PostCommentBean postCommentBean = new PostCommentBean();
        postCommentBean.setUser_id(user_id);
        postCommentBean.setTime(current_time);
        postCommentBean.setKey(key);
        postCommentBean.setCard_id(cardId);

        Gson gson=new Gson();
        String jsonStr=gson.toJson(postCommentBean);
        Log.d(TAG, "jsonStr:"+jsonStr);

        RequestBody body = RequestBody.create(JSON,jsonStr);
        final Request request = new Request.Builder()
                .post(body)
                .url("http://backend.example/card/postcollect")
                .build();
        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    call.enqueue(new Callback() {//enqueue加入队列 FIFO(first in first out)
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(Response response) throws IOException {
                            //response.body().string()一个响应流 只能使用一次
                            Log.d(TAG, "进入到response");
                            if(response.isSuccessful()){
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:"+res);
                            }else{
                                response.body().close();
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //点击更多故事
    public void onPostCard(int user_id,String token) {
        // Requests one page of other cards for the same song. The body carries the user, time and
        // key fields, mixSongId, cardId, the page from sameSongPageNum and the device build
        // fingerprint as device_id.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String current_time = simpleDateFormat.format(new java.util.Date());
        String text_key = current_time + token;
        String key = MainActivity.md5(text_key).toLowerCase();

        //同歌的参数
        CardContentBean sameSongCard = new CardContentBean();
        sameSongCard.setUser_id(user_id);
        sameSongCard.setTime(current_time);
        sameSongCard.setKey(key);
        sameSongCard.setMixsongid(mixSongId);
        sameSongCard.setCard_id(cardId);
        sameSongCard.setPage(sameSongPageNum);
        String deviceId = android.os.Build.FINGERPRINT;
        sameSongCard.setDevice_id(deviceId);


        Gson gson = new Gson();
        String jsonStr = gson.toJson(sameSongCard);
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(JSON, jsonStr);
        final Request request = new Request.Builder()
                .post(body)
                .url("http://backend.example/card/songrelate")
                .build();
        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {//enqueue加入队列 FIFO(first in first out)
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            //response.body().string()一个响应流 只能使用一次
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                String res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                // Reuses the Gson instance created for the request body to parse
                                // the reply on the callback thread.
                                final SameSongCardBack sameSongCardBack = gson.fromJson(res, SameSongCardBack.class);
                                testHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The lists are appended to on the main thread before
                                        // testHandler runs, so the adapter notification always
                                        // sees the new entries.
                                        sameSongStatus = sameSongCardBack.getStatus();

                                        for (int i = 0; i < sameSongCardBack.getData().size(); i++) {
                                            nickNameList.add(sameSongCardBack.getData().get(i).getUser_info().getNickname());
                                            headUrlList.add(sameSongCardBack.getData().get(i).getUser_info().getPortrait());
                                            storyList.add(sameSongCardBack.getData().get(i).getStory());
                                            songNameList.add(sameSongCardBack.getData().get(i).getSong_info().getSong_name());
                                            previewUrlList.add(sameSongCardBack.getData().get(i).getPreview_url());
                                            cardIdList.add(sameSongCardBack.getData().get(i).getCard_id());
                                            mixSongdIdList.add(sameSongCardBack.getData().get(i).getSong_info().getMixsongid());
                                            dianZanNumList.add(sameSongCardBack.getData().get(i).getCollect_count());
                                            timeToNowList.add(sameSongCardBack.getData().get(i).getTime_to_now());
                                        }

                                        // An empty page sets dataIsEmpty, which stays true until
                                        // the dialog closes, so every later reply in the same
                                        // session also shows the "no more" toast.
                                        if(sameSongCardBack.getData().size()==0) {
                                            Log.d(TAG, "onResponse: 数据为空了！！！！");
                                            dataIsEmpty=true;
                                        }

                                        Message msg = new Message();
                                        testHandler.sendMessage(msg);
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

    //handler更新评论界面
    private Handler commentHandler=new Handler(){
        // Runs on the main thread after a comment page has been appended. If the lists are still
        // empty it shows the empty text; otherwise it hides it, then refreshes the count text and
        // the adapter.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (commentBDAdapter!=null) {
                if (commentList.size() == 0) {
                    nullText.setVisibility(View.VISIBLE);
                } else {
                    nullText.setVisibility(View.INVISIBLE);
                }
                commentNum(comment_num);
                commentBDAdapter.notifyDataSetChanged();//通知系统进行更新数据
            }else{
                nullText.setVisibility(View.VISIBLE);
                nullText.setText("加载失败");
            }
        }
    };

    /**
     * Receives the message sent when a later comment page comes back empty; its handler only calls
     * super, so that case changes nothing on screen.
     */
    private Handler allHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    //handler更新故事界面
    private Handler testHandler = new Handler() {
        // Applies a same-song reply on the main thread. On success the first reply chooses between
        // the empty-state image and the list, later replies toast when the data has run out, and
        // the adapter is refreshed. Any other status shows songNullText.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (sameSongStatus == 1) {
                if(isFirstData) {
                        if (mixSongdIdList.size() == 0) {
                            no_data_img.setVisibility(View.VISIBLE);
                        } else {
                            no_data_img.setVisibility(View.GONE);
                        }
                }else{
                    if(dataIsEmpty){
                        Toast.makeText(CardContentActivity.this,"暂时没有更多了",Toast.LENGTH_SHORT).show();
                    }
                }
                cardBottomDialogAdapter.notifyDataSetChanged();
                // Cleared only after the first successful reply, so a failed first reply leaves
                // the next successful one still treated as the first page.
                isFirstData=false;
            } else {
                songNullText.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "昵称" + nickNameList);
            Log.d(TAG, "歌名" + songNameList);
            Log.d(TAG, "故事" + storyList);
            Log.d(TAG, "头像" + headUrlList);
            Log.d(TAG, "id" + mixSongdIdList);
        }
    };

    /**
     * Empties all ten same-song lists together so their indexes stay aligned; callers must notify
     * the adapter afterwards.
     */
    public void clearList(){
        //单个故事
        nickNameList.clear();
        songNameList.clear();
        headUrlList.clear();
        storyList.clear();
        previewUrlList.clear();
        videoUrlList.clear();
        cardIdList.clear();
        mixSongdIdList.clear();
        dianZanNumList.clear();
        timeToNowList.clear();
    }

    //上传歌曲评分
    public void onPostScore(int user_id, String token, int score) {
        // Rates the current song for this card. The body carries the user, time and key fields
        // plus a one-element data list holding the time, mixSongId, score and cardId. Callers pass
        // 1 to collect and -1 to remove a collection or dislike.
        Log.d(TAG, "进入到Post函数");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        List<CardMusicScore.Data> dataList = new ArrayList<CardMusicScore.Data>();//data有list

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String current_time = simpleDateFormat.format(new java.util.Date());
        String text_key = current_time + token;
        String key = MainActivity.md5(text_key).toLowerCase();

        CardMusicScore cardMusicScore = new CardMusicScore();
        cardMusicScore.setUser_id(user_id);
        cardMusicScore.setTime(current_time);
        cardMusicScore.setKey(key);

        CardMusicScore cardMusicScore1 = new CardMusicScore();
        // Data is a non-static inner class, so an enclosing CardMusicScore instance is needed to
        // create it; that second instance is used for nothing else.
        CardMusicScore.Data data = cardMusicScore1.new Data();
        data.setAdd_time(current_time);
        data.setMixsongid(mixSongId);//mixsongId
        data.setScore(score);
        data.setCard_id(cardId);
        dataList.add(data);

        cardMusicScore.setData(dataList);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(cardMusicScore);
        Log.d(TAG, "jsonStr:" + jsonStr);

        RequestBody body = RequestBody.create(JSON, jsonStr);
        final Request request = new Request.Builder()
                .post(body)
                .url("http://backend.example/music/score")
                .build();
        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {//enqueue加入队列 FIFO(first in first out)
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            //response.body().string()一个响应流 只能使用一次
                            Log.d(TAG, "进入到response");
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

    /**
     * Formats the comment count: 0 to 999 as is, 1000 to 9999 in thousands with one decimal, and
     * 10000 to 9999999 in ten-thousands with a "w" suffix. 1234 shows "1.2k", 25000 shows "2.5w",
     * and 9999 rounds to "10.0k". Negative values or values above 9999999 leave the text
     * unchanged.
     */
    public void commentNum(int num) {
        if (num >= 0 && num <= 999) {
            String str = new String(num + "");
            comment_numText.setText(str);
        } else if (num >= 1000 && num <= 9999) {
            DecimalFormat df = new DecimalFormat("0.0");
            double k = num;
            String tag = df.format(k / 1000) + "k";
            comment_numText.setText(tag);
        } else if (num >= 10000 && num <= 9999999) {
            DecimalFormat df = new DecimalFormat("0.0");
            double w = num;
            String tag = df.format(w / 10000) + "w";
            comment_numText.setText(tag);
        }
    }
    /**
     * Same scale as commentNum, written to the upvote counter; a count of 3 shows "3", 4500 shows
     * "4.5k".
     */
    public void dianZanNum(int num) {
        if (num >= 0 && num <= 999) {
            String str = new String(num + "");
            dianZan_numText.setText(str);
        } else if (num >= 1000 && num <= 9999) {
            DecimalFormat df = new DecimalFormat("0.0");
            double k = num;
            String tag = df.format(k / 1000) + "k";
            dianZan_numText.setText(tag);
        } else if (num >= 10000 && num <= 9999999) {
            DecimalFormat df = new DecimalFormat("0.0");
            double w = num;
            String tag = df.format(w / 10000) + "w";
            dianZan_numText.setText(tag);
        }
    }

    /**
     * Pauses the player whenever the screen leaves the foreground; videoIsPlay is kept, so
     * onRestart knows whether to resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (svPlayerView != null) {
            svPlayerView.pausePlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }


    /**
     * Restores playback after returning to the screen only if the user had not paused it, and sets
     * the play and pause icons to match.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
        if (svPlayerView!=null){
            if (videoIsPlay==false){//onCreate的时候 videoIsPlay=true;
                main_icon_play.setVisibility(View.VISIBLE);
                main_icon_stop.setVisibility(View.INVISIBLE);
            }else if (videoIsPlay==true){
                svPlayerView.startPlay();
                main_icon_play.setVisibility(View.INVISIBLE);
                main_icon_stop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the player and clears the comment lists, then sends the final upvote state for the
     * card: a collect post if isZan is 1, otherwise musicFragment's delete call. This runs however
     * the screen closed, so a toggle sends just one request carrying the last state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (svPlayerView != null) {//停止播放
            svPlayerView.stopPlay();
        }
        commentNickNameList.clear();
        commentHeadUrlList.clear();
        commentList.clear();//清空！
        if(commentBDAdapter!=null){
            commentBDAdapter.notifyDataSetChanged();
        }

        //更新收藏的数据！！！
        if (isZan == 1) {
            onPostCollect(MainActivity.instance.user_id, MainActivity.instance.token);
        } else {
            musicFragment.instance.onPostDeleteCollect(MainActivity.instance.user_id, MainActivity.instance.token, cardId);
        }
        // Cleared last so the static handle stays valid during the cleanup above.
        instance=null;
    }

    /**
     * Every exit through finish returns result code 2 carrying isLike, seekTime, isZan and
     * videoIsPlay, so the opening screen can sync its buttons and playback.
     */
    @Override
    public void finish() {
        Log.d(TAG, "finish: ");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("isLike", isLike);
        bundle.putLong("seekTime", seekTime);
        bundle.putInt("isZan", isZan);
        bundle.putBoolean("videoIsPlay",videoIsPlay);
        intent.putExtras(bundle);
        setResult(2, intent);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finish so the result Bundle is set; returning true marks the
        // key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
