/*
 * Plain public fields; nothing here checks or copies them.
 */
package com.game.sdk.domain;

/**
 * The logged-in account (YTAppService.userInfo) or a saved one (UserLoginInfoFile).
 */
public class UserInfo {
    public String username;
    public String password;
    public String mem_id;
    public String user_token;
}
