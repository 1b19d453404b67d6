/*
 * Holds one coupon as the server sends it, every value as text; the list screens read it, and a
 * chosen one travels in a CardEvent.
 */
package com.game.sdk.bean;

import java.io.Serializable;

/**
 * 代金券 (type "3" is a discount card whose money is a rate; any other type takes money in yuan off)
 */
public class CardBean implements Serializable {
    private String id;
    private String type;
    private String money;
    private String threshold;
    private String name;
    private String desc;
    /**
     * Start and end times stay as the server's text; nothing here parses them.
     */
    private String start_time;
    private String end_time;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getThreshold() {
        return threshold;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
