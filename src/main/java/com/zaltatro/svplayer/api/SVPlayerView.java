/*
 * Plays one video at a time in a TextureView through a MediaPlayer and forwards player events to
 * one IMediaPlayerListener. Calls go setDataSource, then prepareAsync; startPlay and seekTo made
 * before preparation are stored in startWhenPrepared and seekWhenPrepared, and the prepared
 * callback applies them. The Surface and the player are created independently, and whichever
 * arrives second attaches the Surface to the player. Each MediaPlayer callback first checks that
 * its player is still the current one, so events from a replaced player are ignored. fitVideo
 * sizes the TextureView from the container and video dimensions and runs again when either
 * changes.
 */
package com.zaltatro.svplayer.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.log.PlayerLog;

/**
 * 短视频播放控件：一个 FrameLayout，里面的 TextureView 显示画面，用 MediaPlayer 播放。
 * 画面的 Surface 可用之前也能准备和播放，Surface 可用时再接上。
 * 准备完成之前调用 startPlay / seekTo，会在准备完成后执行。
 */
public class SVPlayerView extends FrameLayout implements IVideoPlayer {

    private static final String TAG = "SVPlayerView";
    //容器模式：2 为铺满容器（裁掉多出的部分），其余为完整显示在容器内
    private static final int MODE_FILL = 2;

    private TextureView textureView;
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    private Surface surface;
    /**
     * Null before setDataSource and after release, stopPlay or a failed setDataSource; prepared is
     * true only while this is non-null, since release clears both.
     */
    private MediaPlayer mediaPlayer;
    /**
     * May be null; every forward checks it first.
     */
    private IMediaPlayerListener listener;
    private boolean prepared;           //已准备完成
    private boolean startWhenPrepared;  //准备完成后开始播放
    /**
     * -1 means no pending seek; any value of 0 or more is applied, so a pending seek to 0 is kept.
     */
    private int seekWhenPrepared = -1;  //准备完成后跳到的位置（毫秒）
    /**
     * containerMode defaults to 0, which fits the whole picture inside; zero width or height makes
     * fitVideo fill the view.
     */
    private int containerMode, containerWidth, containerHeight;
    /**
     * Both stay 0 until the player reports a size, and fitVideo falls back to full size while they
     * are 0.
     */
    private int videoWidth, videoHeight;

    public SVPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The texture view is centered, so a texture larger than this view in fill mode overflows both
     * sides equally and is cropped evenly.
     */
    public SVPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPlayerListener(IMediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 换一个视频：先释放上一个播放器
     */
    public void setDataSource(Context context, DataSource dataSource) {
        // Releasing first also clears any pending start or seek left from the previous video.
        release();
        mediaPlayer = new MediaPlayer();
        // One shared callback object serves all seven listeners and tells players apart by
        // identity.
        mediaPlayer.setOnPreparedListener(callback);
        mediaPlayer.setOnCompletionListener(callback);
        mediaPlayer.setOnBufferingUpdateListener(callback);
        mediaPlayer.setOnSeekCompleteListener(callback);
        mediaPlayer.setOnErrorListener(callback);
        mediaPlayer.setOnInfoListener(callback);
        mediaPlayer.setOnVideoSizeChangedListener(callback);
        // If the Surface already exists it is attached now; otherwise onSurfaceTextureAvailable
        // attaches it later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            // On failure the new player is released and mediaPlayer becomes null, so later
            // prepareAsync and startPlay calls return without effect; the error reaches only
            // PlayerLog, not the listener.
            mediaPlayer.setDataSource(dataSource.getPath());
        } catch (Exception e) {
            PlayerLog.e(TAG, "setDataSource error:" + e.getMessage());
            release();
        }
    }

