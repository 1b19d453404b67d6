package com.game.sdk.domain;

/**
 * The SDK's notice (held by YTAppService).
 */
public class Proclamation {
}
