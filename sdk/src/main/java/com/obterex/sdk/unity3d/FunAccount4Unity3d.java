/*
 * Connects a Unity game to the account SDK: Unity calls these static methods, and each result goes
 * back as a string through UnityPlayer.UnitySendMessage to the game object named in
 * K_GAME_OBJ_NAME, with a callback method name for each operation. Most methods switch to the
 * activity's UI thread and register a new AccountResultHandler on the ObterexAccount singleton
 * before they start their operation, so the handler is in place when the status change arrives.
 * Account-status results share one JSON shape built by processAccountRetData, while the
 * account-type and login-status queries use their own listeners and formats. setGameObjName should
 * run first, because until then messages go to the initial empty name.
 */
package com.obterex.sdk.unity3d;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.account.AccountResultHandler;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountStatus;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.account.ObterexSession;
import com.obterex.sdk.account.listeners.OnGetLoginStatusListener;
import com.obterex.sdk.account.listeners.OnRetrieveAccountTypesListener;
import com.obterex.sdk.internal.Log;
import com.obterex.sdk.utils.ContextUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FunAccount4Unity3d {
    private static String LOG_TAG = FunAccount4Unity3d.class.getSimpleName();
    /**
     * Receiver of every UnitySendMessage in this class; static and shared, so a later
     * setGameObjName call redirects callbacks still pending from earlier calls.
     */
    private static String K_GAME_OBJ_NAME = "";

    /**
     * Builds one JSON object with six keys, all values strings: a status whose int value is 2 and
     * an error whose int value is 0 give "state":"2" and "errorcode":"0". A JSONException is only
     * logged, and the caller then sends an empty string instead of JSON.
     */
    private static String processAccountRetData(ObterexAccountStatus state, ObterexError error, String fpid, String sessionKey)
    {
        String jsonData = "";
        try {
            JSONObject data=new JSONObject();
            data.put("state", String.valueOf(state.getIntValue()));
            data.put("fpid", fpid);
            data.put("sessionkey", sessionKey);
            data.put("errorcode", String.valueOf(error.getIntValue()));
            data.put("errormsg", error.getErrorMsg());
            data.put("errorlocmsg", error.getLocalizedErrorMsg());
            
            jsonData=data.toString();
        } catch (JSONException e) {
            Log.i(LOG_TAG, "JSON error "+e.getMessage());
        }
        return jsonData;
    }

    /**
     * Maps a Unity-side index to an account type name: 0 express, 1 facebook, 2 email, 3 wechat, 4
     * vk. Any other index returns an empty string, which is then passed unchanged to
     * ObterexAccountType.fromString.
     */
    private static String getLoginTypeFromInt(int aType) {
        String ret = "";
        switch (aType) {
        case 0:
        {
            ret = "express";
        }
        break;
        case 1:
        {
            ret = "facebook";
        }
        break;
        case 2:
        {
            ret = "email";
        }
        break;
        case 3:
        {
            ret = "wechat";
        }
        break;
        case 4:
        {
            ret = "vk";
        }
        break;
        default:
        {
        }
        break;
        }
        return ret;
    }

    public static void setGameObjName(String aName) {
        Log.i(LOG_TAG, "setGameObjName called, game obj name is: "+aName);
        // Null or empty names are ignored, so the previously set target stays in effect.
        if (null != aName && !aName.isEmpty() && aName != K_GAME_OBJ_NAME) {
            K_GAME_OBJ_NAME = aName;
        }
    }

    /**
     * Login with no account type; reports through the same Unity callback name,
     * onFunSdkLoginFinished, as login(int).
     */
    public static void login() {
        ContextUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObterexAccount.getInstance().setResultHandler(new AccountResultHandler() {
                    @Override
                    public void onAccountStatusChange(ObterexAccountStatus accountStatus, ObterexSession session, ObterexError error) {
                        String jsonData = "";
                        String fpid = "";
                        String sk = "";
                        // fpid and session key are read only when the error code is 0 and a
                        // session exists; otherwise both stay empty strings, so the JSON always
                        // carries the same keys.
                        if (error.getIntValue() == 0 && session != null) {
                            fpid = session.getFpid();
                            sk = session.getSessionKey();
                        }
                        jsonData = processAccountRetData(accountStatus, error, fpid, sk);

                        // The message is sent from inside the handler callback, so it is delivered
                        // on whatever thread the SDK uses to invoke the handler.
                        UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkLoginFinished", jsonData);
                    }
                });
                
                // Called after setResultHandler inside the same runnable, so the handler for this
                // login is registered before the login starts.
                ObterexAccount.getInstance().login();
            }
        });
}
    /**
     * aType follows the index mapping of getLoginTypeFromInt, so an index outside 0 to 4 reaches
     * fromString as an empty string.
     */
    public static void login(int aType) {
        Log.i(LOG_TAG, "login called");
        ContextUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is mapped to a type inside the runnable, which captures aType, so the
                // lookup runs on the UI thread together with the login call.
                ObterexAccountType type = ObterexAccountType.fromString(getLoginTypeFromInt(aType));
        
                ObterexAccount.getInstance().setResultHandler(new AccountResultHandler() {
                    @Override
                    public void onAccountStatusChange(ObterexAccountStatus accountStatus, ObterexSession session, ObterexError error) {
                        // Logs only the error message; the full status, error and session data go
                        // to Unity in the JSON below.
                        Log.i(LOG_TAG, "login callback ret, error is:"+error.getErrorMsg());
                        String jsonData = "";
                        String fpid = "";
                        String sk = "";
                        if (error.getIntValue() == 0 && session != null) {
                            fpid = session.getFpid();
                            sk = session.getSessionKey();
                        }
                        jsonData = processAccountRetData(accountStatus, error, fpid, sk);

                        UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkLoginFinished", jsonData);
                    }
                });
                ObterexAccount.getInstance().login(type);
            }
        });

    }

    /**
     * Opens the SDK user center and reports status changes from it with the same JSON shape as
     * login, but to onFunSdkShowUserCenterFinished.
     */
    public static void showUserCenter() {
        Log.i(LOG_TAG, "showUserCenter called");
        ContextUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                ObterexAccount.getInstance().setResultHandler(new AccountResultHandler() {
                    @Override
                    public void onAccountStatusChange(ObterexAccountStatus accountStatus, ObterexSession session, ObterexError error) {
                        Log.i(LOG_TAG, "showUserCenter callback ret, error is:"+error.getErrorMsg());

                        String jsonData = "";
                        String fpid = "";
                        String sk = "";
                        if (error.getIntValue() == 0 && session != null) {
                            fpid = session.getFpid();
                            sk = session.getSessionKey();
                        }
                        jsonData = processAccountRetData(accountStatus, error, fpid, sk);
                        
                        // Only the Unity method name differs from the login handler; the payload
                        // is built the same way.
                        UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkShowUserCenterFinished", jsonData);
                    }
                });
                
                ObterexAccount.getInstance().showUserCenter();
            }
        });

    }
    /**
     * Unlike the other account calls, this registers its handler and calls logout directly on the
     * calling thread, without runOnUiThread.
     */
    public static void logout() {
        Log.i(LOG_TAG, "logout called");

        ObterexAccount.getInstance().setResultHandler(new AccountResultHandler() {
            @Override
            public void onAccountStatusChange(ObterexAccountStatus accountStatus, ObterexSession session, ObterexError error) {
                Log.i(LOG_TAG, "logout callback ret, error is:"+error.getErrorMsg());

                String jsonData = "";
                String fpid = "";
                String sk = "";
                if (error.getIntValue() == 0 && session != null) {
                    fpid = session.getFpid();
                    sk = session.getSessionKey();
                }
                // After logout the session may be null, and then fpid and sessionkey are sent as
                // empty strings.
                jsonData = processAccountRetData(accountStatus, error, fpid, sk);
                
                UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkLogoutFinished", jsonData);
            }
        });

        ObterexAccount.getInstance().logout();
    }

    /**
     * Uses a one-off OnRetrieveAccountTypesListener instead of the shared result handler; success
     * and error both report to onFunSdkGetAvailableAccountTypesFinished, so Unity tells them apart
     * by errorcode.
     */
    public static void getAvailableAccountTypes() {
        Log.i(LOG_TAG, "getAvailableAccountTypes called");
        ContextUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        ObterexAccount.getInstance().getAvailableAccountTypes(new OnRetrieveAccountTypesListener() {
            @Override
            public void onSuccess(List<ObterexAccountType> accountTypes) {
                Log.i(LOG_TAG, "getAvailableAccountTypes finished success!");
                String jsonData = "";
                // An empty list sends an empty string rather than a JSON object, the same thing
                // Unity receives when building the JSON fails.
                if(0 != accountTypes.size())
                {
                    try {
                        JSONObject returnData = new JSONObject();
                        // The list of ObterexAccountType values is passed to JSONObject.put as it
                        // is, and "types" is serialized from that object.
                        returnData.put("types", accountTypes);
                        // The success path writes the error fields as constants: code "0" and
                        // empty messages.
                        returnData.put("errorcode", "0");
                        returnData.put("errormsg", "");
                        returnData.put("errorlocmsg", "");
                        jsonData = returnData.toString();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkGetAvailableAccountTypesFinished", jsonData);
            }

            @Override
            public void onError(ObterexError error) {
                Log.i(LOG_TAG, "getAvailableAccountTypes finished with error!");
                String jsonData = "";
                JSONObject returnData = new JSONObject();
                try {
                    // On error "types" is an empty string instead of a list, and the three error
                    // fields come from the SDK error.
                    returnData.put("types", "");
                    returnData.put("errorcode", String.valueOf(error.getIntValue()));
                    returnData.put("errormsg", error.getErrorMsg());
                    returnData.put("errorlocmsg", error.getLocalizedErrorMsg());
                    jsonData = returnData.toString();
                }catch(Exception e){
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkGetAvailableAccountTypesFinished",jsonData);
            }
        });
            }
        });
    }

    /**
     * Reports only the status number, as a plain string such as "1" rather than JSON, to
     * onFunSdkGetLoginStatusFinished.
     */
    public static void getLoginStatus() {
        Log.i(LOG_TAG, "getLoginStatus called");
        ContextUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        ObterexAccount.getInstance().getLoginStatus(new OnGetLoginStatusListener() {
            @Override
            public void onComplete(ObterexAccountStatus accountStatus) {
                // The status goes to Unity as its int value converted with String.valueOf, the
                // same encoding used for "state" in the account JSON.
                UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkGetLoginStatusFinished", String.valueOf(accountStatus.getIntValue()));
            }
        });
            }
        });
    } 
    /**
     * Links another account type to the current account, using the same index mapping as
     * login(int).
     */
    public static void bindAccount(int aType) {
        Log.i(LOG_TAG, "bindAccount called");
        ContextUtils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unmapped index reaches fromString as an empty string here too.
                ObterexAccountType type = ObterexAccountType.fromString(getLoginTypeFromInt(aType));
                ObterexAccount.getInstance().setResultHandler(new AccountResultHandler() {
                    @Override
                    public void onAccountStatusChange(ObterexAccountStatus accountStatus, ObterexSession session, ObterexError error) {
                        String jsonData = "";
                        String fpid = "";
                        String sk = "";
                        if (error.getIntValue() == 0 && session != null) {
                            fpid = session.getFpid();
                            sk = session.getSessionKey();
                        }
                        jsonData = processAccountRetData(accountStatus, error, fpid, sk);
                        
                        // Bind results use the shared JSON shape, with the fpid and session key
                        // filled in when the error code is 0 and a session exists.
                        UnityPlayer.UnitySendMessage(K_GAME_OBJ_NAME, "onFunSdkBindAccountFinished", jsonData);
                    }
                });
                // Called after the handler is set, so the bind outcome reaches
                // onFunSdkBindAccountFinished.
                ObterexAccount.getInstance().doBindAccount(type);
            }
        });
    }

}
