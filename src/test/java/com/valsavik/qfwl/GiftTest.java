/*
 * Drives the gift screens that open from the floating menu through Robolectric: the paged gift
 * list, claiming a code, the "my gifts" tab and the gift detail screen. Each test first seeds
 * gifts into PlatformStandIn, then logs in and opens the screen through AppHarness helpers. Most
 * results arrive on YTAppService.threadPool, so every check polls with waitUntil rather than
 * asserting at once. The private helpers at the end build rows straight from a list's adapter,
 * resolve view ids by name and read or clear the system clipboard, which a claim writes its code
 * to.
 */
package com.valsavik.qfwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.ui.FloatActivity;
import com.game.sdk.ui.GiftActivity;
import com.game.sdk.ui.MeGiftDetialActivity;
import com.game.sdk.util.MResource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import standin.PlatformStandIn;

/** Gifts from the floating menu: the list, claiming a code, my gifts, the gift detail. */
public class GiftTest extends AppHarness {

    /**
     * Thirty days ahead: 30 * 24 * 3600 * 1000 = 2,592,000,000 ms, which is more than
     * Integer.MAX_VALUE, so the 30L keeps the product in long arithmetic.
     */
    private static final long LATER = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
    /**
     * One day back, 86,400,000 ms, so a gift with this end time reads as expired.
     */
    private static final long EARLIER = System.currentTimeMillis() - 24L * 3600 * 1000;
    /**
     * The tests expect this text both as the toast after a claim and as the toast after a copy.
     */
    private static final String COPIED = "领取成功，礼包码已自动复制";

    @Test
    public void giftListLoadsPagesOfTenWithItsFooter() {
        // Twelve gifts make one full page of ten plus a second page of two.
        for (int i = 1; i <= 12; i++) {
            PlatformStandIn.addGift("礼包" + i, 5, "<b>内容" + i + "</b>", "", LATER);
        }
        loggedInGame();
        GiftActivity gifts = openGifts();
        // Page one holds ten gift rows, so the footer sits at adapter position 10.
        ListView list = rows(gifts, "listview", 10);
        assertEquals("礼包1", text(row(list, 0), "giftname"));
        assertEquals("内容1", text(row(list, 0), "giftdetial"));
        // After a full page the footer shows the loading text, because another page may follow.
        assertEquals("加载中...", ((TextView) row(list, 10)).getText().toString());
        // Reaching the footer asks for the next page.
        scrollToEnd(list);
        rows(gifts, "listview", 12);
        // Twelve gifts plus the footer make 13 entries.
        assertEquals(13, list.getCount());
        assertEquals("礼包12", text(row(list, 11), "giftname"));
        // The second page had fewer than ten rows, so the footer switches to the end-of-data text.
        assertEquals("数据加载完成", ((TextView) row(list, 12)).getText().toString());
    }

