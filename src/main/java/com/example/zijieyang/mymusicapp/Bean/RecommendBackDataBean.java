/*
 * Holds the recommended-cards reply: a status, a message and a list of cards, each with user and
 * song info, story, media URLs, counts, a time string and an audit value. Fields are read through
 * getters only. The nested classes are non-static, so every object hangs off its enclosing
 * instance.
 */
package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

//推荐卡片请求返回信息
public class RecommendBackDataBean {

    /**
     * status : 200
     * message :
     * data : [{"card_id":0,"user_info":{},"song_info":{},"story":"","video_url":"","first_frame":"","comment_count":0,"collect_count":0,"preview_url":"","time_to_now":"","audit":1}]
     */

    private int status;
    /**
     * Text sent with the status; the sample leaves it empty.
     */
    private String message;
    /**
     * Null when the reply has no array, and possibly empty when no cards come back.
     */
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Data> getData() {
        return data;
    }

    /**
     * Inner class; constructing one in code needs an existing RecommendBackDataBean.
     */
    public class Data {
        /**
         * card_id :
         * user_info : {"user_id":0,"nickname":"","portrait":"","gender":1,"age":""}
         * song_info : {"mixsongid":0,"song_name":"","singer_name":"","cover":"","collect_count":0}
         * story :
         * video_url :
         * first_frame :
         * comment_count :
         * collect_count :
         * preview_url :
         * time_to_now :
         * audit : 1
         */

        private int card_id;
        private User_info user_info;
        private Song_info song_info;
        private String story;
        private String video_url;
        private String first_frame;
        private int comment_count;
        private int collect_count;
        /**
         * Kept as a String like the other URLs; nothing here checks it.
         */
        private String preview_url;
        private String time_to_now;
        /**
         * An int with sample value 1; it reads 0 when the reply omits it.
         */
        private int audit;

        public int getCard_id() {
            return card_id;
        }

        public String getFirst_frame() {
            return first_frame;
        }

        public int getComment_count() {
            return comment_count;
        }

        public int getCollect_count() {
            return collect_count;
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

        public String getVideo_url() {
            return video_url;
        }

        public String getStory() {
            return story;
        }

        public int getAudit() {
            return audit;
        }

        public String getTime_to_now() {
            return time_to_now;
        }

        /**
         * Poster info; unlike the card-list replies, this one also carries gender and age.
         */
        public class User_info {
            /**
             * user_id :
             * nickname :
             * portrait :
             * gender :
             * age :
             */

            private int user_id;
            private String nickname;
            private String portrait;
            /**
             * An int code, with sample value 1.
             */
            private int gender;
            /**
             * A String, not a number, so any arithmetic must parse it first.
             */
            private String age;

            public int getUser_id() {
                return user_id;
            }

            public String getPortrait() {
                return portrait;
            }

            public String getNickname() {
                return nickname;
            }

            public int getGender() {
                return gender;
            }

            public String getAge() {
                return age;
            }
        }

        /**
         * Song info; its collect_count is per song and separate from the card's own collect_count.
         */
        public class Song_info {
            /**
             * mixsongid :
             * song_name :
             * singer_name :
             * cover :
             * collect_count :
             */

            private int mixsongid;
            private String song_name;
            private String singer_name;
            private String cover;
            /**
             * Reads 0 when absent, like the card-level count.
             */
            private int collect_count;

            public int getMixsongid() {
                return mixsongid;
            }

            public String getSinger_name() {
                return singer_name;
            }

            public String getSong_name() {
                return song_name;
            }

            public String getCover() {
                return cover;
            }

            public int getCollect_count() {
                return collect_count;
            }
        }


    }
}
