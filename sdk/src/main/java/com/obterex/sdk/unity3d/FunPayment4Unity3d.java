/*
 * Connects Unity to the Google in-app billing helper. buy forwards a purchase request, and its
 * outcome reaches Unity only through the handler that setResultHandler installs on the UI thread.
 * All four reporting callbacks of that handler post to the same Unity method,
 * onGetProductsIdsFinished. The Unity side can tell initialization results, which carry prods,
 * from purchase results, which carry throughcargo. The Unity object name is shared by all of them
 * and read at delivery time.
 */
package com.obterex.sdk.unity3d;

import android.util.Log;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;
import com.obterex.sdk.payment.googleiab.GoogleiabResultHandler;
import com.obterex.sdk.payment.googleiab.Purchase;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunPayment4Unity3d {
	private static String LOG_TAG = FunPayment4Unity3d.class.getSimpleName();
	/**
	 * for msg callback
	 */
	private static String K_GAME_OBJ_NAME = "";
	/**
	 * Ignores null and empty names, so an earlier valid name is kept.
	 */
	public static void setGameObjName(String aName){
		Log.i(LOG_TAG, "setGameObjName called, game obj name is: " + aName);
		if(null != aName && !aName.isEmpty() && aName != K_GAME_OBJ_NAME){
			K_GAME_OBJ_NAME = aName;
		}
	}
	
	/**
	 * Passes the sku and through-cargo unchanged and returns nothing. On success the handler
	 * echoes the cargo back in throughcargo.
	 */
	public static void buy(String aSku,String aThroughCargo){
		ObterexGoogleiabHelper.getInstance().buy(aSku, aThroughCargo);
	}
	
	
	public static void setResultHandler(){
		ContextUtils.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Runs before the new handler is set, each time this method is called.
				ObterexGoogleiabHelper.getInstance().clearResultHandler();
				ObterexGoogleiabHelper.getInstance().setResultHandler( new GoogleiabResultHandler() {
					
					public void onPurchaseSuccess(String sku, String throughCargo) {
						Log.i(LOG_TAG, "setResultHandler, onPurchaseSuccess!");
						String jsonData ="";
						try {
							JSONObject returnData = new JSONObject();
							returnData.put("errorcode", "0");
							returnData.put("errormsg", "");
							returnData.put("errorlocmsg", "");
							// Pairs the result with the cargo given to buy, since this payload
							// does not carry the sku.
							returnData.put("throughcargo", throughCargo);
							
							jsonData =  returnData.toString();
						} catch (Exception e) {
							Log.i(LOG_TAG, e.getMessage());
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onGetProductsIdsFinished",jsonData);
					}
					
					public void onPurchaseFailed(ObterexError error) {
						Log.i(LOG_TAG, "setResultHandler, onPurchaseFailed!");

						String jsonData ="";
						try {
							JSONObject returnData = new JSONObject();
							returnData.put("errormsg","");
							returnData.put("errorlocmsg","");
							returnData.put("errorcode",String.valueOf(error.getIntValue()));
							// A failed purchase reports an empty throughcargo.
							returnData.put("throughcargo","");
							
							jsonData =  returnData.toString();
						} catch (Exception e) {
							Log.i(LOG_TAG, e.getMessage());
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME,"onGetProductsIdsFinished",jsonData);
					}
					
					public void onInitializeSuccess( JSONArray productsInfo ) {
						Log.i(LOG_TAG, "setResultHandler, onInitializeSuccess!, prod ids are:" + productsInfo.toString());
						String jsonData ="";
						try {
							JSONObject returnData = new JSONObject();
							// Stores the array's text, not the array, so prods arrives as a string
							// holding JSON that Unity must parse a second time. For example,
							// [{"id":"a"}] becomes "prods":"[{\"id\":\"a\"}]".
							returnData.put("prods", productsInfo.toString());
							returnData.put("errorcode", "0");
							returnData.put("errormsg", "");
							returnData.put("errorlocmsg", "");
							
							jsonData =  returnData.toString();
						} catch (Exception e) {
							Log.e(LOG_TAG, e.getMessage());
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onGetProductsIdsFinished",jsonData);
					}
					
					public void onInitializeFailed(ObterexError error) {
						Log.i(LOG_TAG, "setResultHandler, onInitializeFailed!");
						String jsonData = "";
						try {
							JSONObject returnData = new JSONObject();
							returnData.put("prods", "");
							returnData.put("errorcode", String.valueOf(error.getIntValue()));
							returnData.put("errormsg", error.getErrorMsg());
							returnData.put("errorlocmsg",error.getLocalizedErrorMsg());
							
							jsonData =  returnData.toString();
						} catch (Exception e) {
							Log.e(LOG_TAG, e.getMessage());
							e.printStackTrace();
						}
						UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME,"onGetProductsIdsFinished", jsonData);
					}

					public void onHasUnfinishedPurchases(List<Purchase> purchases) {
					}
				});
			}
		});
		
	}
}
