package com.zaltatro.svplayer.api;

import com.zaltatro.svplayer.IVideoPlayer;

/**
 * 播放器回调，都在主线程调用
 */
public interface IMediaPlayerListener {

    //准备完成，可以开始播放
    void onPrepared(IVideoPlayer player);

    //播放到结尾
    void onCompletion(IVideoPlayer player);

    //网络缓冲进度（百分比）
    void onBufferingUpdate(IVideoPlayer player, int percent);

    //跳转完成
    void onSeekComplete(IVideoPlayer player);

    //播放出错，返回 true 表示已处理
    boolean onError(IVideoPlayer player, int what, int extra);

    //stopPlay 之后
    void onStopped(IVideoPlayer player);

    //播放信息
    void onInfo(IVideoPlayer player, int what, int extra);

    //首帧画面已渲染
    void onFirstFrameRender(IVideoPlayer player);

    //首帧已解析（准备完成时）
    void onFirstFrameDemux(IVideoPlayer player);

    //开始缓冲
    void onBufferingStart(IVideoPlayer player, int extra, int extra2);

    //缓冲结束
    void onBufferingEnd(IVideoPlayer player, int extra);
}
