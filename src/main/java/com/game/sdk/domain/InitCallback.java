/*
 * Implemented by the game; onInitFail gets null when no reply arrived.
 */
package com.game.sdk.domain;

/**
 * Result of SDK init, given to the game.
 */
public interface InitCallback {
    void onInitSuccess(String content);

    void onInitFail(String errorMsg);
}
