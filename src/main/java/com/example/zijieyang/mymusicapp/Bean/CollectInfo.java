package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

/**
 * Builds a collect request: user, key and time plus a list of song ids with their add times, set
 * through setters.
 */
public class CollectInfo {


    /**
     * user_id :
     * key :
     * time :
     * data : [{"mixsongid":0,"add_time":""}]
     */

    private Integer user_id;
    private String key;
    private String time;
    /**
     * Public as well as settable, so code can reach the list directly without the setter.
     */
    public List<Data> data;

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Non-static, so entries are made as info.new Data(); CollectInfoData holds the same two
     * fields without needing an outer instance.
     */
    public class Data {
        /**
         * mixsongid :
         * add_time :
         */

        private Integer mixsongid;
        private String add_time;


        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public void setMixsongid(Integer mixsongid) {
            this.mixsongid = mixsongid;
        }


    }


}
