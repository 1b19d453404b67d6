/*
 * Shows the user's received gifts in a list that loads more pages as the user scrolls. On
 * construction the view binds its widgets, sets up a footer text and scroll listener, and then
 * fetches page 0. getDta asks CmsApi for the current page, turns each JSON element into a
 * GiftBean, and passes the batch to setDataForView, which either replaces or extends the shared
 * gifts list. The page, isLoading and noMoreData fields link the scroll listener to the fetch, so
 * that only one request runs at a time and paging stops after a short page.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.bean.GiftBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.DataCallback;
import com.game.sdk.ui.adapter.GiftAdapter;
import com.game.sdk.util.MResource;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGiftView extends BaseView {

	private LinearLayout emptyLayout;
	public GiftAdapter giftAdapter;
	private List<GiftBean> gifts = new ArrayList<GiftBean>();
	private ListView listView;
	/**
	 * This is the page index sent to CmsApi; the scroll listener increases it before each fetch,
	 * and a failed fetch decreases it again.
	 */
	private int page = 0;
	private int visibleCount;
	/**
	 * Holds the adapter position of the bottom-most visible row, as last reported by onScroll.
	 */
	private int lastVisible = 0;
	/**
	 * A page that returns fewer than this many items is taken as the last one.
	 */
	private static final int pageSize = 10;
	private TextView footerText;
	private boolean noMoreData = false;
	private boolean isLoading = false;
	private TextView emptyText;
	private Activity activity;

	public FragmentGiftView(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(MResource.getIdByName(activity,
				"layout", "new_fragment_gift_portrait"), null);
		inItView();
		inItData();
	}

	@Override
	public View getContentView() {
		return contentView;
	}
	
	public void getDta(){
		// Each call collects its items into a fresh list, so that setDataForView can decide
		// whether to replace or append based on page.
		final List<GiftBean> list = new ArrayList<GiftBean>();
		// This flag is set before the request and cleared in both callbacks, which keeps the
		// scroll listener from starting a second fetch while one is running.
		isLoading = true;
		CmsApi.fetchReceivedGifts(activity, page+"", new DataCallback() {
			
			@Override
			public void onInitSuccess(ResultCode code) {
				if(code != null){
					Gson gson = new Gson();
					try {
						JSONArray array = new JSONArray(code.data);
						for (int i = 0; i < array.length(); i++) {
							String giftJson = array.getString(i);
							if (giftJson != null) {
								GiftBean bean = gson.fromJson(giftJson, GiftBean.class);
								JSONObject jsonObject = new JSONObject(giftJson);
								// A gift's code may sit inside a nested "drawrecord" object, and
								// when that object is present its giftcode overwrites whatever
								// Gson mapped.
								JSONObject drawRecord = jsonObject.optJSONObject("drawrecord");
								if (drawRecord != null) {
									bean.setGiftcode(drawRecord.optString("giftcode"));
								}
								list.add(bean);
							}
						}
						// For example, a page of 7 items sets noMoreData, so the footer reads
						// "数据加载完成" and scrolling stops asking for more pages.
						if (list.size() < pageSize) {
							noMoreData = true;
						}
						setDataForView(list);
					} catch (JSONException e) {
						Log.e("catch","err: ", e);
					}
				}
				// This line sits outside the try block, so the loading flag and progress dialog
				// are cleared even after a JSONException or a null result.
				isLoading = false;
				dissmisProgess(activity);
			}
			
			@Override
			public void onInitFail(ResultCode code) {
				emptyLayout.setVisibility(View.VISIBLE);
				isLoading = false;
				// Stepping the page back undoes the scroll listener's increment, so the next
				// scroll to the bottom asks for the same page again.
				page--;
				dissmisProgess(activity);
			}
		});
	}

	public void inItData() {
		emptyText.setText(MResource.getIdByName(activity, "string", "gift_nothing"));
		showProgess(activity);
		getDta();
	}

	/**
	 * 初始化UI
	 */
	public void inItView() {
		emptyText = (TextView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "defaul_text"));
		
		emptyLayout = (LinearLayout) contentView.findViewById(MResource
				.getIdByName(activity, "id", "default_lin"));
		emptyLayout.setVisibility(View.GONE);
		listView = (ListView) contentView.findViewById(MResource.getIdByName(
				activity, "id", "listview"));
		// The footer is a plain TextView added below the items, and setDataForView uses it to show
		// either the loading message or the end-of-data message.
		footerText = new TextView(activity);
		footerText.setBackgroundColor(activity.getResources().getColor(
				MResource.getIdByName(activity, "color", "white")));
		footerText.setLayoutParams(new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		footerText.setText("");
		footerText.setTextSize(12.0f);
		footerText.setPadding(0, 0, 0, 5);
		footerText.setGravity(Gravity.CENTER_HORIZONTAL);
		listView.addFooterView(footerText);
		giftAdapter = new GiftAdapter(activity);
		listView.setOnScrollListener(new listOnScrollListener());
		listView.setAdapter(giftAdapter);
		
	}

	private class listOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleCount = visibleItemCount;
			// For example, when first=5 and visible=6, lastVisible is 10, the position of the last
			// row on screen.
			lastVisible = visibleCount + firstVisibleItem - 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (giftAdapter != null) {
				// The footer comes after all the adapter rows, so its position equals the
				// adapter's count; with 10 gifts, the footer is at position 10.
				int footerIndex = giftAdapter.getCount();
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisible == footerIndex) {
					// A new page is fetched only when the list has stopped scrolling with the
					// footer visible, more data may exist, and no request is already running.
					if (!noMoreData && !isLoading) {
						page++;
						getDta();
					} else if (noMoreData) {
						Log.i("充值记录", "获取不到更多数据");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == MResource.getIdByName(activity, "id",
				"title_left_linear")) {
			FloatWindowManager.getInstance(activity).onBack(activity);
			activity.finish();
		}
		if (v.getId() == MResource.getIdByName(activity, "id", "title_right")) {
			activity.finish();
		}
	}

	public void setDataForView(List<GiftBean> giftBeans) {
		// On page 0 a non-empty batch replaces the list, while later pages append to it; an empty
		// batch leaves the existing items unchanged.
		if (page == 0) {
			if (giftBeans != null && giftBeans.size() > 0) {
				gifts.clear();
				gifts.addAll(giftBeans);
			} 
		} else {
			if (giftBeans != null && giftBeans.size() > 0) {
				gifts.addAll(giftBeans);
			} else {
				giftAdapter.notifyDataSetChanged();
			}
		}
		// The empty-state layout is shown only when the accumulated list is still empty once the
		// batch has been merged.
		if (gifts != null && gifts.size() > 0) {
			giftAdapter.setGifts(gifts);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		if (noMoreData) {
			footerText.setText("数据加载完成");
		} else {
			footerText.setText("加载中...");
		}
		
		
	}
}
