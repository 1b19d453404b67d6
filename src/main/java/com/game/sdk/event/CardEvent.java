/*
 * Carries the chosen coupon and which flow chose it, so a receiver can tell "recharge" from "pay".
 */
package com.game.sdk.event;

import com.game.sdk.bean.CardBean;

/**
 * A card chosen in a card list; type is "recharge" or "pay".
 */
public class CardEvent {
    private String type;
    private CardBean card;

    public CardEvent(String type, CardBean card) {
        this.type = type;
        this.card = card;
    }

    public String getType() {
        return type;
    }

    public CardBean getCard() {
        return card;
    }
}
