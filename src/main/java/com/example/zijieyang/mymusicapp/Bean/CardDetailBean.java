/*
 * Request body asking for several cards' details: user id, time string, key and a list of card
 * ids. It has only setters, so nothing here reads it back.
 */
package com.example.zijieyang.mymusicapp.Bean;

import java.util.ArrayList;

public class CardDetailBean {

    /**
     * user_id :
     * time :
     * key :
     * card_list : [0]
     */

    private int user_id;
    private String time;
    private String key;
    private ArrayList<Integer> card_list;

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCard_list(ArrayList<Integer> card_list) {
        this.card_list = card_list;
    }
}
