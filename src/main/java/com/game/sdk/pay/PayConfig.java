/*
 * Holds what the pay screens need: platform-coin and game-coin balances and rates, the integral
 * rebate rate, a GmVersionBean, the pay ways and the voucher cards. It is a plain holder with no
 * checks. Every field stays null or 0 until its setter is called. Getters return the stored
 * objects themselves, so changing a returned map or list changes the config too.
 */
package com.game.sdk.pay;

import com.game.sdk.bean.CardBean;
import com.game.sdk.bean.GmVersionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * What the info and card-list requests give the pay screens (filled by PayApi).
 */
public class PayConfig {
    /**
     * Balances are kept as the strings received; rates are kept as doubles.
     */
    private String ptbRemain;
    private double ptbRate;
    private String gmbRemain;
    private double gmbRate;
    private double integralRebateRate;
    private GmVersionBean gmVersion;
    /**
     * A TreeMap keyed by pay way, so iteration is in sorted key order, e.g. "alipay" before
     * "weixin".
     */
    private TreeMap<String, HashMap<String, String>> payways;
    private ArrayList<CardBean> cardList;

    public String getPtbRemain() {
        return ptbRemain;
    }

    public void setPtbRemain(String ptbRemain) {
        this.ptbRemain = ptbRemain;
    }

    // 每元所需平台币
    public double getPer() {
        return ptbRate;
    }

    public void setPtbRate(double ptbRate) {
        this.ptbRate = ptbRate;
    }

    public String getGmbRemain() {
        return gmbRemain;
    }

    public void setGmbRemain(String gmbRemain) {
        this.gmbRemain = gmbRemain;
    }

    public double getGer() {
        return gmbRate;
    }

    public void setGmbRate(double gmbRate) {
        this.gmbRate = gmbRate;
    }

    // 每元钱反利多少积分
    public double getIntegralRebateRate() {
        return integralRebateRate;
    }

    public void setIntegralRebateRate(double integralRebateRate) {
        this.integralRebateRate = integralRebateRate;
    }

    public GmVersionBean getGmVersion() {
        return gmVersion;
    }

    public void setGmVersion(GmVersionBean gmVersion) {
        this.gmVersion = gmVersion;
    }

    // 支付方式 "alipay"/"weixin" -> {渠道id: 类型}
    public TreeMap<String, HashMap<String, String>> getPayways() {
        return payways;
    }

    public void setPayways(TreeMap<String, HashMap<String, String>> payways) {
        this.payways = payways;
    }

    public ArrayList<CardBean> getCardList() {
        return cardList;
    }

    public void setCardList(ArrayList<CardBean> cardList) {
        this.cardList = cardList;
    }
}