    public void prepareAsync() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // Calling this again while preparation is under way throws IllegalStateException,
            // which is logged and ignored.
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            PlayerLog.e(TAG, "prepareAsync error:" + e.getMessage());
        }
    }

    public void startPlay() {
        if (mediaPlayer == null) {
            return;
        }
        // Before preparation the start is deferred; onPrepared calls startPlay again, which then
        // reaches start.
        if (prepared) {
            startWhenPrepared = false;
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pausePlay() {
        // The pending start is cleared even before preparation, so pausing cancels a startPlay
        // that has not run yet.
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 停止播放并释放播放器，之后要重新 setDataSource 才能再播放
     */
    public void stopPlay() {
        if (mediaPlayer == null) {
            return;
        }
        // stop is called only on a prepared player; an unprepared one is released directly.
        if (prepared) {
            mediaPlayer.stop();
        }
        release();
        // onStopped fires after release, so the listener sees a view with no player; it does not
        // fire if there was no player.
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    public void seekTo(int positionMs) {
        // Before preparation only the last requested position is kept; with no player the seek is
        // dropped.
        if (prepared) {
            mediaPlayer.seekTo(positionMs);
        } else if (mediaPlayer != null) {
            seekWhenPrepared = positionMs;
        }
    }

    /**
     * 正在播放，或者已要求在准备完成后播放
     */
    public boolean isPlaying() {
        // prepared implies a non-null player, so isPlaying is never called on null here.
        return startWhenPrepared || (prepared && mediaPlayer.isPlaying());
    }

    public long getPlayPositionMs() {
        // Returns 0 before preparation, after an error and after release.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 设置容器大小，画面按模式放进容器：2 铺满裁剪，其余完整显示；宽高为 0 时画面跟控件一样大
     */
    public void setContainerDimen(int mode, int width, int height) {
        containerMode = mode;
        containerWidth = width;
        containerHeight = height;
        fitVideo();
    }

    private void fitVideo() {
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        // Any missing dimension makes the texture fill the view.
        if (containerWidth <= 0 || containerHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        } else {
            // Container 1080×1920 and video 1280×720 give scaleX 0.84375 and scaleY 2.667. Fill
            // mode takes the larger, giving 3413×1920 with the sides cropped; other modes take the
            // smaller, giving 1080×608 (607.5 rounded).
            float scaleX = (float) containerWidth / videoWidth;
            float scaleY = (float) containerHeight / videoHeight;
            float scale = containerMode == MODE_FILL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        }
        textureView.setLayoutParams(params);
    }

    /**
     * With no player, only the flags are reset, so calling this repeatedly has no further effect.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
        seekWhenPrepared = -1;
    }

    //画面的 Surface 可用时接到播放器上
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Attached to the current player if one exists; otherwise setDataSource attaches it to
            // the next player.
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The player is detached before the Surface is released, so it no longer renders into
            // a dead surface; returning true lets the TextureView release the SurfaceTexture
            // itself.
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
            }
            surface.release();
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    //MediaPlayer 的回调转给 IMediaPlayerListener；已换掉的播放器的回调不再转
    private PlayerCallback callback = new PlayerCallback();

    private class PlayerCallback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // A late callback from a replaced player must not set prepared for the current one.
            if (mp != mediaPlayer) return;
            prepared = true;
            // A pending seek is applied before the listener is told and before playback starts.
            if (seekWhenPrepared >= 0) {
                mp.seekTo(seekWhenPrepared);
                seekWhenPrepared = -1;
            }
            if (listener != null) {
                listener.onPrepared(SVPlayerView.this);
                // onFirstFrameDemux is sent right after onPrepared, both at preparation time.
                listener.onFirstFrameDemux(SVPlayerView.this);
            }
            // The identity check is repeated because the listener may have called setDataSource or
            // stopPlay inside onPrepared, replacing or dropping this player.
            if (startWhenPrepared && mp == mediaPlayer) {
                startPlay();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mediaPlayer && listener != null) {
                listener.onCompletion(SVPlayerView.this);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mp == mediaPlayer && listener != null) {
                listener.onBufferingUpdate(SVPlayerView.this, percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mp == mediaPlayer && listener != null) {
                listener.onSeekComplete(SVPlayerView.this);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true for a replaced player stops MediaPlayer from also calling
            // onCompletion for it.
            if (mp != mediaPlayer) return true;
            PlayerLog.e(TAG, "onError what:" + what + " extra:" + extra);
            //出错后要重新准备，之前的播放请求作废
            prepared = false;
            startWhenPrepared = false;
            // If there is no listener or it returns false, MediaPlayer then calls onCompletion,
            // which is forwarded as usual.
            return listener != null && listener.onError(SVPlayerView.this, what, extra);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returns false, meaning not handled, for a replaced player or when no listener is
            // set.
            if (mp != mediaPlayer || listener == null) return false;
            listener.onInfo(SVPlayerView.this, what, extra);
            // The generic onInfo always goes out first; these three codes then also get their
            // specific callback, with extra2 of onBufferingStart always 0.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                listener.onFirstFrameRender(SVPlayerView.this);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                listener.onBufferingStart(SVPlayerView.this, extra, 0);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                listener.onBufferingEnd(SVPlayerView.this, extra);
            }
            return true;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // A new video size refits the texture to the current container settings.
            if (mp != mediaPlayer) return;
            videoWidth = width;
            videoHeight = height;
            fitVideo();
        }
    }
}
