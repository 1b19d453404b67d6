/*
 * Builds the screen shown after a recharge attempt: the constructor inflates the portrait layout
 * and sizes it from the SDK screen-view setting, inItView binds the widgets, and inItData fills
 * them from the launching activity's intent. The integer extra "status" picks the success or
 * failure look; on success a loading dialog opens and the user info is updated through
 * LoginView.getsdkUserInfo. The title areas and the back button remove the activity entry from
 * ActivityStackManager and hide the float window, while the record button opens
 * RechargeRecordActivity.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YTSDKManager;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.ui.RechargeRecordActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

public class RechargeCallbackView extends BaseView{
	private Activity activity;
	private RelativeLayout titleLayout,rechargeCallbackLayout;
	private RelativeLayout titleLeftLayout,titleRightLayout;
	private TextView titleView,defaultText;
	private ImageView defaultImage;
	private Button backButton,recordButton;
	private LinearLayout defaultLayout;
	
	
	/**
	 * Intent of the host activity, captured in the constructor so inItData can read its "status"
	 * extra.
	 */
	private Intent intent;
	public RechargeCallbackView(Activity activity){
		this.intent = activity.getIntent();
		this.activity = activity;
		layoutInflater =  (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = layoutInflater.inflate(MResource.getIdByName(activity, "layout", "new_recharge_callback_portrait"), null);
		// A screen-view value of 1 passes true as the first flag to setViewHeight, and any other
		// value passes false; the second flag is true here, while RechargeRecordView passes false.
		if(YTSDKManager.getInstance(activity).getScreenView() == 1){
			setViewHeight(this.activity,true,true);
		}else{
			setViewHeight(this.activity,false,true);
		}
		setTitlebackground(this.activity);
		// inItView must run before inItData, because inItData writes into the widget fields that
		// inItView looks up; reversing them would dereference null fields.
		inItView();
		inItData();
	}
	
	@Override
	public View getContentView() {
		return this.contentView;
	}
	
	public void inItData(){
		defaultLayout.setVisibility(View.VISIBLE);
		titleView.setText("充值结果");
		rechargeCallbackLayout.setVisibility(View.VISIBLE);
		// Only a status of exactly 9000 takes the success branch; a missing extra defaults to -1
		// and so falls into the failure branch.
		if(intent.getIntExtra("status",-1)==9000){
			defaultText.setText(MResource.getIdByName(activity, "string", "recharge_ok"));
			defaultImage.setImageResource(MResource.getIdByName(activity, "drawable", "rechargeok"));
			defaultText.setTextColor(activity.getResources().getColor(MResource.getIdByName(activity, "color", "red")));
			//刷新用户信息
			LoadingDialog.show(activity, "加载中...");
			LoginView.getsdkUserInfo(activity,"update");
		}else{
			defaultText.setText(MResource.getIdByName(activity, "string", "recharge_fail"));
			defaultImage.setImageResource(MResource.getIdByName(activity, "drawable", "rechargefail"));
			// On failure the record link is dropped from the layout and the back button is
			// relabeled, leaving one way out of the page.
			recordButton.setVisibility(View.GONE);
			backButton.setText("关闭页面");
		}
	}
	
	public void inItView(){
		titleLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "title_relat"));
		// Alpha 250 out of 255 leaves the title background almost opaque.
		titleLayout.getBackground().setAlpha(250);
		
		titleLeftLayout = (RelativeLayout)contentView.findViewById(MResource.getIdByName(activity, "id", "title_left_linear"));
		titleRightLayout = (RelativeLayout)contentView.findViewById(MResource.getIdByName(activity, "id", "title_right"));
		titleView = (TextView)contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));
		rechargeCallbackLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "recharge_callback_rel"));
		defaultText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "defaul_text"));
		backButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "recharge_back"));
		recordButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "recharge_record"));
		defaultLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "default_lin"));
		defaultImage =  (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "default_img"));
		
		// All four clickable views report to this view's onClick, which tells them apart by
		// comparing view ids.
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The title areas and the back button share one action: remove the activity entry by name
		// and hide the float window.
		if(v.getId() == titleLeftLayout.getId()){
			ActivityStackManager.getInstance().removeActivity("RechargeCallBackActivity");
			FloatWindowManager.getInstance(activity).hide(this.activity);
		}else if(v.getId() == titleRightLayout.getId()){
			ActivityStackManager.getInstance().removeActivity("RechargeCallBackActivity");
			FloatWindowManager.getInstance(activity).hide(this.activity);
		}else if(v.getId() == titleRightLayout.getId()){
			ActivityStackManager.getInstance().removeActivity("RechargeCallBackActivity");
			FloatWindowManager.getInstance(activity).hide(this.activity);
		}else if(v.getId() == backButton.getId()){
			ActivityStackManager.getInstance().removeActivity("RechargeCallBackActivity");
			FloatWindowManager.getInstance(activity).hide(this.activity);
		}else if(v.getId() == recordButton.getId()){
			// The record button also removes the entry but leaves the float window alone, then
			// starts the record screen with FLAG_ACTIVITY_NEW_TASK.
			ActivityStackManager.getInstance().removeActivity("RechargeCallBackActivity");
			Intent intent = new Intent(activity,RechargeRecordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
}
