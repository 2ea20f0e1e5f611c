package com.pbq.imagepicker.bean;

import java.io.Serializable;

/**
 * 替身：代替外部库 com.pbq.imagepicker 的 VideoItem（没有任何仓库提供它）。
 * 一个本地视频：文件路径、时长（毫秒）、大小（字节）。
 */
public class VideoItem implements Serializable {

    public String path;
    public long timeLong;
    public long size;
}
