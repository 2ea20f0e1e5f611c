/*
 * Request parameters for one page of a card's comments, with a keyword; setter-only, and its
 * fields are named like the keys listed below.
 */
package com.example.zijieyang.mymusicapp.Bean;

public class CommentBean {

    /**
     * card_id : 0
     * page : 0
     * keyword :
     */

    private int card_id;
    private int page;
    private String keyword;

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
