/*
 * Holds one recommended item as seven string values: two URLs, user name and head fields, a push
 * time, story text and a song name. Each setter replaces exactly one value and each getter returns
 * it as stored, with no checks, so null or empty strings pass through unchanged.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class RecommendItemBean {
    private String backUrl;
    private String videoUrl;
    private String userName;
    private String userHead;
    private String pushTime;
    private String storyText;
    private String songName;

    /**
     * All seven arguments are Strings taken by position (backUrl, videoUrl, userName, userHead,
     * pushTime, storyText, songName), so swapping two of them still compiles and silently stores
     * each value in the other's field.
     */
    public RecommendItemBean(String backUrl, String videoUrl, String userName,
                             String userHead, String pushTime, String storyText, String songName) {
        this.backUrl = backUrl;
        this.videoUrl = videoUrl;
        this.userName = userName;
        this.userHead = userHead;
        this.pushTime = pushTime;
        this.storyText = storyText;
        this.songName = songName;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setStoryText(String storyText) {
        this.storyText = storyText;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getSongName() {
        return songName;
    }

    public String getStoryText() {
        return storyText;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getUserName() {
        return userName;
    }
}
