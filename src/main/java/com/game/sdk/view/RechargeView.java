/*
 * Runs a recharge screen where the user picks or types an amount, optionally applies a coupon,
 * picks a payment method and starts payment. The constructor inflates the layout, wires the views
 * in inItView, then fills the amount grid and prices the default amount. Grid taps, typed text,
 * setData and selectCard all send the amount to isCardUse, which checks the selected coupon
 * against its threshold and then calls calculationOrderMoney to set payMoney, cardJson and the
 * labels. The pay button hands these fields to PayDispatcher, and the static callback later parses
 * the payment result and opens RechargeCallBackActivity through the static currentActivity.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.CardBean;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.pay.PayDispatcher;
import com.game.sdk.ui.CardActivity;
import com.game.sdk.ui.RechargeCallBackActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ImageUtil;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pricing fields selectedMoney, payMoney and cardJson are shared state, so each is only as
 * fresh as the last isCardUse call.
 */
public class RechargeView extends BaseView {

	/**
	 * Static and overwritten by every constructor, so the static callback always uses the activity
	 * of the most recently built view.
	 */
	private static Activity currentActivity;
	private Activity activity;
	private String[] moneyOptions;
	private GridAdapter gridAdapter;
	private RelativeLayout titleRelat, titleLeftLinear, ortherMoney ,titleRight;
	private ScrollByGridView moneyGridView;
	private TextView titleName, rechargeYuwan, actualMoneyText , rebateText;
	private Button rechargeButton;
	private EditText moneyEdit;
	private LinearLayout ortherCard;
	private ImageView alipayImage, weixinImage, alipaySelectImage, weixinSelectImage;
	private String paymentMethod = "alipay";
	/**
	 * These labels are also static, so a newly built view replaces the ones any earlier instance
	 * wrote to.
	 */
	private static TextView cardNameText, cardMoneyText;
	private ArrayList<CardBean> cardList;
	private CardBean selectedCard;
	private int inputMode = 2; 																					// 1:自己输入  2:固定金额
	/**
	 * Face value in yuan as a string. The default "30" matches grid index 0, which GridAdapter
	 * highlights at start.
	 */
	private String selectedMoney = "30";
	private double rebatePerYuan = 0;																	// 每元钱反利多少积分
	private double coinRate = 0; 																					// 充值余额比率
	/**
	 * An empty cardJson means no coupon applies. payMoney holds the amount after the coupon, as
	 * text.
	 */
	private String cardJson = "" , payMoney = "";

