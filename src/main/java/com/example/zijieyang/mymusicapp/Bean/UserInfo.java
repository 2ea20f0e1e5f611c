/*
 * Mirrors the login reply: an int status and a Data profile with account, user_id, nickname,
 * gender, portrait, token and card_count. OneFragment parses it with Gson, treats status 1 as
 * success and copies the profile into MainActivity.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class UserInfo {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        private String account;
        private int user_id;
        private String nickname;
        private int gender;
        private String portrait;
        private String token;
        /**
         * After login, card_count is copied into postswipeCardNum on both MainActivity.instance
         * and musicFragment.instance.
         */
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

        public int getCard_count() {
            return card_count;
        }
    }
}
