package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds an update-check reply whose data gives an app download URL and a version string, read
 * through getters only.
 */
public class CheckBackBean {

    /**
     * data : {"app_url":"","version":"1.0.1"}
     */

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * app_url :
         * version : 1.0.1
         */

        private String app_url;
        /**
         * A String such as 1.0.1, so any comparison against the installed version must be done by
         * the caller.
         */
        private String version;

        public String getApp_url() {
            return app_url;
        }

        public String getVersion() {
            return version;
        }
    }
}
