package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

/**
 * Holds the card-detail reply. Its fields and nesting are the same as the card-list reply: a
 * status plus a list of Data, each with user and song info, a story, media URLs, counts and two
 * int flags. Everything is read through getters; there are no setters. Inner classes are
 * non-static, so each object is tied to its enclosing instance.
 */
public class CardDetailBackBean {


    /**
     * status : 200
     * data : [{"card_id":0,"user_info":{},"song_info":{},"story":"","video_url":"","first_frame":"","comment_count":0,"collect_count":0,"collect_card":0,"like_song":0,"time_to_now":"","preview_url":""}]
     */

    private int status;
    /**
     * Null if the reply lacks the array; for a single card's detail, the card is still wrapped in
     * a list, so read its first element.
     */
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Needs an enclosing CardDetailBackBean to construct outside deserialization.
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
         * Returns null when the reply omits user_info, so guard before reading the nickname or
         * portrait.
         */
        private User_info user_info;
        private Song_info song_info;
        private String story;
        private String video_url;
        private String first_frame;
        /**
         * Counts are ints and default to 0 when missing from the reply.
         */
        private int comment_count;
        private int collect_count;
        /**
         * An int with sample value 0, compared numerically by callers instead of as a boolean.
         */
        private int collect_card;
        private int like_song;
        /**
         * Plain String; no conversion to a date or duration happens here.
         */
        private String time_to_now;
        private String preview_url;

        public String getTime_to_now() {
            return time_to_now;
        }

        public String getVideo_url() {
            return video_url;
        }

        public String getPreview_url() {
            return preview_url;
        }

        public String getFirst_frame() {
            return first_frame;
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
         * Author of the card: id, nickname and portrait string.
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
         * Song data for the card; mixsongid reads 0 if the reply omits it.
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
