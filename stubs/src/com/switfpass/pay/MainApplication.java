// Stand-in for the vendor's SwiftPass billing SDK (its trade types); no money is ever taken.
package com.switfpass.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "wx_wap";
}