    @Test
    public void aSecondScrollToTheFooterWhileAPageLoadsKeepsThePagesInOrder() {
        for (int i = 1; i <= 25; i++) {
            PlatformStandIn.addGift("礼包" + i, 5, "内容", "", LATER);
        }
        loggedInGame();
        final GiftActivity gifts = openGifts();
        final ListView list = rows(gifts, "listview", 10);
        // The replies wait, then come last asked first, as a slow network may answer.
        final CountDownLatch held = new CountDownLatch(1);
        // One thread and an unbounded queue: while the latch task holds the thread, every page
        // request waits in the queue in order.
        ThreadPoolExecutor replies = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        // Occupies the only thread for up to 15 seconds, so the page requests cannot start yet.
        replies.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return held.await(15, TimeUnit.SECONDS);
            }
        });
        // The activity takes its worker from this shared static, so it is swapped for the held
        // pool here and restored in the finally block, keeping later tests off this pool.
        ExecutorService pool = YTAppService.threadPool;
        YTAppService.threadPool = replies;
        try {
            // Two scrolls to the footer while page two is still unanswered.
            scrollToEnd(list);
            scrollToEnd(list);
            // Moves the request at the head of the queue to its tail, so the later request runs
            // first once the thread is free.
            replies.getQueue().add(replies.getQueue().poll());
            held.countDown();
            // Waits only for page two's rows; whatever the out-of-order answers did, the checks
            // below require gifts 1 to 25 in order.
            rows(gifts, "listview", 20);
        } finally {
            YTAppService.threadPool = pool;
            replies.shutdown();
        }
        // One more scroll fetches whatever is still missing, up to the end-of-data footer.
        scrollToEnd(list);
        waitUntil("the end of the list", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) row(list, list.getCount() - 1)).getText().toString().equals("数据加载完成");
            }
        });
        // 25 gifts plus the footer.
        assertEquals(26, list.getCount());
        for (int i = 0; i < 25; i++) {
            assertEquals("礼包" + (i + 1), text(row(list, i), "giftname"));
        }
    }

    @Test
    public void aGiftPageAskedForOfflineIsAskedForAgainOnTheNextScroll() {
        for (int i = 1; i <= 15; i++) {
            PlatformStandIn.addGift("礼包" + i, 5, "内容", "", LATER);
        }
        loggedInGame();
        GiftActivity gifts = openGifts();
        ListView list = rows(gifts, "listview", 10);
        // Robolectric's shadow lets the test switch the reported network on and off.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) gifts.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) gifts.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, so the request made by the next scroll fails.
        network.setActiveNetworkInfo(null);
        scrollToEnd(list);
        network.setActiveNetworkInfo(online);
        // The scroll after the network returns must ask for the same page again.
        scrollToEnd(list);
        rows(gifts, "listview", 15);
        // Row 10 holding gift 11 shows that the page which failed was not skipped.
        assertEquals("礼包11", text(row(list, 10), "giftname"));
    }

    @Test
    public void claimingShowsCopiesAndAddsTheCodeToMyGifts() {
        PlatformStandIn.addGift("新手礼包", 5, "金币", "", LATER);
        loggedInGame();
        GiftActivity gifts = openGifts();
        final ListView list = rows(gifts, "listview", 1);
        // A gift that is still claimable shows the claim label on its button.
        assertEquals("领取", text(row(list, 0), "getgift"));
        row(list, 0).findViewById(id("getgift")).performClick();
        waitForToast(COPIED);
        // The label changes to the claimed text once the answer has come back.
        waitUntil("the claimed row", new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, 0), "getgift").equals("已领取");
            }
        });
        String code = clipboard();
        // A claimed code is expected to be "GC" followed by ten upper-case letters or digits.
        assertTrue(code, code.matches("GC[A-Z0-9]{10}"));
        // The "my gifts" list in the same activity also gets the claimed gift without reopening.
        ListView mine = rows(gifts, "rechargerecord_listview", 1);
        assertEquals("新手礼包", text(row(mine, 0), "giftname"));
        assertEquals("激活码：" + code, text(row(mine, 0), "giftcode"));
    }

    @Test
    public void myGiftsTabListsTheReceivedCodesAndCopiesThem() {
        PlatformStandIn.addGift("周礼包", 5, "钻石", "", LATER);
        PlatformStandIn.addGift("月礼包", 5, "钻石", "", LATER);
        loggedInGame();
        GiftActivity gifts = openGifts();
        // Claims row 1, the second gift.
        String code = claim(gifts, 1);
        // Reopening loads both lists again, so the "my gifts" row comes from the reload and not
        // from the local update after the claim.
        gifts = reopen(gifts);
        click(gifts, "megift_tab");
        // Switching tabs hides the gift list and shows the "my gifts" list.
        assertFalse(view(gifts, "listview").isShown());
        assertTrue(view(gifts, "rechargerecord_listview").isShown());
        ListView mine = rows(gifts, "rechargerecord_listview", 1);
        assertEquals("月礼包", text(row(mine, 0), "giftname"));
        assertEquals("激活码：" + code, text(row(mine, 0), "giftcode"));
        // Emptying the clipboard and resetting the toasts first means the checks below can only
        // pass from this copy, not from the earlier claim.
        setClipboard("");
        ShadowToast.reset();
        row(mine, 0).findViewById(id("giftcopy")).performClick();
        assertEquals(code, clipboard());
        assertTrue(ShadowToast.showedToast(COPIED));
        // Tapping the row itself opens the detail screen for that code.
        mine.performItemClick(row(mine, 0), 0, 0);
        MeGiftDetialActivity detail = next(MeGiftDetialActivity.class);
        assertEquals("月礼包", text(detail, "giftname"));
        assertEquals("激活码：" + code, text(detail, "giftcode"));
        // For a gift already claimed, the detail button offers copying rather than claiming.
        assertEquals("复制", text(detail, "giftcopy"));
    }

    @Test
    public void giftDetailShowsTheGiftAndClaimsItForBothLists() {
        PlatformStandIn.addGift("月卡礼包", 4, "金币", "", LATER);
        // Four left out of four, with HTML in the content and a two-line usage text.
        PlatformStandIn.addGift("周卡礼包", 4, "<b>钻石x10</b>", "第一步\n第二步", LATER);
        loggedInGame();
        final GiftActivity gifts = openGifts();
        final ListView list = rows(gifts, "listview", 2);
        row(list, 1).findViewById(id("item_relat")).performClick();
        final MeGiftDetialActivity detail = next(MeGiftDetialActivity.class);
        assertEquals("周卡礼包", text(detail, "giftname"));
        String time = text(detail, "gifttime");
        // The start time is any timestamp; the end time must be LATER in the default time zone.
        assertTrue(time, time.matches("兑换时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 到 "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(LATER))));
        // The bold tags are dropped and only the text is shown.
        assertEquals("钻石x10", text(detail, "gift_detial"));
        assertEquals("第一步\n第二步", text(detail, "gift_use"));
        // Four left of four: 4 / 4 = 100%, and the bar's progress holds the count left, 4.
        assertEquals("100%", text(detail, "item_gift_progress_size"));
        assertEquals(4, ((ProgressBar) view(detail, "item_gift_progressbar")).getProgress());
        // Unclaimed, so the code field shows only its prefix.
        assertEquals("激活码：", text(detail, "giftcode"));
        // The logo loads in the background, so the test waits until a bitmap is set.
        waitUntil("the logo", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) view(detail, "gift_img")).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals("领取", text(detail, "giftcopy"));
        // Claims from the detail screen; the button then changes to the copy label.
        click(detail, "giftcopy");
        waitUntil("the code", new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, "giftcopy").equals("复制");
            }
        });
        String code = clipboard();
        assertEquals("激活码：" + code, text(detail, "giftcode"));
        assertTrue(ShadowToast.showedToast(COPIED));
        // Only row 1 was claimed, so row 0 keeps its claimable label while row 1 changes in the
        // list behind the detail screen.
        assertEquals("领取", text(row(list, 0), "getgift"));
        assertEquals("已领取", text(row(list, 1), "getgift"));
        ListView mine = rows(gifts, "rechargerecord_listview", 1);
        assertEquals("激活码：" + code, text(row(mine, 0), "giftcode"));
        // With the clipboard emptied, the second tap on the button, now the copy button, must
        // write the same code again.
        setClipboard("");
        click(detail, "giftcopy");
        assertEquals(code, clipboard());
    }

    @Test
    public void rowStateIsClaimedThenSoldOutThenExpiredThenClaimable() {
        // The five gifts cover each state and each pair of clashing states.
        PlatformStandIn.addGift("可领", 5, "a", "", LATER);
        PlatformStandIn.addGift("领完", 0, "b", "", LATER);
        PlatformStandIn.addGift("过期", 5, "c", "", EARLIER);
        PlatformStandIn.addGift("领完又过期", 0, "d", "", EARLIER);
        PlatformStandIn.addGift("已领又领完", 1, "e", "", LATER);
        loggedInGame();
        GiftActivity gifts = openGifts();
        // Claiming row 4 takes its only remaining code, so afterwards it is both claimed and sold
        // out.
        String code = claim(gifts, 4);
        ListView list = rows(reopen(gifts), "listview", 5);
        // Precedence seen from the rows: claimed beats sold out (row 4), and sold out beats
        // expired (row 3).
        String[] labels = {"领取", "已领完", "已过期", "已领完", "已领取"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(text(row(list, i), "giftname"), labels[i], text(row(list, i), "getgift"));
        }
        setClipboard("");
        // On a claimed row the button copies the stored code again instead of claiming.
        row(list, 4).findViewById(id("getgift")).performClick();
        assertEquals(code, clipboard());
    }

    @Test
    public void noGiftsShowTheEmptyTextsAndAnEmptyNextPageEndsTheList() {
        loggedInGame();
        final GiftActivity gifts = openGifts();
        // With no gifts, the empty-state layout shows instead of rows.
        waitUntil("the empty texts", new Callable<Boolean>() {
            public Boolean call() {
                return view(gifts, "default_lin").isShown();
            }
        });
        assertEquals(gifts.getString(R.string.gift_nothing), text(gifts, "defaul_text"));
        click(gifts, "megift_tab");
        // Each tab has its own default_lin, and a lookup on the activity would find the gift
        // list's one first, so the lookup is scoped to the ancestor of the "my gifts" list.
        final View mine = (View) view(gifts, "rechargerecord_listview").getParent().getParent();
        waitUntil("my empty text", new Callable<Boolean>() {
            public Boolean call() {
                return mine.findViewById(id("default_lin")).isShown();
            }
        });
        assertEquals(gifts.getString(R.string.megift_nothing), text(mine, "defaul_text"));
        // Exactly ten gifts fill the first page, so the list cannot yet tell it has reached the
        // end.
        for (int i = 1; i <= 10; i++) {
            PlatformStandIn.addGift("礼包" + i, 5, "内容", "", LATER);
        }
        GiftActivity again = reopen(gifts);
        final ListView list = rows(again, "listview", 10);
        // A full page leaves the loading footer in place.
        assertEquals("加载中...", ((TextView) row(list, 10)).getText().toString());
        scrollToEnd(list);
        waitUntil("the end of the list", new Callable<Boolean>() {
            public Boolean call() {
                // The next page comes back empty, and that alone ends the list.
                return ((TextView) row(list, 10)).getText().toString().equals("数据加载完成");
            }
        });
        // Ten rows plus the footer; the empty page added no rows.
        assertEquals(11, list.getCount());
        // Having rows, the gift list no longer shows its empty state.
        assertFalse(view(again, "default_lin").isShown());
    }

    @Test
    public void aGiftWithNoneLeftShowsZeroPercentLeft() {
        PlatformStandIn.addGift("空", 0, "a", "", LATER);
        PlatformStandIn.addGift("唯一", 1, "b", "", LATER);
        PlatformStandIn.addGift("四份", 4, "c", "", LATER);
        loggedInGame();
        GiftActivity gifts = openGifts();
        claim(gifts, 1);
        claim(gifts, 2);
        ListView list = rows(reopen(gifts), "listview", 3);
        // For each row, the percentage left and the progress bar value. The single code gift after
        // a claim has 0 / 1 = 0%, and the four code gift after one claim has 3 / 4 = 75%, with
        // progress 3.
        String[][] left = {{"0%", "0"}, {"0%", "0"}, {"75%", "3"}};
        for (int i = 0; i < left.length; i++) {
            // Tapping the row body opens the detail screen for that gift.
            row(list, i).findViewById(id("item_relat")).performClick();
            MeGiftDetialActivity detail = next(MeGiftDetialActivity.class);
            assertEquals(text(detail, "giftname"), left[i][0], text(detail, "item_gift_progress_size"));
            assertEquals(Integer.parseInt(left[i][1]),
                    ((ProgressBar) view(detail, "item_gift_progressbar")).getProgress());
        }
    }

    private GiftActivity openGifts() {
        // The floating menu's gift entry opens GiftActivity.
        click(openMenu(), "gift_rel");
        return next(GiftActivity.class);
    }

    /** Back to the menu by the title bar, then into the gifts again (a fresh load). */
    private GiftActivity reopen(GiftActivity gifts) {
        click(gifts, "title_left_linear");
        click(next(FloatActivity.class), "gift_rel");
        return next(GiftActivity.class);
    }

    /** Taps "领取" in row i of the gift list and returns the code it copied. */
    private String claim(GiftActivity gifts, final int i) {
        // The row must be loaded before its button can be tapped.
        final ListView list = rows(gifts, "listview", i + 1);
        row(list, i).findViewById(id("getgift")).performClick();
        // The code is only on the clipboard once the label has changed to claimed.
        waitUntil("the code of row " + i, new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, i), "getgift").equals("已领取");
            }
        });
        return clipboard();
    }

    /** Waits for the list to hold at least this many rows (footer excluded). */
    private static ListView rows(Activity activity, String id, final int count) {
        // The id is resolved by name, so the same helper serves both lists and any other activity.
        final ListView list = (ListView) view(activity, id);
        waitUntil(count + " rows in " + id, new Callable<Boolean>() {
            public Boolean call() {
                // The adapter's count includes the footer view, so it is subtracted; the adapter
                // may be unset until the first answer arrives.
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getFooterViewsCount() >= count;
            }
        });
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to reuse, so it reflects the current
        // data even when that row is off screen, and taps on it reach the listeners that getView
        // attaches.
        return list.getAdapter().getView(position, null, list);
    }

    private static int id(String name) {
        // The ids are looked up by name at run time through MResource.
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    private static String text(View row, String name) {
        return ((TextView) row.findViewById(id(name))).getText().toString();
    }

    private static ClipboardManager clipboardManager() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static String clipboard() {
        // The text of the first item of the primary clip, turned into a String.
        return String.valueOf(clipboardManager().getPrimaryClip().getItemAt(0).getText());
    }

    private static void setClipboard(String text) {
        // Overwrites the clipboard so that a later read can only match a value written after this
        // call.
        clipboardManager().setPrimaryClip(ClipData.newPlainText("", text));
    }
}
