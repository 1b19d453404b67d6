/*
 * Shows one gift's details and lets the user claim its code or copy a code already held. The
 * constructor inflates the layout, sets height and title background, then calls inItView before
 * inItData, because inItData writes into the widgets inItView looks up. One button does two jobs,
 * and its label decides which: "领取" claims through CmsApi.receiveGift, and "复制" copies the code.
 * After a claim succeeds, the label turns to "复制", the code is copied, and two GiftEvents go out
 * on the default EventBus.
 */
package com.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YTSDKManager;
import com.game.sdk.bean.GiftBean;
import com.game.sdk.cmsnet.CmsApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.event.GiftEvent;
import com.game.sdk.init.DataCallback;
import com.game.sdk.util.DateUtil;
import com.game.sdk.util.CommonUtil;
import com.game.sdk.util.LoadingDialog;
import com.game.sdk.util.ImageOptionsUtil;
import com.game.sdk.util.MResource;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

public class MeGiftDetialView extends BaseView {

    private Activity activity;

    private LinearLayout giftListLayout;

    private LinearLayout defaultLayout;

    private TextView giftName;

    private TextView giftTime;

    private TextView giftCode;

    private TextView giftDetail;

    private TextView giftUse;

    private ImageView giftImage;

    private Button copyButton;

    /**
     * The gift passed in, which may be null; when it is, inItData fills only the title and default
     * text, and the copy button does nothing.
     */
    private GiftBean gift;

    private RelativeLayout titleLeftLayout, titleRightLayout, titleRoot;

    private TextView titleName, defaultText;

    /**
     * The caller-supplied position of this gift, forwarded unchanged in the "getgift" GiftEvent so
     * subscribers can tell which item was claimed.
     */
    private int giftIndex;

    private ProgressBar progressBar;

    private TextView progressText;

