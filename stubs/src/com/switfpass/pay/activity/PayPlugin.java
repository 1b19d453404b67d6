// Stand-in for the vendor's SwiftPass billing SDK: it never takes money. The real plugin answers
// through the caller's onActivityResult; this one gives no result, so the order stays unpaid.
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
    }
}
