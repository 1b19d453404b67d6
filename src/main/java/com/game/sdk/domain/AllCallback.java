/*
 * Carries an untyped result, so the receiver must know its type and cast it.
 */
package com.game.sdk.domain;

public interface AllCallback {
    void onAllResult(Object result);
}
