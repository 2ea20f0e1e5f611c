/*
 * Holds a user id, time, key, card id and comment text. Like the other request beans, it declares
 * only setters, and its field names keep the snake_case form of its keys.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class PostCommentBean {

    /**
     * user_id :
     * time :
     * key :
     * card_id : 0
     * comment :
     */

    private int user_id;
    private String time;
    private String key;
    private int card_id;
    private String comment;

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

    public void setComment(String comment) {
        this.comment = comment;
    }
}
