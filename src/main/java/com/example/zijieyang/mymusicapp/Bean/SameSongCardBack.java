/*
 * Mirrors a JSON reply with an int status and a list of cards; each Data card has an id, story
 * text, a preview URL, a collect count, a time_to_now string, and nested User_info and Song_info
 * objects. There are only getters, so each field keeps its default (0 or null) unless field-level
 * deserialization writes it; UserInfo, which has the same status/data layout, is read that way
 * with Gson in OneFragment.
 */
package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

public class SameSongCardBack {

    private int status;
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    /**
     * The list is never created here, so callers get null rather than an empty list when nothing
     * filled it.
     */
    public List<Data> getData() {
        return data;
    }

    /**
     * Data, User_info and Song_info are inner, non-static classes, so ordinary code can create
     * them only through an enclosing instance.
     */
    public class Data {

        private int card_id;
        private String story;
        private Song_info song_info;
        private User_info user_info;
        private String preview_url;
        private int collect_count;
        private String time_to_now;

        public String getTime_to_now() {
            return time_to_now;
        }

        public int getCard_id() {
            return card_id;
        }

        public String getStory() {
            return story;
        }

        public User_info getUser_info() {
            return user_info;
        }

        public Song_info getSong_info() {
            return song_info;
        }

        public String getPreview_url() {
            return preview_url;
        }

        public int getCollect_count() {
            return collect_count;
        }

        public class User_info {
            private String nickname;
            private String portrait;

            public String getNickname() {
                return nickname;
            }

            public String getPortrait() {
                return portrait;
            }
        }

        public class Song_info {
            private String singer_name;
            private String song_name;
            private int mixsongid;

            public String getSinger_name() {
                return singer_name;
            }

            public String getSong_name() {
                return song_name;
            }

            public int getMixsongid() {
                return mixsongid;
            }
        }
    }

}
