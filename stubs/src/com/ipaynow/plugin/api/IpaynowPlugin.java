// Stand-in for the vendor's IPayNow billing SDK: it never takes money and answers every order unpaid.
package com.ipaynow.plugin.api;

import android.app.Activity;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static IpaynowPlugin instance = new IpaynowPlugin();
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }

    public void unCkeckEnvironment() {
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    /** Answers at once: respCode "03" (failed), nothing paid. */
    public void pay(String tn) {
        ResponseParams params = new ResponseParams();
        params.respCode = "03";
        params.errorCode = "";
        params.respMsg = "not paid: billing stand-in";
        if (receiver != null) {
            receiver.onIpaynowTransResult(params);
        }
    }
}
