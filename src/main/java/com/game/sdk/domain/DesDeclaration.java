package com.game.sdk.domain;

/**
 * The SDK's declaration text (held by YTAppService).
 */
public class DesDeclaration {
}
