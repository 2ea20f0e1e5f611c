package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

/**
 * Builds a filter-search request: user, key, time and device plus a Filter holding language, style
 * and time lists.
 */
public class PickInfo {
    /**
     * key :
     * time :
     * user_id :
     * device_id :
     * filter : {"language":[""],"style":[""],"time":[""]}
     */
    private Integer user_id;
    private String key;
    private String time;
    /**
     * Public and also settable through setFilter.
     */
    public Filter filter;
    private String device_id;


    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }


    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


    /**
     * Static nested class, so it can be created with new PickInfo.Filter() without a PickInfo; its
     * time list is separate from the outer request's time string.
     */
    public static class Filter {

        /**
         * language : [""]
         * style : [""]
         * time : [""]
         */


        private List<String> language;
        /**
         * Each list is stored as passed in, with no copy.
         */
        private List<String> style;
        private List<String> time;


        public void setTime(List<String> time) {
            this.time = time;
        }

        public void setStyle(List<String> style) {
            this.style = style;
        }

        public void setLanguage(List<String> language) {
            this.language = language;
        }
    }
}
