/*
 * Builds the two MD5 signatures of SDK requests from an api name or a params string, together with
 * the api key.
 */
package com.game.sdk.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Constants of the request codec and the request signatures (the platform checks them the same way).
 */
public class CodecConfig {
    /** Where CodecUtil starts in YTAppService.codecKey. */
    public static final int offset = 3;
    /** Platform code sent as "code". */
    public static final int platformCode = 1;

    // api_token = millis + "_" + md5hex(apiName + millis + apiKey)
    public static String sign(String apiName, long millis, String apiKey) {
        // For apiName "cardList", millis 1000 and key k, the result is "1000_" followed by
        // md5Hex("cardList1000k"), a 32-char lowercase hex digest.
        return millis + "_" + DigestUtils.md5Hex(apiName + millis + apiKey);
    }

    // params_key = md5hex(ParamJson.getParamsString() + apiKey)
    public static String signParams(String paramsString, String apiKey) {
        return DigestUtils.md5Hex(paramsString + apiKey);
    }
}
