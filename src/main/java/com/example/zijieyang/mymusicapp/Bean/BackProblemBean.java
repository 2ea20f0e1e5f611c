/*
 * Holds a feedback request: terminal id, user id, request time, a key and the suggestion text are
 * set one by one through setters. The class exposes no getters, so whatever sends it must read the
 * fields directly.
 */
package com.example.zijieyang.mymusicapp.Bean;

/**
 *  问题反馈请求信息
 */
public class BackProblemBean {

    /**
     * 终端id
     */
    private String platform_id;

    /**
     * 反馈用户id
     */
    private int user_id;

    /**
     * 请求时间
     */
    private String time;

    /**
     * Set together with time on each request; this class does not derive or check it.
     */
    private String key;

    /**
     * 建议内容
     */
    private String suggest;

    public void setPlatform_id(String platform_id) {
        this.platform_id = platform_id;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
