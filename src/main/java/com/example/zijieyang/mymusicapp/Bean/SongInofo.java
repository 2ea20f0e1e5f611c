/*
 * Mirrors a status-plus-data reply that describes one song: id, names, lyric, play URL, two cover
 * strings, an avatar and a list of photo URLs. Values are only read here; unset ints stay 0 and
 * unset strings and lists stay null.
 */
package com.example.zijieyang.mymusicapp.Bean;

import java.util.ArrayList;

public class SongInofo {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        private int mixsongid;
        private String song_name;
        private String singer_name;
        private String lyric;
        private String play_url;
        private String cover;
        private String cover_url;
        /**
         * photo_url is public, and getPhoto_url returns this same list object, so a change made
         * through either path is seen by every holder.
         */
        public ArrayList<String> photo_url;
        private String avatar;

        public int getMixsongid() {
            return mixsongid;
        }

        public String getSong_name() {
            return song_name;
        }

        public String getSinger_name() {
            return singer_name;
        }

        public String getPlay_url() {
            return play_url;
        }

        public String getLyric() {
            return lyric;
        }

        public ArrayList<String> getPhoto_url() {
            return photo_url;
        }

        public String getCover() {
            return cover;
        }

        public String getCover_url() {
            return cover_url;
        }
    }
}
