package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds one collected song id with its add time; as a top-level class it can be built without an
 * enclosing request object.
 */
public class CollectInfoData {

    /**
     * mixsongid :
     * add_time :
     */

    private Integer mixsongid;
    private String add_time;



    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setMixsongid(Integer mixsongid) {
        this.mixsongid = mixsongid;
    }

}
