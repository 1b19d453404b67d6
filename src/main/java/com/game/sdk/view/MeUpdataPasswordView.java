/*
 * Changes the account password. The user types the old password, a new one and a confirmation, and
 * onClick checks them locally before calling UserApi.updatePassword. A loading dialog covers the
 * request. On success the activity closes with the server's message as a toast. On failure an
 * error dialog is shown and the form stays open.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTSDKManager;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.MResource;

public class MeUpdataPasswordView extends BaseView {
    private RelativeLayout titleLeftLayout, titleRightLayout;

    private TextView titleText;

    private Activity activity;

    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    private Button submitButton;

    /**
     * The layout must be inflated first, because sizing, title styling and widget lookup all work
     * on contentView.
     */
    public MeUpdataPasswordView(Activity activity) {
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.contentView = layoutInflater.inflate(
                MResource.getIdByName(activity, "layout", "new_updatepassword_portrait"), null);

        // As in the sibling views, only the first setViewHeight flag depends on the reported
        // orientation.
        if (YTSDKManager.getInstance(this.activity).
                getScreenView() == Configuration.ORIENTATION_PORTRAIT) {
            setViewHeight(this.activity, true, true);
        } else {
            setViewHeight(this.activity, false, true);
        }
        setTitlebackground(this.activity);
        inItView();

        inItData();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Finds the three password fields and the submit button by resource name. Only the title areas
     * and the submit button get this view as their click listener.
     */
    public void inItView() {

        titleLeftLayout = (RelativeLayout) this.contentView.findViewById(MResource.getIdByName
                (this.activity, "id", "title_left_linear"));
        titleRightLayout = (RelativeLayout) this.contentView.findViewById(MResource.getIdByName
                (this.activity, "id", "title_right"));

        titleText = (TextView) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "title_name"));

        oldPasswordEdit = (EditText) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "oldpassword"));
        newPasswordEdit = (EditText) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "newpassword"));
        confirmPasswordEdit = (EditText) this.contentView.findViewById(MResource.getIdByName
                (this.activity, "id", "confirmpassword"));
        submitButton = (Button) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "update"));

        this.titleLeftLayout.setOnClickListener(this);
        this.titleRightLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    public void inItData() {
        this.titleText.setText("修改密码");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.titleLeftLayout.getId()) {
            // The left title area removes the activity by name and shows the float window. It does
            // not finish the activity.
            ActivityStackManager.getInstance().removeActivity("MeUpdatePasswordActivity");
            FloatWindowManager.getInstance(activity).showFloatWindow(activity);
        } else if (v.getId() == this.titleRightLayout.getId()) {
            this.activity.finish();
        } else if (v.getId() == submitButton.getId()) {

            // Nothing is sent unless every local check passes, and only then is the loading dialog
            // shown.
            if (checkPasswordInput()) {
                LoadingDialog.show(activity, "加载中...");
                updatePassword(activity, oldPasswordEdit.getText().toString(),
                        newPasswordEdit.getText().toString(),
                        confirmPasswordEdit.getText().toString());
            }
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing one shows its toast. The order is:
     * new password empty, shorter than 6, longer than 16, confirmation different, same as the old
     * one. For example, "abc12" (5 characters) stops at "too short". "abcdef" with confirmation
     * "abcdeg" stops at the mismatch. Lengths 6 to 16 inclusive are accepted. The old password
     * field is only compared here, never checked on its own.
     */
    private boolean checkPasswordInput() {
        boolean result = false;
        if (!CommonUtil.isValid(newPasswordEdit.getText().toString())) {
            Toast.makeText(activity, "请填写密码", Toast.LENGTH_SHORT).show();
        } else if (newPasswordEdit.getText().toString().length() < 6) {
            Toast.makeText(activity, "密码太短,至少6位", Toast.LENGTH_SHORT).show();
        } else if (newPasswordEdit.getText().toString().length() > 16) {
            Toast.makeText(activity, "密码太长,最多16位", Toast.LENGTH_SHORT).show();
        } else if (!newPasswordEdit.getText().
                toString().equals(confirmPasswordEdit.getText().toString())) {
            Toast.makeText(activity, "确认密码与新密码不一致", Toast.LENGTH_SHORT).show();
        } else if (newPasswordEdit.getText().
                toString().equals(oldPasswordEdit.getText().toString())) {
            Toast.makeText(activity, "新密码不能与旧密码一样", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Only the old and new passwords are passed to UserApi.updatePassword. The result arrives in
     * the callback.
     */
    public void updatePassword(final Context context, String old_password, String new_password,
                               String confirm_password) {
        UserApi.updatePassword(context, old_password,
                new_password, new InitCallback2() {

                    @Override
                    public void onInitSuccess(ResultCode result) {
                        // The success steps run only for a non-null result. The float window is
                        // shown again before the activity finishes. The toast shows the server's
                        // own message text.
                        if (result != null) {
                            LoadingDialog.dismiss();
                            FloatWindowManager.getInstance(activity).showFloatWindow(activity);
                            activity.finish();
                            Toast.makeText(context, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onInitFail(ResultCode result) {
                        // On failure the error dialog is shown first, then the loading dialog is
                        // dismissed, and the user stays on the form.
                        ErrorDialogUtil.show(activity, "修改失败", result);
                        LoadingDialog.dismiss();
                    }
                });

    }
}
