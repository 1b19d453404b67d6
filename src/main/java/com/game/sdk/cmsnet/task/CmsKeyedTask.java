package com.game.sdk.cmsnet.task;

import android.content.Context;

import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.ErrorDialogUtil;
import com.game.sdk.util.NetAsyncTask;

public class CmsKeyedTask extends NetAsyncTask {

	private Context context;
	private InitCallback2 callback;
	private String tag = "sdk";
	private boolean flag = false;

	public CmsKeyedTask(Context context, String tag2,boolean flag,
			InitCallback2 callback) {
		super();
		this.context = context;
		this.tag = tag2;
		this.flag = flag;
		this.callback = callback;

	}

	protected void handleResult(String result) {
		super.onPostExecute(result);
		ErrorDialogUtil.handleInitResult(context, tag, 1, result,flag,callback);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

}
