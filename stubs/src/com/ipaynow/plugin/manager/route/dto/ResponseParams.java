// Stand-in for the vendor's IPayNow billing SDK (its result); no money is ever taken.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    /** "00" paid, "02" cancelled, other codes failed. */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
