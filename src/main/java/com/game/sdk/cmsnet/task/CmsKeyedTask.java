/*
 * Async network task that forwards its reply string to ErrorDialogUtil.handleInitResult, with the
 * context, tag, dialog flag and init callback given at construction.
 */
package com.game.sdk.cmsnet.task;

import android.content.Context;

import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.NetAsyncTask;

public class CmsKeyedTask extends NetAsyncTask {

	private Context context;
	private InitCallback2 callback;
	/**
	 * The "sdk" default is always replaced, since the only constructor assigns tag.
	 */
	private String tag = "sdk";
	private boolean errorDialogOnNoReply = false;

	public CmsKeyedTask(Context context, String tag,boolean errorDialogOnNoReply,
			InitCallback2 callback) {
		super();
		this.context = context;
		this.tag = tag;
		this.errorDialogOnNoReply = errorDialogOnNoReply;
		this.callback = callback;

	}

	protected void handleResult(String result) {
		super.onPostExecute(result);
		ErrorDialogUtil.handleInitResult(context, tag, 1, result,errorDialogOnNoReply,callback);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

}
