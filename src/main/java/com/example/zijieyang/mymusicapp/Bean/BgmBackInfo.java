package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds the reply to a background-music request: a code, a status (sample 200) and a nested Data
 * holding a session_id, all readable only through getters.
 */
public class BgmBackInfo {

    /**
     * code : 偶遇码
     * data : {"session_id":""}
     * status : 200
     */

    private String code;
    /**
     * Stays null if the reply carries no data, so check it before calling getSession_id.
     */
    private Data data;
    private int status;

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        /**
         * session_id :
         */

        private String session_id;

        public String getSession_id() {
            return session_id;
        }

    }



}
