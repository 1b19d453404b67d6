/*
 * Follows a payment the game page asks for through its AndroidWebView bridge. The pay centre opens
 * with the price, coin balance and rebate; the user may apply coins and a voucher; any remainder
 * goes to a channel screen; and the outcome returns to the game page as a javascript:onPaySuccess
 * or onPayError call. Each test logs in a new account, funds it on PlatformStandIn, then checks
 * both the page call and the order PlatformStandIn recorded. From the asserted amounts, 10 coins
 * count for 1 yuan: 100 coins less a 6.0 order leaves 40, and 30 coins leave 3.0 still to pay.
 */
package com.valsavik.qfwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sdk.AndroidToJs;
import com.game.sdk.ui.ChargeNewActivity;
import com.game.sdk.ui.ChargeNewPayActivity;
import com.game.sdk.ui.ChargeNewPaySearchActivity;
import com.game.sdk.ui.PayAlipayWebActivity;
import com.game.sdk.ui.PubWebActivity;
import com.game.sdk.util.MResource;
import com.switfpass.pay.activity.StandInPayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.concurrent.Callable;

import standin.PlatformStandIn;

/** Game payment: the page's bridge -> pay centre -> coins, vouchers, channels -> back to the page. */
public class GamePayTest extends AppHarness {

    /**
     * The account name of the current test's login, set by loggedInWith and used for lookups on
     * PlatformStandIn.
     */
    private String user;

    /** Logs in and gives the user these coins (the test's own call). */
    private void loggedInWith(int coins) {
        user = loggedInGame()[0];
        // A zero or negative amount skips the credit.
        if (coins > 0) {
            PlatformStandIn.creditCoins(user, coins);
        }
    }

    /** Asks to pay from the game page as the page does, and waits until the pay centre has loaded. */
    private ChargeNewActivity payFromPage(double money) {
        AndroidToJs bridge = (AndroidToJs) shadowOf(game.webView).getJavascriptInterface("AndroidWebView");
        // The role, server, product name and attach arguments come back on the recorded order as
        // role, server, productname and attach.
        bridge.pay(money, "role7", "s1", "钻石", "60钻石", "cp-42");
        final ChargeNewActivity centre = next(ChargeNewActivity.class);
        waitUntil("the pay centre's balances", new Callable<Boolean>() {
            public Boolean call() {
                // Both texts are filled from background requests, so the wait needs the balance
                // line and an amount on the pay button.
                return text(centre, "ptb_text").startsWith("平台币余额") && text(centre, "pay").contains("元");
            }
        });
        return centre;
    }

