/*
 * Builds the payment-method screen for an in-game charge. It reads the amount, order code and
 * product fields from the hosting activity's intent, lets the user pick between two payment
 * methods, and on the pay button sends an order request whose response is handed to
 * PayResultHelper to launch the payment. The constructor inflates the layout, looks up the
 * controls in inItView and only then fills them in inItData, because inItData writes to
 * payMoneyText. The selected method is kept in the rmethod field, which starts as "alipay" to
 * match the icons inItView draws. Only onClick changes it, and each change also redraws the icons
 * through selectPaymentmethod.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.pay.PayResultHelper;
import com.game.sdk.pay.PayApi;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ImageUtil;
import com.game.sdk.util.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeNewPayView extends BaseView {

	private RelativeLayout titleLayout;
	private RelativeLayout titleLeftLayout;
	private RelativeLayout titleRightLayout;
	private TextView titleNameText;

	private ImageView alipayIcon;
	private ImageView weixinIcon;
	private ImageView alipaySelectIcon;
	private ImageView weixinSelectIcon;

	private TextView payMoneyText;
	private Button payButton;

	private Activity activity;
	
	/**
	 * Amount parsed from the "calculation" intent extra, or 0 when that extra is missing or
	 * invalid. It is displayed and sent in its double string form, so an extra of "6" becomes 6.0,
	 * shown as "6.0元" and submitted as "6.0".
	 */
	public double calculation;	
	public String productname;
	public String productdesc;
	public String sendcode;
	/**
	 * Holds "alipay" or "weixin", the only values onClick sets and the only ones
	 * selectPaymentmethod draws.
	 */
	public String rmethod = "alipay";

	public ChargeNewPayView(Activity activity) {
		this.activity = activity;
		layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(MResource.getIdByName(activity,
				"layout", "new_pay_portrait"), null);
		// A screen-view value of 1 passes true as the first argument to setViewHeight; any other
		// value passes false.
		if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
			setViewHeight(activity, true, true);
		} else {
			setViewHeight(activity, false, true);
		}
		setTitlebackground(activity);

		// 初始化控件
		inItView();
		// Must come after inItView, since it writes into payMoneyText, which inItView looks up.
		inItData();
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	/**
	 * 初始化数据
	 */
	public void inItData() {
		String money = activity.getIntent().getStringExtra("calculation");		
		if (CommonUtil.isValid(money)) {
			calculation = Double.parseDouble(money);
		} else {
			calculation = 0;
		}
		sendcode=  activity.getIntent().getStringExtra("sendcode");
		productname=  activity.getIntent().getStringExtra("productname");
		productdesc=  activity.getIntent().getStringExtra("productdesc");

		if (calculation > 0) {
			// A zero or negative amount leaves the amount text unset and only shows a toast.
			payMoneyText.setText(calculation + "元");
		} else {
			Toast.makeText(activity, "支付金额必须大于0", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化标题
	 */
	public void inItTitle() {
		titleLayout = (RelativeLayout) contentView.findViewById(MResource
				.getIdByName(activity, "id", "title_relat"));
		// Alpha is on a 0 to 255 scale, so 250 leaves the title background almost opaque.
		titleLayout.getBackground().setAlpha(250);

		titleLeftLayout = (RelativeLayout) contentView.findViewById(MResource
				.getIdByName(activity, "id", "title_left_linear"));
		titleRightLayout = (RelativeLayout) contentView.findViewById(MResource
				.getIdByName(activity, "id", "title_right"));

		titleNameText = (TextView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "title_name"));
		titleNameText.setText("支付方式");
	}

	/**
	 * 初始化控件
	 */
	public void inItView() {
		// 初始化标题控件
		inItTitle();

		// The first method's check mark is shown and its icon is drawn in the selected state, so
		// the initial screen agrees with rmethod's default.
		alipaySelectIcon = (ImageView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "alipy_select"));
		ImageUtil.setImage(
				activity,
				alipaySelectIcon,
				MResource.getIdByName(activity, "drawable",
						"new_select_ico"));
		alipaySelectIcon.setVisibility(View.VISIBLE);

		weixinSelectIcon = (ImageView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "weixin_select"));
		ImageUtil.setImage(
				activity,
				weixinSelectIcon,
				MResource.getIdByName(activity, "drawable",
						"new_select_ico"));
		
		

		alipayIcon = (ImageView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "Alipay"));
		ImageUtil.setImage(
				activity,
				alipayIcon,
				MResource.getIdByName(activity, "drawable",
						"new_aplay_select"));

		weixinIcon = (ImageView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "weixin"));
		ImageUtil.setImage(
				activity,
				weixinIcon,
				MResource.getIdByName(activity, "drawable",
						"new_weixin_noselect"));

		payMoneyText = (TextView) contentView.findViewById(MResource
				.getIdByName(activity, "id", "pay_money"));
		payButton = (Button) contentView.findViewById(MResource.getIdByName(
				activity, "id", "pay_button"));

		// The two title corners, the two method icons and the pay button all route to this view's
		// onClick; the check marks get no listener.
		titleLeftLayout.setOnClickListener(this);
		alipayIcon.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Clicks are told apart by comparing view ids, so each listened view needs a distinct id
		// in the layout.
		if (view.getId() == titleLeftLayout.getId()) {
			activity.finish();
		} else if (view.getId() == titleRightLayout.getId()) {
			activity.finish();
		} else if (view.getId() == alipayIcon.getId()) {
			// Re-clicking the method that is already selected does nothing, so the icons are
			// redrawn only on an actual change.
			if (!rmethod.equals("alipay")) {
				rmethod = "alipay";
				selectPaymentmethod(rmethod);
			}

		} else if (view.getId() == weixinIcon.getId()) {
			if (!rmethod.equals("weixin")) {
				rmethod = "weixin";
				selectPaymentmethod(rmethod);
			}

		} else if (view.getId() == payButton.getId()) {
			// The request needs the logged-in member id, so without a session user the user is
			// asked to log in again and nothing is sent.
			if(YTAppService.userInfo==null){
				Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
			}else{
				// The current rmethod is passed, so the method selected at the moment of the press
				// is the one ordered.
				submitPayCharge(activity,YTAppService.userInfo.mem_id, "" + calculation, rmethod,sendcode);
			}
		}
	}

	/**
	 * 选择支付方式
	 * 
	 * @param paymentmethod
	 */
	public void selectPaymentmethod(String paymentmethod) {
		// Each branch shows one check mark, hides the other, and swaps both icons between their
		// select and noselect drawables; any other string leaves the screen unchanged.
		if (paymentmethod.equals("alipay")) {

			alipaySelectIcon.setVisibility(View.VISIBLE);
			ImageUtil.setImage(
					activity,
					alipayIcon,
					MResource.getIdByName(activity, "drawable",
							"new_aplay_select"));

			weixinSelectIcon.setVisibility(View.GONE);
			ImageUtil.setImage(
					activity,
					weixinIcon,
					MResource.getIdByName(activity, "drawable",
							"new_weixin_noselect"));

		} else if (paymentmethod.equals("weixin")) {
			alipaySelectIcon.setVisibility(View.GONE);
			ImageUtil.setImage(
					activity,
					alipayIcon,
					MResource.getIdByName(activity, "drawable",
							"new_aplay_noselect"));

			weixinSelectIcon.setVisibility(View.VISIBLE);
			ImageUtil.setImage(
					activity,
					weixinIcon,
					MResource.getIdByName(activity, "drawable",
							"new_weixin_select"));

		}
	}
	
	/**
	 * 游戏内金额充值接口
	 * @param activity
	 * @param mem_id
	 * @param money
	 * @param rmethod
	 * @param sendcode
	 */
	public void submitPayCharge(final Activity activity, String mem_id,  final String money, String rmethod,String sendcode) {
		// An empty or missing member id stops here with a toast, before any request is made.
		if (!CommonUtil.isValid(mem_id)) {
			Toast.makeText(activity, "mem_id is null", Toast.LENGTH_SHORT).show();
			return;
		}
		// The method name is turned into the payment id that PayApi expects before the request
		// goes out.
		String rmethodId = PayApi.getFirstPayId(rmethod);
		PayApi.payGameProps(activity, mem_id,"" + money, rmethodId, sendcode,
				new InitCallback2() {
					@Override
					public void onInitSuccess(ResultCode resultCode) {
						// The data is read as a JSON object with the order id under "a" and the
						// payment info under "b"; a missing key leaves its value as an empty
						// string.
						String info = resultCode.data;
						if (CommonUtil.isValid(info)) {
							try {
								JSONObject jsonObject = new JSONObject(info);
								String orderId = "";
								String payInfo = "";
								if (jsonObject.has("a")) {
									orderId = jsonObject.getString("a");
								}
								if (jsonObject.has("b")) {
									payInfo = jsonObject.getString("b");
								}
								Logger.msg("SDK的===" + orderId + "__" + payInfo);
								// Key "b" is passed before key "a". The method is the one the order
								// was paid with, whatever is selected when the response arrives.
								PayResultHelper.launchPayment(activity, rmethod, payInfo, orderId, money);
								// Every path through this callback, including success, a parse
								// error, empty data and failure, ends by dismissing the loading
								// dialog.
								LoadingDialog.dismiss();
							} catch (JSONException e) {
								Log.e("catch", "err: ", e);
								LoadingDialog.dismiss();
							}

						} else {
							LoadingDialog.dismiss();
						}
						LoadingDialog.dismiss();

					}

					@Override
					public void onInitFail(ResultCode resultCode) {
						LoadingDialog.dismiss();
					}
				});

	}
}
