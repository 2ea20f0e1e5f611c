/*
 * Wraps a single times count that can be set here but not read back.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class TimesBean {
    private int times;

    public void setTimes(int times) {
        this.times = times;
    }
}
