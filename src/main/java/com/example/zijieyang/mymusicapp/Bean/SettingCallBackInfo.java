/*
 * Mirrors a status-plus-data reply that holds one user profile: account, nickname, gender,
 * birthday, user_id and portrait. There are only getters, so each value is whatever
 * deserialization wrote, or otherwise 0 for ints and null for strings.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class SettingCallBackInfo {

    private Data data;
    private int status;

    public Data getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public class Data {

        private String account;
        private String nickname;
        private int gender;
        private String birthday;
        private int user_id;
        private String portrait;

        public int getUser_id() {
            return user_id;
        }

        public int getGender() {
            return gender;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAccount() {
            return account;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getBirthday() {
            return birthday;
        }
    }
}
