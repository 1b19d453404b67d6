/*
 * Success data, reported back to the page by AndroidToJs.
 */
package com.game.sdk.domain;

public class PaymentCallbackInfo {
    public String msg;
    public double money;
}
