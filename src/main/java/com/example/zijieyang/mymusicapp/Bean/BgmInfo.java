package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds a background-music request. The caller sets user, scene, key, time, story, song id, tag,
 * device and remove flag through setters only; nothing here reads them back, so fields never set
 * keep their defaults (null for Strings, 0 for ints).
 */
public class BgmInfo {


    /**
     * user_id :
     * scene : 5
     * key :
     * time :
     * story :
     * mixsongid :
     * my_tag :
     * device_id :
     * remove : 0
     */

    private int user_id;
    /**
     * Kept as a String even though the sample value is 5, so it goes out as text.
     */
    private String scene;
    private String key;
    private String time;
    private String story;
    private int mixsongid;
    private String my_tag;
    private String device_id;
    /**
     * The sample sends 0; an int left unset also stays 0, so not calling setRemove gives the same
     * value.
     */
    private int remove;

    public void setMy_tag(String my_tag) {
        this.my_tag = my_tag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRemove(int remove) {
        this.remove = remove;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setMixsongid(int mixsongid) {
        this.mixsongid = mixsongid;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


}
