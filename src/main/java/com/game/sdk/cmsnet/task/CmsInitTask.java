/*
 * Handles the reply of an init request. It parses the JSON text, copies the optional data.announce
 * value into YTAppService.noticeUrl, then reports through InitCallback2, with success only when
 * the parsed result code is 1. A missing reply or unparsable JSON both end in onInitFail(null).
 */
package com.game.sdk.cmsnet.task;

import android.util.Log;

import com.game.sdk.YTAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.util.NetAsyncTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsInitTask extends NetAsyncTask {
	private InitCallback2 callback;

	public CmsInitTask(InitCallback2 callback) {
		super();
		this.callback = callback;
	}

	protected void handleResult(String result) {
		super.onPostExecute(result);
		// StringUtils.isEmpty is true for both null and "", so a request that produced nothing
		// fails without a ResultCode.
		if (StringUtils.isEmpty(result)) {
			callback.onInitFail(null);
		} else {// 返回的结果
			try {
				JSONObject object = new JSONObject(result);
				try{
					// When data or announce is absent, noticeUrl keeps whatever value it already
					// had.
					if (object.has("data")) {
						JSONObject dataObject = object.getJSONObject("data");
						if (dataObject.has("announce")) {
							YTAppService.noticeUrl = dataObject.getString("announce");
						}
					}
				}catch(Exception e){
					//读取announce出错则赋值为空字符串
					YTAppService.noticeUrl = "";
				}
				ResultCode code = new ResultCode();
				code.parseCommJson(object);
				if(code.code == 1){
					callback.onInitSuccess(code);
				}else{
					callback.onInitFail(code);
				}
			} catch (JSONException e) {

				Log.e("catch","err: ",e);
				callback.onInitFail(null);
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

}
