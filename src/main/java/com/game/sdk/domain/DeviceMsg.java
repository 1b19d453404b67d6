/*
 * A plain holder with public fields, written by collectDeviceMsg and read when requests are built.
 */
package com.game.sdk.domain;

/**
 * Device facts sent with every request (filled by DeviceUtils.collectDeviceMsg).
 */
public class DeviceMsg {
    public String imeil;
    public String deviceinfo;
    public String userua;
    public String androidId;
    public String mac;
}
