/*
 * showLogin puts it in LoginActivity's static slot before opening the login page.
 */
package com.game.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack callback);

    void loginError(LoginErrorMsg errorMsg);
}
