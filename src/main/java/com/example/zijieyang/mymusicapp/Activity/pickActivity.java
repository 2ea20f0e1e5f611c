/*
 * Filter screen where the user ticks decade, style and language tags, plus the request that
 * fetches cards matching the saved filter. onCreate restores each tick from MainActivity's three
 * symbolToBack lists, then binds one grid per group. The tick state lives in three public boolean
 * lists kept index-aligned with the tag lists. Pressing ok rewrites MainActivity's lists from the
 * ticks, sets its isPicked and isOk flags and stores the sets in preferences, while back just
 * closes. onPost later reads those same MainActivity lists, posts them as JSON and hands the
 * parsed cards to musicFragment one list at a time.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.example.zijieyang.mymusicapp.Adapter.pick_rvAdapter;
import com.example.zijieyang.mymusicapp.Adapter.pick_rvAdapter_three;
import com.example.zijieyang.mymusicapp.Adapter.pick_rvAdapter_two;
import com.example.zijieyang.mymusicapp.Bean.PickInfo;
import com.example.zijieyang.mymusicapp.Bean.RecommendBackDataBean;
import com.example.zijieyang.mymusicapp.Fragment.musicFragment;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

//筛选页面：年代、风格、语种三组标签，可多选
public class pickActivity extends AppCompatActivity {
    /**
     * Set in onCreate so other classes can reach the live screen; nothing clears it, so it still
     * points at the last created screen after that screen finishes.
     */
    public static pickActivity instance;
    private String TAG = "pickActivity";
    /**
     * Element i flags element i of the matching tag list; each flag list must stay as long as its
     * tag list because picked reads both with the same index.
     */
    public List<Boolean> isSelected_one = new ArrayList<>();//年代
    public List<Boolean> isSelected_two = new ArrayList<>();//风格
    public List<Boolean> isSelected_three = new ArrayList<>();//语种
    //后端的筛选标签
    private List<String> timeList = Arrays.asList("70年代", "80年代", "90年代", "00年代", "10年代");
    private List<String> styleList = Arrays.asList("流行", "摇滚", "民谣", "电子");
    private List<String> languageList = Arrays.asList("国语", "粤语", "英语", "日语");
    private OkHttpClient mHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick);
        instance = this;
        //上次选中的标签
        for (String tag : timeList) isSelected_one.add(MainActivity.instance.symbolToBackTime.contains(tag));
        for (String tag : styleList) isSelected_two.add(MainActivity.instance.symbolToBackStyle.contains(tag));
        for (String tag : languageList) isSelected_three.add(MainActivity.instance.symbolToBackLanguage.contains(tag));
        // The flag lists are filled above, before any adapter is created, so each group has one
        // flag per tag; nCopies gives every tag the same icon in a fixed-size list.
        initList(R.id.recyclerView_time, new pick_rvAdapter(this, timeList, Collections.nCopies(timeList.size(), R.drawable.pick_icon)));
        initList(R.id.recyclerView_style, new pick_rvAdapter_two(this, styleList, Collections.nCopies(styleList.size(), R.drawable.pick_icon)));
        initList(R.id.recyclerView_language, new pick_rvAdapter_three(this, languageList, Collections.nCopies(languageList.size(), R.drawable.pick_icon)));
        findViewById(R.id.back_btn).setOnClickListener(click);
        findViewById(R.id.ok_btn).setOnClickListener(click);
    }

    /**
     * Five columns: the five decades fill exactly one row, and the four-tag style and language
     * groups leave one cell empty.
     */
    private void initList(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(adapter);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any other clicked view skips saving and only closes the screen, so MainActivity's
            // filters stay as they were.
            if (v.getId() == R.id.ok_btn) {
                //确定：保存筛选条件，之后首页按它取卡片
                MainActivity main = MainActivity.instance;
                picked(timeList, isSelected_one, main.symbolToBackTime);
                picked(styleList, isSelected_two, main.symbolToBackStyle);
                picked(languageList, isSelected_three, main.symbolToBackLanguage);
                // isPicked is true when at least one tag in any group is ticked; clearing every
                // tick sets it back to false.
                main.isPicked = !(main.symbolToBackTime.isEmpty() && main.symbolToBackStyle.isEmpty() && main.symbolToBackLanguage.isEmpty());
                main.isOk = main.isPicked;
                // The lists are copied into HashSets because preferences store string sets, which
                // drops the tag order; commit writes synchronously before the screen closes.
                SharedPreferences.Editor editor = getSharedPreferences("pickInfo", MODE_PRIVATE).edit();
                editor.putStringSet("time", new HashSet<>(main.symbolToBackTime));
                editor.putStringSet("style", new HashSet<>(main.symbolToBackStyle));
                editor.putStringSet("language", new HashSet<>(main.symbolToBackLanguage));
                editor.commit();
            }
            finish();
            // Called after finish so the closing uses the slide animation instead of the default
            // one.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };

    /**
     * Rewrites symbols in place rather than replacing it, so every holder of MainActivity's list
     * sees the new tags. Example: styleList with flags false, true, false, true leaves symbols as
     * 摇滚 then 电子, in tag order.
     */
    private void picked(List<String> tags, List<Boolean> isSelected, List<String> symbols) {
        symbols.clear();
        for (int i = 0; i < tags.size(); i++) {
            if (isSelected.get(i)) symbols.add(tags.get(i));
        }
    }

    /**
     * 按筛选条件取卡片，交给musicFragment加到卡片堆后面
     */
    public void onPost(int userId, String token) {
        // The same formatted string, in fixed GMT+08, goes into both the time field and the key
        // input.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String localTime = formatter.format(new Date());
        PickInfo pickInfo = new PickInfo();
        pickInfo.setUser_id(userId);
        pickInfo.setTime(localTime);
        // Only this derived key and the time travel in the body; the token itself is not sent.
        pickInfo.setKey(MainActivity.md5(localTime + token).toLowerCase());
        PickInfo.Filter filter = new PickInfo.Filter();
        // The filter comes from MainActivity's saved lists, that is, what was last confirmed with
        // ok, not any unsaved ticks on this screen.
        filter.setTime(MainActivity.instance.symbolToBackTime);
        filter.setStyle(MainActivity.instance.symbolToBackStyle);
        filter.setLanguage(MainActivity.instance.symbolToBackLanguage);
        pickInfo.setFilter(filter);
        String jsonStr = new Gson().toJson(pickInfo);
        Log.d(TAG, "jsonStr:" + jsonStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request = new Request.Builder().post(body).url("http://api.example/card/mainpage_recomm").build();
        final Call call = mHttpClient.newCall(request);
        // enqueue returns at once and both callbacks run on an OkHttp worker thread, so results
        // reach musicFragment through sendToHandler instead of touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // A network failure sends null with POST_FAIL.
                musicFragment.instance.sendToHandler(null, musicFragment.instance.POST_FAIL);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "筛选卡片res:" + res);
                RecommendBackDataBean back = new Gson().fromJson(res, RecommendBackDataBean.class);
                musicFragment fragment = musicFragment.instance;
                // A status of 0 or a missing data array is reported as POST_FAIL, and no card
                // lists are sent.
                if (back.getStatus() == 0 || back.getData() == null) {
                    fragment.sendToHandler(null, fragment.POST_FAIL);
                    return;
                }
                // One list per card field, index-aligned: element i of every list describes
                // element i of back.getData().
                ArrayList<String> nickName = new ArrayList<>(), headUrl = new ArrayList<>(), story = new ArrayList<>(), songName = new ArrayList<>(),
                        singerName = new ArrayList<>(), previewUrl = new ArrayList<>(), videoUrl = new ArrayList<>(), coverUrl = new ArrayList<>(),
                        firstFrame = new ArrayList<>(), timeToNow = new ArrayList<>();
                ArrayList<Integer> cardId = new ArrayList<>(), mixSongId = new ArrayList<>(), commentNum = new ArrayList<>(),
                        dianZanNum = new ArrayList<>(), queryUser = new ArrayList<>();
                for (RecommendBackDataBean.Data data : back.getData()) {
                    String singer = data.getSong_info().getSinger_name();
                    // An empty singer name is replaced by the placeholder 未知歌手 (unknown singer).
                    singerName.add(singer.isEmpty() ? "未知歌手" : singer);
                    nickName.add(data.getUser_info().getNickname());
                    headUrl.add(data.getUser_info().getPortrait());
                    story.add(data.getStory());
                    songName.add(data.getSong_info().getSong_name());
                    previewUrl.add(data.getPreview_url());
                    videoUrl.add(data.getVideo_url());
                    cardId.add(data.getCard_id());
                    mixSongId.add(data.getSong_info().getMixsongid());
                    commentNum.add(data.getComment_count());
                    dianZanNum.add(data.getCollect_count());
                    coverUrl.add(data.getSong_info().getCover());
                    firstFrame.add(data.getFirst_frame());
                    queryUser.add(data.getUser_info().getUser_id());
                    timeToNow.add(data.getTime_to_now());
                }
                fragment.sendToHandler(nickName, fragment.NICK_NAME_LIST);
                fragment.sendToHandler(songName, fragment.SONG_NAME_LIST);
                fragment.sendToHandler(previewUrl, fragment.PREVIEW_URL_LIST);
                fragment.sendToHandler(story, fragment.STORY_LIST);
                fragment.sendToHandler(headUrl, fragment.HEAD_URL_LIST);
                fragment.sendToHandler(cardId, fragment.CARD_ID_LIST);
                fragment.sendToHandler(mixSongId, fragment.MIX_SONGID_LIST);
                fragment.sendToHandler(commentNum, fragment.COMMENT_NUM_LIST);
                fragment.sendToHandler(dianZanNum, fragment.DIAN_ZAN_NUM_LIST);
                fragment.sendToHandler(coverUrl, fragment.COVER_URL_LIST);
                fragment.sendToHandler(singerName, fragment.SINGER_NAME_LIST);
                fragment.sendToHandler(firstFrame, fragment.FIRST_FRAME_LIST);
                fragment.sendToHandler(queryUser, fragment.QUERY_USER_LIST);
                // The card adapter counts cards by the video list, so sending that list after all
                // the others means no card is counted before its other fields have been sent.
                fragment.sendToHandler(timeToNow, fragment.TIME_TO_NOW_LIST);
                //卡片数由视频列表决定，最后加
                fragment.sendToHandler(videoUrl, fragment.VIDEO_URL_LIST);
            }
        });
    }

    /**
     * 确定筛选后的第一次加载，同样按筛选条件取卡片
     */
    public void onPostTwo(int userId, String token) {
        // Sends exactly the request onPost builds, with the same userId, token and saved filters.
        onPost(userId, token);
    }
}
