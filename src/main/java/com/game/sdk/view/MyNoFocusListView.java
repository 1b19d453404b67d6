/*
 * Builds a ListView from layout XML and turns its focusability off right after the superclass sets
 * it up; nothing else changes.
 */
package com.game.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that does not take the focus from the views around it; it scrolls and pages as usual.
 */
public class MyNoFocusListView extends ListView {

    public MyNoFocusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }
}
