/*
 * Shows a paged list of records in a list view with a text footer. inItView binds the widgets and
 * installs the footer and scroll listener, then inItData attaches a PtbDetailAdapter, shows a
 * loading dialog and requests page 1 through PayApi.queryPtbRecord. Each response is parsed from
 * the JSON array under key "a" into MePTBBean objects, which setListView merges into the records
 * list. The fields page, loading and noMoreData are shared by the request callbacks and the scroll
 * listener: stopping the scroll at the bottom raises page and loads it, unless a load is running
 * or a short page has already arrived.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.MePTBBean;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.pay.PayApi;
import com.game.sdk.ui.adapter.PtbDetailAdapter;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordView extends BaseView{
	private RelativeLayout titleLayout;
	private RelativeLayout titleLeftLayout,titleRightLayout;
	private TextView titleView;
	private LinearLayout defaultLayout;
    private TextView defaultText;
	private Activity activity;
	
	private MyNoFocusListView orderListView;
	private TextView footerView;
	/**
	 * Holds every page loaded so far; the adapter is handed this same list after each merge.
	 */
	private List<MePTBBean> records = new ArrayList<MePTBBean>();
    private PtbDetailAdapter adapter;
    /**
     * One-based number of the page being requested or last requested.
     */
    private int page=1;
	/**
	 * A page returning fewer beans than this is taken as the last one.
	 */
	private static final int PAGE_SIZE = 10;
    /**
     * Set by onScroll and compared with the adapter's item count to detect that the list has
     * reached its bottom.
     */
    private int lastVisiblePosition=0,visibleCount;
    private boolean noMoreData=false;
    /**
     * True while a request is outstanding, so the scroll listener cannot start a second request
     * for the same page.
     */
    private boolean loading=false;
	
	public RechargeRecordView(Activity activity){
		this.activity=activity;
		layoutInflater =  (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "new_rechargerecord_portrait"), null);
		if(YTSDKManager.getInstance(activity).getScreenView() == 1){
			setViewHeight(this.activity,true,false);
		}else{
			setViewHeight(this.activity,false,false);
		}
		setTitlebackground(this.activity);
		inItView();
		inItData();
	}
	
	@Override
	public View getContentView() {
		return this.contentView;
	}
	
	public void getData(){
		// Set before the request and cleared at the start of both callbacks.
		loading=true;
		PayApi.queryPtbRecord(page,"1",activity,new InitCallback2() {
			
			@Override
			public void onInitSuccess(ResultCode resultCode) {
				loading=false;
				Logger.msg("平台币明细"+resultCode.data);
				// An invalid data string is handled like an empty result: the dialog closes and,
				// on page 1 only, the empty-state layout appears.
				if(CommonUtil.isValid(resultCode.data)){
					Gson gson=new Gson();
					List<MePTBBean> beans=new ArrayList<MePTBBean>();
					try {
						JSONObject json=new JSONObject(resultCode.data);
						JSONArray array=json.getJSONArray("a");
						for(int i=0;i<array.length();i++){
							// Each element is read back as a JSON string and mapped by Gson, so
							// its shape must match MePTBBean.
							String recordJson=array.getString(i);
							MePTBBean bean=gson.fromJson(recordJson, MePTBBean.class);
							beans.add(bean);
						}
						// Example: 7 beans sets noMoreData, so the footer shows the finished text
						// and no further page is requested; exactly 10 leaves it false, and the
						// next request may come back empty.
						if(beans.size()<PAGE_SIZE){
							noMoreData=true;
						}
						setListView(beans);
						LoadingDialog.dismiss();
					} catch (JSONException e) {
						Log.e("catch", "err: ", e);
						LoadingDialog.dismiss();
						if(page==1){
							defaultLayout.setVisibility(View.VISIBLE);
						}
					}
				}else{
					LoadingDialog.dismiss();
					if(page==1){
						defaultLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onInitFail(ResultCode resultCode) {
				loading=false;
				LoadingDialog.dismiss();
				// A failed request shows the empty state whatever the page. The page is rolled
				// back, so the next scroll to the bottom asks for it again.
				defaultLayout.setVisibility(View.VISIBLE);
				page--;
			}
		});
	
	}
	
	public void inItData(){
		titleView.setText("充值记录");
		defaultText.setText("额~ 暂无充值记录");
	
		// The adapter must exist before getData, because setListView calls setBeans on it; the
		// scroll listener also returns early while it is null.
		adapter = new PtbDetailAdapter(activity);
		orderListView.setAdapter(adapter);
		LoadingDialog.show(activity, "加载中...");
		getData();
		
	}
	
	public void inItView(){
		titleLeftLayout = (RelativeLayout)contentView.findViewById(MResource.getIdByName(activity, "id", "title_left_linear"));
		titleRightLayout = (RelativeLayout)contentView.findViewById(MResource.getIdByName(activity, "id", "title_right"));
		titleView = (TextView)contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));
		defaultText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "defaul_text"));
		defaultLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "default_lin"));
		
		// Hidden at start; it is shown when the first page is empty or unparsable, or when any
		// request fails.
		defaultLayout.setVisibility(View.GONE);
		
		orderListView = (MyNoFocusListView) contentView.findViewById(MResource.getIdByName(activity, "id", "lv_order_success"));

		// The footer is a plain TextView whose text reports load progress; setListView switches it
		// between a loading and a finished message.
		footerView = new TextView(activity);
		footerView.setBackgroundColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "white")));
		footerView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		footerView.setText("");
		footerView.setTextSize(12);
		footerView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Added here, before inItData calls setAdapter, as older ListView versions require. The
		// footer is a list row that the adapter's count does not include, which the bottom check
		// relies on.
		orderListView.addFooterView(footerView);

		orderListView.setOnScrollListener(new listOnScrollListener());
		
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == titleLeftLayout.getId()){
			ActivityStackManager.getInstance().removeActivity("RechargeRecordActivity");
			FloatWindowManager.getInstance(activity).hide(this.activity);
		}else if(v.getId() == titleRightLayout.getId()){
			// The right title area finishes the activity directly, whereas the left one removes
			// the stack entry and hides the float window.
			this.activity.finish();
		}
	}
	

	public void setListView(List<MePTBBean> beans) {
			
		// Page 1 replaces the list and later pages append to it; the incoming list is cleared
		// after copying, so callers must not reuse it.
		if (beans != null && beans.size() > 0) {
			if (page == 1) {
				records.clear();
				records.addAll(beans);
				beans.clear();
			} else {
				records.addAll(beans);
				beans.clear();
			}
			if (noMoreData) {
				footerView.setText("数据加载完成");
			} else {
				footerView.setText("加载中...");
			}
			adapter.setBeans(records);
			adapter.notifyDataSetChanged();
		} else {
			// An empty result on page 1 shows the empty state; on later pages it only marks the
			// footer as finished.
			if(page==1){
			defaultLayout.setVisibility(View.VISIBLE);
			}else{
				footerView.setText("数据加载完成");
			}
		}
		
	}

	private class listOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			visibleCount = visibleItemCount;
			// With first visible row 5 and 6 rows visible this gives 10, the footer's position
			// when the adapter holds 10 items.
			lastVisiblePosition = visibleCount + firstVisibleItem - 1;// 最后位置

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter == null) {
				return;
			}
			int itemCount = adapter.getCount();
			// 判断向下滚动
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisiblePosition == itemCount) {// 滑到底部滑动状态停止时执行
				if (!noMoreData && !loading) {
					page++;
					getData();
				} else if (noMoreData) {
					Logger.msg("充值记录,获取不到数据");
				}
			}
		}
	}

}
