/*
 * Shows the account centre: the user's name, platform-coin balance, avatar, phone and real-name
 * status, an unread-message marker and the version string. The constructor inflates and sizes the
 * layout. It then runs inItView, which looks up widgets and registers this object as their click
 * listener, and then inItData, which fills those widgets. inItData also starts two asynchronous
 * requests: one fills the cards list, the other toggles the unread icon. onClick routes each row
 * to another screen and usually finishes the host activity. Choosing an avatar later comes back
 * through setPic, which uploads it and stores the returned URL in the cached user info.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.CardBean;
import com.game.sdk.bean.UserInfoBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.DataCallback;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.pay.CardRequester;
import com.game.sdk.ui.CardActivity;
import com.game.sdk.ui.MeRealNameIDActivity;
import com.game.sdk.ui.MeRealNameShowActivity;
import com.game.sdk.ui.MeUpdateCheckPhoneActivity;
import com.game.sdk.ui.MeUpdatePasswordActivity;
import com.game.sdk.ui.MeUpdatePhoneActivity;
import com.game.sdk.ui.RechargeActivity;
import com.game.sdk.ui.RechargeRecordActivity;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.ImageOptionsUtil;
import com.game.sdk.util.ImageUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeView extends BaseView {
    private RelativeLayout titleLeftLinear;
    private RelativeLayout titleRight;
    private TextView titleName;
    private RelativeLayout updatePhoneRel,updatePasswordRel,vipRel,messageRel,rechargeRecordRel,giftRel, rootLayout;
    private ImageView unreadIcon,realnameIcon;
    private Button rechargeButton;
    private TextView userName, balance, bindPhoneText,isRealname,versionInfo;
    private EditText userNameEdit;
    private TextView userUpdate;
    private ImageView userPic;
    private Activity activity;
    private Intent intent;
    /**
     * Cached user info read from LoginView in inItData; it can be null. onClick branches check it
     * before reading from it.
     */
    private UserInfoBean userInfo;
    /**
     * Replaced with a fresh list on each successful card response and passed to CardActivity when
     * the gift row is clicked. It stays null until the first success.
     */
    private ArrayList<CardBean> cards;

    public MeView(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(this.activity, "layout", "new_me_portrait"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1)
            setViewHeight(this.activity, true, true);
        else
            setViewHeight(this.activity, false, true);
        // inItView must run first, since inItData writes into the views it looks up.
        inItView();
        inItData();
        setTitlebackground(this.activity);
    }

    @Override
    public View getContentView() {
        return contentView;
    }
    
    /**
     * 我的礼品卡
     */
    public void getMyCard(final Context context) {
        // With no user info at all, the method does nothing, not even dismissing a dialog. With
        // user info but an invalid mem_id, it dismisses any loading dialog and asks the user to
        // log in again.
        if (YTAppService.userInfo != null) {
        	if (CommonUtil.isValid(YTAppService.userInfo.mem_id)) {
                // Sends the member id, user token and game id, with a label and four fixed
                // arguments passed through as given.
                CardRequester.requestCardList(YTAppService.userInfo.mem_id,
                        YTAppService.userInfo.user_token,
                        YTAppService.gameId, context, "获取用户代金券", "0", "0", "1",
                        "",new InitCallback2() {
                            @Override
                            public void onInitSuccess(ResultCode result) {
                                String json = result.data;
                                Logger.msg("可用的代金券");
                                if (CommonUtil.isValid(json)) {
                                    try {
                                        // The list is created before parsing. A JSONException
                                        // partway through therefore leaves only the cards parsed
                                        // before the bad element.
                                        cards = new ArrayList<>();
                                        Gson gson = new Gson();
                                        JSONArray array = new JSONArray(json);
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each array element is read as a string and mapped by
                                            // Gson onto CardBean, one object per element.
                                            String cardJSON = array.getString(i);
                                            CardBean card = gson
                                                    .fromJson(cardJSON,
                                                            CardBean.class);
                                            cards.add(card);
                                        }
                                    } catch (JSONException e) {
                                        Log.e("catch", "err: ", e);
                                    }

                                }
                                // The dialog is dismissed after parsing, whether or not the data
                                // held any cards.
                                LoadingDialog.dismiss();
                            }

                            @Override
                            public void onInitFail(ResultCode result) {
                                ErrorDialogUtil.showError(context, "", result);
                                try {
                                    // Dismissal on failure sits in its own try, so an exception
                                    // there is logged instead of propagating out of the callback.
                                    LoadingDialog.dismiss();
                                } catch (Exception e) {
                                    Logger.msg("关闭dialog失败");
                                }
                            }

                        });
			} else {
				LoadingDialog.dismiss();
				Toast.makeText(context, "请您重新登录", Toast.LENGTH_SHORT).show();
			}
        }

    }
    
    /**
     * 判断是否有未读消息
     */
    public void getUneadtidings(){
    	// Expects an array of objects. Only entries whose "type" is "system" affect the icon: a
    	// total above zero shows it, zero or less hides it. For [{"type":"system","total":2}] the
    	// icon becomes visible. If several "system" entries appear, the last one decides. Failures
    	// change nothing.
    	CmsApi.fetchUnreadTidings(activity, new DataCallback(){

			@Override
			public void onInitSuccess(ResultCode result) {
				if(result!=null){
					JSONArray array;
					try {
						array = new JSONArray(result.data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject json=array.getJSONObject(i);
							if(json.has("type")){
								if(json.getString("type").equals("system")){
									if(json.getInt("total")>0)
										unreadIcon.setVisibility(View.VISIBLE);
									else
										unreadIcon.setVisibility(View.GONE);
								}
							}
						}
					} catch (JSONException e) {
						Log.e("catch", "err: ", e);
					}
					
				}
			}

			@Override
			public void onInitFail(ResultCode result) {
				
			}
    		
    	});
    }

    public void inItData() {
        getMyCard(activity);
        // The phone label reads "更改手机" when a mobile is bound and "绑定手机" otherwise. The same
        // mobile check later decides which screen the phone row opens.
        userInfo = LoginView.getUserInfoBean();
        if (userInfo != null) {
            if (!CommonUtil.isValid(userInfo.getMobile())) {
                bindPhoneText.setText("绑定手机");
            } else {
                bindPhoneText.setText("更改手机");
            }
        }

        // A valid real ID hides the real-name prompt text and shows the verified icon instead.
        // Both stay clickable and lead to the same place.
        if (userInfo != null && CommonUtil.isValid(userInfo.getRealID())) {
            isRealname.setVisibility(View.GONE);
            realnameIcon.setVisibility(View.VISIBLE);
        }
        getUneadtidings();//判断是否有未读消息

        if (userInfo != null) {
            // The nickname is preferred; the username is the fallback when the nickname is
            // invalid.
            if (CommonUtil.isValid(userInfo.getNickname())) {
                userName.setText(userInfo.getNickname());
            } else {
                userName.setText(userInfo.getUsername());
            }

            // The balance is wrapped in a font tag and rendered by Html.fromHtml, so only the
            // number is orange: a remain of "120" shows as 余额：120 平台币. An invalid remain is shown
            // as 0.
            if (CommonUtil.isValid(userInfo.getRemain())) {
                String coin = "余额：<font color='#FF8400'>" + userInfo.getRemain()
                        + "</font> 平台币";
                balance.setText(Html.fromHtml(coin));
            }else{
            	String coin = "余额：<font color='#FF8400'>" + 0
                        + "</font> 平台币";
                balance.setText(Html.fromHtml(coin));
            }

            if (CommonUtil.isValid(userInfo.getAvatar())) {
                // ImageLoader fetches and sets the avatar asynchronously using the avatar display
                // options. If no avatar URL is valid, the layout's default image stays.
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
                        userPic, ImageOptionsUtil.getAvatarOptions(activity));
            }
        }

        // Shows "v", then gameVersion, then sdkVersion in parentheses.
        versionInfo.setText("v"+YTAppService.gameVersion+"("+YTAppService.sdkVersion+")");
    }

    public void inItView() {
        // Every view id, the layout and the title string are resolved by resource name through
        // MResource, not by generated R constants.
        titleLeftLinear = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_left_linear"));
        titleRight = (RelativeLayout) contentView.findViewById(MResource
                .getIdByName(activity, "id", "title_right"));
        titleName = (TextView) contentView
                .findViewById(MResource.getIdByName(activity, "id", "title_name"));
        titleName.setText(activity.getResources().getString(MResource.getIdByName(activity, "string", "user_me")));
        rechargeButton = (Button) contentView
                .findViewById(MResource.getIdByName(
                        activity, "id", "me_Recharge"));

        updatePhoneRel = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "updatephone_rel"));
        updatePasswordRel = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "updatepassword_rel"));
        vipRel = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "vip_rel"));
        messageRel = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "message_rel"));
        rechargeRecordRel = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "rechargerecord_rel"));
        giftRel = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "gift_rel"));
        unreadIcon = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id",
                "message_unreadtidings"));

        userName = (TextView) contentView
                .findViewById(MResource.getIdByName(activity, "id", "user_name"));
        balance = (TextView) contentView
                .findViewById(MResource.getIdByName(activity, "id", "yuwan"));
        userPic = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id",
                "user_pic"));
        userUpdate = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id",
                "user_update"));
        userNameEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id",
                "user_name_edit"));
        bindPhoneText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "bind_phone_text"));
        isRealname = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "is_realname"));
        realnameIcon = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "iv_realname"));
        versionInfo = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "version_info"));
        titleLeftLinear.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        updatePhoneRel.setOnClickListener(this);
        updatePasswordRel.setOnClickListener(this);
        vipRel.setOnClickListener(this);
        messageRel.setOnClickListener(this);
        rechargeRecordRel.setOnClickListener(this);
        giftRel.setOnClickListener(this);
        userPic.setOnClickListener(this);
        userUpdate.setOnClickListener(this);
        isRealname.setOnClickListener(this);
        realnameIcon.setOnClickListener(this);

        // The rename control is registered for clicks but hidden, and onClick has no branch for
        // it.
        userUpdate.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == titleLeftLinear.getId()) {
            Log.i("title_left_linear", "MEVIEW返回了");
            // Back drops this activity from the stack manager's record and returns to the floating
            // window's home page instead of only finishing.
            ActivityStackManager.getInstance().removeActivity("MeActivity");
            FloatWindowManager.getInstance(activity).backToHome(activity);
        } else if (view.getId() == rechargeButton.getId()) {
            intent = new Intent(activity, RechargeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else if (view.getId() == titleRight.getId()) {
            activity.finish();
        } else if (view.getId() == isRealname.getId()) {
            // When the user has a real ID, the real-name row opens the details screen with phone,
            // name and ID extras; otherwise it opens the ID entry screen. The icon and the VIP row
            // repeat this exact branch. With null user info, nothing happens.
            if (userInfo != null) {
                if (CommonUtil.isValid(userInfo.getRealID())) {
                    intent = new Intent(activity, MeRealNameShowActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("phone", userInfo.getMobile());
                    intent.putExtra("name", userInfo.getRealName());
                    intent.putExtra("id", userInfo.getRealID());
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, MeRealNameIDActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        } else if (view.getId() == realnameIcon.getId()) {
            if (userInfo != null) {
                if (CommonUtil.isValid(userInfo.getRealID())) {
                    intent = new Intent(activity, MeRealNameShowActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("phone", userInfo.getMobile());
                    intent.putExtra("name", userInfo.getRealName());
                    intent.putExtra("id", userInfo.getRealID());
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, MeRealNameIDActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        } else if (view.getId() == rechargeRecordRel.getId()) {
            intent = new Intent(activity, RechargeRecordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }else if(view.getId() == giftRel.getId()){
            intent = new Intent(activity, CardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("MY_CARD_ACTIVITY", true);
            // cards goes into the intent as a serializable extra; if the card request has not
            // succeeded yet, it is still null.
            intent.putExtra("list", cards);
            activity.startActivity(intent);
            activity.finish();
        }else if(view.getId() == messageRel.getId()){
        	// Opens the message list as a web page inside the floating window, passing the game id
        	// as a query parameter. This activity is not finished.
        	FloatWindowManager.getInstance(activity).openWebPage(activity,
        	        "https://sdk.platform.example/rewrite/sdkclient/app-message-list.html?gameid=" + YTAppService.gameId,
        	        "我的消息");
        } else if (view.getId() == vipRel.getId()) {
            if (userInfo != null) {
                if (CommonUtil.isValid(userInfo.getRealID())) {
                    intent = new Intent(activity, MeRealNameShowActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("phone", userInfo.getMobile());
                    intent.putExtra("name", userInfo.getRealName());
                    intent.putExtra("id", userInfo.getRealID());
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, MeRealNameIDActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        } else if (view.getId() == updatePasswordRel.getId()) {
            intent = new Intent(activity, MeUpdatePasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else if (view.getId() == updatePhoneRel.getId()) {
            if (userInfo != null) {
                // A bound mobile opens the check-phone screen, which reads the "phone" extra and
                // must verify it first. Without one, the user goes straight to the screen for
                // setting a new phone.
                if (CommonUtil.isValid(userInfo.getMobile())) {
                    intent = new Intent(activity, MeUpdateCheckPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("phone", userInfo.getMobile());
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    intent = new Intent(activity, MeUpdatePhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        } else if (view.getId() == userPic.getId()) {
            // Creates a blank bean so that userInfo is non-null when the upload succeeds, letting
            // the returned avatar URL be stored and saved.
            if (userInfo == null) {
                userInfo = new UserInfoBean();
            }
            ImageUtil.selectAvatar(activity);
        }
    }

    /**
     * The chosen image is shown right away when a drawable is given. The upload happens in every
     * case, even when the drawable is null.
     */
    public void setPic(BitmapDrawable drawable, String base64Data) {
        if (drawable != null) {
            userPic.setImageDrawable(drawable);
        }
        uploadUserPic(base64Data);
    }

    public void uploadUserPic(String base64Data) {
        UserApi.updateAvatar(activity, base64Data, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode result) {
                if (result != null) {

                    try {
                        // The response data is parsed as a JSON object. Only an "avatar" key
                        // updates the cached bean and saves it back through LoginView. The server
                        // message toast is shown even if parsing fails, and failures are ignored.
                        JSONObject json = new JSONObject(result.data);
                        if (json.has("avatar")) {
                            String url = json.getString("avatar");
                            if (userInfo != null) {
                                userInfo.setAvatar(url);
                                LoginView.saveUserInfoBean(userInfo);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("catch", "err: ", e);
                    }

                    Toast.makeText(activity, result.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onInitFail(ResultCode result) {

            }
        });
    }
}
