/*
 * One ledger entry as server text; its creation time arrives split across create_y, create_md and
 * create_hi, and in_out gives the direction.
 */
package com.game.sdk.bean;

/**
 * 平台币明细 (in_out "1" = income)
 */
public class MePTBBean {
    private String create_y;
    private String create_md;
    private String create_hi;
    private String flag_desc;
    private String in_out;
    /**
     * The count is text; callers parse it if they need a number.
     */
    private String ptb_cnt;
    private String flag;

    public String getCreate_y() {
        return create_y;
    }

    public String getCreate_md() {
        return create_md;
    }

    public String getCreate_hi() {
        return create_hi;
    }

    public String getFlag_desc() {
        return flag_desc;
    }

    public String getIn_out() {
        return in_out;
    }

    public String getPtb_cnt() {
        return ptb_cnt;
    }

    public String getFlag() {
        return flag;
    }
}
