/*
 * Handles a broadcast that it logs as a timer tick, and acts only while this app's own process is
 * in the foreground. In that case it sends a heartbeat through UserApi. If the heartbeat succeeds
 * and YTAppService.skipUpdateCheck is false, the response data is parsed as JSON and its
 * "version_check" object goes to UpdateManager as a Version tagged "heat". isTopActivityOwnApp is
 * a second foreground test, based on the top task; onReceive does not call it.
 */
package com.game.sdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.game.sdk.bean.Version;
import com.game.sdk.cmsnet.UserApi;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.init.InitCallback2;
import com.game.sdk.init.UpdateManager;
import com.game.sdk.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时广播,
 * 1.进行心跳，同时检查更新
 * 
 */
public class MyBroadCastReceiver extends BroadcastReceiver {

	/**
	 * 定时发送请求
	 */
	public void sendScheduledRequest(final Context context) {
		// The result arrives through InitCallback2; a failure is only logged, so nothing is
		// retried here.
		UserApi.sendHeartbeat(context, new InitCallback2() {

			@Override
			public void onInitFail(ResultCode resultCode) {
				Logger.msg("定时服务发送请求失败");
			}

			@Override
			public void onInitSuccess(ResultCode resultCode) {
				Logger.msg("定时服务发送请求成功");
				// The static flag is read on each success, so a change to it takes effect from the
				// next heartbeat.
				if (!YTAppService.skipUpdateCheck) {
					// 自动刷新版本检查
					JSONObject json;
					try {
						// resultCode.data must be a JSON object string; if parsing throws, the
						// JSONException is logged and no update check runs.
						json = new JSONObject(resultCode.data);
						if (json != null) {
							// optJSONObject gives null when "version_check" is absent or not an
							// object, and that null is passed to Version as is.
							Version version = new Version(
									json.optJSONObject("version_check"));
							UpdateManager.getInstance().checkUpdate(version,
									"heat");
						}
					} catch (JSONException e) {
						Log.e("catch", "err: ", e);
					}

				}
			}
		});
	}

	/**
	 * 获取当前前台状态下运行的程序包名
	 * 
	 * @param context
	 * @param myPackage
	 *            自己的包名
	 * @return
	 */
	public boolean isAppInForeground(Context context, String myPackage) {
		// 判断自己的程序是否在运行的程序里边，true 是应用在前台运行，false 是应用不在前台运行
		boolean isAppProcess = false;
		// A null or empty package name can match no process, so the method returns false at once.
		if (TextUtils.isEmpty(myPackage)) {
			return false;
		}
		// 获取ActivityManager
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}

		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process != null) {
					String processName = process.processName;
					Logger.msg("自己的程序包名：" + myPackage);
					// The process must both have exactly the package name (the app's default
					// process name) and be IMPORTANCE_FOREGROUND, so a process that is only
					// visible still gives false.
					if (processName.equals(myPackage)
							&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						Logger.msg("前台运行的程序包名：" + processName);
						isAppProcess = true;
						break;
					}
				}
			}
		}
		return isAppProcess;
	}

	/**
	 * 获取当前前台状态的Activity 栈顶运行的程序包名
	 * 
	 * @param cxt
	 * @return
	 */
	@SuppressWarnings({ "deprecation" })
	public boolean isTopActivityOwnApp(Context cxt) {
		ActivityManager manager = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = manager
				.getRunningTasks(1);
		// getRunningTasks(1) asks for the top task only. A Toast with both package names is shown
		// on each call that gets a non-empty list, and the result is true only when they match.
		if (!taskInfos.isEmpty()) {
			ComponentName componentInfo = taskInfos.get(0).topActivity;
			Logger.msg("前台运行的页面对应的包名："
					+ componentInfo.getPackageName() + "&&当前运行的应用包名："
					+ cxt.getPackageName());
			Toast.makeText(
					cxt,
					"前台运行的页面对应的包名："
							+ componentInfo.getPackageName() + "&&当前运行的应用包名："
							+ cxt.getPackageName(), Toast.LENGTH_SHORT).show();
			if (componentInfo.getPackageName().equals(cxt.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.msg("定时服务计时");
		// The package name serves as the process name, so heartbeats are sent only while the
		// default process is in the foreground; otherwise the broadcast is ignored.
		if (isAppInForeground(context, context.getPackageName())) {
			sendScheduledRequest(context);
		}
	}
}
