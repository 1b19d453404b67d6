// Stand-in for the vendor's IPayNow billing SDK (its result callback); no money is ever taken.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams response);
}