	public RechargeView(Activity activity) {
		this.activity = activity;
		currentActivity = activity;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "new_recharge_portrait"), null);
		// inItView must run before inItData, because initGridView and isCardUse use the views that
		// it looks up.
		inItView();
		inItData();
		if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
			setViewHeight(this.activity, true, true);
		} else {
			setViewHeight(this.activity, false, true);
		}
		setTitlebackground(this.activity);

	}

	/**
	 * The rebate is the amount times rebatePerYuan, rounded and cast to int. For example "30" at
	 * 0.5 per yuan gives 15. Empty or invalid text shows 0.
	 */
	private void updateRebateText(String moneyText){
		if(CommonUtil.isValid(moneyText)){

			int rebate = (int)Math.round(Float.parseFloat(moneyText)* rebatePerYuan);
			rebateText.setText(Html.fromHtml("<span>获得返利：</span><font color='#f57d27'>" + rebate + "</font>积分<font font-size='10px'>( 请到星海APP中查看  )</font></span>"));

		}else{
			rebateText.setText(Html.fromHtml("<span>获得返利：</span><font color='#f57d27'>0</font>积分,<font font-size='10px'>( 请到星海APP账户查看  )</font></span>"));
		}
	}

	/**
	 * Splits the result on ';' and reads the text between the first '{' and the last '}' of the
	 * first two parts. For example "a{9000};b{ok}" gives statusCode 9000 and memoMsg "ok".
	 */
	public static void callback(String result) {
		if (result != null) {
			String[] array = result.split(";");
			String code = array[0];
			String memo = array[1];

			int statusCode = Integer.parseInt(code.substring(code.indexOf("{") + 1, code.lastIndexOf("}")));
			String memoMsg = memo.substring(memo.indexOf("{") + 1, memo.lastIndexOf("}"));

			// Only code 9000 is passed on as status 9000. Any other code, or a null result, sends
			// status 0.
			if (statusCode == 9000) {
				Intent intent = new Intent(currentActivity, RechargeCallBackActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("status", 9000);
				currentActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(currentActivity, RechargeCallBackActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("status", 0);
				currentActivity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(currentActivity, RechargeCallBackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("status", 0);
			currentActivity.startActivity(intent);
		}
		// Runs after either outcome, once the result screen has been started.
		ActivityStackManager.getInstance().removeActivity("RechargeActivity");
		Logger.msg("result:" + result);
	}

	/**
	 * Does nothing when money is invalid, so payMoney and cardJson keep their previous values.
	 * Otherwise it picks one of three cases: no card, a discount card, or a fixed-amount card.
	 */
	public void calculationOrderMoney(CardBean card, String money) {
		if (CommonUtil.isValid(money)) {
			if (card == null) {
				// 如果不使用代金卷
				payMoney = money + "";
				cardJson = "";
				actualMoneyText.setText(Html.fromHtml("<span>实际支付：</span><font color='#f57d27'>" + money + "</font>元</span>"));
				updateRebateText(payMoney);
				this.rechargeButton.setText(String.format("立即充值(%s元)", money));
			} else {
				// The US symbols force '.' as the decimal separator, which Float.parseFloat needs
				// when it reads the formatted text back. Each result is rounded to two decimals.
				DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
				// For type "3", the card money is a multiplier. For example 100 at 0.8 gives
				// actualRMB 80.0, gold 20.0, and a coupon amount of "20.0".
				if (card.getType().equals("3")) {
					// 折扣卷
					float discount = CommonUtil.isValid(card.getMoney()) ? Float.parseFloat(card.getMoney()) : 0;

					float vmoney = CommonUtil.isValid(money) ? Float.parseFloat(money) : 0;
					float actualRMB = Float.parseFloat(df.format(vmoney * discount));
					this.actualMoneyText.setText(Html.fromHtml("<span>实际支付：</span><font color='#f57d27'>" + actualRMB + "</font>元</span>"));
					this.payMoney = actualRMB + "";
					float gold = Float.parseFloat(df.format(vmoney - actualRMB));
					cardJson = getCardJson(card.getId(), gold + "");
					// %s formats the float as written, for example "立即充值(80.0元)".
					this.rechargeButton.setText(String.format("立即充值(%s元)", actualRMB));
					updateRebateText(payMoney);
				} else {
					// 普通代金卷
					float cmoney = CommonUtil.isValid(card.getMoney()) ? Float.parseFloat(card.getMoney()) : 0;
					float vmoney = CommonUtil.isValid(money) ? Float.parseFloat(money) : 0;
					// For other types the card value is subtracted. For example 100 minus 20 gives
					// 80.0.
					float actualMoney = Float.parseFloat(df.format(vmoney - cmoney));
					// A card worth more than the amount is clamped to a payment of 0. The coupon
					// amount at 163 still uses the unclamped value, so 30 with a 50 card gives 30
					// - (-20) = 50.0.
					if (actualMoney < 0) {
						actualMoneyText.setText(Html.fromHtml("<span>实际支付：</span><font color='#f57d27'>0</font>元</span>"));
						payMoney = "0";
						this.rechargeButton.setText(String.format("立即充值(%s元)", 0));
					} else {
						actualMoneyText.setText(Html.fromHtml("<span>实际支付：</span><font color='#f57d27'>" + actualMoney + "</font>元</span>"));
						payMoney = actualMoney + "";
						this.rechargeButton.setText(String.format("立即充值(%s元)", actualMoney));
					}
					updateRebateText(payMoney);
					float coupon = Float.parseFloat(df.format(vmoney - actualMoney));
					cardJson = getCardJson(card.getId(), coupon + "");
				}
			}
		}
	}

	/**
	 * Builds {"coupon":{"id":id,"amount":amount}}. If a JSONException occurs, it logs it and
	 * returns "".
	 */
	public String getCardJson(String id, String amount) {
		String couponJson = "";
		try {
			JSONObject json = new JSONObject();
			JSONObject subJson = new JSONObject();
			subJson.put("id", id);
			subJson.put("amount", amount);
			json.put("coupon", subJson);
			couponJson = json.toString();
		} catch (JSONException e) {
			Log.e("catch", "err: ", e);
		}
		return couponJson;
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	/**
	 * Runs before setData, so the coin and rebate rates are still at their starting values here.
	 */
	public void inItData() {
		initGridView();
		isCardUse(selectedMoney);
	}

	public void inItView() {
		titleRelat = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_relat"));
		// Alpha 250 out of 255 leaves the title background nearly opaque.
		titleRelat.getBackground().setAlpha(250);
		titleLeftLinear = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_left_linear"));
		titleRight = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_right"));
		titleName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));
		titleName.setText(MResource.getIdByName(activity, "string", "user_recharge"));
		rechargeYuwan = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "recharge_yuwan"));
		actualMoneyText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "recharge_shijimoney"));
		// These two labels are hidden, but isCardUse and calculationOrderMoney keep updating their
		// text.
		rechargeYuwan.setVisibility(View.GONE);
		actualMoneyText.setVisibility(View.GONE);
		alipaySelectImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "alipy_select"));
		ImageUtil.loadImage(activity, alipaySelectImage, MResource.getIdByName(activity, "drawable", "new_select_ico"));
		// Alipay starts marked as selected to match the default paymentMethod. The visibility of
		// the weixin mark is left as the layout sets it.
		alipaySelectImage.setVisibility(View.VISIBLE);
		weixinSelectImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "weixin_select"));
		ImageUtil.loadImage(activity, weixinSelectImage, MResource.getIdByName(activity, "drawable", "new_select_ico"));
		alipayImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "Alipay"));
		ImageUtil.loadImage(activity, alipayImage ,MResource.getIdByName(activity, "drawable", "new_aplay_select"));
		weixinImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "weixin"));
		ImageUtil.loadImage(activity, weixinImage, MResource.getIdByName(activity, "drawable", "new_weixin_noselect"));
		moneyGridView = (ScrollByGridView) contentView.findViewById(MResource.getIdByName(activity, "id", "money_gridview"));
		rechargeButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "recharge_button"));
		ortherMoney = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "orther_money"));
		moneyEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "money_edit"));
		cardNameText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "card_name"));
		cardMoneyText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "card_money"));
		ortherCard = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "orther_card"));
		rebateText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "recharge_fanlijifen"));
		moneyEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Every valid edit is stored as selectedMoney and priced again at once, so
						// the labels follow each keystroke.
						String money = moneyEdit.getText().toString();
						// A 9-character input only shows the limit toast; that value is taken
						// only when the pay button reads the edit text again.
						if (money.length() == 9){
							Toast.makeText(activity, "已是最大充值金额",Toast.LENGTH_SHORT).show();
						} else {
							if (CommonUtil.isValid(money)) {
								RechargeView.this.selectedMoney = money;
								isCardUse(selectedMoney);
							}
						}
					}
				});
		moneyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The last option only shows the edit box and sets mode 1. It does not price
				// again, so selectedMoney keeps the earlier amount until the user types or taps
				// pay.
				if (moneyOptions != null) {
					if (gridAdapter != null) {
						gridAdapter.setSelectindex(position);
						gridAdapter.notifyDataSetChanged();
					}
					String itemMoney = moneyOptions[position];
					if (position == moneyOptions.length-1) {
						ortherMoney.setVisibility(View.VISIBLE);
						inputMode = 1;
					} else {
						if (CommonUtil.isValid(itemMoney)) {
							int money = Integer.parseInt(itemMoney);
							selectedMoney = money + "";
							isCardUse(selectedMoney);
						}
						ortherMoney.setVisibility(View.GONE);
						inputMode = 2;
					}
				}

			}

		});

		// Every click goes to onClick, which dispatches on the view id.
		titleLeftLinear.setOnClickListener(this);
		alipayImage.setOnClickListener(this);
		weixinImage.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		ortherCard.setOnClickListener(this);
	}

	public void initGridView() {
		// The label for "other" must stay last, because the click handler and getView treat index
		// length-1 as the free-entry option.
		moneyOptions = new String[] { "30", "50", "100", "200", "300", "500", "1000" , "其他" };
		gridAdapter = new GridAdapter(activity, moneyOptions);
		moneyGridView.setAdapter(gridAdapter);
	}

	/**
	 * If a coupon is selected, the integer amount is compared with the card's threshold. An amount
	 * below it shows a toast, drops the card, and is priced without it. For example a threshold of
	 * "50" with "30" drops the card.
	 */
	public void isCardUse(String money) {
		if (selectedCard != null) {
			int charge_money = CommonUtil.isValid(money) ? Integer.parseInt(money) : 0;
			float thresholdMoney = CommonUtil.isValid(selectedCard.getThreshold()) ? Float.parseFloat(selectedCard.getThreshold()) : 0;
			if (charge_money >= thresholdMoney) {
				if (cardNameText != null) {
					cardNameText.setText(selectedCard.getDesc());
				}
				if (cardNameText != null) {
					if (selectedCard.getType().equals("3")) {
						// 折扣卷
						if (CommonUtil.isValid(selectedCard.getMoney())) {
							// The discount is shown times ten. For example 0.8 is shown as name +
							// "8.0" + "折".
							float discount = Float.parseFloat(selectedCard.getMoney());
							discount = discount * 10;
							cardNameText.setText(selectedCard.getName() + discount + "折");
						}
					} else {
						// 普通代金卷
						cardNameText.setText(selectedCard.getName() + selectedCard.getMoney() + "元");
					}
				}
			} else {
				Toast.makeText(activity, "代金券必须满" + selectedCard.getThreshold() + "元使用", Toast.LENGTH_SHORT).show();
				selectedCard = null;
				if (cardNameText != null) {
					cardNameText.setText("不使用代金券");
				}
			}
		} else {
			// Without a card the face value is paid in full. calculationOrderMoney then sets the
			// same values again when money is valid.
			payMoney = money+"";
			cardJson = "";
			if (cardList != null && cardList.size() > 0) {
				// The label is set only when cards exist. Otherwise it keeps the text that setData
				// wrote.
				cardNameText.setText("点击使用代金券");
			}
		}
		calculationOrderMoney(selectedCard, money);
		// The amount must parse as an integer here. Platform coins are the amount times coinRate,
		// cast to int, for example 30 × 10 = 300.
		int rechargescale = (int) (Integer.parseInt(money) * coinRate);
		rechargeYuwan.setText(Html.fromHtml("<span>充值可得：</span><font color='#f57d27'>" + rechargescale + "</font>平台币(￥1="+coinRate+"平台币)</span>"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == titleLeftLinear.getId()) {
			Log.i("title_left_linear", "Recharge返回了");
			// The back button removes RechargeActivity from the stack manager before
			// FloatWindowManager navigates back. The right title button finishes the activity
			// instead.
			ActivityStackManager.getInstance().removeActivity("RechargeActivity");
			FloatWindowManager.getInstance(activity).goBack(activity);
		} else if (v.getId() == titleRight.getId()) {
			activity.finish();
		} else if (v.getId() == alipayImage.getId()) {
			// The payment method switches and the icons redraw only when the choice actually
			// changes.
			if (!paymentMethod.equals("alipay")) {
				paymentMethod = "alipay";
				selectPaymentmethod(paymentMethod);
			}
		} else if (v.getId() == weixinImage.getId()) {
			if (!paymentMethod.equals("weixin")) {
				paymentMethod = "weixin";
				selectPaymentmethod(paymentMethod);
			}
		} else if (v.getId() == rechargeButton.getId()) {
			// Payment needs a logged-in user, because mem_id is read from userInfo.
			if (YTAppService.userInfo == null) {
				Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
			} else {
				if (this.inputMode == 1) {
					if (CommonUtil.isValid(moneyEdit.getText().toString())) {
						selectedMoney = moneyEdit.getText().toString();
						isCardUse(selectedMoney);
					} else {
						Toast.makeText(activity, "请输入充值金额", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// selectedMoney is the face value, and payMoney is the amount after any coupon. In
				// mode 1 the edit text is read and priced again first, so the last typed value is used.
				PayDispatcher.startGamePropsPay(activity, YTAppService.userInfo.mem_id, selectedMoney, payMoney, paymentMethod, cardJson);
			}
		} else if (v.getId() == ortherCard.getId()) {
			// CardActivity opens only when cards exist. It gets the list, the current face value
			// and the type "recharge".
			if (cardList != null && cardList.size() > 0) {
				Intent intent = new Intent(activity, CardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("list", cardList);
				intent.putExtra("selectmoney", selectedMoney);
				intent.putExtra("type", "recharge");
				activity.startActivity(intent);
			}
		}
	}

	 /**
	  * The new card may be cleared at once if the current amount is below its threshold.
	  */
	 public void selectCard(CardBean card) {
		this.selectedCard = card;
		isCardUse(selectedMoney);
	}

	/**
	 * Any value other than "alipay" or "weixin" leaves the icons unchanged.
	 */
	public void selectPaymentmethod(String method) {
		if (method.equals("alipay")) {
			alipaySelectImage.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(activity,alipayImage,MResource.getIdByName(activity, "drawable", "new_aplay_select"));
			weixinSelectImage.setVisibility(View.GONE);
			ImageUtil.loadImage(activity,weixinImage,MResource.getIdByName(activity, "drawable", "new_weixin_noselect"));
		} else if (method.equals("weixin")) {
			alipaySelectImage.setVisibility(View.GONE);
			ImageUtil.loadImage(activity,alipayImage,MResource.getIdByName(activity, "drawable", "new_aplay_noselect"));
			weixinSelectImage.setVisibility(View.VISIBLE);
			ImageUtil.loadImage(activity,weixinImage,MResource.getIdByName(activity, "drawable", "new_weixin_select"));
		}
	}

	/**
	 * Stores the rates and the card list, sets the coupon prompt, prices the current amount again,
	 * and redraws the grid so its labels use the new coinRate.
	 */
	public void setData(ArrayList<CardBean> cardList, double coin_rate , double rebate_rate) {
		this.coinRate = coin_rate;
		this.rebatePerYuan = rebate_rate;
		this.cardList = cardList;
		if (cardList != null && cardList.size() > 0) {
			if (cardNameText != null) {
				cardNameText.setText("点击选择代金券");
			}
		} else {
			cardNameText.setText("暂无代金券");
		}
		isCardUse(selectedMoney);
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * selectedIndex decides which cell is highlighted. getItem and getItemId are not used for
	 * lookup, and clicks read moneyOptions by position instead.
	 */
	class GridAdapter extends BaseAdapter {
		private Context context;
		private String[] items;
		private int selectedIndex = 0;

		public GridAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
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
			ViewHodle viewHodle = null;
			// A recycled cell reuses its holder from the tag, so only the first inflation looks up
			// the TextView.
			if (convertView == null) {
				viewHodle = new ViewHodle();
				convertView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "new_recharge_griditem"), null);
				viewHodle.itemname = (TextView) convertView.findViewById(MResource.getIdByName(activity, "id", "money"));
				convertView.setTag(viewHodle);
			} else {
				viewHodle = (ViewHodle) convertView.getTag();
			}
			// The selected cell is drawn orange with white text, and every other cell gray with
			// black.
			if (position == selectedIndex) {
				viewHodle.itemname.setBackgroundResource(MResource.getIdByName(context, "drawable", "button_orange"));
				viewHodle.itemname.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "white")));
			} else {
				viewHodle.itemname.setBackgroundResource(MResource.getIdByName(context, "drawable", "button_gray"));
				viewHodle.itemname.setTextColor(context.getResources().getColor(MResource.getIdByName(context, "color", "black")));
			}
			if(position == items.length-1){
				viewHodle.itemname.setText(items[position]);
			}else {
				// A coinRate of 0 is replaced by 10 in the outer field. This changes later coin
				// labels in isCardUse too. For example "30" then shows "300平台币\n(30元)".
				if (coinRate == 0) {
					coinRate = 10;
				}

				String label = (int) (Integer.parseInt(items[position]) * coinRate) + "平台币\n(" + Integer.parseInt(items[position]) + "元)";
				viewHodle.itemname.setText(label);
			}
			return convertView;
		}

		/**
		 * The caller must call notifyDataSetChanged afterwards for the highlight to redraw, as the
		 * click handler does.
		 */
		public void setSelectindex(int index) {
			this.selectedIndex = index;
		}

		class ViewHodle {
			public TextView itemname;
		}
	}
}
