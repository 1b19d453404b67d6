/*
 * Shows an account's completed real-name status with the name and ID masked. The values come from
 * the "name" and "id" extras of the host activity's intent. The constructor inflates and sizes the
 * layout, finds the widgets and fills them. The two title-bar areas handle taps.
 */
package com.game.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YTSDKManager;
import com.game.sdk.floatwindow.FloatWindowManager;
import com.game.sdk.util.ActivityStackManager;
import com.game.sdk.util.MResource;

public class MeRealNameShowView extends BaseView {
    private RelativeLayout titleLeftLayout, titleRightLayout;

    private TextView titleText, showTitleText, realNameText, idNumberText;

    private String realName, idNumber, nickname;

    private Activity activity;

    /**
     * Same build order as the other profile views: inflate, size by orientation, style the title,
     * find the widgets, then fill them.
     */
    public MeRealNameShowView(Activity activity) {
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.contentView = layoutInflater.inflate(
                MResource.getIdByName(activity, "layout", "new_realnameshow_portrait"), null);

        if (YTSDKManager.getInstance(activity).getScreenView()
                == Configuration.ORIENTATION_PORTRAIT) {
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

    public void inItView() {

        titleLeftLayout = (RelativeLayout) this.contentView.findViewById(MResource.getIdByName
                (this.activity, "id", "title_left_linear"));
        titleRightLayout = (RelativeLayout) this.contentView.findViewById(MResource.getIdByName
                (this.activity, "id", "title_right"));

        titleText = (TextView) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "title_name"));

        showTitleText = (TextView) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "realname_show_title"));
        // Each text starts as a single space, so a field stays blank when its extra is missing or
        // does not fit the masking rules below.
        showTitleText.setText(" ");

        realNameText = (TextView) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "realname_show_name"));
        realNameText.setText(" ");
        idNumberText = (TextView) this.contentView.findViewById(MResource.getIdByName(this
                .activity, "id", "realname_show_id"));
        idNumberText.setText(" ");

        this.titleLeftLayout.setOnClickListener(this);
        this.titleRightLayout.setOnClickListener(this);
    }

    /**
     * Sets the heading to "Your account is real-name verified". It then masks the name and ID if
     * they are present.
     */
    public void inItData() {

        showTitleText.setText("您的账号已实名");
        // A missing extra leaves realName untouched and the text blank. An empty string passes the
        // null check but is stopped by TextUtils.isEmpty.
        if (activity.getIntent().getStringExtra("name") != null) {
            realName = activity.getIntent().getStringExtra("name");
            if (!TextUtils.isEmpty(realName)) {

                // The default "*" also covers names longer than five characters, so a
                // six-character name shows only "*".
                String showName = "*";

                if (realName.length() == 1) {
                    showName = "*";
                } else if (realName.length() == 2) {
                    // For two to five characters, the first character is kept and every other
                    // character becomes a star. For example, "ABC" becomes "A**" and "ABCDE"
                    // becomes "A****".
                    showName = realName.substring(0, 1) + "*";
                } else if (realName.length() == 3) {
                    showName = realName.substring(0, 1) + "**";
                } else if (realName.length() == 4) {
                    showName = realName.substring(0, 1) + "***";
                } else if (realName.length() == 5) {
                    showName = realName.substring(0, 1) + "****";
                }

                realNameText.setText(showName);
            }
        }

        if (activity.getIntent().getStringExtra("id") != null) {
            idNumber = activity.getIntent().getStringExtra("id");
            if (!TextUtils.isEmpty(idNumber)) {
                // Only values of 18 or more characters are shown. The result keeps the first
                // character, writes 16 stars, then keeps the character at index 17. For an
                // 18-character value, the first and last characters stay visible. Any characters
                // after index 17 are dropped, and shorter values leave the text blank.
                if (idNumber.length() >= 18) {
                    String idNumberStr = idNumber.substring(0, 1) + "****************" +
                            idNumber.substring(17, 18);

                    idNumberText.setText(idNumberStr);

                }
            }
        }

        // Sets the bar title to "Real-name verification".
        this.titleText.setText("实名认证");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == this.titleLeftLayout.getId()) {
            ActivityStackManager.getInstance().removeActivity("MeRealNameShowActivity");
            FloatWindowManager.getInstance(activity).showFloatWindow(activity);
        } else if (v.getId() == this.titleRightLayout.getId()) {

            this.activity.finish();
        }
    }
}
