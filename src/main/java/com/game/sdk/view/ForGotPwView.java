/*
 * Builds the password-reset screen: the user enters a phone number, requests an SMS code, then
 * submits a new password twice along with that code. The constructor inflates the layout, sizes it
 * and binds the widgets, and onClick routes each button to its handler. get_MSG_Code asks UserApi
 * to send the code and, on success, starts the shared TimeCount, which disables the send button
 * until the countdown ends. forgetPassword checks the fields and then calls
 * UserApi.resetPwdByMobile. The AllCallback and the back listener are only attached once
 * setOnClick has been called.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.game.sdk.YTSDKManager;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.domain.AllCallback;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

public class ForGotPwView extends BaseView{
	public Activity activity;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button submitButton;
	private EditText codeEdit;
	private Button sendCodeButton;
	private EditText confirmPwdEdit;
	private LinearLayout backLayout;
	private RelativeLayout rootLayout;
	
	/**
	 * One timer serves the whole view: it runs for 45000 ms and ticks every 1000 ms, and each
	 * successful send restarts it with start().
	 */
	private TimeCount countDownTimer = new TimeCount(45000,1000);
	/**
	 * Stays null until setOnClick supplies it, so a successful reset only notifies a caller that
	 * has registered.
	 */
	private AllCallback resultCallback;
	
	public ForGotPwView(Activity activity){
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(MResource.getIdByName(activity, "layout", "sdk_forgot_pw"), null);
		// The only difference between the two branches is the second argument to setViewHeight:
		// true when getScreenView() returns 1, false otherwise.
		if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
			setViewHeight(activity, true, true);
		}else {
			setViewHeight(activity, false, true);
		}
		// bindViews has to run before the two setOnClickListener calls, because those buttons are
		// null until it assigns them.
		bindViews();
		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
	}
	
	private void bindViews(){
		rootLayout=(RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "root_relative"));
		// Tapping the empty background hides the soft keyboard by using the root layout's window
		// token.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((InputMethodManager) ForGotPwView.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
			}
		});
		codeEdit = (EditText) contentView.findViewById(MResource
				.getIdByName(activity, "id", "et_code"));
		usernameEdit = (EditText) contentView.findViewById(MResource
				.getIdByName(activity, "id", "et_username"));
		passwordEdit = (EditText) contentView.findViewById(MResource
				.getIdByName(activity, "id", "et_pwd"));
		confirmPwdEdit = (EditText) contentView.findViewById(MResource
				.getIdByName(activity, "id", "et_pwd2"));
		submitButton = (Button) contentView.findViewById(MResource.getIdByName(
				activity, "id", "btn_game_in"));
		sendCodeButton = (Button) contentView.findViewById(MResource
				.getIdByName(activity, "id", "btn_send_code"));
		backLayout =(LinearLayout) contentView.findViewById(MResource
				.getIdByName(activity, "id", "ll_back_user_login"));
	}
	/** 找回密码 方法
	 * @param username
	 * @param code
	 * @param resetpwd
	 */
	public void forgetPassword(final Context context, String username, String code,
			String resetpwd) {
		// Every check reads the EditText widgets directly rather than the parameters, and the
		// first failing check shows its toast and returns without any network call.
		if(!CommonUtil.isValid(usernameEdit.getText().toString())){
			Toast.makeText(activity, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtil.isValid(codeEdit.getText().toString())) {
			Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!CommonUtil.isValid(passwordEdit.getText().toString())){
			Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!CommonUtil.isValid(confirmPwdEdit.getText().toString())){
			Toast.makeText(activity, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The two password fields are compared exactly as typed, before any trimming, so "abc123 "
		// and "abc123" count as different.
		if (!passwordEdit.getText().toString()
				.equals(confirmPwdEdit.getText().toString())) {
			Toast.makeText(activity, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}

		// Length must be 6 to 16 characters inclusive: "12345" is rejected, while "123456" and a
		// 16-character value pass.
		if (!TextUtils.isEmpty(passwordEdit.getText().toString())
				&& passwordEdit.getText().toString().length() < 6) {
			Toast.makeText(activity, "密码太短，至少6位", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!TextUtils.isEmpty(passwordEdit.getText().toString())
				&& passwordEdit.getText().toString().length() > 16) {
			Toast.makeText(activity, "密码太长，最多16位", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The loading dialog stays on screen until one of the two callbacks below dismisses it; if
		// a callback gets a null result, the dialog is left showing.
		LoadingDialog.show(activity, "正在找回密码...");
		UserApi.resetPwdByMobile(context,username,resetpwd,code,new InitCallback2() {
			
			@Override
			public void onInitSuccess(ResultCode result) {
				if(result != null){
					LoadingDialog.dismiss();
					// The caller's AllCallback is notified before the result dialog appears, and
					// it receives null instead of the ResultCode.
					if(resultCallback != null){
						resultCallback.onAllResult(null);
					}
					ErrorDialogUtil.showResult(context, "修改成功", result);
				}
			}
			
			@Override
			public void onInitFail(ResultCode result) {
				if(result != null){
					LoadingDialog.dismiss();
					ErrorDialogUtil.showResult(context, "修改失败", result);
				}
			}
		});
		
	}
	@Override
	public View getContentView() {
		return contentView;
	}
	
	public void get_MSG_Code(final Context context, String type, String phone) {
		UserApi.sendSmsCode(context,phone,type,new InitCallback2() {
			
			@Override
			public void onInitSuccess(ResultCode code) {
				if (code != null) {
					// The countdown only starts when the success callback carries a non-null code,
					// but the dialog and message are shown either way.
					countDownTimer.start();
				}
				
				LoadingDialog.dismiss();
				ErrorDialogUtil.showResult(context, "发送成功，请耐心等待短信", code);
			}
			
			@Override
			public void onInitFail(ResultCode code) {
				LoadingDialog.dismiss();
				ErrorDialogUtil.showResult(context, "发送失败", code);
			}
		});
	}
	
	/**
	 * Drives the send button from the shared timer: on each tick it makes the button unclickable
	 * and shows the whole seconds left, for example 30500 ms gives "30秒"; when the timer finishes,
	 * the button becomes clickable again and reads "重新发送".
	 */
	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeButton.setText("重新发送");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
		
	}
	@Override
	public void onClick(View v) {
		// Buttons are matched by looking up their resource ids at click time; submit passes
		// trimmed values into forgetPassword, while that method's own checks read the untrimmed
		// fields.
		if (v.getId() == MResource.getIdByName(activity, "id", "btn_game_in")) {
			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			forgetPassword(activity,username,code,password);
		} else if (v.getId() == MResource.getIdByName(activity, "id",
				"btn_send_code")) {
			String phone = usernameEdit.getText().toString().trim();
			// Only a phone field that passes the validity check reaches get_MSG_Code, which is
			// always called with type "2".
			if (!CommonUtil.isValid(usernameEdit.getText().toString())) {
				Toast.makeText(activity, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else{
				get_MSG_Code(activity, "2", phone);
			}
		}
	}

	/**
	 * Has to be called after construction: it attaches the back handler to the back layout and
	 * stores the callback that forgetPassword notifies when a reset succeeds.
	 */
	public void setOnClick(View.OnClickListener listener, AllCallback allCallback) {
		this.backLayout.setOnClickListener(listener);
		this.resultCallback = allCallback;
	}
	
}
