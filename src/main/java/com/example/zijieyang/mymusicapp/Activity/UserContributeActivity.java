/*
 * Builds a screen where the user pairs a song with a locally picked video, a short story and one
 * of six tags, then submits them to a card service in two HTTP steps. onCreate reads the song from
 * the launch intent, builds the views in initView and asks the service for background-music
 * suggestions, whose first entry then replaces the shown song. The video picker (request 300) and
 * the song search (request 1) return through onActivityResult. Submitting posts the metadata
 * through onPostContribute; its handler then starts onPostContributeTwo, which uploads the video
 * file under the returned session id. Every HTTP callback writes shared fields on a background
 * thread and then posts an empty Message to a main-thread Handler, which reads those fields.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.Intent;
import android.graphics.Rect;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zijieyang.mymusicapp.Adapter.TabAdapter;
import com.example.zijieyang.mymusicapp.Adapter.UserContributeAdapter;
import com.example.zijieyang.mymusicapp.Bean.BgmBackInfo;
import com.example.zijieyang.mymusicapp.Bean.BgmInfo;
import com.example.zijieyang.mymusicapp.Bean.MusicInfo;
import com.example.zijieyang.mymusicapp.LoadingDialog;
import com.example.zijieyang.mymusicapp.NewSVPlayerView;
import com.example.zijieyang.mymusicapp.NewScreenUtils;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.WarningDialog;
import com.google.gson.Gson;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.api.IMediaPlayerListener;
import com.pbq.imagepicker.VideoPicker;
import com.pbq.imagepicker.bean.VideoItem;
import com.pbq.imagepicker.ui.video.VideoGridActivity;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most state is public so other classes can reach it through the static instance. Fields set from
 * network callbacks (status, contributeStatus, statusTwo, the error codes, session_id and the song
 * lists) are only read later, inside the Handlers the callbacks post to.
 */
