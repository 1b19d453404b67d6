/*
 * create ignores its Context, and the settings are only stored for toString, whose text
 * TeaAgent.init records.
 */
package com.ss.android.common.applog;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's configuration builder (not served by a registry): it only holds
 * what TouTiaoUtil sets and hands itself to TeaAgent.init as the finished configuration.
 */
public class TeaConfigBuilder {
    private String appName;
    private String channel;
    private int aid;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfigBuilder createTeaConfig() {
        return this;
    }

    @Override
    public String toString() {
        return "app=" + appName + " channel=" + channel + " aid=" + aid;
    }
}
