package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

/**
 * Holds the card-list reply: a status and a list of cards, each with nested user and song info, a
 * story, media URLs, counts and flags. Values are only read through getters; no setters exist. The
 * nested classes are non-static inner classes, so each instance belongs to an enclosing Data,
 * which in turn belongs to a CardContentBackBean.
 */
public class CardContentBackBean {


    /**
     * status : 200
     * data : [{"card_id":0,"user_info":{},"song_info":{},"story":"","video_url":"","first_frame":"","comment_count":0,"collect_count":0,"collect_card":0,"like_song":0,"time_to_now":"","preview_url":""}]
     */

    private int status;
    /**
     * Null when the reply has no data array; an empty array gives an empty list, so callers should
     * handle both.
     */
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Non-static inner class, so creating one in code needs an enclosing instance, as in outer.new
     * Data().
     */
    public class Data {
        /**
         * card_id :
         * user_info : {"user_id":0,"nickname":"","portrait":""}
         * song_info : {"song_name":"","singer_name":"","mixsongid":0,"cover":""}
         * story :
         * video_url :
         * first_frame :
         * comment_count :
         * collect_count :
         * collect_card :
         * like_song :
         * time_to_now :
         * preview_url :
         */

        private int card_id;
        /**
         * May be null when the reply omits user_info; getUser_info then returns null.
         */
        private User_info user_info;
        private Song_info song_info;
        private String story;
        private String video_url;
        private String first_frame;
        /**
         * Comment and collect counts are plain ints and read 0 when absent, so 0 can't be told
         * apart from a missing value.
         */
        private int comment_count;
        private int collect_count;
        /**
         * Held as an int with sample 0, not a boolean, so callers compare it as a number.
         */
        private int collect_card;
        /**
         * Same form as collect_card: an int whose sample value is 0.
         */
        private int like_song;
        /**
         * Kept as a String; this class does no time parsing.
         */
        private String time_to_now;
        private String preview_url;

        public String getTime_to_now() {
            return time_to_now;
        }

        public String getFirst_frame() {
            return first_frame;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getStory() {
            return story;
        }

        public int getCollect_card() {
            return collect_card;
        }

        public int getLike_song() {
            return like_song;
        }

        public int getCard_id() {
            return card_id;
        }

        public String getPreview_url() {
            return preview_url;
        }

        public int getCollect_count() {
            return collect_count;
        }

        public int getComment_count() {
            return comment_count;
        }

        public Song_info getSong_info() {
            return song_info;
        }

        public User_info getUser_info() {
            return user_info;
        }

        /**
         * Poster of the card; user_id reads 0 when the reply omits it.
         */
        public class User_info {
            /**
             * user_id :
             * nickname :
             * portrait :
             */

            private int user_id;
            private String nickname;
            private String portrait;

            public int getUser_id() {
                return user_id;
            }

            public String getNickname() {
                return nickname;
            }

            public String getPortrait() {
                return portrait;
            }
        }

        /**
         * Song shown on the card; cover is a String as received, and mixsongid is 0 when absent.
         */
        public class Song_info {
            /**
             * song_name :
             * singer_name :
             * mixsongid :
             * cover :
             */

            private String song_name;
            private String singer_name;
            private int mixsongid;
            private String cover;

            public String getSong_name() {
                return song_name;
            }

            public String getSinger_name() {
                return singer_name;
            }

            public int getMixsongid() {
                return mixsongid;
            }

            public String getCover() {
                return cover;
            }
        }


    }
}
