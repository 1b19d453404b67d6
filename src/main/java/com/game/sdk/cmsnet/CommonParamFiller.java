/*
 * Completes a ParamJson with the fields that every signed request shares: app id, device
 * identifiers, logged-in user, versions, platform code, package name, a time-based api_token and a
 * params_key signature. Callers such as OrderApi set their request-specific fields first, then
 * call fillCommonParams with the API name that the token is signed for. Everything comes from
 * YTAppService statics and CodecConfig, so these must be initialised first.
 */
package com.game.sdk.cmsnet;

import com.game.sdk.YTAppService;
import com.game.sdk.domain.ParamJson;
import com.game.sdk.util.CodecConfig;

/**
 * 接口请求时所需的标准参数生成方式
 */

public class CommonParamFiller
{
    public static void fillCommonParams(ParamJson builder, String apiName)
    {
        builder.setAppid(YTAppService.gameId);
        // Without device info every device field is still set, to empty strings, so the parameter
        // string has the same shape either way.
        if (YTAppService.deviceMsg != null)
        {
            builder.setImei(YTAppService.deviceMsg.imeil);
            builder.setDeviceinfo(YTAppService.deviceMsg.deviceinfo);
            builder.setUserua(YTAppService.deviceMsg.userua);
            builder.setAndroidid(YTAppService.deviceMsg.androidId);
            builder.setMac(YTAppService.deviceMsg.mac);
        }
        else
        {
            builder.setImei("");
            builder.setDeviceinfo("");
            builder.setUserua("");
            builder.setAndroidid("");
            builder.setMac("");
        }
        // With a logged-in user this overwrites any userid and user_token the caller set earlier;
        // with none, the caller's values stay.
        if (YTAppService.userInfo != null)
        {
            builder.setUserid(YTAppService.userInfo.mem_id);
            builder.setUser_token(YTAppService.userInfo.user_token);
        }
        builder.setVersion(YTAppService.gameVersion);
        builder.setVersion_sdk(YTAppService.sdkVersion);
        builder.setFrom("1");
        builder.setAgentgame(YTAppService.appId);
        builder.setCode("" + CodecConfig.platformCode);
        // String concatenation turns a null packageName into the text "null" rather than failing.
        builder.setClient_id("" + YTAppService.packageName);
        // The token mixes the API name, the current time in milliseconds and the API key, so two
        // calls in different milliseconds produce different tokens.
        builder.setApi_token(CodecConfig.sign(apiName,
                System.currentTimeMillis(), YTAppService.apiKey));
        builder.setIpaddrid(YTAppService.ipaddrId);
        // This must stay the last step: the signature covers getParamsString() as it stands now,
        // so a field set after this call is not part of the signed string.
        builder.setParams_key(CodecConfig.signParams(builder.getParamsString(),
                YTAppService.apiKey));
    }
}
