/*
 * Feeds a list of gift packs. Each row shows a name, HTML detail text and a button whose label and
 * state come from the gift's code, stock and end time. Tapping "领取" shows a loading dialog and
 * calls CmsApi.receiveGift; on success the code is copied to the clipboard, stored on the item and
 * posted as a GiftEvent "add". Tapping "已领取" copies the stored code again, and tapping the row
 * opens MeGiftDetialActivity. getCount returns 0 until setGifts supplies a list.
 */
package com.game.sdk.ui.adapter;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.bean.GiftBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.event.GiftEvent;
import com.game.sdk.init.DataCallback;
import com.game.sdk.ui.MeGiftDetialActivity;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.DateUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set only through setGifts; null and empty both show no rows.
	 */
	private List<GiftBean> gifts;

	public GiftAdapter(Context context) {
		super();
		this.context = context;
	}
	/**
	 * Skips positions past the list end and invalid codes; otherwise it redraws, so the row's
	 * button switches to "已领取".
	 */
	public void updateGiftCode(int position, String code){
		if(gifts != null && gifts.size()>position && CommonUtil.isValid(code)){
			gifts.get(position).setGiftcode(code);
			notifyDataSetChanged();
		}
	}
	public void receiveGift(final Context context, final GiftBean gift, final int position) {
		// The request uses the adapter's context, while the clipboard uses the caller's. The
		// loading dialog shown by the click handler is dismissed on both success and failure.
		CmsApi.receiveGift(this.context, gift.getId(), new DataCallback() {

			@Override
			public void onInitSuccess(ResultCode result) {

				// A null result still dismisses the dialog but leaves the gift unchanged and posts
				// no event.
				if (result != null) {
					copyToClipboard(context, result.giftcode);
					updateGiftCode(position, result.giftcode);
					// Setting the code on gift as well covers the case where updateGiftCode
					// skipped, for example when position is past the current list end.
					gift.setGiftcode(result.giftcode);
					EventBus.getDefault().post(new GiftEvent("add", gift));
				}
				LoadingDialog.dismissLoading();
			}

			@Override
			public void onInitFail(ResultCode result) {
				LoadingDialog.dismissLoading();
			}
		});
	}
	@SuppressWarnings("deprecation")
	public void copyToClipboard(Context context, String text) {
		Logger.msg("______________code" + text);
		// Above API 11 the content ClipboardManager with a plain-text ClipData is used; older
		// releases fall back to the text ClipboardManager's setText. Both paths show the same
		// toast.
		if (Build.VERSION.SDK_INT > 11) {
			android.content.ClipboardManager clip = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("simple text", text); // 将ClipData内容放到系统剪贴板里。
			clip.setPrimaryClip(clipData);
			Toast.makeText(context, "领取成功，礼包码已自动复制", Toast.LENGTH_LONG).show();
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(text);
			Toast.makeText(context, "领取成功，礼包码已自动复制", Toast.LENGTH_LONG).show();
		}

	}

	@SuppressWarnings("deprecation")
	public void bindView(final ViewHolder holder, final int position) {
		final GiftBean gift = gifts.get(position);
		if (gift != null) {
			holder.nameView.setText(gift.getName());
			holder.detailView.setText(Html.fromHtml(gift.getContent()));

			// With no valid end time both values stay 0, so the later currentTime > endTime test
			// is false and the gift never shows as expired.
			long currentTime = 0;
			long endTime = 0;
			if (CommonUtil.isValid(gift.getEndtime())) {
				currentTime = Long.parseLong(DateUtil.parseToSeconds(DateUtil.getCurrentDateTime()));
				// Only the first ten characters of endtime are parsed and compared as seconds with
				// the current time; endtime must hold at least ten leading digits.
				endTime = Long.parseLong(gift.getEndtime().substring(0, 10));
			}

			boolean giftEnd = false;
			if (CommonUtil.isValid(gift.getTotal()) && CommonUtil.isValid(gift.getQuantity())) {
				// Remaining stock is total minus quantity. For example, total "50" and quantity
				// "50" gives 0, which marks the gift as all claimed.
				float giftNum = Integer.parseInt(gift.getTotal()) - Integer.parseInt(gift.getQuantity());
				if (giftNum <= 0) {
					giftEnd = true;
				}
			}

			// The order decides the label: a stored code beats sold-out, which beats expired.
			// Every branch sets background, clickable, focusable and text, because recycled rows
			// keep the previous row's settings.
			if (CommonUtil.isValid(gift.getGiftcode())) {//已经领取过礼包码
				holder.actionButton
						.setBackgroundResource(MResource.getIdByName(context, "drawable", "garden_gray"));
				holder.actionButton.setClickable(true);
				holder.actionButton.setFocusable(true);
				holder.actionButton.setText("已领取");
			} else if (giftEnd == true) {
				holder.actionButton
						.setBackgroundResource(MResource.getIdByName(context, "drawable", "garden_gray"));
				holder.actionButton.setClickable(false);
				holder.actionButton.setFocusable(false);
				holder.actionButton.setText("已领完");
			} else if (currentTime > endTime) {
				holder.actionButton
						.setBackgroundResource(MResource.getIdByName(context, "drawable", "garden_gray"));
				holder.actionButton.setClickable(false);
				holder.actionButton.setFocusable(false);
				holder.actionButton.setText("已过期");
			} else {
				holder.actionButton
						.setBackgroundResource(MResource.getIdByName(context, "drawable", "garden_org"));
				holder.actionButton.setClickable(true);
				holder.actionButton.setFocusable(true);
				holder.actionButton.setText("领取");
			}

			// The handler keys on the button's current label, so these strings must match the ones
			// set above. "已领完" and "已过期" do nothing when tapped.
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.actionButton.getText().toString().equals("已领取")) {
						copyToClipboard(context, gift.getGiftcode());
					} else if (holder.actionButton.getText().toString().equals("领取")) {
						LoadingDialog.showLoading(context, "正在领取...");
						receiveGift(context, gift, position);
					}
				}
			});

			// The whole row opens the detail screen whatever the button state, passing the gift
			// and its position as extras.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MeGiftDetialActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("giftbean", gift);
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
		}

	}

	public void setGifts(List<GiftBean> gifts) {
		this.gifts = gifts;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (gifts != null && gifts.size() > 0) {
			return gifts.size();
		} else {
			return 0;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows are inflated and have their views looked up by resource name. Recycled
		// rows reuse the ViewHolder stored in the tag, and bindView refreshes both kinds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					MResource.getIdByName(context, "layout", "new_layout_gift_item"), null);
			holder.nameView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id",
					"giftname"));
			holder.detailView = (TextView) convertView.findViewById(MResource.getIdByName(context, "id",
					"giftdetial"));
			holder.actionButton = (Button) convertView.findViewById(MResource.getIdByName(context, "id",
					"getgift"));
			holder.itemLayout = (LinearLayout) convertView.findViewById(MResource.getIdByName(context, "id",
					"item_relat"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
		public TextView detailView;
		public Button actionButton;
		public LinearLayout itemLayout;
	}

}
