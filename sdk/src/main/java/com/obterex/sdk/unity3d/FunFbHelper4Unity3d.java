/*
 * Exposes static Facebook calls to Unity, and each one wraps an ObterexFacebookHelper request in a
 * listener that turns the outcome into a JSON string. getUserData and getGameFriends post their
 * request onto the current activity's UI thread. Every other request runs on the caller's thread,
 * and the two permission checks answer synchronously. The only shared state is K_GAME_OBJ_NAME,
 * which each callback reads when it fires rather than when the request is made, so a name set
 * later still receives results of requests already pending.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.social.ObterexSocialUser;
import com.obterex.sdk.social.facebook.ObterexFacebookHelper;
import com.obterex.sdk.social.facebook.entities.FbLink;
import com.obterex.sdk.social.facebook.listeners.OnFbAskPermissionListener;
import com.obterex.sdk.social.facebook.listeners.OnFbGetGameFriendsListener;
import com.obterex.sdk.social.facebook.listeners.OnFbGetUserDataListener;
import com.obterex.sdk.social.facebook.listeners.OnFbSendGameRequestListener;
import com.obterex.sdk.social.facebook.listeners.OnFbShareListener;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between Unity and the Facebook helper. Each asynchronous result goes back to the Unity
 * object named by setGameObjName, via UnitySendMessage, as a JSON string. Every payload has
 * errorcode, errormsg and errorlocmsg: "0" and empty strings on success, the ObterexError values
 * on failure.
 */
public class FunFbHelper4Unity3d {
	private static String LOG_TAG = FunFbHelper4Unity3d.class.getSimpleName();

	/**
	 * for msg callback
	 */
	private static String K_GAME_OBJ_NAME = "";
	/**
	 * Null and empty names are ignored, so the last accepted name stays in effect. Because every
	 * callback reads the field at delivery time, changing the name moves pending results to the
	 * new object as well.
	 */
	public static void setGameObjName(String aName){
		Log.i(LOG_TAG, "setGameObjName called, game obj name is: " + aName);
		if(null != aName && !aName.isEmpty() && aName != K_GAME_OBJ_NAME){
			K_GAME_OBJ_NAME = aName;
		}
	}
	