    /** Waits for the game page to be called back with javascript:<prefix>... and returns that call. */
    private String pageCall(final String prefix) {
        waitUntil("the page call " + prefix, new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a null URL into text, so the check just fails until a page
                // call arrives.
                return String.valueOf(shadowOf(game.webView).getLastLoadedUrl()).startsWith("javascript:" + prefix);
            }
        });
        // Only the last loaded URL is visible, so a later load would hide an earlier call.
        return shadowOf(game.webView).getLastLoadedUrl();
    }

    private static String text(View row, Activity activity, String id) {
        return ((TextView) row.findViewById(MResource.getIdByName(activity, "id", id))).getText().toString();
    }

    private static void menuItem(ChargeNewActivity centre, String id) {
        click(centre, "title_right");
        // title_right shows the menu as a PopupWindow, and the latest popup the application showed
        // is taken to be that menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(MResource.getIdByName(centre, "id", id)).performClick();
    }

    @Test
    public void payCallFromThePageOpensThePayCentreWithPriceBalanceAndRebate() {
        loggedInWith(25);
        ChargeNewActivity centre = payFromPage(6);
        assertEquals("6.0元", text(centre, "order_money"));
        assertEquals("立即支付(6.0元)", text(centre, "pay"));
        assertTrue(text(centre, "ptb_text"), text(centre, "ptb_text").contains("25"));
        // The rebate text is asserted whole, including its rate of 1 yuan to 1.0 points.
        assertEquals("通过实际支付金额获得返利 ( 1元 = 1.0积分 )", text(centre, "fanli_text"));
    }

    @Test
    public void coinsThatCoverTheOrderPayItAndTellThePage() {
        loggedInWith(100);
        ChargeNewActivity centre = payFromPage(6);
        click(centre, "ptb_check");
        // 100 coins cover the 6.0 order, so nothing is left to pay and no channel screen opens.
        assertEquals("立即支付(0.0元)", text(centre, "pay"));
        click(centre, "pay");
        assertEquals("javascript:onPaySuccess(\"支付成功\",0.0)", pageCall("onPay"));
        // 100 - 60 = 40: the order used 60 coins at 10 per yuan.
        assertEquals(40, PlatformStandIn.account(user).coins);
        PlatformStandIn.Order order = lastOrder(user);
        assertTrue(order.paid);
        // The fields are joined into one string so a single assertion shows every mismatch; payway
        // ptb is what a coin-only order records.
        assertEquals("ptb|6.0|钻石|role7|s1|cp-42", order.payway + "|" + order.amount + "|" + order.productname
                + "|" + order.role + "|" + order.server + "|" + order.attach);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void alipayAnswersUnpaidAndThePageGetsTheError() {
        loggedInWith(0);
        ChargeNewActivity centre = payFromPage(6);
        click(centre, "pay");
        ChargeNewPayActivity channels = next(ChargeNewPayActivity.class);
        assertEquals("6.0元", text(channels, "pay_money"));
        click(channels, "pay_button");
        String call = pageCall("onPay");
        // An unpaid answer from the channel reaches the page as code 6001.
        assertTrue(call, call.startsWith("javascript:onPayError(6001,"));
        assertFalse(lastOrder(user).paid);
        assertTrue(centre.isFinishing() && channels.isFinishing());
    }

    @Test
    public void weChatBySwiftPassAnswersUnpaidWithTheFailureDialog() {
        loggedInWith(0);
        installWeChat();
        click(payFromPage(6), "pay");
        ChargeNewPayActivity channels = next(ChargeNewPayActivity.class);
        click(channels, "weixin");
        click(channels, "pay_button");
        // The pay screen is built from its intent and its result handed back to the channel
        // screen, which then shows the failure dialog.
        resultFrom(StandInPayActivity.class, channels);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("支付失败|金额：6.0元", dialog.getTitle() + "|" + dialog.getMessage());
        // The order records payway "8" for this channel.
        assertEquals("8", lastOrder(user).payway);
        assertFalse(lastOrder(user).paid);
    }

    @Test
    public void backKeyCancelsWith6000() {
        loggedInWith(0);
        ChargeNewActivity centre = payFromPage(6);
        centre.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back in the pay centre sends code 6000 with amount 0.0.
        assertEquals("javascript:onPayError(6000,\"取消支付\",0.0)", pageCall("onPay"));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void h5PayPageOfAGameOrderReportsTheQueriedOrderToThePage() {
        loggedInWith(0);
        // With this setting the channel opens a web pay page for the order instead of answering
        // directly.
        PlatformStandIn.setPayway("a", "1", "h5");
        WebView web = h5PayPage();
        // The pay link makes the page query the order; while the order is unpaid, the page gets
        // code 0 with the order's 6.0.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "djsdk89://pay");
        assertEquals("javascript:onPayError(0,\"订单未支付\",6.0)", pageCall("onPay"));
        web = h5PayPage();
        // In the second round the new order is marked paid before the link, so the same query now
        // reports success.
        PlatformStandIn.markPaid(lastOrder(user).id);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "djsdk89://pay");
        assertEquals("javascript:onPaySuccess(\"支付成功\",6.0)", pageCall("onPaySuccess"));
    }

    /** Pays 6 yuan by Alipay set to "h5": the pay page of the new game order opens. */
    private WebView h5PayPage() {
        click(payFromPage(6), "pay");
        click(next(ChargeNewPayActivity.class), "pay_button");
        PayAlipayWebActivity page = next(PayAlipayWebActivity.class);
        assertEquals("game", page.getIntent().getStringExtra("orderType"));
        WebView web = (WebView) ((LinearLayout) view(page, "web_lin")).getChildAt(0);
        // The page URL ends with the id of the order just created.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("orderid=" + lastOrder(user).id));
        return web;
    }

    @Test
    public void purchaseRecordListsThePaidOrderAndTheMenuOpensTheInstructions() {
        loggedInWith(100);
        ChargeNewActivity centre = payFromPage(6);
        click(centre, "ptb_check");
        click(centre, "pay");
        pageCall("onPaySuccess");
        // A second order opens the centre again so its menu can reach the record, which lists the
        // first, paid order.
        centre = payFromPage(3);
        menuItem(centre, "buy_record");
        final ChargeNewPaySearchActivity record = next(ChargeNewPaySearchActivity.class);
        final ListView list = (ListView) view(record, "order_listview");
        waitUntil("the order in the record", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // The adapter builds the first row directly, independent of the ListView's own layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("钻石|6.0元|已支付|订单号：" + lastOrder(user).id, text(row, record, "order_name") + "|"
                + text(row, record, "order_money") + "|" + text(row, record, "order_status") + "|" + text(row, record, "order_id"));
        menuItem(centre, "buy_instruction");
        assertEquals("https://sdk.example/sdk/pay_des.php", next(PubWebActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void coinsThatFallShortAreAllUsedAndTheRestGoesToAChannel() {
        loggedInWith(30);
        ChargeNewActivity centre = payFromPage(6);
        click(centre, "ptb_check");
        // 30 coins count for 3.0 of the 6.0, and the balance line then shows 0 coins left.
        assertEquals("立即支付(3.0元)", text(centre, "pay"));
        assertTrue(text(centre, "ptb_text"), text(centre, "ptb_text").contains("：0平台币"));
        click(centre, "pay");
        ChargeNewPayActivity channels = next(ChargeNewPayActivity.class);
        assertEquals("3.0元", text(channels, "pay_money"));
        click(channels, "pay_button");
        pageCall("onPayError");
        PlatformStandIn.Order order = lastOrder(user);
        assertEquals("30 coins, 3.0 by channel 1", order.ptbCount + " coins, " + order.payMoney + " by channel " + order.payway);
        // The coins stay at 30 because the channel answered unpaid; ptbCount and payMoney record
        // the split of 30 coins and 3.0.
        assertEquals(30, PlatformStandIn.account(user).coins);
    }

    @Test
    public void coinsCountTheSameUnderACommaDecimalLocale() {
        // Under GERMANY the decimal separator is a comma, and coin counting and the price label
        // must come out the same.
        Locale.setDefault(Locale.GERMANY);
        loggedInWith(30);
        ChargeNewActivity centre = payFromPage(6);
        click(centre, "ptb_check");
        assertEquals("立即支付(3.0元)", text(centre, "pay"));
    }

    @Test
    public void aVoucherWithTheCoinsCoversTheRest() {
        loggedInWith(30);
        // With 30 coins covering 3.0 of the 6.0 order, the voucher must cover the remaining 3.0.
        PlatformStandIn.addCard(user, "1", "3", "5", "代金券");
        ChargeNewActivity centre = payFromPage(6);
        click(centre, "ptb_check");
        tapVoucher(centre);
        assertEquals("立即支付(0.0元)", text(centre, "pay"));
        click(centre, "pay");
        String call = pageCall("onPay");
        assertTrue(call, call.startsWith("javascript:onPaySuccess("));
        assertEquals(0, PlatformStandIn.account(user).coins);
        // The paid order carries a coupon id, and all 30 coins are spent.
        assertTrue(lastOrder(user).paid && !lastOrder(user).couponId.isEmpty());
    }

    /** Opens the pay centre's voucher list and taps its first voucher. */
    private static void tapVoucher(ChargeNewActivity centre) {
        click(centre, "card_click_relative");
        ListView list = (ListView) view(centre, "list");
        // The first row is built from the adapter and its click_left view tapped.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(MResource.getIdByName(centre, "id", "click_left")).performClick();
    }

    @Test
    public void aVoucherRefusedWithTheCoinsOnIsNotAppliedWhenTheCoinsAreUnchecked() {
        loggedInWith(30);
        PlatformStandIn.addCard(user, "1", "3", "6.3", "代金券");
        ChargeNewActivity centre = payFromPage(6.3);
        click(centre, "ptb_check");
        tapVoucher(centre);
        // The voucher is refused with a toast while coins are checked; unchecking them must not
        // apply it afterwards, so the full 6.3 goes to a channel and the order has no coupon.
        waitForToast("代金券必须满6.3元使用");
        click(centre, "ptb_check");
        assertEquals("立即支付(6.3元)", text(centre, "pay"));
        click(centre, "pay");
        click(next(ChargeNewPayActivity.class), "pay_button");
        pageCall("onPayError");
        assertEquals("", lastOrder(user).couponId);
    }

    @Test
    public void aVoucherLargerThanTheOrderAddsBackNoMoreThanTheOrderWhenCleared() {
        loggedInWith(30);
        PlatformStandIn.addCard(user, "1", "10", "0", "大额券");
        ChargeNewActivity centre = payFromPage(6);
        click(centre, "ptb_check");
        tapVoucher(centre);
        // Here the label reads 0元 rather than 0.0元, and the exact string is asserted.
        assertEquals("立即支付(0元)", text(centre, "pay"));
        click(centre, "ptb_check");
        click(centre, "card_click_relative");
        // noselect clears the voucher while coins are off, and the price returns to the order's
        // 6.0 rather than adding back the voucher's 10.
        click(centre, "noselect");
        assertEquals("立即支付(6.0元)", text(centre, "pay"));
    }

    @Test
    public void aDiscountVoucherPricesTheOrderWhereTheDecimalSeparatorIsAComma() {
        Locale.setDefault(Locale.GERMANY);
        loggedInWith(0);
        PlatformStandIn.addCard(user, "3", "0.8", "0", "折扣券");
        ChargeNewActivity centre = payFromPage(6);
        tapVoucher(centre);
        // 6 × 0.8 = 4.8, printed with a point even though the locale uses a comma.
        assertEquals("立即支付(4.8元)", text(centre, "pay"));
    }
}
