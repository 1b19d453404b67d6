/*
 * Carries the failure text passed to OnLoginListener.loginError.
 */
package com.game.sdk.domain;

public class LoginErrorMsg {
    public String msg;
}
