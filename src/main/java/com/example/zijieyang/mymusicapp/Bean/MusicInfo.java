/*
 * Song lookup reply: a status plus one Data entry per song with names, two cover fields, mixsongid
 * and a play URL. There are only getters, so the fields are filled from outside, for example by a
 * JSON parser matching field names.
 */
package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

public class MusicInfo {

    /**
     * status : 1
     * data : [{"song_name":"","singer_name":"","cover":"","cover_url":"","mixsongid":0,"play_url":""}]
     */

    private int status;
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        /**
         * song_name :
         * singer_name :
         * cover :
         * cover_url :
         * mixsongid : 0
         * play_url :
         */

        private String song_name;
        private String singer_name;
        private String cover;
        private String cover_url;
        /**
         * Stays 0 if never set, while unset string fields stay null.
         */
        private int mixsongid;
        private String play_url;

        public String getSong_name() {
            return song_name;
        }

        public String getSinger_name() {
            return singer_name;
        }

        public String getCover() {
            return cover;
        }

        public String getCover_url() {
            return cover_url;
        }

        public int getMixsongid() {
            return mixsongid;
        }

        public String getPlay_url() {
            return play_url;
        }
    }
}
