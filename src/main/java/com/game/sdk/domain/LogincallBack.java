/*
 * A plain holder with public fields, passed to OnLoginListener.loginSuccess.
 */
package com.game.sdk.domain;

/**
 * What the game gets after a login: the member id and its token.
 */
public class LogincallBack {
    public String mem_id;
    public String user_token;
}
