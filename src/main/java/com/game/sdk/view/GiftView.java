/*
 * Hosts the gift-list and my-gifts fragments in one page with two tabs. The constructor inflates
 * and sizes the page. inItView then wires the title and tab views, adds both fragments to
 * gift_container in one transaction and selects the gift tab. After that, taps either switch which
 * fragment is visible or close the activity.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.YTSDKManager;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.ui.GiftFragment;
import com.game.sdk.ui.MeGiftFragment;
import com.game.sdk.util.MResource;

/**
 * Gift screen with two tabs, the gift list and my gifts. Both fragments are added once and then
 * only shown or hidden: they register with EventBus in onCreateView, and both must stay alive to
 * get the gift events.
 */
public class GiftView extends BaseView {

	private Activity activity;
	private View titleLeft;
	private View titleRight;
	private TextView giftTab;
	private TextView meGiftTab;
	private GiftFragment giftFragment;
	private MeGiftFragment meGiftFragment;

	public GiftView(Activity activity) {
		this.activity = activity;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(MResource.getIdByName(activity,
				"layout", "sdk_gift_view"), null);
		if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
			// The height stays at 4/5 of the screen, since wrapContent is false.
			setViewHeight(this.activity, true, false);
		} else {
			setViewHeight(this.activity, false, false);
		}
		setTitlebackground(this.activity);
		inItView();
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	public void inItView() {
		titleLeft = contentView.findViewById(MResource.getIdByName(activity, "id", "title_left_linear"));
		titleRight = contentView.findViewById(MResource.getIdByName(activity, "id", "title_right"));
		giftTab = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "gift_tab"));
		meGiftTab = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "megift_tab"));
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		giftTab.setOnClickListener(this);
		meGiftTab.setOnClickListener(this);

		// Committed after the host's onCreate, once pushView2Stack has attached gift_container.
		giftFragment = new GiftFragment();
		meGiftFragment = new MeGiftFragment();
		int container = MResource.getIdByName(activity, "id", "gift_container");
		// Both fragments are added once, in a single transaction, so they exist together from the
		// start. Adding them again on each tab switch would put duplicates in the container.
		activity.getFragmentManager().beginTransaction().add(container, giftFragment)
				.add(container, meGiftFragment).commit();
		// showTab commits its own transaction after the add. Transactions run in commit order, so
		// the show and hide act on fragments that are already added.
		showTab(true);
	}

	private void showTab(boolean gifts) {
		giftTab.setSelected(gifts);
		meGiftTab.setSelected(!gifts);
		if (gifts) {
			// The two branches mirror each other: the chosen fragment is shown and the other
			// hidden, never removed, so both keep their state.
			activity.getFragmentManager().beginTransaction().show(giftFragment).hide(meGiftFragment).commit();
		} else {
			activity.getFragmentManager().beginTransaction().show(meGiftFragment).hide(giftFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == titleLeft.getId()) {
			// Only the left button informs FloatWindowManager before closing; the right one just
			// finishes the activity.
			FloatWindowManager.getInstance(activity).onBack(activity);
			activity.finish();
		} else if (v.getId() == titleRight.getId()) {
			activity.finish();
		} else if (v.getId() == giftTab.getId()) {
			showTab(true);
		} else if (v.getId() == meGiftTab.getId()) {
			showTab(false);
		}
	}
}
