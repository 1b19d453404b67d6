/*
 * Failure data; AndroidToJs passes its code, message and amount to onPayError.
 */
package com.game.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;
    public double money;
}
