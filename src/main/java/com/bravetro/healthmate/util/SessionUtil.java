/*
 * Process-wide login session state kept in static fields. initial and clear reset exactly the same
 * fields, setting them to null and isLogin to false, so either can be used; neither touches
 * tvMessage.
 */
package com.bravetro.healthmate.util;

import android.widget.TextView;

public class SessionUtil {

	/**
	 * Holds a view reference statically, so it outlives the screen that set it unless it is
	 * reassigned.
	 */
	public static TextView tvMessage;

	public static boolean isLogin = false;

	public static String sessionId = null;
	// 手持设备的唯一识别id(用户名)
	public static String imei = null;
	// 账户名,密码
	public static String username = null;
	public static String password = null;
	// 登陆后可获得的值
	public static String userId = null;
	public static String name = null;
	public static String userIdCard = null;

	public static String errorMessage = null;

	public static void initial() {
		username = null;
		userIdCard = null;
		password = null;
		imei = null;
		sessionId = null;
		userId = null;
		name = null;
		isLogin = false;
		errorMessage = null;
	}

	public static void clear() {
		username = null;
		userIdCard = null;
		password = null;
		imei = null;
		sessionId = null;
		userId = null;
		name = null;
		isLogin = false;
		errorMessage = null;
	}
}
