/*
 * Static facade over ObterexSdk that reports install results to native code through its native
 * methods. install() and onCreate() each store their half of the install inputs in static fields,
 * then try doInstall. doInstall proceeds only once both the activity and the game id are known, so
 * the two calls can arrive in either order. The remaining methods forward login and activity
 * lifecycle events unchanged.
 */
package com.obterex.sdk.cpp;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;

import java.util.HashMap;
import java.util.Map;

public class ObterexSdkWrapper {

	private static String gameId;
	private static String gameKey;
	private static Map<String,String> settings;
	private static Activity activity;

	public static native long onInstallSuccess(String responseString);

	public static native long onInstallError(String error);

	private static void doInstall() {
		// Whichever of install and onCreate runs second triggers the actual install. Any later
		// call made while both values are set installs again.
		if (ObterexSdkWrapper.activity == null || ObterexSdkWrapper.gameId == null) {
			return;
		}
		ObterexSdk.install(ObterexSdkWrapper.activity, ObterexSdkWrapper.gameId, ObterexSdkWrapper.gameKey,
			ObterexSdkWrapper.settings, new ObterexSdk.OnInstallSdkListener() {
			@Override
			public void onSuccess() {
				// Success passes null to native code. Errors pass the error as a JSON string.
				ObterexSdkWrapper.onInstallSuccess(null);
			}

			@Override
			public void onError(ObterexError e) {
				ObterexSdkWrapper.onInstallError(e.toJsonString());
			}
		});
	}

	public static void install(String gameId, String gameKey, String environment) {
		ObterexSdkWrapper.gameId = gameId;
		ObterexSdkWrapper.gameKey = gameKey;
		// A fresh map is created on each call and holds only the environment entry.
		ObterexSdkWrapper.settings = new HashMap<String, String>();
		ObterexSdkWrapper.settings.put("environment", environment);
		doInstall();
	}

	public static void logUserLogin(String uid) {
		ObterexSdk.logUserLogin(uid);
	}

	public static void logNewUser(String uid) {
		ObterexSdk.logNewUser(uid);
	}

	public static void logUserLogout() {
		ObterexSdk.logUserLogout();
	}

	public static void onCreate(Activity activity) {
		ObterexSdkWrapper.activity = activity;
		doInstall();
	}

	public static void onStart(Activity activity) {
		ObterexSdk.onStart(activity);
	}

	public static void onResume(Activity activity) {
		ObterexSdk.onResume(activity);
	}

	public static void onPause(Activity activity) {
		ObterexSdk.onPause(activity);
	}

	public static void onStop(Activity activity) {
		ObterexSdk.onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		ObterexSdk.onDestroy(activity);
	}

	public static void onActivityResult(Activity activity, int requestCode,
													int resultCode, Intent intent) {
		ObterexSdk.onActivityResult(activity, requestCode, resultCode, intent);
	}

}
