/*
 * Builds the recommended-cards request: user, time, key, scene, tag, page, device id, already-seen
 * card ids and a filter, all set through setters.
 */
package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

//推荐卡片请求信息
public class RecommendDataBean {
    /**
     * user_id :
     * time :
     * key :
     * scene : 1
     * my_tag :
     * filter : {}
     * page : 1
     * scaned : [0]
     * device_id :
     */

    private int user_id;
    private String time;
    private String key;
    /**
     * A String, with sample value 1.
     */
    private String scene;
    private String my_tag;
    /**
     * The sample starts at 1; an unset int stays 0.
     */
    private int page;
    private String device_id;
    /**
     * Card ids already seen, sent as given; the sample holds a single 0.
     */
    private List<Integer> scaned;
    private Filter filter;

    public void setMy_tag(String my_tag) {
        this.my_tag = my_tag;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setScaned(List<Integer> scaned) {
        this.scaned = scaned;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Static nested class, so new RecommendDataBean.Filter() works alone; language has no setter
     * here, so an instance built in code keeps it null.
     */
    public static class Filter {
        /**
         * language : 3
         */

        private String language;

    }
}
