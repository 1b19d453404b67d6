/*
 * Base class for the SDK's pages. Subclasses inflate contentView in their constructors, then call
 * setViewHeight and setTitlebackground to size and colour it. BaseView also wraps the shared
 * loading dialog and serves as the click listener that subclasses implement.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

/**
 * A page of an SDK screen: contentView, inflated by the subclass, is what BaseActivity.pushView2Stack
 * shows.
 */
public abstract class BaseView implements View.OnClickListener {
    protected View contentView;
    protected LayoutInflater layoutInflater, inflater;

    public abstract View getContentView();

    /**
     * Sizes the page by giving contentView its LayoutParams (pushView2Stack uses them): 5/6 of the
     * screen width in portrait, 1/2 in landscape; its content's height when wrapContent, else 4/5
     * of the screen height (web and list pages, whose content has no height of its own).
     */
    public void setViewHeight(Activity activity, boolean portrait, boolean wrapContent) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // For a 1080x1920 portrait screen, the width is 1080*5/6 = 900 and the full height is
        // 1920*4/5 = 1536. For a 1920x1080 landscape screen, the width is 1920/2 = 960. Integer
        // division rounds down.
        int width = portrait ? dm.widthPixels * 5 / 6 : dm.widthPixels / 2;
        int height = wrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : dm.heightPixels * 4 / 5;
        contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /** Gives the title bar (title_relat), where the page has one, the SDK's colour. */
    public void setTitlebackground(Activity activity) {
        View title = contentView.findViewById(MResource.getIdByName(activity, "id", "title_relat"));
        // Pages whose layout lacks title_relat keep their own background.
        if (title != null) {
            title.setBackgroundColor(activity.getResources().getColor(
                    MResource.getIdByName(activity, "color", "sdk_orange")));
        }
    }

    public void showProgess(Activity activity) {
        LoadingDialog.show(activity, "加载中...");
    }

    public void dissmisProgess(Activity activity) {
        // Closes the single shared dialog, whichever screen opened it.
        LoadingDialog.dismiss();
    }
}
