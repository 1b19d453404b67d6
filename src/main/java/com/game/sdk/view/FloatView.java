/*
 * Builds the floating-menu panel, which shows the signed-in user's name, balance and avatar and
 * offers entries for the personal page, gifts, messages, guides and customer service. The
 * constructor inflates the layout, looks up the controls in inItView, then fills them in inItData.
 * inItData also starts a request whose callback may later reveal the unread-message badge. onClick
 * opens the chosen target either as an activity or as a web page through FloatWindowManager. After
 * every click it clears FloatActivity's static instance and removes that activity from
 * ActivityStackManager.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.UserInfoBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.DataCallback;
import com.game.sdk.ui.FloatActivity;
import com.game.sdk.ui.GiftActivity;
import com.game.sdk.ui.MeActivity;
import com.game.sdk.util.Logger;
import com.game.sdk.util.MResource;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.ImageOptionsUtil;
import com.game.sdk.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatView extends BaseView {
    private RelativeLayout layoutQuickMe;
    private ImageView mePic;
    private TextView meBalanceText;
    private TextView meUsernameText;
    private RelativeLayout meLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout giftLayout;
    private RelativeLayout strategyLayout;
    private RelativeLayout customerLayout;
    private RelativeLayout unboundLayout;
    private ImageView messageUnreadIcon;
    private Activity activity;
    /**
     * Saved user profile read from preferences. When nothing is stored it stays null, and the
     * name, balance and avatar views keep whatever the layout draws.
     */
    private UserInfoBean userInfo;

    public FloatView(Activity activity) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(MResource.getIdByName(activity,
                "layout", "float_dj_layout_portrait"), null);

        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(this.activity, true, true);
        } else {
            setViewHeight(this.activity, false, true);
        }
        // 初始化控件
        inItView();
        // inItData writes to views found in inItView, so this order is required.
        inItData();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * 获取未读消息
     */
    public void getUneadtidings() {
        // The callback arrives after the constructor has returned, so the badge may appear some
        // time after the panel is shown.
        CmsApi.fetchUnreadTidings(activity, new DataCallback() {

            @Override
            public void onInitSuccess(ResultCode resultCode) {
                if (resultCode != null) {
                    Logger.msg(resultCode.data);
                    try {
                        // The data is read as a JSON array of entries carrying "type" and "total".
                        // The badge is shown if any "system" entry has a total above 0, and it is
                        // never hidden here.
                        JSONArray entries = new JSONArray(resultCode.data);
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject entry = entries.getJSONObject(i);
                            if (entry.has("type")) {
                                // Because && short-circuits, "total" is read only for system
                                // entries. getInt throws JSONException when "total" is missing;
                                // the catch below then ends the loop, so later entries go
                                // unchecked.
                                if (entry.getString("type").equals("system") && entry.getInt("total") > 0) {
                                    if (messageUnreadIcon != null) {
                                        messageUnreadIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("catch", "err: ", e);
                    }
                }
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                if (resultCode != null) {
                    Logger.msg(resultCode.msg);
                }

            }
        });

    }

    /**
     * 初始化数据信息
     */
    public void inItData() {
        getUneadtidings();
        // The profile is read only when YTSDKManager.preferencesUtil has been set, though the read
        // itself goes through PreferencesUtil's static getObject.
        if (YTSDKManager.preferencesUtil != null) {
            userInfo = (UserInfoBean) PreferencesUtil.getObject(
                    activity, YTAppService.userInfoKey);
        }

        if (userInfo != null) {
            // The nickname is preferred; the username is shown when CommonUtil.isValid rejects the
            // nickname.
            if (CommonUtil.isValid(userInfo.getNickname())) {
                meUsernameText.setText(userInfo.getNickname());
            } else {
                meUsernameText.setText(userInfo.getUsername());
            }
            // The balance text is HTML, so the amount renders in orange; without a valid remain
            // value it shows 0.
            if (CommonUtil.isValid(userInfo.getRemain())) {
                meBalanceText.setText(Html.fromHtml("余额：" + "<font color='#FF8400'>" + userInfo.getRemain() + "</font> 平台币"));
            } else {
                meBalanceText.setText(Html.fromHtml("余额：" + "<font color='#FF8400'>" + 0 + "</font> 平台币"));
            }
            if (CommonUtil.isValid(userInfo.getAvatar())) {
                // Universal Image Loader fetches the avatar asynchronously using the shared avatar
                // display options; without a valid URL the layout's own image stays.
                ImageLoader.getInstance().displayImage(userInfo.getAvatar(), mePic, ImageOptionsUtil.getAvatarOptions(activity));
            }
        }
    }

    /**
     * 初始化控件
     */
    public void inItView() {
        layoutQuickMe = (RelativeLayout) contentView.findViewById(MResource.getIdByName(
                activity, "id", "ll_quick_me"));
        // Alpha 200 out of 255 leaves the header background partly see-through, and the header
        // itself is marked as not clickable.
        layoutQuickMe.getBackground().setAlpha(200);
        layoutQuickMe.setClickable(false);

        mePic = (ImageView) contentView.findViewById(MResource.getIdByName(activity,
                "id", "me_pic"));
        meBalanceText = (TextView) contentView.findViewById(MResource.getIdByName(
                activity, "id", "me_balance"));
        meUsernameText = (TextView) contentView.findViewById(MResource.getIdByName(
                activity, "id", "me_username"));

        meLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(
                activity, "id", "me_relative"));
        messageLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(
                activity, "id", "message_rel"));
        giftLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(
                activity, "id", "gift_rel"));
        strategyLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(
                activity, "id", "strategy_rel"));
        customerLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(
                activity, "id", "customer_rel"));
        messageUnreadIcon = (ImageView) contentView.findViewById(MResource.getIdByName(
                activity, "id", "message_unreadtidings"));
        // Five entries route their taps to onClick below.
        messageLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        strategyLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);
    }

    @SuppressWarnings("static-access")
    @Override
    public void onClick(View view) {
        if (meLayout != null && view.getId() == meLayout.getId()) {
            // The personal page and the gift page start as separate activities from the panel's
            // activity; the other entries open web pages inside FloatWindowManager.
            Intent intent = new Intent(activity, MeActivity.class);
            activity.startActivity(intent);
        } else if (giftLayout != null && view.getId() == giftLayout.getId()) {
            Intent intent = new Intent(activity, GiftActivity.class);
            activity.startActivity(intent);
        } else if (messageLayout != null && view.getId() == messageLayout.getId()) {
            // The message page passes YTAppService.gameId, the guide page YTAppService.appId.
            FloatWindowManager.getInstance(activity)
                    .showWebPage(activity,
                            "https://sdk.portal.example/rewrite/sdkclient/app-message-list.html?gameid=" + YTAppService.gameId,
                            "消息");
        } else if (strategyLayout != null && view.getId() == strategyLayout.getId()) {
            FloatWindowManager.getInstance(activity)
                    .showWebPage(activity,
                            "https://sdk.portal.example/rewrite/sdkclient/app-strategy-list.html?appid=" + YTAppService.appId,
                            "攻略");

        } else if (customerLayout != null && view.getId() == customerLayout.getId()) {
            // debugEnabled selects which customer-service page is loaded; both open under the same
            // title.
            if (YTAppService.debugEnabled) {
                FloatWindowManager.getInstance(activity)
                .showWebPage(activity,
                        "https://sdk.portal.example/rewrite/public/html/kefu/index.html",
                        "客服");
            } else {
                FloatWindowManager.getInstance(activity)
                .showWebPage(activity,
                        "https://sdk.portal.example/rewrite/sdkclient/app-service.html",
                        "客服");
            }

        } else if (unboundLayout != null && view.getId() == unboundLayout.getId()) {

        }
        // Runs after every click, including one that matched no branch: the static FloatActivity
        // reference is cleared, the stack manager is switched off and the "FloatActivity" entry is
        // removed from it.
        FloatActivity.instance = null;
        ActivityStackManager.enabled = false;
        ActivityStackManager.getInstance().removeActivity("FloatActivity");
    }

}
