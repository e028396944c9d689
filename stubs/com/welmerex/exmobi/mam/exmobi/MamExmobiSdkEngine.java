package com.welmerex.exmobi.mam.exmobi;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.export.mam.ExMobMAMEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the MAM (device-management) sign-in SDK, which is not served here. ExMobMAMEngine
 * reaches it by reflection; these are exactly the static methods it looks up. It signs nobody
 * in: login, logout and unBind answer at once, through ExMobMAMEngine's response methods, with a
 * reply saying the service is absent. Settings and the server address are kept in memory.
 */
public class MamExmobiSdkEngine {

	private static final String TAG = "MamExmobiSdkEngine";
	private static String settingInfo = "";
	private static String mosAddress = "";

	public static void initMam(Context context) {
		Log.w(TAG, "initMam: MAM SDK stand-in, no device management here");
	}

	public static void loginMam(String userName, Context context) {
		ExMobMAMEngine.onLoginResp(reply("login", userName));
	}

	public static void logoutMam(String userName, Context context) {
		ExMobMAMEngine.onLogoutResp(reply("logout", userName));
	}

	public static void unBind(String userName, Context context) {
		ExMobMAMEngine.unBindRsp(reply("unBind", userName));
	}

	public static void setSettingInfo(Context context, String setting) {
		settingInfo = setting == null ? "" : setting;
	}

	public static String getSettingInfo() {
		return settingInfo;
	}

	public static void setMosAdress(Context context, String address) {
		mosAddress = address == null ? "" : address;
	}

	public static void startMamSearchUi(Context context) {
		Log.w(TAG, "startMamSearchUi: no MAM UI in the stand-in (server " + mosAddress + ")");
	}

	public static void startMamListUi(Context context) {
		Log.w(TAG, "startMamListUi: no MAM UI in the stand-in (server " + mosAddress + ")");
	}

	public static void closeMamNativeActivity(Context context) {
		Log.w(TAG, "closeMamNativeActivity: the stand-in opens no activity");
	}

	private static String reply(String action, String userName) {
		try {
			return new JSONObject().put("action", action).put("userName", userName)
					.put("result", false).put("code", -1)
					.put("message", "MAM SDK not present: " + action + " failed").toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
