/*
 * Shows the user's liked songs and drives their playback in the bound collectService. onCreate
 * wires the controls and the list, then onPostCollection fetches the songs; listHandler copies
 * them into three parallel lists and binds the service with the play urls. Once the service is
 * connected, startTimer makes seekHandler refresh the seek bar every second. playingDex mirrors
 * the service's current index, so each delete path shifts it the way the service does, and deleted
 * ids are reported to the server as score -1. The timer stored statically on collectService is
 * shared state that this page replaces and that onDestroy cancels.
 */
package com.example.zijieyang.mymusicapp.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.icu.text.SimpleDateFormat;
import android.icu.util.TimeZone;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zijieyang.mymusicapp.Bean.CardMusicScore;
import com.example.zijieyang.mymusicapp.Bean.MusicInfo;
import com.example.zijieyang.mymusicapp.R;
import com.example.zijieyang.mymusicapp.Service.collectService;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//我喜欢的歌：列出收藏的歌，由collectService播放
public class likeSongsActivity extends AppCompatActivity {
    private String TAG = "likeSongsActivity";
    /**
     * Set in onCreate; gives other code a static reference to this page's fields and nextMusic.
     */
    public static likeSongsActivity instance;
    public boolean prepared;//collectService准备好当前歌曲后为true
    public boolean played;//已经播放过歌曲
    public TextView song_name, singer_name;
    public ImageView cover_photo;
    public View bottomLayout, play_layout, continue_btn, pause_btn;
    /**
     * Holds adapter positions as Integer objects, so removing one must go through remove(Object),
     * as the item click does, not remove(int).
     */
    public List<Integer> batchIndexList = new ArrayList<>();//批量删除选中的下标
    /**
     * Null until the service connects, and again after a disconnect.
     */
    public collectService.MyBinder binder;
    private TextView batch_btn;
    private SeekBar mSeekBar;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> likeAdapter;
    private boolean isBatch;//批量删除（选择）状态
    private int playingDex;//正在播放的下标，与服务里的一致
    /**
     * songNameList, singerNameList and mixSongIdList are parallel: index i in each describes the
     * same song, and every removal takes the same index from all three.
     */
    public ArrayList<String> songNameList = new ArrayList<>();
    public ArrayList<String> singerNameList = new ArrayList<>();
    public ArrayList<Integer> mixSongIdList = new ArrayList<>();
    private OkHttpClient mHttpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_songs);
        instance = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.btn_back_blk);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        batch_btn = findViewById(R.id.batch_btn);
        bottomLayout = findViewById(R.id.bottomLayout);
        play_layout = findViewById(R.id.play_layout);
        song_name = findViewById(R.id.song_name);
        singer_name = findViewById(R.id.singer_name);
        cover_photo = findViewById(R.id.cover_photo);
        continue_btn = findViewById(R.id.continue_btn);
        pause_btn = findViewById(R.id.pause_btn);
        mSeekBar = findViewById(R.id.mSeekBar);
        batch_btn.setOnClickListener(onClick);
        continue_btn.setOnClickListener(onClick);
        pause_btn.setOnClickListener(onClick);
        findViewById(R.id.next_btn).setOnClickListener(onClick);
        findViewById(R.id.delete_btn).setOnClickListener(onClick);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the bar's position when the finger lifts, in the same units as the
                // getPlayPosition value that seekHandler writes.
                binder.seekToPositon(seekBar.getProgress());
            }
        });
        RecyclerView recyclerView_like = findViewById(R.id.recyclerView_like);
        recyclerView_like.setLayoutManager(new LinearLayoutManager(this));
        likeAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(likeSongsActivity.this)
                        .inflate(R.layout.like_songs_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
                // Captured for the click listener; positions stay current because every deletion
                // calls notifyDataSetChanged and rebinds the rows.
                final int position = i;
                ((TextView) holder.itemView.findViewById(R.id.songNameText)).setText(songNameList.get(i));
                ((TextView) holder.itemView.findViewById(R.id.singerNameText)).setText(singerNameList.get(i));
                CheckBox check_box = holder.itemView.findViewById(R.id.check_box);
                check_box.setVisibility(isBatch ? View.VISIBLE : View.GONE);
                // Rebinding restores the checkbox from batchIndexList, since a recycled row would
                // otherwise keep the last state it showed.
                check_box.setChecked(batchIndexList.contains(i));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBatch) {//选中或取消选中
                            // remove(Integer) returns false when the position was not selected, so
                            // one call both deselects and signals when to select; e.g. tapping row
                            // 3 twice first adds 3, then removes it.
                            if (!batchIndexList.remove(Integer.valueOf(position))) {
                                batchIndexList.add(position);
                            }
                            notifyItemChanged(position);
                        } else {
                            // Outside select mode a tap plays that row and records it, so the next
                            // and delete buttons know the current song.
                            playingDex = position;
                            binder.nextMusic(position);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return songNameList.size();
            }
        };
        recyclerView_like.setAdapter(likeAdapter);
        onPostCollection(MainActivity.instance.user_id, MainActivity.instance.token);
    }

    //获取我喜欢的歌
    public void onPostCollection(int user_id, String token) {
        SimpleDateFormat CurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CurrentTime.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = CurrentTime.format(new Date());
        String key = MainActivity.md5(time + token).toLowerCase();
        // Built by hand rather than with Gson; user_id is sent as a quoted string and key is
        // md5(time + token).
        String jsonStr = "{\"user_id\":\"" + user_id + "\"," + "\"time\":\"" + time + "\"," + "\"key\":" + "\"" + key + "\"}";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request = new Request.Builder().post(body).url("http://music-api.example/music/getcollection").build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // The empty message carries a null obj, which listHandler reports as a load
                // failure.
                listHandler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "getcollection res:" + res);
                Message message = new Message();
                message.obj = new Gson().fromJson(res, MusicInfo.class);
                listHandler.sendMessage(message);
            }
        });
    }

    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicInfo info = (MusicInfo) msg.obj;
            // Null covers a network failure; any status other than 1 is also treated as failure,
            // and then the service is not bound.
            if (info == null || info.getStatus() != 1) {
                Toast.makeText(likeSongsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<String> musicPath = new ArrayList<>();
            ArrayList<String> coverUrlList = new ArrayList<>();
            // Appends to the lists, which are empty only on the first load, the one started from
            // onCreate.
            for (MusicInfo.Data data : info.getData()) {
                songNameList.add(data.getSong_name());
                singerNameList.add(data.getSinger_name());
                mixSongIdList.add(data.getMixsongid());
                musicPath.add(data.getPlay_url());
                coverUrlList.add(data.getCover_url());
            }
            likeAdapter.notifyDataSetChanged();
            //歌单交给服务播放；传副本，服务删歌时只改它自己的列表
            Intent intent = new Intent(likeSongsActivity.this, collectService.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("musicPath", musicPath);
            bundle.putStringArrayList("songNameList", new ArrayList<>(songNameList));
            bundle.putStringArrayList("singerNameList", new ArrayList<>(singerNameList));
            bundle.putStringArrayList("coverUrlList", coverUrlList);
            bundle.putIntegerArrayList("mixSongId", new ArrayList<>(mixSongIdList));
            intent.putExtras(bundle);
            // BIND_AUTO_CREATE creates the service if needed; binder becomes usable only later, in
            // onServiceConnected.
            bindService(intent, connection, BIND_AUTO_CREATE);
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (collectService.MyBinder) service;
            // The progress timer starts only once the binder exists, because seekHandler reads
            // from it.
            startTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    //用服务的计时器每秒刷新进度条（服务删歌时会停掉它）
    private void startTimer() {
        // Cancels any running timer so two timers never drive seekHandler at once; the timer and
        // its task are static on collectService and shared with it.
        if (collectService.playTimer != null) {
            collectService.playTimer.cancel();
        }
        collectService.playTimer = new Timer();
        collectService.playTimerTask = new TimerTask() {
            @Override
            public void run() {
                seekHandler.sendEmptyMessage(0);
            }
        };
        // Zero delay, then every 1000 ms; the TimerTask runs on the timer's own thread, so it only
        // posts to seekHandler.
        collectService.playTimer.schedule(collectService.playTimerTask, 0, 1000);
    }

    private Handler seekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips while the service has no prepared song, when the list is empty, or while the
            // user is dragging the bar, so a tick does not jump the thumb under the finger.
            if (prepared && !songNameList.isEmpty() && !mSeekBar.isPressed()) {
                mSeekBar.setMax(binder.getProgress());//getProgress是总时长
                mSeekBar.setProgress(binder.getPlayPosition());
            }
        }
    };

    //下一首，到末尾回到第一首；歌放完或没有版权时服务也调用它
    public void nextMusic() {
        // Wraps past the end: with 3 songs and playingDex 2 it becomes 3, which is above 2, so it
        // returns to 0.
        playingDex++;
        if (playingDex > songNameList.size() - 1) {
            playingDex = 0;
        }
        binder.nextMusic(playingDex);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.continue_btn://播放中，点击暂停
                    binder.pauseMusic();
                    continue_btn.setVisibility(View.INVISIBLE);
                    pause_btn.setVisibility(View.VISIBLE);
                    break;
                case R.id.pause_btn://暂停中，点击继续
                    binder.pauseMusic();
                    continue_btn.setVisibility(View.VISIBLE);
                    pause_btn.setVisibility(View.INVISIBLE);
                    break;
                case R.id.next_btn:
                    nextMusic();
                    break;
                case R.id.delete_btn://删除正在播放的歌，接着播放它后面的一首
                    // Keeps the old index for the service; after removal the same index names the
                    // song that followed, and deleting the last song wraps to 0, e.g. 3 songs
                    // playing index 2 leave size 2 and index 0.
                    int dex = playingDex;
                    removeSongs(Collections.singletonList(dex));
                    if (playingDex > songNameList.size() - 1) {
                        playingDex = 0;
                    }
                    // Called after the local lists have shrunk, with the index from before the
                    // removal.
                    binder.deleteNextMusic(dex);
                    if (!songNameList.isEmpty()) {
                        // The timer is restarted only while songs remain, so an empty list leaves
                        // no ticking timer.
                        startTimer();
                    }
                    break;
                case R.id.batch_btn:
                    // The first press enters select mode and shows the checkboxes; the next press
                    // leaves it and deletes any selection.
                    if (!isBatch) {
                        isBatch = true;
                        batch_btn.setText(R.string.delete);
                        likeAdapter.notifyDataSetChanged();
                        break;
                    }
                    isBatch = false;
                    batch_btn.setText(R.string.batch_delete);
                    if (!batchIndexList.isEmpty()) {
                        onBatchDelete();
                    }
                    likeAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    //批量删除选中的歌
    private void onBatchDelete() {
        // removeSongs needs ascending indices, since it removes from the end backwards.
        Collections.sort(batchIndexList);
        int before = 0;
        // Counts selected rows above the playing one in the list; each shifts it down by one. E.g.
        // playing 4 with [1, 3, 4] selected gives before 2, so playingDex becomes 2, the song that
        // followed the deleted one.
        for (int dex : batchIndexList) {
            if (dex < playingDex) {
                before++;
            }
        }
        removeSongs(batchIndexList);
        playingDex -= before;
        // If the deleted rows reached the end, the index can pass the new last row and wraps to 0;
        // e.g. 5 songs playing 4 with [4] selected leave index 4 in a list of 4.
        if (playingDex > songNameList.size() - 1) {
            playingDex = 0;
        }
        // played picks the path: once playback has happened the service gets the whole sorted
        // list; otherwise indices are sent one at a time.
        if (played) {
            binder.onBatchDelete(batchIndexList);//删到正在播放的歌时播放下一首；清空batchIndexList
            if (!songNameList.isEmpty()) {
                startTimer();
            }
        } else {
            //还没播放过：只从服务的歌单里删，不开始播放
            for (int i = batchIndexList.size() - 1; i >= 0; i--) {
                // Highest index first, so each removal from the service's list leaves the smaller
                // indices still to send pointing at the same songs.
                binder.onDelete(batchIndexList.get(i));
            }
            batchIndexList.clear();
        }
    }

    //从列表删去这些下标（从小到大）的歌，并在后台取消喜欢
    private void removeSongs(List<Integer> indexList) {
        List<Integer> idList = new ArrayList<>();
        // Walks from the largest index down so earlier removals never shift an index still to be
        // removed; e.g. removing [1, 3] from 5 songs takes 3, then 1.
        for (int i = indexList.size() - 1; i >= 0; i--) {
            int dex = indexList.get(i);
            // dex is a primitive int, so this is remove(int) by position, which returns the
            // removed id.
            idList.add(mixSongIdList.remove(dex));
            songNameList.remove(dex);
            singerNameList.remove(dex);
        }
        likeAdapter.notifyDataSetChanged();
        if (songNameList.isEmpty()) {
            // With no songs left the player controls are hidden.
            bottomLayout.setVisibility(View.GONE);
        }
        // The removed ids, in largest-index-first order, are reported in one request.
        onPostScore(MainActivity.instance.user_id, MainActivity.instance.token, idList);
    }

    //取消喜欢：歌曲评分-1
    public void onPostScore(int user_id, String token, List<Integer> idList) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String current_time = simpleDateFormat.format(new Date());
        CardMusicScore cardMusicScore = new CardMusicScore();
        cardMusicScore.setUser_id(user_id);
        cardMusicScore.setTime(current_time);
        cardMusicScore.setKey(MainActivity.md5(current_time + token).toLowerCase());
        List<CardMusicScore.Data> dataList = new ArrayList<>();
        for (int mixSongId : idList) {
            // Data is an inner class, so each entry is created through the owning cardMusicScore;
            // every removed id gets score -1 stamped with the request time.
            CardMusicScore.Data data = cardMusicScore.new Data();
            data.setMixsongid(mixSongId);
            data.setScore(-1);
            data.setAdd_time(current_time);
            dataList.add(data);
        }
        cardMusicScore.setData(dataList);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(cardMusicScore));
        Request request = new Request.Builder().post(body).url("http://music-api.example/music/score").build();
        // Fire-and-forget: the reply is only logged, and the songs are already gone from the local
        // lists whatever the outcome.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d(TAG, "score res:" + response.body().string());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the static timer so its ticks no longer post to this page's handler after
        // destruction.
        if (collectService.playTimer != null) {
            collectService.playTimer.cancel();
        }
        // Only a connected page closes the player and unbinds; before the connection there is
        // nothing to release.
        if (binder != null) {
            binder.closeMedia();
            unbindService(connection);
        }
    }
}
