/*
 * Sends messages to android.util.Log under the "game_sdk" tag at the fixed defaultLevel, and only
 * while the static enabled switch is on.
 */
package com.game.sdk.util;

import android.util.Log;

/**
 * 调试输出打印类
 *
 */
public class Logger {
	// 日志等级
	private final static int levelWarn = 0;
	private final static int levelDebug = 1;
	private final static int levelInfo = 2;
	private final static int levelWarning = 3;
	private final static int levelError = 4;

	/**
	 * Constant, so msg always takes the Log.i branch.
	 */
	private static final int defaultLevel = levelInfo;
	private static final String logTag = "game_sdk";
	/**
	 * Set once at class load from Log.isLoggable at INFO; setLog overrides it for every caller.
	 */
	public static boolean enabled = Log
			.isLoggable(logTag, Log.INFO);//是否记录调试信息

	/**
	 * Debug输出打印，默认等级 info
	 * @param message 打印的消息
	 */
	public static void msg(String message) {
		if (enabled)
			switch (defaultLevel) {
			case levelDebug:
				Log.d(logTag, message);
				break;
			case levelInfo:
				Log.i(logTag, message);
				break;
			case levelError:
				Log.e(logTag, message);
				break;
			case levelWarning:
				Log.w(logTag, message);
				break;
			case levelWarn:
				Log.w(logTag, message);
			}
	}

	public static void setLog(boolean enable) {
		enabled = enable;
	}
}
