/*
 * Reads the update check from a JSON object into four text fields that UpdateManager uses.
 */
package com.game.sdk.bean;

import org.json.JSONObject;

/**
 * The heartbeat's "version_check"; a missing one (null) gives an empty Version.
 */
public class Version {
    /**
     * The "" defaults survive a null object, and optString never returns null, so no getter
     * returns null.
     */
    private String game_version = "";
    private String tip = "";
    private String forceupdate = "";
    private String url = "";

    public Version(JSONObject json) {
        if (json != null) {
            game_version = json.optString("game_version");
            tip = json.optString("tip");
            // UpdateManager compares this with "1"; any other text, including "", makes the update
            // optional.
            forceupdate = json.optString("forceupdate");
            url = json.optString("url");
        }
    }

    public String getGame_version() {
        return game_version;
    }

    public String getTip() {
        return tip;
    }

    public String getForceupdate() {
        return forceupdate;
    }

    public String getUrl() {
        return url;
    }
}
