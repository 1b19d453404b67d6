// Stand-in for the vendor's Alipay billing SDK: it never takes money and answers every order unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call; the answer reads "resultStatus={code};memo={text};result={...}". */
    public String pay(String orderInfo) {
        // orderInfo is ignored and this fixed answer comes back at once; Alipay's SDK opens its
        // payment page and reports the real outcome.
        return "resultStatus={6001};memo={not paid: billing stand-in};result={}";
    }
}
