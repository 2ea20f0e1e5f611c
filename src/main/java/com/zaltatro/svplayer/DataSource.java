/*
 * Holds one video's path, which SVPlayerView passes unchanged to MediaPlayer.setDataSource; null
 * until setPath is called.
 */
package com.zaltatro.svplayer;

/**
 * 视频播放信息：视频的路径（网络地址或本地文件路径）
 */
public class DataSource {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
