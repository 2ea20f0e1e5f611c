package com.zaltatro.svplayer;

/**
 * 播放器：回调 IMediaPlayerListener 时把发出回调的播放器交给监听者
 */
public interface IVideoPlayer {
}
