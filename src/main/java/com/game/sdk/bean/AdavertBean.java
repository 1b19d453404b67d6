/*
 * Holds the exit ad's image path, link and name; Gson fills the private fields, and Serializable
 * lets PreferencesUtil store it.
 */
package com.game.sdk.bean;

import java.io.Serializable;

/**
 * The ad fetched at init and kept in the preferences under "ADAVERT".
 */
public class AdavertBean implements Serializable {
    private String imgPath;
    private String imgADLinkUrl;
    private String adname;

    public String getImgPath() {
        return imgPath;
    }

    public String getImgADLinkUrl() {
        return imgADLinkUrl;
    }

    public String getAdname() {
        return adname;
    }
}
