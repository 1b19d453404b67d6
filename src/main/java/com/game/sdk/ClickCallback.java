/*
 * OutAppAdDialog and AppUpdater both report the user's choice through it.
 */
package com.game.sdk;

/**
 * Answer of a two-button dialog (exit ad, update).
 */
public interface ClickCallback {
    void confirm();

    void cancel();
}
