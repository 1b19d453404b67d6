/*
 * Holds one parsed server reply; parseCommJson reads the code, message, data text and a gift code
 * from the reply object.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

/**
 * A server reply: {"code":1|0,"msg":"...","data":...}; code 1 is success.
 */
public class ResultCode {
    public int code;
    public String msg;
    /** The reply's "data" as JSON text (or its string), "" when absent. */
    public String data;
    /** Top-level "giftcode", else data.giftcode. */
    public String giftcode;

    public void parseCommJson(JSONObject json) {
        code = json.optInt("code");
        msg = json.optString("msg");
        data = json.optString("data");
        // optString gives an object's JSON text, while optJSONObject gives the object itself, or
        // null when data is not an object.
        JSONObject dataObject = json.optJSONObject("data");
        giftcode = json.optString("giftcode");
        // A top-level giftcode key wins even when it is empty; data.giftcode is used only when
        // that key is absent.
        if (!json.has("giftcode") && dataObject != null) {
            giftcode = dataObject.optString("giftcode");
        }
    }
}