public class UserContributeActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * is alive.
     */
    public static UserContributeActivity instance = null;
    private LinearLayout aaContent;
    private String TAG = "UserContributeActivity";
    public LinearLayoutManager tabLayoutManager;
    /**
     * Not read or written anywhere in this class.
     */
    private int pre_position = 0;
    /**
     * One client serves all three requests, so the 5-second read and connect timeouts set in
     * initView apply to each of them.
     */
    private OkHttpClient mHttpClient = new OkHttpClient();
    private Handler testHandler;
    private Handler contributeHandler;
    private Handler contributeTwoHandler;
    private RecyclerView recommendSongRecyclerView;
    private RecyclerView recyclerView_tab;
    public TabAdapter tabAdapter;
    private UserContributeAdapter userContributeAdapter;
    private RelativeLayout layout_intro;
    private LinearLayout layout_normal;
    private ImageButton back_btn;
    private RelativeLayout btn_start;
    private NewSVPlayerView svPlayerView;
    private Button sendVideo_btn;
    private Button contribute_btn;
    private EditText story_edit;
    private String coverUrl;
    private ImageView main_icon_play;
    private ImageView main_icon_stop;
    private Toolbar toolbar;
    private ImageButton search_btn;
    private String songName, singerName;
    public TextView songNameText, singerNameText;
    public TextView songNameTextTwo, singerNameTextTwo;
    public TextView videoLongText;
    public TextView wordNumText;
    public CheckBox radio_btn;
    /**
     * Song id sent with the metadata post. It starts as the intent's value, can be replaced by the
     * first suggestion from onPostbgm, and can be replaced again by a song picked in
     * SearchActivity.
     */
    public int mixSongId;
    /**
     * Status from the suggestion response. testHandler updates the song display only when it
     * equals 1.
     */
    public int status;
    public int statusTwo;
    /**
     * Zero means the metadata post failed, whether from a network error, a non-2xx reply or a
     * status of 0 in the reply body. Any other value starts the video upload.
     */
    public int contributeStatus;
    public String error_code_one;
    public String error_code;
    /**
     * One flag per tag in tabList, indexed the same way. initView sets index 0 to true, and the
     * same list object is handed to UserContributeAdapter.
     */
    public List<Boolean> isSelected = new ArrayList<>();
    /**
     * songNameList, singerNameList, coverUrlList, mixSongIdList and playUrlList are parallel
     * lists: each index describes one suggested song, and all five grow by one entry per item in
     * the response.
     */
    public List<String> songNameList = new ArrayList<>();
    public List<String> singerNameList = new ArrayList<>();
    public List<String> coverUrlList = new ArrayList<>();
    public List<Integer> mixSongIdList = new ArrayList<>();
    public List<String> playUrlList = new ArrayList<>();
    /**
     * Local path of the picked video. It stays null until the picker returns, and the submit
     * checks rely on that null.
     */
    public String videoUrl;
    /**
     * Indexes tabList when the tag is posted, so it must stay within 0..5. Nothing in this class
     * assigns it.
     */
    public int tab_position;
    private VideoPicker videoPicker;
    public boolean isSelectRadio = true;
    /**
     * Sent as the remove query parameter of the upload: "1" while the checkbox is on, which is the
     * starting state, and "0" after it is switched off.
     */
    public String remove = "1";
    public String scene;
    /**
     * Returned by the metadata post and needed by onPostContributeTwo, which must therefore run
     * only after that post has succeeded.
     */
    public String session_id;
    /**
     * Created only when the user confirms the submit, and dismissed in contributeTwoHandler once
     * the upload replies.
     */
    public LoadingDialog loadingDialog;
    public List<String> tabList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the search button and request 300 from the video picker. Any other
        // request code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        switch (requestCode) {
            case 1: {//换歌：SearchActivity 交回选中的歌
                if (resultCode == RESULT_OK) {
                    // Falls back to the current id if the result carries no mixSongId extra.
                    mixSongId = data.getIntExtra("mixSongId", mixSongId);
                    // changeUi only updates the upper pair of song and singer labels;
                    // songNameTextTwo and singerNameTextTwo keep the names from the launch intent.
                    changeUi(data.getStringExtra("songName"), data.getStringExtra("singerName"));
                }
                break;
            }
            case 300: {
                // The picker answers with result code 1003 rather than RESULT_OK. Anything else,
                // including a cancelled pick with null data, only shows the "no video chosen yet"
                // toast.
                if(data != null && resultCode == 1003){
                    ArrayList<VideoItem> selectVideos  = (ArrayList<VideoItem>) data.getSerializableExtra("extra_result_items");
                    // Multi-select is turned off in initView, so only the first selected item is
                    // used.
                    videoUrl = selectVideos.get(0).path;
                    Long timeLong = selectVideos.get(0).timeLong;
                    Long size = selectVideos.get(0).size;
                    sendVideo_btn.setVisibility(View.INVISIBLE);
                    main_icon_play.setVisibility(View.INVISIBLE);
                    // loadVideo starts playback as soon as the player is prepared, so the stop
                    // icon is shown here ahead of time to match.
                    main_icon_stop.setVisibility(View.VISIBLE);
                    loadVideo();
                    // Formats the duration with the "m:ss" pattern as if it were epoch
                    // milliseconds. For example, 75000 becomes "1:15". Only minutes within the
                    // hour are printed, so 3,660,000 ms shows as "1:00".
                    videoLongText.setText(time.format(timeLong));
                    Log.i(TAG, "视频：" + videoUrl + "长度：" + timeLong + "大小：" + size);
                }else{
                    Toast.makeText(this, "还没选择视频哦", Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this activity is shown, so a looping video preview does not
        // let the display turn off.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_user_contribute);
        instance = this;
        // Counts how many times this screen has been opened. It relies on MainActivity.instance
        // being non-null.
        MainActivity.instance.enterContributeTimes++;
        aaContent = (LinearLayout) findViewById(R.id.aa_content);
        NewScreenUtils.initSystemBar(aaContent);
        // Must run before onPostbgm, because initView is what reads scene and mixSongId from the
        // intent. It must also run before setSupportActionBar, because the toolbar field is
        // assigned there.
        initView();
        onPostbgm(MainActivity.instance.user_id, MainActivity.instance.token, scene, mixSongId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        // The toolbar's back arrow asks for confirmation before closing, because closing loses the
        // story and the video. back_btn, handled in click, closes without asking.
        toolbar.setNavigationOnClickListener(v -> new WarningDialog.Builder(this).setMessage("取消后，卡片内容将丢失\n是否取消编辑？")
                .setPositiveButton("确定", v1 -> {
                    finish();
                    Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
                }).setNegativeButton("取消", null).create().show());
    }

    public void initView() {
        // These timeouts apply to every later call on mHttpClient, including the video upload in
        // onPostContributeTwo.
        mHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        mHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        Intent intent = getIntent();

        // getExtras() must be non-null, so this screen has to be started with an intent that
        // carries these extras.
        scene = intent.getExtras().getString("scene");
        mixSongId = intent.getExtras().getInt("mixSongId");
        songName = intent.getExtras().getString("songName");
        singerName = intent.getExtras().getString("singerName");
        coverUrl = intent.getExtras().getString("coverUrl");

        // Fills the list to size six before index 0 is set, so that the set call has an existing
        // slot and the first tag starts selected.
        for (int i = 0; i < 6; i++) {
            isSelected.add(i, false);
        }
        isSelected.set(0, true);
        Log.d(TAG, "isSelected: " + isSelected);

        tabList.add("MV片段");
        tabList.add("音乐现场");
        tabList.add("弹唱翻唱");
        tabList.add("ACG");
        tabList.add("影视BGM");
        tabList.add("壁纸动图");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        search_btn = (ImageButton) findViewById(R.id.search_btn);
        songNameText = (TextView) findViewById(R.id.songNameText);
        singerNameText = (TextView) findViewById(R.id.singerNameText);

        songNameTextTwo = (TextView) findViewById(R.id.songNameTextTwo);
        singerNameTextTwo = (TextView) findViewById(R.id.singerNameTextTwo);

        story_edit = (EditText) findViewById(R.id.story_edit);
        contribute_btn = (Button) findViewById(R.id.contribute_btn);
        svPlayerView = (NewSVPlayerView) findViewById(R.id.svPlayerView);
        sendVideo_btn = (Button) findViewById(R.id.sendVideo_btn);
        main_icon_stop = (ImageView) findViewById(R.id.main_icon_stop);
        main_icon_play = (ImageView) findViewById(R.id.main_icon_play);
        videoLongText = (TextView) findViewById(R.id.videoLongText);
        wordNumText = (TextView) findViewById(R.id.wordNumText);

        layout_intro = (RelativeLayout) findViewById(R.id.layout_intro);
        btn_start = (RelativeLayout) findViewById(R.id.btn_start);
        layout_normal = (LinearLayout) findViewById(R.id.layout_normal);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        radio_btn = (CheckBox) findViewById(R.id.radio_btn);
        // Checked at start to match isSelectRadio = true and remove = "1".
        radio_btn.setChecked(true);

        singerNameText.setText(singerName);
        songNameText.setText(songName);
        songNameTextTwo.setText(songName);
        singerNameTextTwo.setText(singerName);

        recyclerView_tab = (RecyclerView) findViewById(R.id.recyclerView_tab);
        tabLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView_tab.setLayoutManager(tabLayoutManager);
        userContributeAdapter = new UserContributeAdapter(this, tabList, isSelected);
        recyclerView_tab.setAdapter(userContributeAdapter);
        recyclerView_tab.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets are in pixels. With 30 on each side, two neighbouring tabs end up 60 px
                // apart.
                outRect.top = 10;
                outRect.left = 30;
                outRect.right = 30;
            }
        });

        story_edit.addTextChangedListener(new TextWatcher() {
                                              @Override
                                              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                              }

                                              @Override
                                              public void onTextChanged(CharSequence s, int start, int before, int count) {

                                              }

                                              @Override
                                              public void afterTextChanged(Editable editable) {
                                                  // Shows the length in UTF-16 chars, so one emoji
                                                  // made of a surrogate pair would count as 2 if it
                                                  // got past the filter.
                                                  wordNumText.setText("" + story_edit.getText().toString().length());

                                              }
                                          }
        );

        // Returning "" drops the whole inserted chunk, and returning null accepts it unchanged.
        // Pasting "hello!" therefore inserts nothing, because "!" matches the symbol class.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                //emoji正则
                String pattern = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
                // The first two alternatives match surrogate pairs, one high surrogate followed by
                // a low surrogate in a range. The third matches single chars from a BMP symbol
                // block.
                Pattern emoji = Pattern.compile(pattern, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(charSequence);
                if (emojiMatcher.find()) {
                    Toast.makeText(UserContributeActivity.this, "不可以输入特殊表情", Toast.LENGTH_SHORT).show();
                    return "";
                }
                //特殊字符正则
                String speChatRegex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                // The class covers both ASCII punctuation and full-width punctuation. A plain
                // hyphen, an underscore and a space are not in it, so they are accepted.
                Pattern speChatPat = Pattern.compile(speChatRegex);
                Matcher speChatMat = speChatPat.matcher(charSequence);
                if (speChatMat.find()) {
                    Toast.makeText(UserContributeActivity.this, "不可以输入特殊符号!", Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }
        };
        story_edit.setFilters(new InputFilter[]{inputFilter});

        {
            // A Handler built with no Looper binds to the thread that creates it. Since initView
            // runs from onCreate, every handleMessage below runs on the main thread and may touch
            // views.
            testHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int what = msg.what;
                    // Skips the update when the reply reported another status or listed no songs,
                    // so get(0) is never called on an empty list.
                    if (status == 1 && !songNameList.isEmpty()) {
                        userContributeAdapter.notifyDataSetChanged();
                        songNameText.setText(songNameList.get(0));
                        singerNameText.setText(singerNameList.get(0));
                        // The first suggestion becomes the song used for the later metadata post.
                        mixSongId = mixSongIdList.get(0);
                    }
                    Log.d(TAG, "专辑：" + coverUrlList);
                    Log.d(TAG, "歌名：" + songNameList);
                }
            };
        }
        contributeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                if (contributeStatus == 0) {
                    // 22007 gets a message saying a video is already uploading in the background.
                    // Any other code, including the empty code set by onFailure, gets the generic
                    // "server error, tap to retry" toast.
                    if (error_code_one.equals("22007")) {
                        Toast.makeText(UserContributeActivity.this, "您已有视频在后台上传，请稍后投稿", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserContributeActivity.this, "服务器错误，请点击重试", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // The upload is started before finish(). Its reply is still delivered to
                    // contributeTwoHandler, which was created on the main thread, after this
                    // screen has closed.
                    onPostContributeTwo(MainActivity.instance.user_id,MainActivity.instance.token);
                    Toast.makeText(UserContributeActivity.this, "投稿成功，请耐心等待视频上传", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
        contributeTwoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // Runs for every upload reply that reaches this handler, successful or not.
                loadingDialog.dismiss();
                if (statusTwo == 0) {
                    // 22006 gets a message saying the song's rights are still being obtained. Any
                    // other code while statusTwo is 0 gets the generic server-error toast. A
                    // non-zero status shows nothing here, because the success toast was already
                    // shown before the upload started.
                    if (error_code.equals("22006")) {
                        Toast.makeText(UserContributeActivity.this, "我们正在全力获得这首歌的版权", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserContributeActivity.this, "服务器错误，请点击重试", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };

        search_btn.setOnClickListener(click);
        svPlayerView.setOnClickListener(click);
        sendVideo_btn.setOnClickListener(click);
        main_icon_play.setOnClickListener(click);
        main_icon_stop.setOnClickListener(click);
        contribute_btn.setOnClickListener(click);
        btn_start.setOnClickListener(click);
        back_btn.setOnClickListener(click);
        radio_btn.setOnClickListener(click);
        // The picker is shared through getInstance(), so these settings stay on it for its other
        // users as well.
        videoPicker = VideoPicker.getInstance();
        videoPicker.setMultiMode(false);
        videoPicker.setShowCamera(false);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search_btn: {
                    // NetUtils.checkNetWork is checked before opening the search. Leaving with
                    // return has the same effect as break here.
                    if (!NetUtils.checkNetWork(UserContributeActivity.this)) {
                        Toast.makeText(UserContributeActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(UserContributeActivity.this, SearchActivity.class);
                    // The chosen song comes back under request code 1 in onActivityResult.
                    startActivityForResult(intent, 1);
                    break;
                }

                case R.id.sendVideo_btn: {
                    Intent intent = new Intent(UserContributeActivity.this, VideoGridActivity.class);
                    startActivityForResult(intent, 300);
                    break;
                }
                // Tapping the preview itself also reopens the picker, so the user can swap the
                // video.
                case R.id.svPlayerView: {
                    Intent intent = new Intent(UserContributeActivity.this, VideoGridActivity.class);
                    startActivityForResult(intent, 300);
                    break;
                }
                case R.id.main_icon_play: {
                    svPlayerView.startPlay();
                    main_icon_play.setVisibility(View.INVISIBLE);
                    main_icon_stop.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.main_icon_stop: {
                    // Pause rather than stop, so main_icon_play can resume from the same position.
                    svPlayerView.pausePlay();
                    main_icon_play.setVisibility(View.VISIBLE);
                    main_icon_stop.setVisibility(View.INVISIBLE);
                    break;
                }
                case R.id.contribute_btn: {
                    if (!NetUtils.checkNetWork(UserContributeActivity.this)) {
                        Toast.makeText(UserContributeActivity.this, "无法连接网络", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (story_edit.getText().toString().isEmpty() && videoUrl != null) {
                        Toast.makeText(UserContributeActivity.this, "请写下你的故事", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (!story_edit.getText().toString().isEmpty() && videoUrl == null) {
                        Toast.makeText(UserContributeActivity.this, "请添加视频", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (story_edit.getText().toString().isEmpty() && videoUrl == null) {
                        Toast.makeText(UserContributeActivity.this, "请添加视频", Toast.LENGTH_SHORT).show();
                        break;
                    } else if (!story_edit.getText().toString().isEmpty() && videoUrl != null) {
                        new WarningDialog.Builder(UserContributeActivity.this)
                                .setMessage("故事信息如已确认无误\n那么现在就提交投稿了哦~")
                                .setPositiveButton("立即提交", v1 -> {
                                    // The dialog is created just before the metadata post, and
                                    // only contributeTwoHandler dismisses it.
                                    loadingDialog = new LoadingDialog(UserContributeActivity.this);
                                    onPostContribute(MainActivity.instance.user_id,MainActivity.instance.token);
                                })
                                .setNegativeButton("再看看", null).create().show();
                        break;
                    }
                    break;
                }

                case R.id.btn_start: {
                    layout_intro.setVisibility(View.INVISIBLE);
                    layout_normal.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.back_btn: {
                    finish();
                    break;
                }
                case R.id.radio_btn: {
                    // Toggles from the current flag rather than reading the checkbox. Starting
                    // from true, one tap gives false and remove "0", and a second tap gives true
                    // and "1" again.
                    isSelectRadio = !isSelectRadio;
                    if (isSelectRadio) {
                        remove = "1";
                    } else if (!isSelectRadio) {
                        remove = "0";
                    }
                    Log.d(TAG, "radio_btn: " + isSelectRadio + remove);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void loadVideo() {
        try {
            // Stops any clip that is already playing before a new source is set, so choosing a
            // second video replaces the first.
            if (svPlayerView.isPlaying()) {
                svPlayerView.stopPlay();
            }
            DataSource dataSource = new DataSource();
            dataSource.setPath(videoUrl);
            svPlayerView.setDataSource(UserContributeActivity.this, dataSource);

            IMediaPlayerListener listener = new IMediaPlayerListener() {
                @Override
                public void onPrepared(IVideoPlayer iVideoPlayer) {
                    // Playback begins only after the asynchronous prepare started at the end of
                    // this method has finished.
                    svPlayerView.startPlay();
                }

                @Override
                public void onCompletion(IVideoPlayer iVideoPlayer) {
                    // Seeking to 0 and starting again loops the preview endlessly.
                    svPlayerView.seekTo(0);
                    svPlayerView.startPlay();
                }

                @Override
                public void onBufferingUpdate(IVideoPlayer iVideoPlayer, int i) {

                }

                @Override
                public void onSeekComplete(IVideoPlayer iVideoPlayer) {

                }

                @Override
                public boolean onError(IVideoPlayer iVideoPlayer, int i, int i1) {
                    // Returns false, so an error is not marked as handled here.
                    return false;
                }

                @Override
                public void onStopped(IVideoPlayer iVideoPlayer) {

                }

                @Override
                public void onInfo(IVideoPlayer iVideoPlayer, int i, int i1) {

                }

                @Override
                public void onFirstFrameRender(IVideoPlayer iVideoPlayer) {

                }

                @Override
                public void onFirstFrameDemux(IVideoPlayer iVideoPlayer) {

                }

                @Override
                public void onBufferingStart(IVideoPlayer iVideoPlayer, int i, int i1) {

                }

                @Override
                public void onBufferingEnd(IVideoPlayer iVideoPlayer, int i) {

                }
            };
            svPlayerView.setPlayerListener(listener);
            svPlayerView.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPostbgm(final int user_id, String token, final String scene, final int mixsongid) {
        Log.d(TAG, "进入到Post函数");
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        // The time is formatted in a fixed GMT+8 zone, whatever the device's zone is. The same
        // string is sent both as the time field and as the input to the key.
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        final String time = df.format(new Date());
        // The key is MainActivity.md5 over the time string followed directly by the token, then
        // lowercased.
        final String key = MainActivity.md5(time + token).toLowerCase();
        BgmInfo bgmInfo = new BgmInfo();
        bgmInfo.setUser_id(user_id);
        bgmInfo.setKey(key);
        bgmInfo.setTime(time);
        bgmInfo.setScene(scene);
        bgmInfo.setMixsongid(mixsongid);
        // Build.FINGERPRINT is sent as the device id. This request is the only one here that
        // includes scene.
        bgmInfo.setDevice_id(Build.FINGERPRINT);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(bgmInfo);
        Log.d(TAG, "jsonStr:" + jsonStr);
        RequestBody body = RequestBody.create(JSON, jsonStr);

        final Request request = new Request.Builder()
                .post(body)
                .url("http://cards.example/card/bgm")
                .build();

        final Call call = mHttpClient.newCall(request);

        // call.enqueue already runs the request on OkHttp's own thread pool, so this extra thread
        // only places the call and then ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A failed suggestion request leaves the lists empty and sends no
                            // message, so the song from the intent stays on screen.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                String res;
                                res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                Gson gson = new Gson();
                                MusicInfo musicInfo = gson.fromJson(res, MusicInfo.class);
                                // Written on an OkHttp worker thread and read by testHandler after
                                // the message is delivered on the main thread.
                                status = musicInfo.getStatus();

                                // Appends without clearing, so a repeated call would add its songs
                                // after the ones already stored. getData() must be non-null on a
                                // successful reply.
                                for (int j = 0; j < musicInfo.getData().size(); j++) {
                                    songNameList.add(musicInfo.getData().get(j).getSong_name());
                                    singerNameList.add(musicInfo.getData().get(j).getSinger_name());
                                    mixSongIdList.add(musicInfo.getData().get(j).getMixsongid());
                                    coverUrlList.add(musicInfo.getData().get(j).getCover_url());
                                    playUrlList.add(musicInfo.getData().get(j).getPlay_url());
                                }
                                Message message1 = new Message();
                                testHandler.sendMessage(message1);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void onPostContribute(final int user_id, String token) {
        Log.d(TAG, "进入到Post函数");
        // Builds the same time and key pair as onPostbgm, but the body carries the story, the
        // current mixSongId and the chosen tag text instead of the scene and device id.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        final String time = df.format(new Date());
        final String key = MainActivity.md5(time + token).toLowerCase();
        BgmInfo bgmInfo = new BgmInfo();
        bgmInfo.setUser_id(user_id);
        bgmInfo.setKey(key);
        bgmInfo.setTime(time);
        bgmInfo.setStory(story_edit.getText().toString());
        bgmInfo.setMixsongid(mixSongId);
        // Sends the tag's display text, not its index.
        bgmInfo.setMy_tag(tabList.get(tab_position));

        Gson gson = new Gson();
        String jsonStr = gson.toJson(bgmInfo);
        Log.d(TAG, "jsonStr:" + jsonStr);
        RequestBody body = RequestBody.create(JSON, jsonStr);

        final Request request = new Request.Builder()
                .post(body)
                .url("http://cards.example/card/uploadinfo")
                .build();

        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            e.printStackTrace();
                            // contributeStatus 0 with an empty error_code_one makes
                            // contributeHandler fall through to the generic server-error toast.
                            contributeStatus = 0;
                            error_code_one = "";
                            contributeHandler.sendMessage(new Message());
                        }


                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "进入到response");
                            if (response.isSuccessful()) {
                                Log.d(TAG, "进入到response成功");
                                String res;
                                res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                Gson gson = new Gson();
                                BgmBackInfo bgmBackInfo = gson.fromJson(res, BgmBackInfo.class);
                                contributeStatus = bgmBackInfo.getStatus();
                                error_code_one = bgmBackInfo.getCode();
                                if (bgmBackInfo.getData() != null) {
                                    // session_id is kept only when the reply has a data object.
                                    // Otherwise it keeps its earlier value, which is null on a
                                    // first submit.
                                    session_id = bgmBackInfo.getData().getSession_id();
                                }
                                Message message = new Message();
                                contributeHandler.sendMessage(message);

                            } else {
                                // A non-2xx reply closes its body and is sent through onFailure,
                                // so contributeHandler still gets exactly one message.
                                response.body().close();
                                onFailure(request, new IOException("HTTP " + response.code()));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void onPostContributeTwo(final int user_id, String token) {
        Log.d(TAG, "onPostContributeTwo: 进入post ");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        final String time = df.format(new Date());
        final String key = MainActivity.md5(time + token).toLowerCase();
        // Uploads the raw file at videoUrl as the request body. Everything else travels in the
        // query string, with ext fixed to mp4.
        final File file = new File(videoUrl);
        RequestBody body = RequestBody.create(MediaType.parse("File/*"), file);
        Request request = new Request.Builder()
                .post(body)
                .url("http://cards.example/card/uploadvideo?user_id=" + user_id + "&time=" + time + "&key=" + key + "&session_id=" + session_id + "&ext=mp4&remove=" + remove + "&device_id=" + Build.FINGERPRINT)
                .build();
        Log.d(TAG, "onPostContributeTwo: http://cards.example/card/uploadvideo?user_id=" + user_id + "&time=" + time + "&key=" + key + "&session_id=" + session_id + "&ext=mp4&remove=" + remove + "&device_id=" + Build.FINGERPRINT);
        final Call call = mHttpClient.newCall(request);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // A failed upload is only printed. No message is sent, so
                            // contributeTwoHandler does not run and the loading dialog is not
                            // dismissed.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            Log.d(TAG, "第二次进入到response");
                            if (response.isSuccessful()) {
                                Log.d(TAG, "第二次进入到response成功");
                                String res;
                                res = response.body().string();
                                Log.d(TAG, "res:" + res);
                                Gson gson = new Gson();
                                BgmBackInfo bgmBackInfo = gson.fromJson(res, BgmBackInfo.class);
                                // Set only for 2xx replies. A non-2xx reply sends nothing to
                                // contributeTwoHandler.
                                statusTwo = bgmBackInfo.getStatus();
                                error_code = bgmBackInfo.getCode();
                                Log.d(TAG, "error_code: " + error_code);
                                Message message = new Message();
                                contributeTwoHandler.sendMessage(message);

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
     * Updates the upper labels only. mixSongId is set separately by the caller in
     * onActivityResult.
     */
    public void changeUi(String songName, String singerName) {
        songNameText.setText(songName);
        singerNameText.setText(singerName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so this destroyed activity is not kept reachable through it.
        instance = null;
    }

    public final int SONG = 0, SINGER = 1;
    /**
     * Used by onActivityResult to show the picked video's length as minutes:seconds.
     */
    public SimpleDateFormat time = new SimpleDateFormat("m:ss");
}
