/*
 * Receives the PayConfig of a card-list request, on success and on failure alike.
 */
package com.game.sdk.pay;

public interface CardListCallback {
    void onSuccess(PayConfig config);

    void onFailure(PayConfig config);
}
