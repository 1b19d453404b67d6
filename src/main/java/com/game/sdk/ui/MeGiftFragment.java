/*
 * Shows the user's gift list through FragmentMeGiftView and keeps it current from GiftEvents
 * posted on the default EventBus. An "add" event that carries data is forwarded to the view's
 * notifyListView.
 */
package com.game.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.sdk.event.GiftEvent;
import com.game.sdk.view.FragmentMeGiftView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeGiftFragment extends BaseFragment {
	/**
	 * Built in onCreateView, so events are handled only after the view exists.
	 */
	FragmentMeGiftView giftView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		giftView = new FragmentMeGiftView(getActivity());
		// Registered here and unregistered in onDestroyView. Gift events are handled only between
		// the two.
		EventBus.getDefault().register(this);
		return giftView.getContentView();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}


	/**
	 * Unregisters before the view is torn down, so no event reaches a view that has been
	 * destroyed.
	 */
	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Only type "add" with non-null data updates the list. Other types and a null event are
	 * ignored.
	 */
	@Subscribe
	public void onEventMainThread(GiftEvent event) {
		if (event != null) {
			if (event.getType().equals("add")) {
				if (event.getData() != null) {
					giftView.notifyListView(event.getData());
				}
			}
		}
	}

}
