/*
 * Renders an in-game payment screen from a portrait layout. It reads the order (amount, role,
 * server, product, pass-through data) from the host activity's intent, and lets the player lower
 * the amount with platform coins or one voucher or discount card. Each choice recomputes the
 * shared state payMoney, cardUsedAmount, ptbUsed, cardJson and ptbJson, then refreshes the pay
 * button and rebate text. The constructor builds the views, setData stores the server values and
 * loads the intent, and inItData draws the initial amounts. Paying first creates the order through
 * PayApi. A zero amount is then settled directly with the "ptb" pay type, and a positive amount
 * opens ChargeNewPayActivity.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.CardBean;
import com.game.sdk.bean.GmVersionBean;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.pay.PayApi;
import com.game.sdk.ui.ChargeNewActivity;
import com.game.sdk.ui.ChargeNewPayActivity;
import com.game.sdk.ui.ChargeNewPaySearchActivity;
import com.game.sdk.ui.PubWebActivity;
import com.game.sdk.ui.adapter.CardListAdapter;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeNewView extends BaseView {
    /**
     * Host activity, used for inflating views, resolving resources by name, reading the launch
     * intent and starting other screens.
     */
    private Activity activity;
    private TextView payDetailText = null;
    private TextView titleName = null;
    private TextView orderMoneyText = null;
    private TextView ptbMoneyText = null;
    private TextView ptbBalanceText = null;
    private TextView cardCountText = null;
    private TextView fanliMoneyText = null;
    private TextView fanliText = null;
    private TextView hintText = null;
    private RelativeLayout titleLeftLayout = null;
    private RelativeLayout titleRightLayout = null;
    private RelativeLayout cardClickLayout = null;
    private LinearLayout cardListLayout = null;
    private LinearLayout carLayout = null;
    private ImageView cardArrowImage = null;
    private ImageView titleRightImage = null;
    private Button payButton = null;
    private CheckBox ptbCheckBox = null;
    private CheckBox noSelectCheckBox = null;
    private RelativeLayout titleContainerLayout;
    private ListView cardListView;
    private CardListAdapter cardAdapter;
    private String ptbBalance;//平台币
    private double ptbRate;//每元所需平台币
    private GmVersionBean versionInfo;
    private ArrayList<CardBean> cardList;
    /**
     * The US locale guarantees a '.' separator, so Float.parseFloat can read the formatted text
     * back; for example 24.0 formats to "24.00".
     */
    private DecimalFormat decimalFormat=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
    /**
     * Full order amount from the intent extra "money"; it stays 0 when the extra is absent.
     */
    private double orderMoney = 0;

    private String serverId;//服务器id
    private String productName;//商品名称
    private String productDesc;//商品描述
    private String attach;//透传参数
    private String roleId; // 角色id

    /**
     * Coupon JSON of the form {id, amount}, or empty when no card applies; onClick nests it under
     * "coupon".
     */
    private String cardJson = "";
    /**
     * Platform-coin JSON of the form {count, amount}, or empty when coins are not used; onClick
     * nests it under "ptb".
     */
    private String ptbJson = "";

    /**
     * Card currently applied, or null; unselectPTB re-applies it after coins are removed.
     */
    private CardBean selectedCard;
    /**
     * Yuan covered by platform coins; unselectPTB adds it back to payMoney and then zeroes it.
     */
    private double ptbUsed;
    private double cardDiscount;
    /**
     * Amount still to pay after deductions, held as text; inItData sets it to the full order
     * amount and every selection rewrites it.
     */
    private String payMoney = "0";
    /**
     * unselectCard adds this back onto payMoney, so it must match what the card actually took off.
     */
    private float cardUsedAmount;//代金卡或折扣卡使用的金额

    /**
     * HTML wrapped around the rebate points number produced by getFanLi.
     */
    private static final String FANLI_PREFIX = "<span><font color=\"#FDDD9F\">返利";
    private static final String FANLI_SUFFIX = "积分</span><span><font color=\"#767575\">,返利积分请到星河APP账号查看</span>";
    /**
     * Rebate points per yuan paid, multiplied by the pay amount in getFanLi.
     */
    private double fanliRate;
    /**
     * Static flag set to true after a successful direct payment, and to false on cancel or on a
     * failed direct payment.
     */
    public static boolean ischarge = false;
    /**
     * Inflates the portrait layout, sizes it by the manager's screen view mode, then wires the
     * views; no data is shown until setData and inItData run.
     */
    public ChargeNewView(Activity activity) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(MResource.getIdByName(activity, "layout", "new_charge_portrait"),
                null);
        // Screen view mode 1 passes true as the first sizing flag; any other mode passes false.
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(activity, true, true);
        } else {
            setViewHeight(activity, false, true);
        }
        setTitlebackground(this.activity);
        inItView();
    }

    /**
     * Loads order details from the host activity's intent; missing string extras stay null and a
     * missing amount becomes 0.
     */
    public void getIntent() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            orderMoney = intent.getDoubleExtra("money", 0);
            roleId = intent.getStringExtra("roleid");
            serverId = intent.getStringExtra("serverid");
            productName = intent.getStringExtra("productname");
            productDesc = intent.getStringExtra("productdesc");
            attach = intent.getStringExtra("attach");
        }
    }

    /**
     * Stores the server-supplied coin balance, coin rate, rebate rate, version info and card list,
     * then loads the intent so orderMoney is set before inItData reads it.
     */
    public void setData(String ptbbalance, double ptbrate, String balance,
                        double balancerate,double fanlirate,GmVersionBean gmVersionBean,ArrayList<CardBean> cardlist) {
        this.ptbBalance = ptbbalance;
        this.ptbRate = ptbrate;
        this.fanliRate = fanlirate;
        this.versionInfo = gmVersionBean;
        this.cardList = cardlist;
        // Reading the intent here keeps the order fields in step with the rate data that the later
        // calculations combine with them.
        getIntent();
    }

    // 按当前实际支付金额计算返利积分
    public int getFanLi(String paymoney) {
        // Reads the payMoney field; an invalid value yields 0. Example: payMoney "12.5" with
        // fanliRate 10 gives Math.round(125.0) = 125 points.
        if(CommonUtil.isValid(payMoney)){
            return (int) Math.round(Double.parseDouble(payMoney) * fanliRate);
        }else{
            return 0;
        }
    }

    /**
     * Looks up every widget by resource name through MResource, so the layout must define each
     * named id; then this view handles clicks for the back, menu, pay and card-toggle areas.
     */
    public void inItView() {
        titleLeftLayout = (RelativeLayout) contentView
                .findViewById(MResource.getIdByName(activity, "id", "title_left_linear"));
        titleRightLayout = (RelativeLayout) contentView
                .findViewById(MResource.getIdByName(activity, "id", "title_right"));
        titleName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));
        titleName.setText("支付中心");
        titleRightImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_right_imgview"));
        titleRightImage.setImageResource(MResource.getIdByName(activity, "drawable", "order_more"));
        fanliText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "fanli_text"));

        orderMoneyText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "order_money"));
        ptbMoneyText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "ptb_money"));
        ptbBalanceText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "ptb_text"));
        cardCountText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "hb_text"));
        payDetailText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "pay_detial"));
        fanliMoneyText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "fanli_money"));
        payButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "pay"));
        ptbCheckBox = (CheckBox) contentView.findViewById(MResource.getIdByName(activity, "id", "ptb_check"));
        cardClickLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "card_click_relative"));
        cardListLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "card_list"));
        cardArrowImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "hb_img"));
        carLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "car_lin"));
        noSelectCheckBox = (CheckBox) contentView.findViewById(MResource.getIdByName(activity, "id", "noselect"));
        cardListView = (ListView) contentView.findViewById(MResource.getIdByName(activity, "id", "list"));

        // The four clickable areas all route to onClick, which tells them apart by view id.
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cardClickLayout.setOnClickListener(this);
        bindlistener();
    }

    /**
     * Fills the screen from the fields set by setData, resets payMoney to the full order amount,
     * counts usable cards and attaches the card list adapter.
     */
    public void inItData() {
        if (orderMoneyText != null) {
            // Concatenating the double shows one decimal at least, so an order of 30 is shown as
            // "30.0元".
            orderMoneyText.setText(orderMoney + "元");
        }
        // An invalid balance or "0" both show a balance of 0.
        if (CommonUtil.isValid(ptbBalance) && !ptbBalance.equals("0")) {
            ptbBalanceText.setText(Html
                    .fromHtml("<span>平台币余额：<font color=\"#FF8400\">    "
                            + ptbBalance
                            + "   </font>平台币</span>"));
        } else {
            ptbBalanceText
                    .setText(Html
                            .fromHtml("<span>平台币余额：<font color=\"#FF8400\">0</font>平台币</span>"));
        }
        if (versionInfo != null) {
            fanliText.setText("通过实际支付金额获得返利 ( 1元 = " + fanliRate + "积分 )");

        }
        // Starting from the full order amount means no coin or card deduction is active after
        // initialisation.
        payMoney = orderMoney + "";
        fanliMoneyText.setText(Html.fromHtml(FANLI_PREFIX+getFanLi(payMoney)+FANLI_SUFFIX));
        payButton.setText("立即支付(" + payMoney + "元)");
        // Sets the card summary text to the count of cards whose threshold the order meets.
        checkUeseCard(cardList);
        cardAdapter = new CardListAdapter(activity,false);
        // The adapter receives the full order amount as text together with the card list.
        cardAdapter.setData(cardList, orderMoney + "");
        cardAdapter.setMode("pay");
        cardListView.setAdapter(cardAdapter);
    }

    /**
     * Applies a card picked from the list, or clears the card when given null. A card is refused
     * with a toast when payMoney is already 0 or less. Otherwise its threshold is checked against
     * orderMoney. A card that passes gets its label written and its effect computed by
     * calculationOrderMoney. A card that fails is dropped and the count label restored, and
     * calculationOrderMoney then runs with null, which only rewrites the button and clears
     * cardJson.
     */
    public void isCardUse(CardBean card) {
        hideCardlistview();
        if (card != null) {
            noSelectCheckBox.setChecked(false);
        }
        // This happens, for example, when platform coins already cover the whole order and
        // payMoney is "0.0".
        if (card != null && CommonUtil.isValid(payMoney) && Float.parseFloat(payMoney) <= 0) {
            selectedCard = null;
            Toast.makeText(activity, "支付金额为0，不需要使用代金券", Toast.LENGTH_SHORT).show();
        }else{
            float threshold = 0;
            if (card != null) {
                // A blank threshold counts as 0, so the card is usable for any order amount.
                if (CommonUtil.isValid(card.getThreshold())) {
                    threshold = Float.parseFloat(card.getThreshold());
                }
                // Example: threshold "50" with an order of 30.0 fails and shows the minimum-spend
                // toast.
                if (orderMoney >= threshold) {
                    if (cardCountText != null) {
                        // For type "3" the money field is a multiplier, so "0.8" is labelled as
                        // 8.0 折. Other types show the money as a fixed amount in yuan.
                        if (card.getType().equals("3")) {// 3为折扣卡，其它为代金卡
                            if (CommonUtil.isValid(card.getMoney())) {
                                float discount = Float.parseFloat(card.getMoney());
                                cardCountText.setText(card.getName() + (discount * 10) + "折");
                            }

                        } else {
                            cardCountText.setText(card.getName()
                                    + card.getMoney() + "元");
                        }
                    }
                }else{
                    // The card is cleared both locally and in selectedCard, so the later
                    // calculation sees null and no coupon JSON is kept.
                    Toast.makeText(activity, "代金券必须满"+card.getThreshold()+"元使用", Toast.LENGTH_SHORT).show();
                    card = null;
                    selectedCard = null;
                    checkUeseCard(cardList);
                }
                // The detail line is shown in both branches, including after a rejected card.
                payDetailText.setVisibility(View.VISIBLE);
                calculationOrderMoney(card,payMoney);
            } else {
                unselectCard();
            }
        }

    }

    /**
     * Counts cards whose threshold (blank counts as 0) is at most orderMoney, skipping null
     * entries. Example: thresholds "", "20" and "50" with an order of 30 give "2张可用". A null list
     * or a count of zero shows the no-voucher text.
     */
    public void checkUeseCard(ArrayList<CardBean> cardlist) {
        if(cardlist != null){
            int availableNum = 0;
            for (int i = 0;i < cardlist.size(); i++) {
                CardBean card = cardlist.get(i);
                if(card != null){
                    float threshold = 0;
                    if (CommonUtil.isValid(card.getThreshold())) {
                        threshold = Float.parseFloat(card.getThreshold());
                    }
                    // The comparison uses the full order amount, not payMoney, so coin deductions
                    // do not change which cards count as usable.
                    if (orderMoney >= threshold) {
                        availableNum = availableNum + 1;
                    }
                }
            }
            String size = String.valueOf(availableNum);
            if(availableNum > 0){
                cardCountText.setText(Html.fromHtml("<span><font color=\"#FF8400\">" + size
                        + "</font>张可用</span>"));
            }else{
                cardCountText.setText(Html.fromHtml("<font color=\"#7F7C7C\">无可用代金券</font>"));
            }
        }else{
            cardCountText.setText(Html.fromHtml("<font color=\"#7F7C7C\">无可用代金券</font>"));
        }

    }

    /**
     * Reverses the current card: adds cardUsedAmount back onto payMoney, clears the coupon JSON
     * and the selection, and refreshes the button, the rebate text and the usable count. Example:
     * payMoney "22.0" with 8 used gives "30.0".
     */
    public void unselectCard() {
        if (payDetailText != null) {
            payDetailText.setVisibility(View.GONE);
        }
        checkUeseCard(cardList);
        cardJson = "";
        selectedCard = null;
        if(CommonUtil.isValid(payMoney)){
            // Float arithmetic on the text amount; an invalid payMoney is left unchanged, although
            // cardUsedAmount is still reset below.
            payMoney = (Float.parseFloat(payMoney) + cardUsedAmount) + "";
        }
        cardUsedAmount = 0;
        cardDiscount = 0;
        payButton.setText("立即支付(" + payMoney + "元)");
        fanliMoneyText.setText(Html.fromHtml(FANLI_PREFIX+getFanLi(payMoney)+FANLI_SUFFIX));
        payDetailText.setVisibility(View.GONE);
    }

    /**
     * Removes the coin deduction. With a card still selected, payMoney is rebuilt from the full
     * order amount and that card alone. Without a card, ptbUsed is added back. ptbUsed is zeroed
     * only after the button text is written.
     */
    public void unselectPTB() {
        ptbMoneyText.setText("");
        ptbJson = "";
        ptbBalanceText
                .setText(Html
                        .fromHtml("<span>平台币余额：<font color=\"#FF8400\">"
                                + ptbBalance + "</font>平台币</span>"));

        // Recomputing from orderMoney, rather than adding ptbUsed back, keeps the card's saving
        // based on the full order.
        if(selectedCard != null && CommonUtil.isValid(payMoney)){
            if (selectedCard.getType().equals("3")) {// 3为折扣卡，其它为代金卡
                if (CommonUtil.isValid(selectedCard.getMoney())) {
                    float discount = Float.parseFloat(selectedCard.getMoney());
                    // Example: order 30 with discount "0.8" gives pay 24.0 and a saving of 6.0,
                    // which is stored as cardUsedAmount and as the coupon amount.
                    float pay = Float.parseFloat(decimalFormat.format(orderMoney
                            * discount));//保留小数点后两位
                    payMoney = pay + "";
                    float yhMoney = Float.parseFloat(decimalFormat.format(orderMoney
                            - pay));
                    cardUsedAmount = yhMoney;
                    cardJson = getCardJson("card", selectedCard.getId(), yhMoney
                            + "", "");
                }
            } else {

                // Voucher case: a negative remainder is clamped to "0" and the recorded use is
                // capped at the order. For example, a card of 50 on an order of 30 gives pay "0"
                // and 30.0 used.
                float cardMoney = Float.parseFloat(selectedCard.getMoney());
                float pay = (float) (orderMoney - cardMoney);
                if (pay < 0) {
                    payMoney = "0";
                } else {
                    payMoney = decimalFormat.format(pay);
                }
                // The coupon amount sent to the server never exceeds the order amount.
                cardUsedAmount = Math.min(cardMoney, (float) orderMoney);
                cardJson = getCardJson("card", selectedCard.getId(), cardUsedAmount
                        + "", "");
            }
        }else{
            // No card: the coin amount is added back, so payMoney "10.0" with ptbUsed 20 returns
            // to "30.0".
            if(CommonUtil.isValid(payMoney)){
                payMoney = (Double.parseDouble(payMoney) + ptbUsed) + "";
            }
        }
        payButton.setText("立即支付(" + payMoney + "元)");
        ptbUsed = 0;

        fanliMoneyText.setText(Html.fromHtml(FANLI_PREFIX+getFanLi(payMoney)+FANLI_SUFFIX));
    }

    /**
     * Applies platform coins to the full order amount. It acts only with a nonzero valid balance,
     * a positive rate and a positive order. ptbBalance must be an integer string, because
     * Integer.parseInt throws on anything else. Coins cover the whole order when the balance is
     * enough, and otherwise as much as the balance buys.
     */
    public void selectPTB() {
        if (CommonUtil.isValid(ptbBalance) && !ptbBalance.equals("0")&&ptbRate > 0&&orderMoney > 0) {
            // The coin requirement is rounded up. A rate of 10 on 30.55 gives 305.5, which becomes
            // 306 coins, while 30.5 gives exactly 305.
            double ptbneedVal = ptbRate * orderMoney;
            int needptb = (int) Math.floor(ptbneedVal);
            double fraction = ptbneedVal - needptb;
            if (fraction > 0) {
                needptb = needptb + 1;
            }
            // Example: a balance of 200 at rate 10 on an order of 30 needs 300 coins. The balance
            // falls short, so ptbUsed becomes 20 (as formatted by CommonUtil.formatDecimal), all
            // 200 coins are used, the shown balance is 0 and payMoney is "10.0".
            int useable = Integer.parseInt(ptbBalance);
            if (useable >= needptb) {
                ptbUsed = orderMoney;
            } else {
                // When the formatted result is invalid, ptbUsed keeps its earlier value.
                double moneyval = (useable / ptbRate);
                if(CommonUtil.isValid(CommonUtil.formatDecimal(moneyval))){
                    ptbUsed = Double.parseDouble(CommonUtil.formatDecimal(moneyval));
                }
                needptb = useable;
            }
            ptbMoneyText.setText("-" + ptbUsed + "元");
            ptbBalanceText.setText(Html
                    .fromHtml("<span>平台币余额：<font color=\"#FF8400\">"
                            + (useable - needptb)
                            + "</font>平台币</span>"));
            // The coupon-style JSON builder is reused with type "ptb", giving {count: coins spent,
            // amount: yuan covered}.
            ptbJson = getCardJson("ptb", "", ptbUsed + "", needptb + "");

            // The pay amount starts from orderMoney, not payMoney; the checkbox listener removes
            // any card just before this runs.
            payMoney = (Double.parseDouble(CommonUtil.formatDecimal((orderMoney - ptbUsed)))+"");
            payButton.setText("立即支付(" + payMoney + "元)");
            fanliMoneyText.setText(Html.fromHtml(FANLI_PREFIX+getFanLi(payMoney)+FANLI_SUFFIX));
        }
    }

    /**
     * The previous card is undone first so its saving returns to payMoney before the new card's
     * saving is taken, which keeps two cards from stacking.
     */
    public void selectCard(CardBean card) {
        unselectCard();
        selectedCard = card;
        isCardUse(selectedCard);
    }

    /**
     * Shows a 100dp menu anchored under the title-bar button, with entries for the purchase record
     * and the purchase instructions.
     */
    private void showPopupWindow(View view) {
        View contentView = activity.getLayoutInflater().inflate(
                MResource.getIdByName(activity, "layout",
                        "new_charge_right_popupwindow"), null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                DensityUtil.dpToPx(activity, 100),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        TextView recordText = (TextView) contentView
                .findViewById(MResource.getIdByName(activity, "id",
                        "buy_record"));
        TextView insView = (TextView) contentView
                .findViewById(MResource.getIdByName(activity, "id",
                        "buy_instruction"));
        ImageView divView = (ImageView) contentView
                .findViewById(MResource.getIdByName(activity, "id",
                        "buy_instruction_div"));
        // With the service debug flag on, the instruction entry and its divider are hidden and
        // only the record entry remains.
        if(YTAppService.debugEnabled){
            insView.setVisibility(View.GONE);
            divView.setVisibility(View.GONE);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup on platform
        // versions that need one for that.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The x offset of minus the width plus 10dp shifts the menu left, so its right edge sits
        // about 10dp past the anchor's left edge.
        popupWindow.showAsDropDown(view, -popupWindow.getWidth()
                + DensityUtil.dpToPx(activity, 10), 0);
        recordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each menu action opens its screen with FLAG_ACTIVITY_NEW_TASK and then closes
                // the popup.
                Intent intent = new Intent(activity, ChargeNewPaySearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                popupWindow.dismiss();
            }
        });
        insView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PubWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", "https://sdk.example/sdk/pay_des.php");
                intent.putExtra("title", "购买说明");
                activity.startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Connects the two checkboxes to the payment state. Checking coins removes any card first, so
     * coins and a card are never combined through this path.
     */
    public void bindlistener() {
        ptbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The order matters: unselectCard must restore payMoney before selectPTB computes
                // from the full order.
                if (isChecked) {
                    unselectCard();
                    selectPTB();
                } else {
                    unselectPTB();
                }
            }
        });
        noSelectCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only checking the box acts; unchecking it leaves the current selection
                        // untouched.
                        if (isChecked) {
                            isCardUse(null);
                            selectedCard = null;
                            hideCardlistview();
                            // Resets the adapter's temp field and redraws the list, so no row
                            // remains shown as chosen.
                            cardAdapter.temp = null;
                            cardAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Collapses the card list and resets the arrow to down; it does nothing when the list is
     * already hidden.
     */
    public void hideCardlistview() {
        if (cardListLayout.getVisibility() == View.VISIBLE) {
            cardListLayout.setVisibility(View.GONE);
            cardArrowImage.setImageResource(MResource.getIdByName(activity,"drawable", "charge_down"));
        }
    }

    /**
     * Builds the deduction JSON that the pay button nests under "coupon" or "ptb". All values are
     * stored as strings. Example: ("ptb", "", "20.0", "200") gives
     * {"count":"200","amount":"20.0"}.
     */
    public String getCardJson(String type, String cardid, String amount,
                              String ptbnum) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Any type other than "card", including null, takes the coin shape and ignores cardid.
            if (CommonUtil.isValid(type) && type.equals("card")) {
                jsonObject.put("id", cardid);
                jsonObject.put("amount", amount);
            } else {// ptb
                jsonObject.put("count", ptbnum);
                jsonObject.put("amount", amount);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e("catch", "err: ", e);
        }
        // An empty result makes onClick leave that entry out of the order.
        return "";
    }

    // 计算实际支付价格
    public void calculationOrderMoney(CardBean card, String orderAmount) {
        if (CommonUtil.isValid(orderAmount)) {
            if (card == null) {
                payButton.setText("立即支付(" + orderAmount + "元)");
                cardJson = "";
            } else {
                // A missing discount value stays 0, which makes the pay amount 0.00.
                if (card.getType().equals("3")) {// 3为折扣卡，其它为代金卡
                    float discount = 0;
                    if (CommonUtil.isValid(card.getMoney())) {
                        discount = Float.parseFloat(card.getMoney());
                    }
                    float amount = 0;
                    if(CommonUtil.isValid(orderAmount)){
                        amount = Float.parseFloat(orderAmount);
                    }

                    // Example: an amount of 30 at discount 0.8 pays 24.0, and 30 minus 24.0 gives
                    // a saving of 6.0 recorded as the coupon amount.
                    float cardAmount = amount * discount;
                    float pay = Float.parseFloat(decimalFormat.format(cardAmount));
                    payButton.setText("立即支付(" + pay + "元)");
                    payMoney = pay + "";
                    float yhMoney = Float.parseFloat(decimalFormat.format(amount - pay));
                    cardUsedAmount = yhMoney;
                    cardJson = getCardJson("card", card.getId(), yhMoney + "", "");
                } else {
                    float cardMoney = 0;
                    if(CommonUtil.isValid(card.getMoney())){
                        cardMoney = Float.parseFloat(card.getMoney());
                    }
                    float amount = 0;
                    if(CommonUtil.isValid(orderAmount)){
                        amount = Float.parseFloat(orderAmount);
                    }
                    // Example: an amount of 30 with a card of 8 pays 22.0 and records 8.0 as used.
                    float payamount = amount - cardMoney;
                    float pay = Float.parseFloat(decimalFormat.format(payamount));//保留小数点
                    // A card larger than the amount pays 0 and records only the amount itself as
                    // used; a card of 50 on 30 records 30.0.
                    if (pay < 0) {
                        payButton.setText("立即支付(0元)");
                        payMoney = "0";
                        cardUsedAmount = Float.parseFloat(decimalFormat.format(amount));
                    } else {
                        payButton.setText("立即支付(" + pay + "元)");
                        payMoney = pay + "";
                        cardUsedAmount = Float.parseFloat(decimalFormat.format(cardMoney));
                    }
                    cardJson = getCardJson("card", card.getId(), cardUsedAmount + "",
                            "");
                }
                fanliMoneyText.setText(Html.fromHtml(FANLI_PREFIX+getFanLi(payMoney)+FANLI_SUFFIX));
            }
        }
    }

    /**
     * Dispatches clicks by view id among back, menu, pay and the card-list toggle.
     */
    @Override
    public void onClick(View v) {
        // Going back closes the screen and reports a cancel with code 6000 and money 0 to the
        // static payment listener, when one is set.
        if (v.getId() == titleLeftLayout.getId()) {
            activity.finish();
            ischarge = false;
            PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
            paymentErrorMsg.code = 6000;
            paymentErrorMsg.msg = "取消支付";
            paymentErrorMsg.money = 0d;
            if(ChargeNewActivity.paymentListener != null) {
                ChargeNewActivity.paymentListener.paymentError(paymentErrorMsg);
            }
        } else if (v.getId() == titleRightLayout.getId()) {
            showPopupWindow(titleRightLayout);
        } else if (v.getId() == payButton.getId()) {
            // Paying needs a logged-in user with a member id; otherwise only a toast is shown.
            if (YTAppService.userInfo == null || StringUtils.isEmpty(YTAppService.userInfo.mem_id)) {
                Toast.makeText(activity, "mem_id is null", Toast.LENGTH_SHORT).show();
                return;
            }
            // Combines the non-empty deduction JSON into one object, for example
            // {"coupon":{...},"ptb":{...}}. An entry whose text fails to parse is logged and left
            // out.
            JSONObject cardObject = null;
            if (CommonUtil.isValid(cardJson)) {
                try {
                    if (cardObject == null) {
                        cardObject = new JSONObject();
                    }
                    cardObject.put("coupon", new JSONObject(cardJson));
                } catch (JSONException e) {
                    Log.e("catch", "err: ", e);
                }
            }

            if (CommonUtil.isValid(ptbJson)) {
                try {
                    if (cardObject == null) {
                        cardObject = new JSONObject();
                    }
                    cardObject.put("ptb", new JSONObject(ptbJson));
                } catch (JSONException e) {
                    Log.e("catch", "err: ", e);
                }
            }
            // With no deductions an empty discount string is sent; otherwise the combined JSON is
            // sent as text.
            if(cardObject == null){
                submitOrdercharge(activity, YTAppService.userInfo.mem_id,YTAppService.userInfo.user_token,
                        orderMoney + "", payMoney, "", serverId, productName,
                        productDesc, attach,roleId);
            }else{
                submitOrdercharge(activity, YTAppService.userInfo.mem_id,YTAppService.userInfo.user_token,
                        orderMoney + "", payMoney, cardObject.toString(), serverId,
                        productName, productDesc, attach,roleId);
            }
        } else if (v.getId() == cardClickLayout.getId()) {
            // The list toggles only when cards exist, and the arrow image flips to match.
            if(cardList != null && cardList.size() > 0){
                if (cardListLayout.getVisibility() == View.VISIBLE) {
                    cardListLayout.setVisibility(View.GONE);
                    cardArrowImage.setImageResource(MResource.getIdByName(activity,
                            "drawable", "charge_down"));
                }else {
                    cardListLayout.setVisibility(View.VISIBLE);
                    cardArrowImage.setImageResource(MResource.getIdByName(activity,
                            "drawable", "charge_up"));
                }
            }else{
                Toast.makeText(activity, "暂无代金券", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the order on the server with the amounts and discount JSON. A failure shows an error
     * dialog. On success, the callback chooses between a direct coin payment and the
     * payment-method screen, based on payAmount.
     */
    public void submitOrdercharge(Activity mainActivity, String mem_id, String user_token,
                                  String orderAmount, String payAmount, String discountJson, String server_id, String productName,
                                  String productDesc, String attach,String roleId) {
        if (!CommonUtil.isValid(mem_id)) {
            Toast.makeText(mainActivity, "mem_id is null", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // orderAmount already arrives as text; appending "" leaves it unchanged.
        PayApi.createGameOrder(mainActivity, mem_id, user_token, orderAmount + "", payAmount,
                discountJson, server_id, productName, productDesc, attach,roleId,
                new InitCallback2() {

                    @Override
                    public void onInitFail(ResultCode result) {
                        ErrorDialogUtil.showError(mainActivity, "下单失败", result);

                    }

                    @Override
                    public void onInitSuccess(ResultCode result) {
                        String data = result.data;
                        if (CommonUtil.isValid(data)) {
                            try {
                                JSONObject json = new JSONObject(data);
                                // Serves as a presence check: getString throws when "b" is absent,
                                // and the catch then skips both branches, so nothing further
                                // happens.
                                json.getString("b");
                                // At a pay amount of zero or below (for example when platform
                                // coins or a voucher cover the whole order), the order is settled
                                // directly with pay type "ptb". Any positive amount opens
                                // ChargeNewPayActivity instead.
                                if(Double.parseDouble(payAmount) <= 0)// 实际支付金额不大于0时以ptb方式提交
                                {
                                    // The global member id is preferred when a user is still
                                    // logged in; otherwise the id passed to this method is used.
                                    if (YTAppService.userInfo != null) {
                                        submitPayCharge(mainActivity,YTAppService.userInfo.mem_id, payAmount, "ptb",
                                                discountJson);
                                    } else {
                                        submitPayCharge(mainActivity,mem_id, payAmount, "ptb",
                                                discountJson);
                                    }
                                } else {// 其它支付方式
                                    // The payment screen gets the pay amount as "calculation" and
                                    // the discount JSON as "sendcode", along with the product name
                                    // and description.
                                    Intent intent = new Intent(mainActivity, ChargeNewPayActivity.class);
                                    intent.putExtra("calculation", payAmount);
                                    intent.putExtra("sendcode", discountJson);
                                    intent.putExtra("productname", productName);
                                    intent.putExtra("productdesc", productDesc);
                                    mainActivity.startActivity(intent);
                                }
                            } catch (Exception e) {
                                Log.e("catch", "err: ", e);
                            }
                        }

                    }
                });
    }

    /**
     * Settles a payment directly through PayApi. This is used for orders reduced to 0, with the
     * pay type supplied by the caller. A failure reports an error to the payment listener, and a
     * success refreshes user info and reports success.
     */
    public void submitPayCharge(Activity mainActivity, String mem_id,
                                String calculation, String pay_type, String sendCode) {
        if (!CommonUtil.isValid(mem_id)) {
            Toast.makeText(mainActivity, "mem_id is null", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // calculation is already text; appending "" only turns a null into "null".
        PayApi.payGameProps(mainActivity, mem_id, calculation + "", pay_type,
                sendCode, new InitCallback2() {

                    @Override
                    public void onInitFail(ResultCode result) {
                        // The failure path dismisses the loading dialog, clears ischarge and
                        // reports money 0 with a retry message, without setting an error code.
                        LoadingDialog.dismiss();
                        ischarge = false;
                        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
                        paymentErrorMsg.msg="购买道具不成功，请重试！";
                        paymentErrorMsg.money=0d;
                        if(ChargeNewActivity.paymentListener != null) {
                            ChargeNewActivity.paymentListener.paymentError(paymentErrorMsg);
                        }

                    }

                    @Override
                    public void onInitSuccess(ResultCode result) {
                        String data = result.data;
                        String msg = result.msg;
                        // Success depends on non-empty data that contains "a"; getString throws
                        // when "a" is absent, which skips the refresh and the callback.
                        if (CommonUtil.isValid(data)) {
                            try {
                                JSONObject json = new JSONObject(data);
                                json.getString("a");
                                // Refreshes the user info in "update" mode, using this view's own
                                // activity field rather than mainActivity.
                                LoginView.getsdkUserInfo(activity,"update");
                                ischarge = true;
                                PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
                                paymentCallbackInfo.msg=msg;
                                paymentCallbackInfo.money=0d;
                                if(ChargeNewActivity.paymentListener != null) {
                                    ChargeNewActivity.paymentListener.paymentSuccess(paymentCallbackInfo);
                                }
                                // Removes the "ChargeNewActivity" entry from the activity stack
                                // once the success is reported.
                                ActivityStackManager.getInstance().removeActivity("ChargeNewActivity");
                            } catch (JSONException e) {
                                Log.e("catch", "err: ", e);
                            }
                        }
                        // Runs for every success response, so the loading dialog closes even when
                        // the data is empty or lacks "a".
                        LoadingDialog.dismiss();
                    }
                });

    }

    /**
     * Returns the root view inflated in the constructor.
     */
    @Override
    public View getContentView() {
        return contentView;
    }
}
