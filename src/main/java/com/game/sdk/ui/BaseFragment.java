package com.game.sdk.ui;

import android.app.Fragment;

/**
 * A page of a tabbed SDK screen (the gift lists).
 */
public abstract class BaseFragment extends Fragment {
}
