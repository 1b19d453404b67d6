/*
 * Callback interface that delivers either a PayConfig or a failure message.
 */
package com.game.sdk.pay;

public interface PayConfigCallback {
    void onSuccess(PayConfig config);

    void onFailure(String msg);
}
