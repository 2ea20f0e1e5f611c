package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds the login-state reply: data gives an int login flag and the user's card count.
 */
public class IsLoginInfo {

    /**
     * data : {"is_login":1,"card_count":11}
     */

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * is_login : 1
         * card_count : 11
         */

        private int is_login;
        private int card_count;

        /**
         * Returned as an int, with sample value 1.
         */
        public int getIs_login() {
            return is_login;
        }

        public int getCard_count() {
            return card_count;
        }
    }
}
