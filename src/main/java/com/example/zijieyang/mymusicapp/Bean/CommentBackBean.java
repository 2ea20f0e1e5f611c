package com.example.zijieyang.mymusicapp.Bean;

import java.util.List;

/**
 * Holds a comment-list reply: a status and entries, each with the comment text and the commenter's
 * nickname and portrait.
 */
public class CommentBackBean {


    /**
     * status : 200
     * data : [{"user":{"nickname":"","portrait":""},"comment":""}]
     */

    private int status;
    /**
     * Null when the reply has no data array.
     */
    private List<Data> data;

    public int getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public class Data {
        /**
         * user : {"nickname":"","portrait":""}
         * comment :
         */

        private User user;
        private String comment;

        public String getComment() {
            return comment;
        }

        public User getUser() {
            return user;
        }

        /**
         * Inner class, so its objects exist only within a Data entry.
         */
        public class User {
            /**
             * nickname :
             * portrait :
             */

            private String nickname;
            private String portrait;

            public String getPortrait() {
                return portrait;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
