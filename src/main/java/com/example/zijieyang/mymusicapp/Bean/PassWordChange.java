/*
 * Holds the fields of a password-change request: user id, time, key, account, verification code
 * and new password. Only setters are declared, so once set, the private values can be read back
 * only by reflection. The field names keep the snake_case form of the keys listed above.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class PassWordChange {

    /**
     * user_id :
     * time :
     * key :
     * account :
     * verification_code :
     * password :
     */

    private int user_id;
    private String time;
    private String key;
    private String account;
    private String verification_code;
    private String password;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
