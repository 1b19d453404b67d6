/*
 * Builds a request body as sorted key-value text. Every setter goes through put, which drops null
 * values, into a TreeMap, so keys stay in order whatever the call order. buildParams turns the map
 * into a JSONObject, and getParamsString gives the canonical string that params_key covers.
 * Because that string leaves params_key out, it can be computed first and params_key set
 * afterwards.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Body of an encoded request: each setter sets the key of its name; null values are left out.
 */
public class ParamJson {
    /**
     * TreeMap sorts keys in String order, so "amount" comes before "appid"; a repeated key keeps
     * its last value.
     */
    private TreeMap<String, String> params = new TreeMap<String, String>();

    private void put(String key, String value) {
        // A null value is skipped, so it never overwrites an earlier value for the key.
        if (value != null) {
            params.put(key, value);
        }
    }

    public JSONObject buildParams() {
        // Each call builds a new JSONObject from the current entries; setter calls made later do
        // not change an object already built.
        return new JSONObject(params);
    }

    /** The keys set so far, sorted, as "k1=v1&k2=v2" without params_key (what params_key signs). */
    public String getParamsString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"params_key".equals(e.getKey())) {
                // The "&" is added only after the first kept entry, e.g. appid=5 and page=2 give
                // "appid=5&page=2"; values are not URL-encoded.
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }

    public void setAppid(String v) { put("appid", v); }
    public void setImei(String v) { put("imei", v); }
    public void setDeviceinfo(String v) { put("deviceinfo", v); }
    public void setUserua(String v) { put("userua", v); }
    public void setAndroidid(String v) { put("androidid", v); }
    public void setMac(String v) { put("mac", v); }
    public void setUserid(String v) { put("userid", v); }
    public void setUser_token(String v) { put("user_token", v); }
    public void setVersion(String v) { put("version", v); }
    public void setVersion_sdk(String v) { put("version_sdk", v); }
    public void setFrom(String v) { put("from", v); }
    public void setAgentgame(String v) { put("agentgame", v); }
    public void setCode(String v) { put("code", v); }
    public void setClient_id(String v) { put("client_id", v); }
    public void setApi_token(String v) { put("api_token", v); }
    public void setIpaddrid(String v) { put("ipaddrid", v); }
    public void setParams_key(String v) { put("params_key", v); }
    public void setPage(String v) { put("page", v); }
    public void setPaystatus(String v) { put("paystatus", v); }
    public void setProductname(String v) { put("productname", v); }
    public void setProductdesc(String v) { put("productdesc", v); }
    public void setAmount(String v) { put("amount", v); }
    public void setSendcode(String v) { put("sendcode", v); }
    public void setPayway(String v) { put("payway", v); }
    public void setServer(String v) { put("server", v); }
    public void setAttach(String v) { put("attach", v); }
    public void setRole(String v) { put("role", v); }
}
