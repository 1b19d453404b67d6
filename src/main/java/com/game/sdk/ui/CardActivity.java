/*
 * Shows a CardView as this activity's content, built with a flag read from the intent's
 * MY_CARD_ACTIVITY extra. The activity is registered under "CardActivity" in ActivityStackManager
 * until onDestroy removes it and refreshes the float view. When the intent carries a "list" extra,
 * that list is passed to the view together with the "type" and "selectmoney" extras.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.bean.CardBean;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.Logger;
import com.game.sdk.view.CardView;

import java.util.ArrayList;

/**
 * @ClassName: CardActivity
 */
@SuppressLint("NewApi")
public class CardActivity extends BaseActivity {
    private CardView cardView;
    private boolean myCardFlag;

    public static final String MY_CARD_ACTIVITY = "MY_CARD_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setFinishOnTouchOutside(true);

        // Defaults to false when the extra is absent.
        myCardFlag = getIntent().getBooleanExtra(MY_CARD_ACTIVITY, false);
        cardView = new CardView(this, myCardFlag);
        View view = cardView.getContentView();

        pushView2Stack(view);

        ActivityStackManager.getInstance().putActivity("CardActivity", this);
        // An absent extra yields null, so the view gets no list and the "type" and "selectmoney"
        // extras are not read.
        ArrayList<CardBean> list = (ArrayList<CardBean>) getIntent().getSerializableExtra("list");
        if (list != null) {
            String selectmoney = getIntent().getStringExtra("selectmoney");
            String type = getIntent().getStringExtra("type");
			cardView.setList(list, type, selectmoney);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeAndRefreshFloatView(this, "CardActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the activity; repeats from a held back key go to the
        // default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Logger.msg("点击了返回");
            finish();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
