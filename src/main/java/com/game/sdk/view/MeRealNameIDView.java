/*
 * Collects a real name and ID number and submits them with the stored user id and a phone number
 * through UserApi.verifyIdentity. The stored UserInfoBean is loaded from PreferencesUtil in
 * inItView. inItData then uses it to prefill the phone and pick the user id, so inItView must run
 * first. On success the entered name and ID are written back into the stored bean, the floating
 * window is removed, and the activity finishes. When the stored identity_switch is 2, both title
 * areas are hidden.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTAppService;
import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.UserInfoBean;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;
import com.game.sdk.util.PreferencesUtil;

/**
 * 实名认证-输入身份证和姓名
 *
 */
public class MeRealNameIDView extends BaseView {

    private Activity activity;

    /**
     * 顶部
     */
    private RelativeLayout titleLeftLayout, titleRightLayout;

    private TextView titleName;

    /**
     * 主界面
     */
    private LinearLayout nameLayout, idLayout, phoneLayout;

    private EditText nameEdit, idEdit, phoneEdit;

    private Button doneButton;

    /**
     * The stored user's id, or the empty string when no user info is saved; it is sent as is to
     * verifyIdentity.
     */
    private String userId;

    /**
     * Loaded in inItView and shared by inItData, the title setup and saveUserInfo; it stays null
     * when nothing is stored under YTAppService.userInfoKey.
     */
    private UserInfoBean userInfo;

    public MeRealNameIDView(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(MResource.getIdByName(activity, "layout", "new_realnameid_portrait"), null);
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(this.activity, true, true);

        } else {
            setViewHeight(this.activity, false, true);
        }
        setTitlebackground(this.activity);
        inItView();
        inItData();
    }

    /**
     * Checks run in order: name, then whether an ID is present, then its length. Only the length
     * is tested, so any 18 characters pass, and a 17-character entry shows "请输入正确的身份证号".
     */
    private boolean checkInput() {
        if (!CommonUtil.isValid(nameEdit.getText().toString())) {
            Toast.makeText(activity, "请填写姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!CommonUtil.isValid(idEdit.getText().toString())) {
            Toast.makeText(activity, "请填写身份证号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (idEdit.getText().toString().length() != 18) {
            Toast.makeText(activity, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void checkID(final Context context, String userId, String name, String id, String phone) {
        UserApi.verifyIdentity(context, userId, name, id, phone, new InitCallback2() {

            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // Every success step depends on a non-null result. The user info is saved before
                // the floating window is removed and the activity finishes.
                if (resultCode != null) {
                    LoadingDialog.dismiss();
                    Toast.makeText(context, resultCode.msg, Toast.LENGTH_SHORT).show();
                    saveUserInfo();
                    FloatWindowManager.getInstance(activity).removeFloatView(activity);
                    activity.finish();
                }
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                LoadingDialog.dismiss();
                ErrorDialogUtil.show(context, "实名制失败", resultCode);
            }
        });
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    public void inItData() {
        titleName.setText("实名认证");
        if (userInfo != null) {
            // The stored mobile prefills the phone field only when it is non-empty. Whatever the
            // field holds at submit time is sent, without validation.
            if (!TextUtils.isEmpty(userInfo.getMobile())) {
                phoneEdit.setText(userInfo.getMobile());
            }
            userId = userInfo.getId();
        } else {
            userId = "";
        }
    }

    public void inItView() {
        // Loaded first because the identity_switch check below and inItData both read userInfo.
        userInfo = (UserInfoBean) PreferencesUtil.get(activity, YTAppService.userInfoKey);
        titleLeftLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_left_linear"));
        titleRightLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_right"));
        titleName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));
        nameLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "linear_realname_name"));
        idLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "linear_realname_ID"));
        phoneLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "linear_realname_phone"));
        phoneEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "bind_phone_edit"));
        nameEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "realname_name"));
        idEdit = (EditText) contentView.findViewById(MResource.getIdByName(activity, "id", "realname_ID"));
        doneButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "realname_done"));
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // With identity_switch 2, both title areas become INVISIBLE, which keeps their space but
        // makes them untappable. That leaves the done button as the only on-screen control.
        if (userInfo != null && userInfo.getIdentity_switch() == 2) {
            titleLeftLayout.setVisibility(View.INVISIBLE);
            titleRightLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // The left area removes the activity through ActivityStackManager by its name string and
        // removes the floating window; it does not call finish here itself.
        if (v.getId() == titleLeftLayout.getId()) {
            ActivityStackManager.getInstance().removeActivity("MeRealNameIDActivity");
            FloatWindowManager.getInstance(activity).removeFloatView(activity);
        } else if (v.getId() == titleRightLayout.getId()) {
            activity.finish();
        } else if (v.getId() == doneButton.getId()) {
            if (checkInput()) {
                LoadingDialog.show(activity, "请稍后");
                checkID(activity, userId, nameEdit.getText().toString(), idEdit.getText().toString(),
                        phoneEdit.getText().toString());
            }
        }
    }

    /**
     * Copies the field contents as they stand when the success callback runs into the stored bean
     * and saves it under the same key. Nothing is saved when no user info was loaded.
     */
    public void saveUserInfo() {
        if (userInfo != null) {
            userInfo.setRealID(idEdit.getText().toString());
            userInfo.setRealName(nameEdit.getText().toString());
            PreferencesUtil.save(activity, userInfo, YTAppService.userInfoKey);
        }
    }
}
