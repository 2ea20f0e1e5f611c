package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds the password-login reply: a status and a data block with the user's id, account, nickname,
 * gender, portrait, token, birthday and card count, read through getters.
 */
public class PassWordInfo {

    /**
     * status : 200
     * data : {"user_id":0,"account":"","nickname":"","gender":0,"portrait":"","token":"","birthday":"","card_count":0}
     */

    private int status;
    /**
     * Null when the reply carries no data, so check the status and null before reading the token.
     */
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * user_id :
         * account :
         * nickname :
         * gender :
         * portrait :
         * token :
         * birthday :
         * card_count :
         */

        private int user_id;
        private String account;
        private String nickname;
        /**
         * Kept as an int code; this class does not map it to a label.
         */
        private int gender;
        private String portrait;
        /**
         * Returned as received; this class does not store or refresh it.
         */
        private String token;
        /**
         * A raw String; no date parsing happens here.
         */
        private String birthday;
        private int card_count;

        public int getUser_id() {
            return user_id;
        }

        public String getAccount() {
            return account;
        }

        public String getNickname() {
            return nickname;
        }

        public int getGender() {
            return gender;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getToken() {
            return token;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getCard_count() {
            return card_count;
        }
    }
}
