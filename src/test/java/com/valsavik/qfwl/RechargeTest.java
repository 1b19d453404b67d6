/*
 * Covers the recharge flow for platform coins, from the recharge button on the "me" screen through
 * to the result screen. That includes the amount grid and the custom amount, vouchers that change
 * the price, the coin record with its pages, and each pay channel: SDK, web page and an external
 * app. Every test logs a new account in first, seeds vouchers, coins or pay ways into
 * PlatformStandIn, and then opens the screens. After paying, the helper result lets the main
 * looper's clock run until RechargeActivity finishes and returns the RechargeCallBackActivity it
 * started. The tests then check the screen against the last order PlatformStandIn recorded for the
 * user.
 */
package com.valsavik.qfwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.ui.CardActivity;
import com.game.sdk.ui.MeActivity;
import com.game.sdk.ui.PayAlipayWebActivity;
import com.game.sdk.ui.PayWxWebActivity;
import com.game.sdk.ui.RechargeActivity;
import com.game.sdk.ui.RechargeCallBackActivity;
import com.game.sdk.ui.RechargeRecordActivity;
import com.game.sdk.view.LoginView;
import com.switfpass.pay.activity.StandInPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.PlatformStandIn;

/** Recharge platform coins, vouchers, coin record, result screen, the pay channels. */
public class RechargeTest extends AppHarness {

    /**
     * The account name of the user logged in by login(); coinRecord() and the voucher and order
     * lookups all key on it.
     */
    private String user;

    /** Logs a new account in; vouchers, coins and pay ways are given after this, before the screens open. */
    private void login() {
        // Element 0 of the harness's answer is used as the account name.
        user = loggedInGame()[0];
    }

    /** MeView's recharge button -> the recharge screen, once info.php and the card list are in. */
    private RechargeActivity recharge() {
        click(me(), "me_Recharge");
        final RechargeActivity r = next(RechargeActivity.class);
        // The voucher line only shows its voucher text once the card list has loaded, so the
        // screen is ready to price.
        await(r, "card_name", "代金券");
        return r;
    }

    private static void await(final Activity a, final String id, final String part) {
        waitUntil(id + " showing " + part, new Callable<Boolean>() {
            public Boolean call() {
                return text(a, id).contains(part);
            }
        });
    }

