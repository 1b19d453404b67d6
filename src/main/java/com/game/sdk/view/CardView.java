/*
 * Shows the user's voucher cards in a list inside a titled page. The constructor inflates
 * sdk_card_view, sizes it from YTSDKManager's screen view, and wires both title buttons to close
 * the activity. setList then fills the list through CardListAdapter and toggles the empty-list
 * text. myCardFlag is fixed at construction and decides both the title and whether the adapter
 * gets a mode.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.CardBean;
import com.game.sdk.ui.adapter.CardListAdapter;
import com.game.sdk.util.MResource;

import java.util.ArrayList;

/**
 * 代金券列表: picks a card for the recharge ("recharge") or pay ("pay") screen, or only shows the
 * user's cards (myCardFlag).
 */
public class CardView extends BaseView {
    private Activity activity;
    private boolean myCardFlag;
    private RelativeLayout titleLeftLayout, titleRightLayout;
    private ListView cardListView;
    private TextView defaultText;

    public CardView(Activity activity, boolean myCardFlag) {
        this.activity = activity;
        this.myCardFlag = myCardFlag;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "sdk_card_view"), null);
        // A screen view of 1 gets the portrait width (5/6 of the screen) and anything else gets
        // the landscape width (1/2). Both use the fixed 4/5 height, since a list has no height of
        // its own.
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(activity, true, false);
        } else {
            setViewHeight(activity, false, false);
        }
        setTitlebackground(activity);
        TextView titleName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));
        titleName.setText(myCardFlag ? "我的代金券" : "选择代金券");
        titleLeftLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_left_linear"));
        titleRightLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_right"));
        cardListView = (ListView) contentView.findViewById(MResource.getIdByName(activity, "id", "card_listview"));
        // Shown until a list with cards is set
        defaultText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "defaul_text"));
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    /**
     * selectmoney is the amount the thresholds are checked against. Only the picker gets a mode, so
     * a tap on the user's own cards selects nothing.
     */
    public void setList(ArrayList<CardBean> list, String type, String selectmoney) {
        // A new adapter on each call replaces the whole previous list rather than appending to it.
        CardListAdapter adapter = new CardListAdapter(activity, myCardFlag);
        adapter.setData(list, selectmoney);
        if (!myCardFlag) {
            adapter.setMode(type);
        }
        cardListView.setAdapter(adapter);
        // list must not be null here. An empty list leaves the default text visible.
        defaultText.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Both title buttons close the whole activity, not just this page.
        if (v.getId() == titleLeftLayout.getId() || v.getId() == titleRightLayout.getId()) {
            activity.finish();
        }
    }
}
