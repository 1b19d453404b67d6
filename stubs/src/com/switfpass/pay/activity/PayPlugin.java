// Stand-in for the vendor's SwiftPass billing SDK: it never takes money. Like the real plugin it
// answers through the caller's onActivityResult: StandInPayActivity hands back an unpaid result.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        activity.startActivityForResult(new Intent(activity, StandInPayActivity.class), 1);
    }
}