    /** Taps an entry of the amount grid (0 = 30 ... 6 = 1000, 7 = other amount). */
    private static void pick(Activity r, int position) {
        GridView grid = (GridView) view(r, "money_gridview");
        // Clicks through the grid's item listener with a freshly built cell, just as a tap on the
        // cell would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    /** Opens the voucher list from the recharge screen and taps card number i. */
    private static CardActivity tapCard(Activity r, int i) {
        click(r, "orther_card");
        CardActivity cards = next(CardActivity.class);
        ListView list = (ListView) view(cards, "card_listview");
        // Taps the selecting part of the row built from the adapter.
        list.getAdapter().getView(i, null, list).findViewById(R.id.click_left).performClick();
        // Runs what the tap posted to the main looper, including the finish that closes the list
        // once a voucher is accepted.
        shadowOf(Looper.getMainLooper()).idle();
        return cards;
    }

    /** Waits (letting the clock run, for the channel's delayed answer) until the recharge screen closes. */
    private static RechargeCallBackActivity result(final Activity r) {
        waitUntil("the recharge screen to close", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll moves the main looper's clock forward by 200 ms, so delayed answers
                // from the channel are delivered.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return r.isFinishing();
            }
        });
        return next(RechargeCallBackActivity.class);
    }

    private static WebView webOf(Activity page) {
        // The pay pages put their WebView as the first child of web_lin.
        return (WebView) ((ViewGroup) view(page, "web_lin")).getChildAt(0);
    }

    @Test
    public void alipayRechargeOrdersTheAmountAndTheUnpaidAnswerShowsTheFailureScreen() {
        login();
        RechargeActivity r = recharge();
        // Grid position 2 is 100 yuan; at ten coins per yuan that is 1000 coins.
        pick(r, 2);
        assertTrue(text(r, "recharge_yuwan"), text(r, "recharge_yuwan").contains("1000平台币"));
        assertEquals("立即充值(100元)", text(r, "recharge_button"));
        click(r, "recharge_button");
        RechargeCallBackActivity done = result(r);
        // A status of 0 goes with the failure text on the result screen.
        assertEquals(0, done.getIntent().getIntExtra("status", -1));
        PlatformStandIn.Order order = lastOrder(user);
        assertEquals("100", order.amount);
        assertEquals("100", order.payMoney);
        // Payway "1" is expected for this default channel.
        assertEquals("1", order.payway);
        assertFalse(order.paid);
        // Nothing was paid, so no coins were credited.
        assertEquals(0, PlatformStandIn.account(user).coins);
        assertEquals(done.getString(R.string.recharge_fail), text(done, "defaul_text"));
        // On failure the result screen hides the record button and offers only a close button.
        assertEquals(View.GONE, view(done, "recharge_record").getVisibility());
        assertEquals("关闭页面", text(done, "recharge_back"));
        click(done, "recharge_back");
        assertTrue(done.isFinishing());
    }

    @Test
    public void aVoucherTappedInTheListIsAppliedAndDroppedBelowItsThreshold() {
        login();
        // A voucher of 20 off with a threshold of 50.
        PlatformStandIn.addCard(user, "1", "20", "50", "满减券");
        RechargeActivity r = recharge();
        assertEquals("点击使用代金券", text(r, "card_name"));
        pick(r, 2);
        CardActivity cards = tapCard(r, 0);
        assertTrue(cards.isFinishing());
        assertEquals("满减券20元", text(r, "card_name"));
        // 100 - 20 = 80.0; once a voucher is applied the price is shown with a decimal part.
        assertEquals("立即充值(80.0元)", text(r, "recharge_button"));
        // 30 is below the 50 threshold, so the voucher is dropped with a toast and the full 30 is
        // charged.
        pick(r, 0);
        waitForToast("代金券必须满50元使用");
        assertEquals("不使用代金券", text(r, "card_name"));
        assertEquals("立即充值(30元)", text(r, "recharge_button"));
        // Picking the same voucher again at 30 is refused, and the list stays open.
        cards = tapCard(r, 0);
        waitForToast("代金券不符合要求");
        assertFalse(cards.isFinishing());
        assertEquals("立即充值(30元)", text(r, "recharge_button"));
    }

    @Test
    public void discountAndPlainVouchersPriceTheOrderAndTheCouponGoesToThePlatform() {
        login();
        // Type 3 with value 0.8 and no threshold is shown as a discount of 8.0.
        PlatformStandIn.addCard(user, "3", "0.8", "0", "折扣券");
        String plain = PlatformStandIn.addCard(user, "1", "20", "100", "满减券");
        RechargeActivity r = recharge();
        pick(r, 2);
        tapCard(r, 0);
        assertEquals("折扣券8.0折", text(r, "card_name"));
        assertEquals("立即充值(80.0元)", text(r, "recharge_button"));
        pick(r, 3);
        // Grid position 3 is 200, and 200 * 0.8 = 160.0.
        assertEquals("立即充值(160.0元)", text(r, "recharge_button"));
        // The rebate points equal the amount paid.
        assertTrue(text(r, "recharge_fanlijifen"), text(r, "recharge_fanlijifen").contains("获得返利：160积分"));
        // Switching to the voucher of 20 off at a threshold of 100 on 200 gives 180.0 and 180
        // points.
        tapCard(r, 1);
        assertEquals("立即充值(180.0元)", text(r, "recharge_button"));
        assertTrue(text(r, "recharge_fanlijifen"), text(r, "recharge_fanlijifen").contains("获得返利：180积分"));
        click(r, "recharge_button");
        result(r);
        PlatformStandIn.Order order = lastOrder(user);
        // The order keeps the full amount and the reduced price separately, and sends the chosen
        // voucher's id as the coupon.
        assertEquals("200", order.amount);
        assertEquals("180.0", order.payMoney);
        assertEquals(plain, order.couponId);
        assertFalse(order.paid);
    }

    @Test
    public void aVoucherCoveringTheAmountSkipsTheChannelAndTheResultScreenOpensTheRecord() {
        login();
        // 50 off with no threshold is more than the default amount.
        PlatformStandIn.addCard(user, "1", "50", "0", "大额券");
        RechargeActivity r = recharge();
        tapCard(r, 0);
        // The default amount is fully covered, so the price shows 0 and not a negative figure.
        assertEquals("立即充值(0元)", text(r, "recharge_button"));
        click(r, "recharge_button");
        final RechargeCallBackActivity done = result(r);
        // Status 9000 goes with the success text and a visible record button.
        assertEquals(9000, done.getIntent().getIntExtra("status", -1));
        assertEquals(done.getString(R.string.recharge_ok), text(done, "defaul_text"));
        assertEquals(View.VISIBLE, view(done, "recharge_record").getVisibility());
        // 300 coins are credited, which is 30 at ten coins per yuan; the balance refreshes in the
        // background.
        waitUntil("the refreshed balance", new Callable<Boolean>() {
            public Boolean call() {
                return "300".equals(LoginView.getUserInfoBean().getRemain());
            }
        });
        click(done, "recharge_record");
        RechargeRecordActivity record = next(RechargeRecordActivity.class);
        final ListView list = (ListView) view(record, "lv_order_success");
        waitUntil("the recharge in the record", new Callable<Boolean>() {
            public Boolean call() {
                // More than one entry, because the footer is counted too.
                return list.getAdapter().getCount() > 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+ 300", ((TextView) row.findViewById(R.id.ptb)).getText().toString());
    }

    @Test
    public void myVouchersRowOnlyShowsTheCards() {
        login();
        PlatformStandIn.addCard(user, "1", "5", "0", "小额券");
        MeActivity me = me();
        // Reads the private fields through reflection, because the screen gives no signal when its
        // card list has loaded.
        final Object meView = ReflectionHelpers.getField(me, "meView");
        waitUntil("the card list", new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(meView, "cards") != null;
            }
        });
        // On the "me" screen, gift_rel is the row that opens the vouchers.
        click(me, "gift_rel");
        CardActivity cards = next(CardActivity.class);
        ListView list = (ListView) view(cards, "card_listview");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the value followed by the voucher's name.
        assertEquals("5元小额券", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.click_left).performClick();
        ((CheckBox) row.findViewById(R.id.itemcheck1)).setChecked(true);
        // Opened from the "me" screen, the list only displays the cards, so tapping and checking
        // one does not close it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cards.isFinishing());
    }

    /** Gives the user 12 coin grants and opens the coin record once its first page is in. */
    private RechargeRecordActivity coinRecord() {
        login();
        // Twelve grants of 1 to 12 coins.
        for (int i = 1; i <= 12; i++) {
            PlatformStandIn.creditCoins(user, i);
        }
        click(me(), "rechargerecord_rel");
        RechargeRecordActivity record = next(RechargeRecordActivity.class);
        final ListView list = (ListView) view(record, "lv_order_success");
        waitUntil("page 1", new Callable<Boolean>() {
            public Boolean call() {
                // Ten rows plus the footer.
                return list.getCount() == 11;
            }
        });
        return record;
    }

    private static void waitForPage2(final ListView list) {
        waitUntil("page 2", new Callable<Boolean>() {
            public Boolean call() {
                // Twelve entries make pages of 10 and 2, plus the footer: 13.
                return list.getCount() == 13;
            }
        });
        // A short page ends the list with the end-of-data footer.
        assertEquals("数据加载完成", ((TextView) list.getAdapter().getView(12, null, list)).getText().toString());
    }

    @Test
    public void coinRecordPagesOnScrollUntilAShortPage() {
        ListView list = (ListView) view(coinRecord(), "lv_order_success");
        // The newest grant, 12, comes first.
        assertEquals("+ 12", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ptb)).getText().toString());
        scrollToEnd(list);
        waitForPage2(list);
    }

    @Test
    public void aCoinRecordPageThatFailedIsAskedForAgainOnTheNextScroll() {
        final RechargeRecordActivity record = coinRecord();
        ListView list = (ListView) view(record, "lv_order_success");
        PlatformStandIn.Account account = PlatformStandIn.account(user);
        String token = account.token;
        // An invalid token makes the next page request fail.
        account.token = "expired";
        scrollToEnd(list);
        waitUntil("the failed page", new Callable<Boolean>() {
            public Boolean call() {
                // The failure shows the empty-state layout.
                return view(record, "default_lin").getVisibility() == View.VISIBLE;
            }
        });
        // With the token restored, the same page must be asked for again instead of being skipped.
        account.token = token;
        scrollToEnd(list);
        waitForPage2(list);
    }

    @Test
    public void theOtherAmountPickedAgainIsTheAmountCharged() {
        login();
        RechargeActivity r = recharge();
        // Position 7 is the custom amount; typing 66, leaving for position 0 and coming back must
        // keep 66.
        pick(r, 7);
        type(r, "money_edit", "66");
        pick(r, 0);
        pick(r, 7);
        click(r, "recharge_button");
        result(r);
        // Both the amount and the price must be the typed 66.
        assertEquals("66|66", lastOrder(user).amount + "|" + lastOrder(user).payMoney);
    }

    @Test
    public void aDiscountVoucherPricesTheRechargeWhereTheDecimalSeparatorIsAComma() {
        // In the German locale the default decimal separator is a comma; the test expects the
        // price still formatted with a dot. The locale is not restored in this test.
        Locale.setDefault(Locale.GERMANY);
        login();
        PlatformStandIn.addCard(user, "3", "0.8", "0", "折扣券");
        RechargeActivity r = recharge();
        pick(r, 2);
        tapCard(r, 0);
        // 100 * 0.8 = 80.0.
        assertEquals("立即充值(80.0元)", text(r, "recharge_button"));
    }

    @Test
    public void otherAmountChecksItsInput() {
        login();
        RechargeActivity r = recharge();
        // The custom-amount entry shows its input field.
        pick(r, 7);
        assertEquals(View.VISIBLE, view(r, "orther_money").getVisibility());
        // Paying with the field empty is refused with a toast.
        click(r, "recharge_button");
        waitForToast("请输入充值金额");
        // An amount too large is answered with the maximum-amount toast.
        type(r, "money_edit", "123456789");
        waitForToast("已是最大充值金额");
        type(r, "money_edit", "66");
        assertEquals("立即充值(66元)", text(r, "recharge_button"));
        // 66 yuan is 660 coins at ten per yuan.
        assertTrue(text(r, "recharge_yuwan"), text(r, "recharge_yuwan").contains("660平台币"));
        click(r, "recharge_button");
        result(r);
        assertEquals("66", lastOrder(user).amount);
    }

    @Test
    public void weChatNeedsTheAppThenIpayNowAnswersUnpaid() {
        login();
        // Sets the WeChat way to payway 10 through the SDK.
        PlatformStandIn.setPayway("b", "10", "sdk");
        RechargeActivity r = recharge();
        click(r, "weixin");
        assertEquals(View.VISIBLE, view(r, "weixin_select").getVisibility());
        // Without WeChat installed the payment is refused before anything is ordered.
        click(r, "recharge_button");
        waitForToast("没有安装好微信，亲");
        installWeChat();
        click(r, "recharge_button");
        assertEquals(0, result(r).getIntent().getIntExtra("status", -1));
        // The channel answers unpaid, shown as a toast with its message, and the result screen
        // shows status 0.
        waitForToast("not paid: billing stand-in");
        assertEquals("10", lastOrder(user).payway);
        assertFalse(lastOrder(user).paid);
    }

    @Test
    public void weChatBySwiftPassAnswersUnpaidThroughTheResultScreen() {
        login();
        // With no pay way set, the WeChat order is expected to use payway 8.
        installWeChat();
        RechargeActivity r = recharge();
        click(r, "weixin");
        click(r, "recharge_button");
        // The payment activity it starts answers back to the recharge screen.
        resultFrom(StandInPayActivity.class, r);
        assertEquals(0, result(r).getIntent().getIntExtra("status", -1));
        assertEquals("8", lastOrder(user).payway);
        assertFalse(lastOrder(user).paid);
    }

    @Test
    public void alipayWebPageQueriesTheOrderWhenItReturnsAndUnpaidFails() {
        login();
        // Sets the Alipay way to payway 5 as a web page.
        PlatformStandIn.setPayway("a", "5", "h5");
        RechargeActivity r = recharge();
        click(r, "recharge_button");
        PayAlipayWebActivity page = next(PayAlipayWebActivity.class);
        String orderId = lastOrder(user).id;
        WebView web = webOf(page);
        // The page loads the platform's pay page for the order just made.
        assertEquals("https://sdk.paysdk.example/sdk/order/pay_page.php?orderid=" + orderId, shadowOf(web).getLastLoadedUrl());
        // The return link with the app's scheme and the order id makes the page query the order.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "djsdk89://pay?orderid=" + orderId);
        assertEquals(0, result(r).getIntent().getIntExtra("status", -1));
        waitForToast("订单未支付");
        // Once the query answers unpaid, the page closes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void weChatWebPageQueriesOnReturnFromWeChatAndAPaidOrderSucceeds() {
        login();
        // Sets the WeChat way to payway 7 as a web page.
        PlatformStandIn.setPayway("b", "7", "h5");
        installWeChat();
        RechargeActivity r = recharge();
        click(r, "weixin");
        click(r, "recharge_button");
        PayWxWebActivity page = next(PayWxWebActivity.class);
        WebView web = webOf(page);
        // A weixin: link is not loaded in the page; it is started as an activity with the link as
        // its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepayid=1", wx.getDataString());
        // Marks the order paid before the user comes back from WeChat.
        assertTrue(PlatformStandIn.markPaid(lastOrder(user).id));
        // Pausing and resuming the page, as when returning from WeChat, triggers the order query.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(page);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(page);
        assertEquals(9000, result(r).getIntent().getIntExtra("status", -1));
        // The paid order credits 300 coins, 30 at ten coins per yuan.
        assertEquals(300, PlatformStandIn.account(user).coins);
    }
}
