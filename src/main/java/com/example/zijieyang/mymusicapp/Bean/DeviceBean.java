package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds a request body that carries only the device id.
 */
public class DeviceBean {

    /**
     * device_id :
     */

    private String device_id;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

}
