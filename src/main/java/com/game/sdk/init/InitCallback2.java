/*
 * Used by init and LoginApi; LoginApi wraps a caller's instance to do its own work before
 * forwarding.
 */
package com.game.sdk.init;

import com.game.sdk.domain.ResultCode;

/**
 * Result of an SDK request: success for code 1, failure otherwise (null when there was no reply).
 */
public interface InitCallback2 {
    void onInitSuccess(ResultCode resultCode);

    void onInitFail(ResultCode resultCode);
}
