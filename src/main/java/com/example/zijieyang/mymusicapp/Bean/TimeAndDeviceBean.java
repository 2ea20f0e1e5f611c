/*
 * Collects user_id, device_id, scene, full_play and times through setters only. With no getters,
 * the values leave this object only through field-level access such as serialization; unset ints
 * stay 0 and strings stay null.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class TimeAndDeviceBean {
    private int user_id;
    private String device_id;
    private String scene;
    private int full_play;
    private int times;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setFull_play(int full_play) {
        this.full_play = full_play;
    }
}
