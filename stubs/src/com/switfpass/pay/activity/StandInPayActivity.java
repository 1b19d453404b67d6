// Stand-in for the vendor's SwiftPass pay screen: it never takes money. It hands back at once a
// result whose "resultCode" says not paid, and finishes.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("resultCode", "fail"));
        finish();
    }
}
