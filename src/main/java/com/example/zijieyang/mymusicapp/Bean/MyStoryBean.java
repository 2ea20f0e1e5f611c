/*
 * Request body for one page of a user's stories: the caller's user_id, time and key, the
 * query_user being asked about, a page number and a device id. Setter-only, so nothing here reads
 * it back.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class MyStoryBean {

    /**
     * user_id :
     * time :
     * key :
     * query_user : 0
     * page : 0
     * device_id :
     */

    private int user_id;
    private String time;
    private String key;
    private int query_user;
    private int page;
    private String device_id;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setQuery_user(int query_user) {
        this.query_user = query_user;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
