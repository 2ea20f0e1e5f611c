package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

/**
 * Builds a request that reports song scores: the top level carries user, scene, key and time, and
 * data holds one entry per scored song with its id, score, time added and card id. Everything is
 * write-only through setters.
 */
public class CardMusicScore {

    /**
     * user_id :
     * scene : 3
     * key :
     * time :
     * data : [{"mixsongid":"","score":"","add_time":"","card_id":""}]
     */

    private int user_id;
    /**
     * A String, with sample value 3.
     */
    private String scene;
    private String key;
    private String time;
    /**
     * Set as a whole list; this class adds no entries and does not copy the list.
     */
    private List<Data> data;

    public void setKey(String key) {
        this.key = key;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Non-static inner class, so an entry can only be made from an existing CardMusicScore, as in
     * score.new Data().
     */
    public class Data {
        /**
         * mixsongid :
         * score :
         * add_time :
         * card_id :
         */

        private int mixsongid;
        /**
         * An int, while the sample shows an empty string.
         */
        private int score;
        private String add_time;
        private int card_id;

        public void setMixsongid(int mixsongid) {
            this.mixsongid = mixsongid;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setCard_id(int card_id) {
            this.card_id = card_id;
        }
    }
}
