/*
 * Has two shapes chosen by constructor: one fills only data, the other only position and code. The
 * getters of the unused shape return null or 0.
 */
package com.game.sdk.event;

import com.game.sdk.bean.GiftBean;

/**
 * "add" carries a claimed gift for my gifts; "getgift" carries a list position and its new code.
 */
public class GiftEvent {
    private String type;
    private int position;
    private String giftCode;
    private GiftBean data;

    public GiftEvent(String type, GiftBean data) {
        this.type = type;
        this.data = data;
    }

    /**
     * For "getgift": the position indexes the gift list, and giftCode is the code to put there.
     */
    public GiftEvent(String type, int position, String giftCode) {
        this.type = type;
        this.position = position;
        this.giftCode = giftCode;
    }

    public String getType() {
        return type;
    }

    /**
     * The position in the gift list.
     */
    public int getPosition() {
        return position;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public GiftBean getData() {
        return data;
    }
}
