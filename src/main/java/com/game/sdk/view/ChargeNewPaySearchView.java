/*
 * Pages through the user's orders for this game. The constructor builds a SimpleAdapter over the
 * orders list and, when a user is logged in, loads page 1; the scroll listener then loads each
 * following page. getData runs the blocking query on ThreadPoolManager and posts the reply to
 * showOrders on the UI thread. showOrders appends the rows, sets noMoreData and clears loading,
 * which keeps a second request from starting while one is in flight.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.cmsnet.OrderApi;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;
import com.game.sdk.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买记录: all the user's game orders (paystatus ""), paid or not, from payRecord.php, a page at a
 * time, loaded off the UI thread because OrderApi.queryPayRecord blocks. Answer: {"code":1,"data":
 * [{"orderid","productname","amount","paystatus" ("1" = paid),"create_time"}...]}; a page shorter
 * than PAGE_SIZE is the last.
 */
public class ChargeNewPaySearchView extends BaseView {
    /**
     * A reply with fewer rows than this ends paging.
     */
    private static final int PAGE_SIZE = 10;
    private Activity activity;
    private RelativeLayout titleLeftLayout, titleRightLayout;
    private TextView defaultText;
    /**
     * The adapter holds this same list, so new pages appear by adding rows here and calling
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> orders = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter adapter;
    private int page = 1;
    private boolean loading = false;
    private boolean noMoreData = false;

    public ChargeNewPaySearchView(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "sdk_pay_search"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(activity, true, false);
        } else {
            setViewHeight(activity, false, false);
        }
        setTitlebackground(activity);
        ((TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"))).setText("购买记录");
        titleLeftLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_left_linear"));
        titleRightLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_right"));
        defaultText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "defaul_text"));
        ListView orderListView = (ListView) contentView.findViewById(MResource.getIdByName(activity, "id", "order_listview"));
        // The keys map in order onto the five view ids, so "status" fills order_status. The
        // status, amount and orderid values are display text built in showOrders, not raw fields.
        adapter = new SimpleAdapter(activity, orders, MResource.getIdByName(activity, "layout", "sdk_pay_search_item"),
                new String[]{"productname", "amount", "status", "create_time", "orderid"},
                new int[]{MResource.getIdByName(activity, "id", "order_name"), MResource.getIdByName(activity, "id", "order_money"),
                        MResource.getIdByName(activity, "id", "order_status"), MResource.getIdByName(activity, "id", "order_time"),
                        MResource.getIdByName(activity, "id", "order_id")});
        orderListView.setAdapter(adapter);
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is in sight: ask for the next page
                if (!loading && !noMoreData && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    page++;
                    getData();
                }
            }
        });
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        // Without a logged-in user there is no mem_id or token, so the page stays empty and shows
        // its default text.
        if (YTAppService.userInfo != null) {
            getData();
        }
    }

    public void getData() {
        loading = true;
        LoadingDialog.show(activity, "加载中...");
        final String memId = YTAppService.userInfo.mem_id;
        final String token = YTAppService.userInfo.user_token;
        // The page number is copied so the background call sends the value that was current when
        // the request started.
        final int requested = page;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            public void run() {
                final String content = OrderApi.getInstance(activity).queryPayRecord(activity, memId, "",
                        YTAppService.gameId, requested, token);
                // The reply, which may be null, goes back to the UI thread because showOrders
                // touches views and the adapter.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showOrders(content);
                    }
                });
            }
        });
    }

    private void showOrders(String content) {
        LoadingDialog.dismiss();
        loading = false;
        JSONArray array = null;
        try {
            // A null or non-JSON reply throws here and is treated as an empty page; a code other
            // than 1 also leaves array null.
            JSONObject json = new JSONObject(content);
            if (json.optInt("code") == 1) {
                array = json.optJSONArray("data");
            }
        } catch (Exception e) {
            // no answer or not JSON: nothing more to show
        }
        int count = array == null ? 0 : array.length();
        for (int i = 0; i < count; i++) {
            JSONObject order = array.optJSONObject(i);
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("productname", order.optString("productname"));
            // Example: {"amount":"6","paystatus":"1","orderid":"A1"} becomes "6元", "已支付" and
            // "订单号：A1". Any paystatus other than "1" shows as unpaid.
            row.put("amount", order.optString("amount") + "元");
            row.put("status", "1".equals(order.optString("paystatus")) ? "已支付" : "未支付");
            row.put("create_time", order.optString("create_time"));
            row.put("orderid", "订单号：" + order.optString("orderid"));
            orders.add(row);
        }
        // A failed request gives a count of 0 and also ends paging. A full page of exactly 10
        // keeps paging on, and an empty next page then ends it.
        noMoreData = count < PAGE_SIZE;
        adapter.notifyDataSetChanged();
        defaultText.setVisibility(orders.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == titleLeftLayout.getId() || v.getId() == titleRightLayout.getId()) {
            activity.finish();
        }
    }
}
