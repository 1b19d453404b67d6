/*
 * An Android Service that keeps the SDK's process-wide state in public static fields (ids, session
 * and user data, login and update flags, a shared cached thread pool) and runs in the foreground.
 * startIfNotRunning looks for this class among the running services and starts the service only if
 * it is not found. onStartCommand then posts a foreground notification and returns START_STICKY,
 * so the system may recreate the service after killing it. Binding is not supported, since onBind
 * returns null. Other classes read the static fields directly; for example, MyBroadCastReceiver
 * reads skipUpdateCheck after each heartbeat.
 */
package com.game.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.game.sdk.domain.DesDeclaration;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.Proclamation;
import com.game.sdk.domain.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YTAppService extends Service {
	/**
	 * 是否开启debug模式
	 */
	public static boolean debugEnabled = false;
	/**
	 * 判断sdk是否初始化
	 */
	public static boolean initialized = false;
	/**
	 * 游戏id
	 */
	public static String gameId;
	/**
	 * 应用id
	 */
	public static String appId;

	/**
	 * 密文传递字段
	 */
	public static char[] codecKey;
	/**
	 * 登陆的type标识
	 */
	public static int loginState;

	/**
	 * 登陆得到的userInfo
	 */
	public static UserInfo userInfo;

	/**
	 * session参数
	 */
	public static String sessionToken;
	/**
	 * session的值
	 */
	public static String sessionId;
	/**
	 * userToken值
	 */
	public static String userToken;
	/**
	 * 登陆方式
	 */
	public static int loginType;
	/**
	 * 设备号
	 */
	public static String deviceId;
	/**
	 * 渠道号
	 */
	public static String channelId;
	/**
	 * session名字
	 */
	public static String sessionCookieName = "JSESSIONID";
	/**
	 * userinfo值
	 */
	public static String userInfoKey = "userInfobean";
	public static String pendingMessage = "";
	public static String gameVersion = "";
	public static String packageName;
	public static int registerFailed = 0;
	/**
	 * sdk版本号
	 */
	public static String sdkVersion = "1.1.2";
	public static String apiKey;
	/**
	 * 申明
	 */
	static DesDeclaration desDeclaration;

	/**
	 * 公告文字
	 */
	public static String proclamationText;
	/**
	 * 公告
	 */
	public static Proclamation proclamation;

	/**
	 * 代理Id
	 */
	public static String agentId;
	/**
	 * 跳过心跳返回的游戏更新检查,
	 * 
	 */
	public static boolean skipUpdateCheck = false;
	/**
	 * A TreeMap, so iteration follows the natural string order of the keys; each value maps
	 * strings to strings.
	 */
	public static TreeMap<String, HashMap<String, String>> payways = new TreeMap<String, HashMap<String, String>>();
	public static int requestMode = 1;
	/**
	 * 是否在运行
	 */
	public static boolean serviceRunning = false;
	/**
	 * sdk是否已经登录成功
	 */
	public static boolean loggedIn = false;

	public static String ipaddrId = "";

	/**
	 * 设备信息
	 */
	public static DeviceMsg deviceMsg;
	public static String loginUrl;

	/**
	 * 线程池
	 */
	public static ExecutorService threadPool = Executors.newCachedThreadPool();

	public static int heartbeatIntervalSeconds = 60;

	/**
	 * 公告页地址
	 */
	public static String noticeUrl = "";

	/**
	 * 开启服务
	 */
	public static void startIfNotRunning(Context context) {
		// Checking first means startService is only called when no instance is listed; a running
		// service would otherwise just get another onStartCommand.
		if (!YTAppService.isServiceRunning(context)) {
			Intent intent = new Intent(context, YTAppService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(intent);
		}

	}

	/**
	 * 服务是否已经开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isServiceRunning(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the caller may see; a null or empty
		// list counts as not running.
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		} else if (services.size() == 0) {
			return false;
		}
		for (int i = 0; i < services.size(); i++) {
			// Matching uses only the service's fully qualified class name.
			if (services.get(i).service.getClassName().equals(
					YTAppService.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// After a sticky restart the intent can be null; the try/catch keeps that case from
		// stopping the notification below.
		try {
			intent.getStringExtra("login_success");
		} catch (Exception e) {
		}

		// The notification is posted on every start command, not just the first.
		showForegroundNotice();
		return START_STICKY;
	}

	/**
	 * 在通知栏显示提醒信息
	 */
	private void showForegroundNotice() {

		// The notification has icon 0 and empty texts. Its PendingIntent wraps an empty Intent
		// with FLAG_IMMUTABLE, and startForeground then binds the service to this notification.
		Notification notification = new Notification(0, "", System
				.currentTimeMillis());

		Intent notificationIntent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(this, "", "", pendingIntent);

		startForeground(0, notification);
	}

}
