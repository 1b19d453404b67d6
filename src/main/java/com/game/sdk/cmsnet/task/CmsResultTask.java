/*
 * Async network task that passes its reply string and a DataCallback to
 * ErrorDialogUtil.handleDataResult, with a fixed tag and the dialog flag off.
 */
package com.game.sdk.cmsnet.task;

import android.content.Context;

import com.game.sdk.init.DataCallback;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.NetAsyncTask;

public class CmsResultTask extends NetAsyncTask {

	private Context context;
	private DataCallback callback;

	public CmsResultTask(Context context, DataCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	protected void handleResult(String result) {
		super.onPostExecute(result);
		ErrorDialogUtil.handleDataResult(context, "", 1, result,false,callback);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

}
