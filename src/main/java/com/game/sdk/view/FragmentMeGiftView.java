/*
 * Lists the gifts the user has already claimed, each with its validity period and a code that can
 * be copied. The constructor binds the widgets and then fetches page 0 through CmsApi. Each JSON
 * element is appended to the shared gifts list, and setDataForView switches between the list and
 * the empty-state layout. The inner GiftAdapter reads gifts directly, so every change to that list
 * appears after notifyDataSetChanged. Tapping a row opens MeGiftDetialActivity, and notifyListView
 * lets a caller put a newly claimed gift at the top.
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.bean.GiftBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.DataCallback;
import com.game.sdk.ui.MeGiftDetialActivity;
import com.game.sdk.util.DateUtil;
import com.game.sdk.util.MResource;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class FragmentMeGiftView extends BaseView {
	private LinearLayout emptyLayout;
	private ListView listView;
	private GiftAdapter adapter;
	/**
	 * This list is shared with the adapter and the row-click handler, so positions in the ListView
	 * index straight into it.
	 */
	private List<GiftBean> gifts = new ArrayList<GiftBean>();
	private TextView emptyText;

	private LinearLayout listLayout;
	private Activity activity;
	/**
	 * Always sent as "0", because nothing in this class changes it.
	 */
	private int page = 0;

	public FragmentMeGiftView(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(MResource.getIdByName(activity,
				"layout", "new_fragment_megift_portrait"), null);
		inItView();
		inItData();
	}

	@Override
	public View getContentView() {
		return contentView;
	}
	
	public void getDta(){
		CmsApi.fetchReceivedData(activity, page+"", new DataCallback() {
			
			@Override
			public void onInitSuccess(ResultCode code) {			
				Gson gson = new Gson();
				try {
					// Items are appended to the gifts list without clearing it first, so calling
					// getDta a second time adds the same entries again after the existing ones.
					JSONArray array = new JSONArray(code.data);
					for (int i = 0; i < array.length(); i++) {

						GiftBean bean = gson.fromJson(array.getString(i), GiftBean.class);
						gifts.add(bean);
					}
					setDataForView(gifts);
				} catch (JSONException e) {
					Log.e("catch","err: ", e);
				}
				
				dissmisProgess(activity);
			}
			
			@Override
			public void onInitFail(ResultCode code) {
				emptyLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				dissmisProgess(activity);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void goToGift(String giftCode) {
		// On API levels above HONEYCOMB the code goes on the clipboard as ClipData through
		// android.content.ClipboardManager; older levels use the text-only
		// android.text.ClipboardManager. Both paths show the same toast.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cm = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("simple text", giftCode);
			cm.setPrimaryClip(clip);
			Toast.makeText(activity, "领取成功，礼包码已自动复制", Toast.LENGTH_LONG)
					.show();
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(giftCode);
			Toast.makeText(activity, "领取成功，礼包码已自动复制", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void inItData() {
		// The adapter is attached before the fetch starts, so the list can show results as soon as
		// setDataForView calls notifyDataSetChanged.
		adapter = new GiftAdapter();
		listView.setAdapter(adapter);
		emptyText.setText(MResource.getIdByName(activity, "string", "megift_nothing"));
		showProgess(activity);
		getDta();
	}
	/**
	 * 初始化界面UI
	 */
	public void inItView() {
		emptyText = (TextView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "defaul_text"));
		listView = (ListView) contentView.findViewById(MResource.getIdByName(
				activity, "id", "rechargerecord_listview"));
		listLayout = (LinearLayout) contentView.findViewById(MResource
				.getIdByName(activity, "id", "gift_list_lin"));
		emptyLayout = (LinearLayout) contentView.findViewById(MResource
				.getIdByName(activity, "id", "default_lin"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, MeGiftDetialActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The bean is sent as a Serializable extra under "giftbean", so a GiftBean must be
				// Serializable or this cast fails when the row is tapped.
				intent.putExtra("giftbean", (Serializable) gifts.get(position));
				activity.startActivity(intent);
			}
		});

	}

	/**
	 * Inserting at index 0 puts the newest gift at the top; the null checks allow this call even
	 * before the widgets or adapter exist.
	 */
	public void notifyListView(GiftBean item) {
		if (gifts == null) {
			gifts = new ArrayList<GiftBean>();
		}
		gifts.add(0, item);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.GONE);
		}
		if (listLayout != null) {
			listLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击事件
	 * 
	 */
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

		// This method decides from the gifts field and ignores its argument; since getDta passes
		// that same list, the result is the same.
		if (gifts != null && gifts.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new GiftAdapter();
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only getCount and getView carry data; getItem returns null and getItemId returns 0, so
	 * callers have to read positions from gifts instead.
	 */
	class GiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gifts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewhoder hoder;
			// An inflated row stores its Viewhoder in its tag, so a recycled row skips inflation
			// and the findViewById lookups.
			if (convertView == null) {
				hoder = new Viewhoder();
				convertView = LayoutInflater.from(activity).inflate(
						MResource.getIdByName(activity, "layout",
								"new_layout_giftme_item"), null);
				hoder.giftname = (TextView) convertView
						.findViewById(MResource.getIdByName(activity, "id",
								"giftname"));
				hoder.gifttime = (TextView) convertView
						.findViewById(MResource.getIdByName(activity, "id",
								"gifttime"));
				hoder.giftcode = (TextView) convertView
						.findViewById(MResource.getIdByName(activity, "id",
								"giftcode"));
				hoder.giftcopy = (Button) convertView
						.findViewById(MResource.getIdByName(activity, "id",
								"giftcopy"));
				convertView.setTag(hoder);
			} else {
				hoder = (Viewhoder) convertView.getTag();
			}

			final GiftBean gift = gifts.get(position);
			hoder.giftname.setText(gift.getName());
			// The start and end times are each formatted by DateUtil.formatMillisDefault and
			// joined into a single "from … to …" line.
			hoder.gifttime.setText( "兑换时间："+ DateUtil.formatMillisDefault(gift.getBegintime()) + " 到 " + DateUtil.formatMillisDefault(gift.getEndtime()));
			// The code is wrapped in an HTML font tag and passed through Html.fromHtml, which
			// shows it in orange after the label.
			hoder.giftcode.setText(Html.fromHtml( "激活码：" + "<font color='#FF8400'>" + gift.getGiftcode() + "</font>" ));
			// A fresh listener is set on every bind, so a recycled row's copy button copies the
			// gift now at its position instead of the one shown before.
			hoder.giftcopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToGift(gift.getGiftcode());
				}
			});
			return convertView;
		}

		class Viewhoder {
			public TextView giftname;
			public TextView giftcode;
			public TextView gifttime;
			public Button giftcopy;
		}
	}
}
