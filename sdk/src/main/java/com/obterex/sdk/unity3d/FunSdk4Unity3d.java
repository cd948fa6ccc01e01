/*
 * Installs ObterexSdk for Unity and relays activity lifecycle calls to it. install builds a
 * parameter Bundle from the product flag and then runs ObterexSdk.install on the given activity's
 * UI thread. The lifecycle relays take their activity from ContextUtils.getActivity() rather than
 * from the activity passed to install. The install outcome is turned into a JSON payload for
 * Unity, like the other bridges, using a Unity object name read at delivery time.
 */
package com.obterex.sdk.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.listeners.OnInstallSdkListener;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity entry point for installing ObterexSdk and forwarding activity lifecycle events to it. The
 * install result goes to onFunSdkInstallFinished on the object set by setGameObjName.
 */
public class FunSdk4Unity3d {
	private static String LOG_TAG = FunSdk4Unity3d.class.getSimpleName();

	/**
	 * for msg callback
	 */
	private static String K_GAME_OBJ_NAME = "";

	/**
	 * Null and empty names are ignored, keeping the previous target.
	 */
	public static void setGameObjName(String aName) {
		Log.i(LOG_TAG, "setGameObjName called, game obj name is: " + aName);
		if (null != aName && !aName.isEmpty() && aName != K_GAME_OBJ_NAME) {
			K_GAME_OBJ_NAME = aName;
		}
	}
	
	/**
	 * For aIsProduct false, the Bundle gains environ "sandbox" and debug true. For example,
	 * install(act, id, key, false) sends those two entries plus log_level, while true sends
	 * log_level alone.
	 */
	public static void install(final Activity aAct, final String aAppId, final String aAppKey, boolean aIsProduct) {
		Log.i(LOG_TAG, "install called");
		
		Bundle params = new Bundle();
		if (!aIsProduct) {
			params.putString("environ", "sandbox");
			params.putBoolean("debug", true);
		}
		// INFO comes from the SDK's internal Log class imported here, not from android.util.Log.
		params.putInt("log_level", Log.INFO);
		// Install FunSdk
		
		aAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Bundle is captured by the Runnable, so it is built before the UI-thread hop
				// and is not changed afterward.
				ObterexSdk.install(aAct, aAppId, aAppKey, params, new OnInstallSdkListener() {

					public void onSuccess(JSONObject result)  {
						// The install result JSON is only logged; Unity receives just the success
						// flag and the error fields.
						Log.i(LOG_TAG, "install successful, ret are: " + result.toString());
						
						String jsonData = "";
						try {
							JSONObject returnData = new JSONObject();
							returnData.put("success", "true");
							returnData.put("errorcode", "0");
							returnData.put("errormsg", "");
							returnData.put("errorlocmsg", "");
							jsonData = returnData.toString();
						} catch (JSONException e) {
							Log.i(LOG_TAG, "JSON error " + e.getMessage());
						}

						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkInstallFinished", jsonData);
					}

					public void onError(ObterexError error) {
						android.util.Log.e(LOG_TAG, "Install Funsdk failed, error: " + error.getErrorMsg());
						
						String jsonData = "";
						try {
							JSONObject returnData = new JSONObject();
							returnData.put("success", "false");
							returnData.put("errorcode", String.valueOf(error.getIntValue()));
							returnData.put("errormsg", error.getErrorMsg());
							returnData.put("errorlocmsg", error.getLocalizedErrorMsg());

							jsonData = returnData.toString();
						} catch (JSONException e) {
							Log.i(LOG_TAG, "JSON error " + e.getMessage());
						}

						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkInstallFinished", jsonData);
					}
				});
			}
		});
	}
	
	/**
	 * Each relay passes ContextUtils.getActivity() to the matching ObterexSdk method and returns
	 * nothing to Unity.
	 */
	public static void onPause(){
		Log.i(LOG_TAG, "onPause called");
		ObterexSdk.onPause(ContextUtils.getActivity());
	}
	
	public static void onResume(){
		Log.i(LOG_TAG, "onResume called");
		ObterexSdk.onResume(ContextUtils.getActivity());
	}
	
	public static void onDestroy() {
		Log.i(LOG_TAG, "onDestroy called");
		ObterexSdk.onDestroy(ContextUtils.getActivity());
	}
	
	/**
	 * Request code, result code and intent are handed over unchanged, together with the current
	 * activity.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(LOG_TAG, "onActivityResult called");
		ObterexSdk.onActivityResult(ContextUtils.getActivity(), requestCode, resultCode, intent);
	}
	
	/**
	 * This only logs; the intent is not passed to ObterexSdk.
	 */
	public static void onNewIntent() {
		Log.i(LOG_TAG, "onNewIntent called");
	}
	
	/**
	 * Like the other relays, this forwards the current activity and sends no Unity message.
	 */
	public static void onBackPressed() {
		Log.i(LOG_TAG, "onBackPressed called");
		ObterexSdk.onBackPressed(ContextUtils.getActivity());
	}
}
