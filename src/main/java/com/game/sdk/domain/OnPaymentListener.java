/*
 * AndroidToJs.pay puts it in ChargeNewActivity's static slot before opening the pay page.
 */
package com.game.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo callbackInfo);

    void paymentError(PaymentErrorMsg errorMsg);
}
