package com.game.sdk.bean;

import java.io.Serializable;

/**
 * The info answer's "gmversion"; the pay centre only tests it for null.
 */
public class GmVersionBean implements Serializable {
}
