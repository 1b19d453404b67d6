/*
 * Wraps the TeaAgent and EventUtils analytics classes in static methods. init configures TeaAgent
 * with app name, channel and app id, and sets the initialized flag that every other method checks
 * first, so calls made before init are dropped without notice. Lifecycle, user id, register and
 * login calls are passed on unchanged; recordPurchase converts its money string first.
 */
package com.game.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

public class TouTiaoUtil {

	/**
	 * Set by init and checked by every forwarding method; nothing here resets it.
	 */
	public static boolean initialized = false;

	public static void TeaAgentOnPause(Context context) {
		if (initialized) {
			TeaAgent.onPause(context);
		}
	}

	public static void TeaAgentOnResume(Context context) {
		if (initialized) {
			TeaAgent.onResume(context);
		}

	}

	public static void setUpdateLevel(int level) {
		if (initialized) {
			EventUtils.setUpdateLevel(level);
		}

	}

	public static void init(Context context, String appName, String channel,
			int appid) {
		// Any exception while building the config or initializing is caught and logged, so init
		// never throws to its caller.
		try {
			TouTiaoUtil.initialized = true;
			TeaConfigBuilder config = TeaConfigBuilder.create(context)
					.setAppName(appName).setChannel(channel).setAid(appid);
			TeaAgent.init(config.createTeaConfig());
		} catch (Exception e) {
			Log.e("catch", "err: ", e);
		}
	}

	public static void setUserUniqueId(String userUniqueId) {
		if (initialized) {
			TeaAgent.setUserUniqueID(userUniqueId);
		}
	}

	public static void recordPurchase(String contentType, String contentName,
			String paymentChannel, boolean result, String money) {
		if (initialized) {
			int dmoney = 0;
			if (!TextUtils.isEmpty(money)) {
				// The amount is parsed as a double and cut toward zero by the int cast, e.g.
				// "12.9" becomes 12 and "0.5" becomes 0; a null or empty string leaves 0.
				dmoney = (int) Double.parseDouble(money);
			}
			// Amounts under 1 are never reported; a reported purchase always has quantity 1 and
			// currency "RMB".
			if (dmoney >= 1) {// 金额不少于1元才上报
				Log.i("toutiao", "money = " + dmoney);
				EventUtils.setPurchase(contentType, contentName, null, 1,
						paymentChannel, "RMB", result, dmoney);
			}
		}
	}

	public static void recordRegister(String type, boolean isSuccess) {
		if (initialized) {
			EventUtils.setRegister(type, isSuccess);
		}

	}

	public static void recordLogin(String type, boolean isSuccess) {
		if (initialized) {
			EventUtils.setLogin(type, isSuccess);
		}

	}
}
