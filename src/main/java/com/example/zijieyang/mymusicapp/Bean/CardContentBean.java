package com.example.zijieyang.mymusicapp.Bean;

/**
 * Holds a card-content request: user, time, key, card id, song id, device id and page, all set
 * through setters and never read back here. Ints left unset stay 0 and Strings stay null.
 */
public class CardContentBean {

    /**
     * user_id :
     * time :
     * key :
     * card_id : 0
     * mixsongid : 0
     * device_id :
     * page : 1
     */

    private int user_id;
    private String time;
    private String key;
    private int card_id;
    private int mixsongid;
    private String device_id;
    /**
     * The sample starts at 1, but an unset int is 0, so the caller must set the page.
     */
    private int page;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public void setMixsongid(int mixsongid) {
        this.mixsongid = mixsongid;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


}
