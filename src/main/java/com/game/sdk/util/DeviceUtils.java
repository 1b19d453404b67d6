/*
 * Reads device and environment details: ROM vendor versions from system properties through a
 * getprop child process, telephony and network state, hardware identifiers, and environment checks
 * delegated to SecurityCheck, RomCheck and ErrorDialogUtil. Most methods catch their exceptions
 * and return a fallback, such as "", null, -1, false or a default label, instead of throwing.
 * collectDeviceMsg assembles several of these values into a DeviceMsg and stores it in the static
 * YTAppService.deviceMsg, replacing any earlier one.
 */
package com.game.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.YTAppService;
import com.game.sdk.domain.DeviceMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("boxing")
public class DeviceUtils {


    private static final String TAG = "RomUtils";

    public static double getEmuiVersion() {
        // Stays 4.0 when the property is missing or cannot be parsed. A value such as "x_5.0.1" is
        // cut after "_" and trimmed by the regex to "5.0"; with no "_", indexOf gives -1 and the
        // whole string is parsed.
        double emuiVersion = 4.0;
        try {
            String version = getSystemProperty("ro.build.version.emui");
            if(version!=null){
            	emuiVersion = Double.parseDouble(version.substring(version.indexOf("_") + 1).replaceFirst("(\\d+\\.\\d+).*", "$1"));
            }
        } catch (Exception e) {
        	Log.e("catch", "err: ", e);
        }
        return emuiVersion;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Only the first output line is returned; readLine gives null if the process printed
            // nothing, and an IOException gives null.
            final Process process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            process.destroy();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            // Closing again here covers an exception thrown before the close in the try.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
    
    public static void collectDeviceMsg(Context context){
    	DeviceMsg deviceMsg = new DeviceMsg();
		deviceMsg.androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		deviceMsg.mac = getWlanMacAddress();
		deviceMsg.imeil = getImei(context);
		String phoneNumber="";
		// A non-empty number gets a "+86" prefix; otherwise deviceinfo starts directly with
		// "||android".
		if (!TextUtils.isEmpty(getPhoneNumber(context))) {
			phoneNumber="+86"+getPhoneNumber(context);
		}
		deviceMsg.deviceinfo = phoneNumber+"||android" + Build.VERSION.RELEASE + "||"
					+ Build.BRAND + "||" + Build.MODEL;
		deviceMsg.userua = ErrorDialogUtil.getUserAgent(context);
		// Overwrites the shared static value on every call.
		YTAppService.deviceMsg = deviceMsg;
    }

    public static int getMiuiVersionCode() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                // Drops the first character and parses the rest, so "V10" gives 10; a parse
                // failure or a missing property gives -1.
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                Log.e(TAG, "get miui version code error, version : " + version);
            }
        }
        return -1;
    }

    public static String getImei(Context context) {
    	try {
    		 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		 // Returns "" when the service is missing, the id is empty, or any exception occurs,
    		 // for example a missing permission.
    		 if(telephonyManager!=null&&!TextUtils.isEmpty(telephonyManager.getDeviceId())){
    			 return telephonyManager.getDeviceId();
    		 }else{
    			 return "";
    		 }
		} catch (Exception e) {
			Log.e(TAG, "getImei: ", e);
		}
    	 return "";
	}
    public static String getAndroidId(Context context) {
    	try {
    		// Returns "" when the id is empty or reading it throws.
    		if(!TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID))){
    			return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    		}else{
    			return "";
    		}
		} catch (Exception e) {
			Log.e(TAG, "getAndroidI: ", e);
		}
    	 return "";
	}

    public static boolean isHuawei() {
        // The match is case-sensitive and looks for a substring anywhere in MANUFACTURER.
        if (Build.MANUFACTURER.contains("HUAWEI")) {
            return true;
        }
        return false;
    }

    public static String getPhoneNumber(Context context) {
    	try {
			TelephonyManager telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns "" rather than null when the number is unavailable or reading it throws.
			if(telephonyManager!=null&&!TextUtils.isEmpty(telephonyManager.getLine1Number())){
				return telephonyManager.getLine1Number();
			}else{
				return "";
			}
		} catch (Exception e) {
			Log.e(TAG, "getLineNumber: ", e);
		}
		return "";
	}
    public static boolean isMiui() {
        // True whenever the property reads as non-empty.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }
    public static String getDeviceDescription(Context context){
    	try {
			// Same layout as deviceinfo in collectDeviceMsg, but without the "+86" prefix.
			return getPhoneNumber(context)+"||android" + Build.VERSION.RELEASE + "||" + Build.BRAND + "||" + Build.MODEL;
		} catch (Exception e) {
			Log.e("catch", "err: ", e);
		}
    	return "";
    }
    
    
    
    
    
    public static boolean isFlyme() {
        final String displayId = getSystemProperty("ro.build.display.id");
        // The lowercase comparison makes the match ignore case.
        if (!TextUtils.isEmpty(displayId) && (displayId.contains("flyme") || displayId.toLowerCase().contains("flyme"))) {
            return true;
        }
        return false;
    }
    
    public static long getBootTimeMillis(Context context) {
    	long reTime=0L;
    	try {
    		if (Build.VERSION.SDK_INT >= 17)  
        	{  
    			// Boot time is wall-clock time minus elapsed time since boot: 1,000,000 ms now
    			// with 400,000 ms elapsed gives 600,000. Below API 17 the result stays 0.
    			reTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();   
        	}   
		} catch (Exception e) {
			Log.e("catch", "err: ", e);
		}
        return reTime;
    }
    
    public static boolean isQikuOr360() {
        // Both substrings are matched case-sensitively.
        if (Build.MANUFACTURER.contains("QiKU") || Build.MANUFACTURER.contains("360")) {
            return true;
        }
        return false;
    }
    
    /**
	 * 获取wifimac地址
	 */
	public static String getWlanMacAddress() {
		try {
			// Scans for the interface named "wlan0". It returns null if that interface has no
			// hardware address, and "" if there is no such interface or an exception occurs.
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return null;
					}

					StringBuilder mac = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte becomes two uppercase hex digits plus a colon, so bytes 0x0A
						// and (byte) 0xFF give "0A:FF:" before the trailing colon is removed.
						mac.append(String.format("%02X:", b));
					}

					if (mac.length() > 0) {
						mac.deleteCharAt(mac.length() - 1);
					}
					return mac.toString();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	public static boolean hasSim(Context context) {
		try {
			TelephonyManager telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state=telephonyManager.getSimState();
			// Absent and unknown SIM states count as no SIM; every other state, and only a thrown
			// exception otherwise, decides the result, which is false on exception.
			switch (state) {
			case  TelephonyManager.SIM_STATE_ABSENT:
				return false;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				return false;
			default:
				break;
			}
			return true;
		} catch (Exception e) {
			Log.e("catch", "err: ", e);
		}
		return false;
	}
	
	public static String getDataState(Context context){
		try {
			TelephonyManager telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// States outside the four listed give ""; an exception gives the connected label.
			int state=telephonyManager.getDataState();
			switch (state) {
			case TelephonyManager.DATA_CONNECTED:
				return "已连接";
			case TelephonyManager.DATA_SUSPENDED:
				return "暂停";
			case TelephonyManager.DATA_CONNECTING:
				return "正在连接";
			case TelephonyManager.DATA_DISCONNECTED:
				return "断开";
			default:
				break;
			}
			return "";
		} catch (Exception e) {
			Log.e("catch", "err: ", e);
		}
		return "已连接";
	}
	
	public static String getPhoneType(Context context){
		try {
			TelephonyManager telephonyManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state=telephonyManager.getPhoneType();
			// PHONE_TYPE_CDMA and PHONE_TYPE_GSM map to carrier labels and NONE maps to the
			// unknown label; other types give "", and an exception gives the unknown label.
			switch (state) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				return "电信";
			case TelephonyManager.PHONE_TYPE_NONE:
				return "未知";
			case TelephonyManager.PHONE_TYPE_GSM:
				return "移动或联通";
			default:
				break;
			}
			return "";
		} catch (Exception e) {
			Log.e("catch", "err: ", e);
		}
		return "未知";
	}
	
	public static boolean isEnvironmentUnsafe(Context context) {
		// All three checks run before any decision. The result is true if either hook check
		// returns false or querySecurityCheck returns true.
		boolean noHook = SecurityCheck.checkHook(context);
		boolean noHookFiles = SecurityCheck.checkFiles(context);
		boolean debuggedOrRooted = SecurityCheck.querySecurityCheck(context);
		if (noHook == false) {
			return true;
		} else if (noHookFiles == false) {
			return true;
		} else if (debuggedOrRooted == true) {
			return true;
		}
		return false;
	}
	
	public static boolean isCustomRom(Context context){
		// True if either RomCheck test is true.
		if(RomCheck.isCustomRom()||RomCheck.isModifiedRom()){
			return true;
		}
		return false;
	}
	
	public static String getNetworkType(Context context) {
		String type = "unknown";
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// With no active network the type stays "unknown".
			if (networkInfo != null) {
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_WIFI) {
					type = "wifi";
				} else if (nType == ConnectivityManager.TYPE_MOBILE) {

					int subType = networkInfo.getSubtype();
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

					// LTE counts as "4g" only when not roaming, so roaming LTE falls through to
					// "unknown". UMTS, HSDPA, GPRS and EDGE ignore roaming, while EVDO_0 and CDMA
					// require not roaming.
					if (subType == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
						type = "4g";
					} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
						type = "3g";
					} else if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE || (subType == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming())) {
						type = "2g";
					} else {
						type = "unknown";
					}

				} else {
					type = "unknown";
				}
			}
		} catch (Exception e) {
			Log.e("catch", "err: ", e);
		}
		return type;
	}
	
	public static boolean isTrustedDevice(Context context) {
		return ErrorDialogUtil.isTrustedDevice(context);
	}
	
	public static boolean isEmulatorEnv(Context context) {
		return ErrorDialogUtil.isEmulatorEnv(context);
	}
	
	// WIFI SSID
	public static String getWifiSsid(Context context) {
		String ssid = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);// 取得WifiManager对象
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();// 取得WifiInfo对象
			if (wifiInfo != null) {
				ssid = wifiInfo.getSSID();
				// The SSID is stripped of its surrounding double quotes, so "\"home\"" gives home;
				// an SSID that is not quoted, or has two characters or fewer, gives "".
				if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
					return ssid.substring(1, ssid.length() - 1);
				}
			}
		}
		
		return "";

	}
	
	

}
