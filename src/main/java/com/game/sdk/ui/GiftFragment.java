/*
 * Fragment whose view comes from a FragmentGiftView. While that view exists, the fragment listens
 * on the default EventBus for GiftEvents and passes each event's position and gift code to the
 * view's adapter, so a code obtained elsewhere updates the matching list entry.
 */
package com.game.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.sdk.event.GiftEvent;
import com.game.sdk.util.Logger;
import com.game.sdk.view.FragmentGiftView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @ClassName: GiftFragment
 */
public class GiftFragment extends BaseFragment {
    /**
     * Recreated on every onCreateView; events are applied to whichever instance was built last.
     */
    FragmentGiftView giftView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        giftView = new FragmentGiftView(getActivity());
        // Unregistered in onDestroyView, so a recreated view registers again.
        EventBus.getDefault().register(this);

        return giftView.getContentView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(GiftEvent event) {
        // Events with action "add" are ignored. getType() must not be null.
        if (event != null && !event.getType().equals("add")) {
            // Events that arrive before the view or its adapter exists are dropped.
            if (giftView != null && giftView.giftAdapter != null) {
                giftView.giftAdapter.updateGiftCode(event.getPosition(), event.getGiftCode());
                Logger.msg("fragment的envent");
            }
        }
    }
}
