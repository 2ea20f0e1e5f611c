/*
 * Plays a list of tracks in a bound service. The lists of paths, titles, singers, cover URLs and
 * ids come from the binding intent's extras, and all five stay aligned by index. Clients drive
 * playback through MyBinder. playMusic prepares the track at an index asynchronously and starts it
 * once ready, and the completion listener hands control back to the activity's nextMusic. Track
 * details reach the screen through a Handler that writes into likeSongsActivity.instance, so that
 * static instance must be set before any playback or delete call. Deleting one or many songs
 * removes the same index from every list and adjusts which song plays next.
 */
package com.example.zijieyang.mymusicapp.Service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.zijieyang.mymusicapp.Activity.likeSongsActivity;
import com.example.zijieyang.mymusicapp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class collectService extends Service {


    private String TAG="collectService";
    private MyBinder mBinder = new MyBinder();
    public MediaPlayer mMediaPlayer=new MediaPlayer();
    private int currentPosition;
    public static Timer playTimer =new Timer();
    public static TimerTask playTimerTask;
    public static Boolean isPause = true;
    /**
     * Static, so the path list is shared across service instances and is replaced on each onBind.
     */
    public static ArrayList<String> musicPath = new ArrayList<>();
    public ArrayList<String> songNameList=new ArrayList<>();
    private int index;
    private int mdex;
    private int i=0;
    public ArrayList<String> singerNameList=new ArrayList<>();
    public ArrayList<String> coverUrlList=new ArrayList<>();


    public ArrayList<Integer> mixSongIdList=new ArrayList<>();

    public collectService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // getExtras() must be non-null and the five lists equal in length, since every index is
        // read from all of them.
        musicPath = intent.getExtras().getStringArrayList("musicPath");
        songNameList = intent.getExtras().getStringArrayList("songNameList");
        singerNameList = intent.getExtras().getStringArrayList("singerNameList");
        coverUrlList = intent.getExtras().getStringArrayList("coverUrlList");
        mixSongIdList = intent.getExtras().getIntegerArrayList("mixSongId");
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);


    }
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds go to onRebind, which leaves the lists from the earlier
        // onBind in place.
        return true;
    }

    /**设置资源，准备阶段**/
    private int playingDex=0;
    private int batchDeleteDex=0;
    private final int CHANGE_UI = 1;
    public boolean prepared=false;
    public void iniMediaPlayerFile(int dex){
        try {
            // Cleared before reset so the activity treats the player as not ready until onPrepared
            // sets it again.
            likeSongsActivity.instance.prepared=false;
            mMediaPlayer.reset();
            if(musicPath.get(dex).isEmpty()){
                Toast.makeText(likeSongsActivity.instance, "我们正在全力争取这首歌的版权", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "没版权没版权: ");
                // 歌单里还有能播放的歌才跳到下一首，否则停在这里
                if (Collections.frequency(musicPath, "") < musicPath.size()) {
                    // With paths ["a","","b"] the count of empty entries is 1, below 3, so
                    // skipping goes on; if every path is empty, playback stops instead of skipping
                    // forever.
                    likeSongsActivity.instance.nextMusic();
                }

            }else {
            mMediaPlayer.setDataSource(musicPath.get(dex));
            // prepareAsync returns at once, and playback starts later in onPrepared.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    likeSongsActivity.instance.prepared=true;
                    Log.d(TAG, "prepared wan cheng");

                    // Guards against calling start on a player that is already running.
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        mMediaPlayer.setVolume(1, 1);
                    }
                }
            });}

        } catch (IOException e) {
            Log.d(TAG, "设置资源，准备阶段出错");
            e.printStackTrace();
        }
    }


    /**
     * A Handler built without a Looper uses the constructing thread's, here the service's main
     * thread, so the view updates below run on the UI thread.
     */
    private Handler newHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==CHANGE_UI){
                index= (Integer) msg.obj;
                // Only singerNameList is checked, so index must be in range for all four lists
                // read here.
                if(singerNameList.size()!=0) {
                    likeSongsActivity.instance.singer_name.setText(singerNameList.get(index));
                    likeSongsActivity.instance.song_name.setText(songNameList.get(index));
                    Glide.with(collectService.this).load(coverUrlList.get(index)).dontAnimate()
                            .placeholder(R.mipmap.loading)
                            .error(R.mipmap.empty_img)
                            .into(likeSongsActivity.instance.cover_photo);
                }
            }
        }
    };
    public void sendToHandler(Object object,Integer what){
        Message message=new Message();
        message.obj=object;
        message.what=what;
        newHandler.sendMessage(message);
    }

    public class MyBinder extends Binder{

        /**
         * Records the index in both mdex and playingDex, then prepares the track; the completion
         * listener is set again on every call.
         */
        public void playMusic(int dex){
            Log.d(TAG, "正在播放的歌的下标："+dex);

            likeSongsActivity.instance.bottomLayout.setVisibility(View.VISIBLE);
            likeSongsActivity.instance.play_layout.setVisibility(View.VISIBLE);
            likeSongsActivity.instance.played = true;

            likeSongsActivity.instance.continue_btn.setVisibility(View.VISIBLE);
            likeSongsActivity.instance.pause_btn.setVisibility(View.INVISIBLE);

            mdex= dex;
            playingDex=dex;
            iniMediaPlayerFile(dex);
            // With looping off, onCompletion fires at the end of each track and advances to the
            // next song.
            mMediaPlayer.setLooping(false);
            //当设置不循环播放时调用一次
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    likeSongsActivity.instance.nextMusic();
                }
            });


        }


        public void pauseMusic(){

            // Toggles playback: pauses if running, otherwise resumes.
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.pause();
            }else if(!mMediaPlayer.isPlaying()){
                mMediaPlayer.start();
            }

        }

        public void stopMuisc(){
            mMediaPlayer.stop();
        }

        public void resetMusic(){
            mMediaPlayer.reset();
        }

        public void closeMedia(){
            // The null check makes repeated calls do nothing once the player has been released.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();     //停止播放
                mMediaPlayer.release();  //释放资源
                mMediaPlayer = null;
            }
        }



        /**下一首**/
        public void nextMusic(int mdex){
            mMediaPlayer.reset();
            if(mdex > musicPath.size()-1){
                mdex = 0;
            }
            // CHANGE_UI first, so title, singer and cover update before playback starts.
            sendToHandler(mdex,CHANGE_UI);
            playMusic(mdex);


        }

        public void deleteNextMusic(int mdex){
            Log.i("进入到了deleteNextMusic","进入到了deleteNextMusic");
            // Cancels and clears the shared static timer and task before the list changes.
            if (playTimerTask != null) {
                playTimerTask.cancel();
                playTimerTask = null;
            }
            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
            mMediaPlayer.reset();
            onDelete(mdex);
            // The song after the deleted one now sits at mdex. Only when the last song was deleted
            // does mdex run past the end and wrap to 0.
            if (mdex > musicPath.size()-1) {
                mdex = 0;
            }
            // With [A,B,C], deleting index 1 leaves [A,C] and plays C at 1; deleting index 2
            // leaves two songs, so 2 wraps to 0 and plays A.
            if(musicPath.size() != 0){
                sendToHandler(mdex,CHANGE_UI);
                playMusic(mdex);
            }else{
                if (playTimer != null) {
                    playTimerTask.cancel();
                    playTimer.cancel();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer=null;
                Toast.makeText(collectService.this,"歌单为空", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * deleteIndex is a primitive int, so mixSongIdList.remove picks the by-index overload, not
         * removal of an Integer value.
         */
        public void onDelete(int deleteIndex) {
            //删除
            Log.i("进入到了onDelete","进入到了onDelete");
            musicPath.remove(deleteIndex);
            songNameList.remove(deleteIndex);
            singerNameList.remove(deleteIndex);
            coverUrlList.remove(deleteIndex);
            mixSongIdList.remove(deleteIndex);
        }
        //批量删除
        public void onBatchDelete(List<Integer> batchIndexList) {
            Log.i("onBatchDelete","进入onBatchDelete");
            int count=0;
            Boolean isPlayingChoosed=false;

            for(int i=0;i<batchIndexList.size();i++) {
                Log.i("选中歌曲list",""+batchIndexList);
                // 前面每删一首，后面的下标都前移一位
                batchDeleteDex=batchIndexList.get(i)-count;

            musicPath.remove(batchDeleteDex);
            songNameList.remove(batchDeleteDex);
            singerNameList.remove(batchDeleteDex);
            coverUrlList.remove(batchDeleteDex);
            mixSongIdList.remove(batchDeleteDex);
            //删除正在播放的歌侦测
            if(playingDex>batchDeleteDex&&!isPlayingChoosed) {
                playingDex--;
            }
            else if(playingDex==batchDeleteDex&&!isPlayingChoosed){
                isPlayingChoosed=true;
            }
            count++;
        }
        // Playback restarts only if the current song was removed; playingDex then points at the
        // song that followed it.
        if(isPlayingChoosed) {
            // Wraps to the first song when the playing index runs past the end of the shortened
            // list.
            if (playingDex > musicPath.size() - 1) {
                playingDex = 0;
            }
            if (musicPath.size() != 0) {
                sendToHandler(playingDex, CHANGE_UI);
                if(playTimerTask!=null)
                    playTimerTask.cancel();
                if(playTimer!=null)
                    playTimer.cancel();
                Log.i("playingDex",""+playingDex);

                mBinder.playMusic(playingDex);

            } else {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                Toast.makeText(collectService.this, "歌单为空", Toast.LENGTH_SHORT).show();
            }
        }
            // Clears the activity's selection so the next batch starts empty.
            likeSongsActivity.instance.batchIndexList.clear();

        }

        /**上一首**/
        public void preciousMusic(){

            // Acts only when field i is 1 to 3: it resets the player and lowers i unless i is
            // already 1.
            if(mMediaPlayer!=null){
                if(i<4&&i>0){
                    mMediaPlayer.reset();
                    if(i!=1){
                        i--;
                    }
                }
            }
        }


        public int getProgress(){
            // Returns the track's total duration in milliseconds, not the playback progress.
            return mMediaPlayer.getDuration();
        }

        public int getPlayPosition(){
            // Current playback position in milliseconds, on the same scale as getProgress and
            // seekToPositon.
            return mMediaPlayer.getCurrentPosition();
        }



        public void seekToPositon(int position){
            mMediaPlayer.seekTo(position);
        }



        public void onBatchDelete(int pos) {

        }
    }




}