    public MeGiftDetialView(Activity activity, GiftBean gift,int giftIndex) {
        this.activity = activity;
        this.gift = gift;
        this.giftIndex = giftIndex;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(MResource.getIdByName(activity, "layout", "new_megiftdetial_portrait"), null);
        // A screen-view value of 1 passes true as the first setViewHeight flag, and any other
        // value passes false; the second flag is false here, unlike the two real-name views.
        if (YTSDKManager.getInstance(activity).getScreenView() == 1) {
            setViewHeight(activity, true, false);
        }else{
            setViewHeight(activity, false, false);
        }
        setTitlebackground(activity);
        inItView();
        inItData();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * 领取礼包
     */
    public void getGift(Context context, final GiftBean giftBean, final int index) {
        // The request uses the activity field, not the context parameter. The loading dialog is
        // dismissed in both callbacks, whatever the outcome.
        CmsApi.receiveGift(activity, giftBean.getId(), new DataCallback() {

            @Override
            public void onInitSuccess(ResultCode resultCode) {
                // The steps run in this order. The code is shown and the label becomes "复制", so a
                // later tap copies instead of claiming again; then the code is copied and
                // subscribers are notified. A null result changes nothing on screen.
                if (resultCode != null) {
                    getGiftFinish(resultCode.giftcode);
                    goToGift(resultCode.giftcode);
                    EventBus.getDefault().post(new GiftEvent("getgift",index,resultCode.giftcode));
                    // The code is set on the bean before the "add" event is posted, so subscribers
                    // receive a bean that already carries the claimed code.
                    giftBean.setGiftcode(resultCode.giftcode);
                    EventBus.getDefault().post(new GiftEvent("add",giftBean));
                }
                LoadingDialog.dismiss();
            }

            @Override
            public void onInitFail(ResultCode resultCode) {
                // On failure the label stays "领取", so the next tap on the button tries the claim
                // again.
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * 领取礼包显示激活码
     */
    public void getGiftFinish(String code) {
        giftCode.setText(Html.fromHtml("激活码：" + "<font color='#FF8400'>" + code + "</font>"));
        // onClick compares against this exact label to choose copying over claiming.
        copyButton.setText("复制");
    }

    /**
     * 复制礼包
     */
    @SuppressLint("NewApi")
    public void goToGift(String code) {
        // The test is strictly greater than HONEYCOMB, so API 11 itself takes the legacy
        // android.text.ClipboardManager branch. Newer levels set a ClipData through the content
        // ClipboardManager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", code));
            // The same "claimed and copied" toast appears when the copy button is tapped for a
            // code claimed earlier.
            Toast.makeText(activity, "领取成功，礼包码已自动复制", Toast.LENGTH_LONG).show();
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(code);
            Toast.makeText(activity, "领取成功，礼包码已自动复制", Toast.LENGTH_LONG).show();
        }
    }

    public void inItData() {
        titleName.setText("礼包详情");
        defaultText.setText(MResource.getIdByName(activity, "string", "megift_nothing"));
        if (gift != null) {
            giftName.setText(gift.getName());
            giftTime.setText("兑换时间：" + DateUtil.formatMillisDefault(gift.getBegintime())
                    + " 到 " + DateUtil.formatMillisDefault(gift.getEndtime()));
            // A gift that already holds a valid code shows it with the label "复制". Otherwise the
            // code area is left empty and the label is "领取", which routes the next tap to getGift.
            if (CommonUtil.isValid(gift.getGiftcode())) {
                giftCode.setText(Html.fromHtml("激活码：" + "<font color='#FF8400'>" + gift.getGiftcode() + "</font>"));
                copyButton.setText("复制");
            } else {
                giftCode.setText(Html.fromHtml("激活码：" + "<font color='#FF8400'>" + "" + "</font>"));
                copyButton.setText("领取");
            }
            giftDetail.setText(Html.fromHtml(gift.getContent()));
            if (CommonUtil.isValid(gift.getUsemethod())) {
                // Html.fromHtml does not keep raw newlines, so they become <br /> tags.
                // LinkMovementMethod makes links in the rendered text respond to taps.
                String useString = gift.getUsemethod().replace("\n", "<br />");
                giftUse.setClickable(true);
                giftUse.setMovementMethod(LinkMovementMethod.getInstance());
                giftUse.setText(Html.fromHtml(useString));
            }
            // quantity is treated as the number still left. For example, total 200 and quantity 50
            // give claimed 150 and result 100 - 25 = 75, so the widgets show "75%" with max 200
            // and progress 150. Both strings must parse as integers, since Integer.parseInt throws
            // otherwise. If either string is invalid, the progress widgets keep their layout
            // defaults.
            if (CommonUtil.isValid(gift.getTotal()) && CommonUtil.isValid(gift.getQuantity())) {
                float total = Integer.parseInt(gift.getTotal());
                float quantity = Integer.parseInt(gift.getQuantity());
                float claimed = total - quantity;
                if (total > 0) {
                    float result = 100 - ((quantity / total) * 100);
                    // When quantity is equal to or above total, the result is 0 or negative, so
                    // the display is clamped to "0%" and the max is left unchanged.
                    if (result <= 0) {
                        progressText.setText("0%");
                        progressBar.setProgress(0);
                    } else {
                        progressText.setText((int) result + "%");
                        progressBar.setMax((int) total);
                        progressBar.setProgress((int) claimed);
                    }
                } else {
                    progressText.setText("0%");
                    progressBar.setProgress(0);
                }
            }
            // The logo path is resized to 120×120 by ImageOptionsUtil and appended to a fixed
            // prefix to form the address ImageLoader loads.
            String imgSrc = "https://cdn.example/rewrite/" + ImageOptionsUtil.resizeImageUrl(gift.getLogofile(),
                    120, 120);
            ImageLoader.getInstance().displayImage(imgSrc, giftImage, ImageOptionsUtil.getDisplayOptions(activity));
        }
    }

    /**
     * Looks up every widget by resource name through MResource, so the names must match the
     * inflated layout. It then routes clicks from the two title areas and the button to this
     * view's onClick.
     */
    public void inItView() {
        titleLeftLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_left_linear"));
        titleRightLayout = (RelativeLayout) contentView.findViewById(MResource.getIdByName(activity, "id",
                "title_right"));
        titleName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "title_name"));

        defaultText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "defaul_text"));
        giftListLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "gift_list_lin"));
        defaultLayout = (LinearLayout) contentView.findViewById(MResource.getIdByName(activity, "id", "default_lin"));
        giftName = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "giftname"));
        giftTime = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "gifttime"));
        giftCode = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "giftcode"));
        giftDetail = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "gift_detial"));
        giftUse = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "gift_use"));
        giftImage = (ImageView) contentView.findViewById(MResource.getIdByName(activity, "id", "gift_img"));

        copyButton = (Button) contentView.findViewById(MResource.getIdByName(activity, "id", "giftcopy"));
        progressBar = (ProgressBar) contentView.findViewById(MResource.getIdByName(activity, "id", "item_gift_progressbar"));
        progressText = (TextView) contentView.findViewById(MResource.getIdByName(activity, "id", "item_gift_progress_size"));
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both title areas simply finish the hosting activity.
        if (v.getId() == titleLeftLayout.getId()) {
            activity.finish();
        } else if (v.getId() == titleRightLayout.getId()) {
            activity.finish();
        } else if (v.getId() == copyButton.getId()) {
            if (gift != null) {
                // The action comes from the label, not from gift state. For example, a fresh gift
                // has the label "领取", so the tap calls getGift; after success the label is "复制",
                // so the next tap copies gift.getGiftcode().
                if (copyButton.getText().toString().equals("复制")) {
                    goToGift(gift.getGiftcode());
                    return;
                } else {
                    getGift(activity, gift, giftIndex);
                }
            }
        }
    }
}
