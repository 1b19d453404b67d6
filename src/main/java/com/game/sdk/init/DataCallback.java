/*
 * Implemented by callers such as YTSDKManager.fetchAd, which parses resultCode.data on success.
 */
package com.game.sdk.init;

import com.game.sdk.domain.ResultCode;

/**
 * Result of a CMS request (gifts, messages, ads): success for code 1, failure otherwise.
 */
public interface DataCallback {
    void onInitSuccess(ResultCode resultCode);

    void onInitFail(ResultCode resultCode);
}