	/**
	 * Maps the four strings onto an FbLink, with aMsg becoming the description, and hands it to
	 * the helper without switching threads. Both outcomes go to onFbShareFinished.
	 */
	public static void share(String aTitle, String aMsg, String aLink, String aPicLink){
		Log.i(LOG_TAG, "share");

		FbLink fbLink = new FbLink.Builder()
		.setDescription(aMsg)
		.setTitle(aTitle)
		.setUrl(aLink)
		.setImageUrl(aPicLink)
		.build();
		
		ObterexFacebookHelper.getInstance().share(fbLink, new OnFbShareListener() {
			
			// The post id is only logged; Unity receives just the success flag and the error
			// fields.
			public void onSuccess(String postId) {
				Log.i(LOG_TAG,"Share link success, post id: "+ postId);
				
				// Starts empty so that, if building the JSON throws, the catch only logs and Unity
				// is still called, with an empty string instead of JSON.
				String jsonData = "";
				JSONObject returnData;
				try {
					returnData = new JSONObject();
					// Flags and error codes are JSON strings such as "true" or "0", not JSON
					// booleans or numbers, so the Unity side must compare them as text.
					returnData.put("success", "true");
					returnData.put("errorcode", "0");
					returnData.put("errormsg", "");
					returnData.put("errorlocmsg", "");
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "JSON error " + e.getMessage());
				}
				
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbShareFinished", jsonData);
			}
			
			public void onError(ObterexError error) {
				Log.e(LOG_TAG,"Share link failed, reason: " + error.getErrorMsg());
				
				String jsonData = "";
				JSONObject returnData;
				try {
					returnData = new JSONObject();
					returnData.put("success", "false");
					// The integer error value becomes its decimal text, for example 3 becomes "3".
					returnData.put("errorcode", String.valueOf(error.getIntValue()));
					returnData.put("errormsg", error.getErrorMsg());
					returnData.put("errorlocmsg", error.getLocalizedErrorMsg());
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "JSON error " + e.getMessage());
				}
				
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbShareFinished", jsonData);
			}
		});
	}
	
	/**
	 * Wraps the helper call in a Runnable on the UI thread, so this method returns before the
	 * request starts. The payload has no success key; the outcome is told by errorcode being "0".
	 */
	public static void getUserData(){
		Log.i(LOG_TAG, "getUserData called");
		
		ContextUtils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ObterexFacebookHelper.getInstance().getUserData(new OnFbGetUserDataListener() {

					public void onSuccess(ObterexSocialUser userProfile) {
						Log.i(LOG_TAG,"Facebook get profile success, profile: "+ userProfile);
						
						String jsonData = "";
						// When the helper reports success with a null profile, no JSON is built
						// and Unity receives an empty string on onFbGetUserDataFinished.
						if(null != userProfile){
							JSONObject returnData;
							try {
								returnData = new JSONObject();
								returnData.put("uid", userProfile.getUid());
								returnData.put("name", userProfile.getName());
								returnData.put("email", userProfile.getEmail());
								returnData.put("gender", userProfile.getGender());
								returnData.put("accesstoken", userProfile.getAccessToken());
								
								returnData.put("errorcode", "0");
								returnData.put("errormsg", "");
								returnData.put("errorlocmsg", "");
								
								jsonData = returnData.toString();
							} catch (JSONException e) {
								Log.i(LOG_TAG, "Json error " + e.getMessage());
							}
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbGetUserDataFinished", jsonData);
					}

					public void onError(ObterexError error) {
						Log.i(LOG_TAG,"Facebook get profile failed, error: "+error.getLocalizedErrorMsg());
						
						String jsonData = "";
						JSONObject returnData;
						try {
							returnData = new JSONObject();
							// The profile keys are present with empty values on error, so the
							// Unity side can parse both outcomes with the same shape.
							returnData.put("uid", "");
							returnData.put("name", "");
							returnData.put("email", "");
							returnData.put("gender", "");
							returnData.put("accesstoken", "");
							
							returnData.put("errorcode", String.valueOf(error.getIntValue()));
							returnData.put("errormsg", error.getErrorMsg());
							returnData.put("errorlocmsg", error.getLocalizedErrorMsg());
							
							jsonData = returnData.toString();
						} catch (JSONException e) {
							Log.i(LOG_TAG, "Json error " + e.getMessage());
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbGetUserDataFinished", jsonData);
					}

				});
			}
		});
	}
	
	/**
	 * Like getUserData, the request is posted to the UI thread and the result goes to
	 * onFbGetGameFriendsFinished.
	 */
	public static void getGameFriends(){
		Log.i(LOG_TAG, "getGameFriends");
		
		ContextUtils.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ObterexFacebookHelper.getInstance().getGameFriends(new OnFbGetGameFriendsListener() {
					
					public void onSuccess(JSONArray friends) {
						Log.i(LOG_TAG,"getGameFriends: " + friends.toString());
						
						String jsonData = "";
						JSONObject returnData;
						try {
							returnData = new JSONObject();
							// The array is nested as a real JSON array. On error the same key
							// holds an empty string instead, so its JSON type depends on the
							// outcome.
							returnData.put("friends", friends);
							
							returnData.put("errorcode", "0");
							returnData.put("errormsg", "");
							returnData.put("errorlocmsg", "");
							jsonData = returnData.toString();
						} catch (JSONException e) {
							Log.i(LOG_TAG, "Json error " + e.getMessage());
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbGetGameFriendsFinished", jsonData);
					}
					
					public void onError(ObterexError error) {
						Log.i(LOG_TAG,"getGameFriends finished with error : " + error.getErrorMsg());
						
						String jsonData = "";
						JSONObject returnData;
						try {
							returnData = new JSONObject();
							returnData.put("friends", "");
							returnData.put("errorcode", String.valueOf(error.getIntValue()));
							returnData.put("errormsg", error.getErrorMsg());
							returnData.put("errorlocmsg", error.getLocalizedErrorMsg());
							jsonData = returnData.toString();
						} catch (JSONException e) {
							Log.i(LOG_TAG, "Json error " + e.getMessage());
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbGetGameFriendsFinished", jsonData);
					}
				});
			}
		});
	}
	
	/**
	 * The platform id and message are passed to sendGameRequest unchanged on the caller's thread.
	 * The returned request id is only logged, and both outcomes go to onFbSendRequestFinished.
	 */
	public static void sendRequest(String aPlatformId, String aMsg){
		Log.i(LOG_TAG, "sendRequest");
		
		ObterexFacebookHelper.getInstance().sendGameRequest(aPlatformId, aMsg, new OnFbSendGameRequestListener() {
			
			public void onSuccess(String requestId) {
				Log.i(LOG_TAG,"Send game request success, request id: "+ requestId);
				
				String jsonData = "";
				try {
					JSONObject returnData = new JSONObject();
					returnData.put("success", "true");
					returnData.put("errorcode", "0");
					returnData.put("errormsg", "");
					returnData.put("errorlocmsg", "");
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "Json error " + e.getMessage());
				}
				
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbSendRequestFinished", jsonData);
			}
			
			public void onError(ObterexError error) {
				Log.e(LOG_TAG,"Send game request failed, reason: "+error.getErrorMsg());
				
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
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbSendRequestFinished", jsonData);
			}
		});
	}
	
	/**
	 * Returns the helper's answer directly to the caller; no Unity message is sent.
	 */
	public static boolean hasFriendPermission(){
		Log.i(LOG_TAG, "hasFriendPermission");
		
		return ObterexFacebookHelper.getInstance().hasFriendsPermission();
	}
	
	/**
	 * Synchronous as well, returning the helper's result straight to the caller.
	 */
	public static boolean hasPublishPermission(){
		Log.i(LOG_TAG, "hasPublishPermission");
		return ObterexFacebookHelper.getInstance().hasPublishPermission();
	}
	
	/**
	 * Asks through the helper on the caller's thread; the outcome arrives later on
	 * onFbAskFriendsPermissionFinished with the usual success flag and error fields.
	 */
	public static void askFriendsPermission(){
		Log.i(LOG_TAG, "askFriendsPermission");
		
		ObterexFacebookHelper.getInstance().askFriendsPermission(new OnFbAskPermissionListener() {
			
			public void onSuccess() {
				Log.i(LOG_TAG,"askFriendsPermission finished success");
				
				String jsonData = "";
				try {
					JSONObject returnData = new JSONObject();
					returnData.put("success", "true");
					returnData.put("errorcode", "0");
					returnData.put("errormsg", "");
					returnData.put("errorlocmsg", "");
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "Json error " + e.getMessage());
				}
				
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbAskFriendsPermissionFinished", jsonData);
			}
			
			public void onError(ObterexError error) {
				Log.i(LOG_TAG,"askFriendsPermission finished with error : " + error.getErrorMsg());
				
				String jsonData = "";
				JSONObject returnData;
				try {
					returnData = new JSONObject();
					returnData.put("success", "false");
					returnData.put("errorcode", String.valueOf(error.getIntValue()));
					returnData.put("errormsg", error.getErrorMsg());
					returnData.put("errorlocmsg", error.getLocalizedErrorMsg());
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "JSON error " + e.getMessage());
				}
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbAskFriendsPermissionFinished", jsonData);
			}
		});
	}
	
	/**
	 * Works the same way as askFriendsPermission, but uses the helper's publish request and
	 * reports to onFbAskPublishPermissionFinished.
	 */
	public static void askPublishPermission(){
		Log.i(LOG_TAG, "askPublishPermission");
		
		ObterexFacebookHelper.getInstance().askPublishPermission(new OnFbAskPermissionListener() {
			
			public void onSuccess() {
				Log.i(LOG_TAG,"askPublishPermission finished success");
				
				String jsonData = "";
				try {
					JSONObject returnData = new JSONObject();
					returnData.put("success", "true");
					returnData.put("errorcode", "0");
					returnData.put("errormsg", "");
					returnData.put("errorlocmsg", "");
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "Json error " + e.getMessage());
				}
				
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbAskPublishPermissionFinished", jsonData);
			}
			
			public void onError(ObterexError error) {
				Log.i(LOG_TAG,"askFriendsPermission finished with error : " + error.getErrorMsg());
				
				String jsonData = "";
				JSONObject returnData;
				try {
					returnData = new JSONObject();
					returnData.put("success", "false");
					returnData.put("errorcode", String.valueOf(error.getIntValue()));
					returnData.put("errormsg", error.getErrorMsg());
					returnData.put("errorlocmsg", error.getLocalizedErrorMsg());
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "JSON error " + e.getMessage());
				}
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFbAskPublishPermissionFinished", jsonData);
			}
		});
	}
	
	/**
	 * shareStory receives aMsg, aTitle, aAction and aObj in that order, which puts message before
	 * title, unlike this method's parameter list. Both outcomes go to onPublishOpenGraphFinished,
	 * carrying a success flag.
	 */
	public static void pushlishOpenGraph(String aNameSpace, String aAction, String aObj, String aTitle, String aMsg,
			String aLink, String aPicUrl, boolean aUserApiOnly){
		Log.i(LOG_TAG, "pushlishOpenGraph");
		
		ObterexFacebookHelper.getInstance().shareStory(aMsg, aTitle, aAction, aObj, new OnFbShareListener() {
			
			// As with share, the post id stays in the log and is not sent to Unity.
			public void onSuccess(String postId) {
				Log.i(LOG_TAG,"pushlishOpenGraph finished with post id : " + postId);
				
				String jsonData = "";
				JSONObject returnData;
				try {
					returnData = new JSONObject();
					returnData.put("success", "true");
					returnData.put("errorcode", "0");
					returnData.put("errormsg", "");
					returnData.put("errorlocmsg", "");
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "Json error " + e.getMessage());
				}
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onPublishOpenGraphFinished", jsonData);
			}
			
			public void onError(ObterexError error) {
				Log.i(LOG_TAG,"pushlishOpenGraph finished with error : " + error.getErrorMsg());
				
				String jsonData = "";
				JSONObject returnData;
				try {
					returnData = new JSONObject();
					returnData.put("success", "false");
					returnData.put("errorcode", String.valueOf(error.getIntValue()));
					returnData.put("errormsg", error.getErrorMsg());
					returnData.put("errorlocmsg", error.getLocalizedErrorMsg());
					jsonData = returnData.toString();
				} catch (JSONException e) {
					Log.i(LOG_TAG, "JSON error " + e.getMessage());
				}
				
				UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onPublishOpenGraphFinished", jsonData);
			}
		});
	}
}
