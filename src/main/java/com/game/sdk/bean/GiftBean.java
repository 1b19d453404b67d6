/*
 * One gift from a gift list, kept as server text; a GiftEvent can carry it between the lists.
 */
package com.game.sdk.bean;

import java.io.Serializable;

/**
 * A gift as the gift lists send it; Gson fills the fields by their JSON keys. The list's
 * "drawrecord" object is read apart (FragmentGiftView), so it has no field here.
 */
public class GiftBean implements Serializable {
    /**
     * Gson matches these field names to the JSON keys, so a renamed field would silently stay
     * null.
     */
    private String id;
    private String name;
    private String content;
    private String begintime;
    private String endtime;
    private String total;
    private String quantity;
    private String giftcode;
    private String usemethod;
    private String logofile;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getBegintime() {
        return begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getTotal() {
        return total;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getGiftcode() {
        return giftcode;
    }

    /**
     * The only setter: a "getgift" GiftEvent brings a new code for a list position, and it is
     * written into that entry here.
     */
    public void setGiftcode(String giftcode) {
        this.giftcode = giftcode;
    }

    public String getUsemethod() {
        return usemethod;
    }

    public String getLogofile() {
        return logofile;
    }
}
