/*
 * Static helpers for the screen width in pixels, a plain substring search, a two-decimal number
 * string and a string check that rejects null, empty and "null". formatDecimal uses indexOf to
 * find the decimal point.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CommonUtil {

	/**
	 * 获得屏幕宽度
	 *
	 * @param activity
	 * @return
	 */
	public static final int getScreenWidth(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * 判断字符是否在字符串中的出现位置
	 *
	 * @param str
	 * @param word
	 * @return
	 */
	public static int indexOf(String str, String word) {
		int wordLen = word.length();
		// Tries each start i at which word still fits. An empty word matches at 0, and a word
		// longer than str gives -1.
		for (int i = 0; i <= str.length() - wordLen; i++) {
			int j = 0;
			for (j = 0; j < wordLen; j++) {
				if (str.charAt(i + j) != word.charAt(j)) {
					break;
				}
			}
			if (j == wordLen) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 四舍五入到4位小数后截取，保留2位小数
	 *
	 * @return
	 */
	public static String formatDecimal(double value) {
		DecimalFormat format = new DecimalFormat("#.0000", new DecimalFormatSymbols(Locale.US));
		String formatted = format.format(value);
		// The "#" part prints no leading zero, so 0.5 gives ".5000"; adding "0" makes it "0.5000".
		if (".".equals(formatted.substring(0, 1))) {
			formatted = "0" + formatted;
		}
		int charIndex = indexOf(formatted, ".");
		// Keeps the point and two digits, cutting instead of rounding: 1.23456 → "1.2346" →
		// "1.23".
		return formatted.substring(0, charIndex + 3);
	}

	/**
	 * 判断字符串数据有效性
	 *
	 * @param str 待校验的字符串
	 * @return 校验通过返回true，否则返回false
	 */
	public static boolean isValid(String str) {
		return str != null && !"".equals(str) && !"null".equals(str);
	}

}
