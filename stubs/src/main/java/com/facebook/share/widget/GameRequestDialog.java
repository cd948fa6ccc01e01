package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog. show starts the request dialog for a result
 * (action "com.facebook.GAME_REQUEST", the extras "to" and "message"); its result, handed back
 * through the CallbackManager, ends it: RESULT_OK sends the request from the signed-in user,
 * whose id is made from the sender, the recipient and the message; RESULT_CANCELED is the
 * user's cancel; any other result, or no signed-in user, is an error.
 */
public final class GameRequestDialog {

    /** The outcome of a game request. */
    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        /** The request's id. */
        public String getRequestId() {
            return requestId;
        }
    }

    private static final String REQUEST_ACTION = "com.facebook.GAME_REQUEST";
    private static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;
    private GameRequestContent content;

    /** A dialog shown over the activity. */
    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** Register the callback of this dialog's requests. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || accessToken == null) {
                    callback.onError(new FacebookException("Game request failed"));
                } else {
                    String request = accessToken.getUserId() + ">" + content.getTo() + ":" + content.getMessage();
                    callback.onSuccess(new Result(Integer.toHexString(request.hashCode())));
                }
            }
        });
    }

    /** Show the dialog with the request. */
    public void show(GameRequestContent content) {
        this.content = content;
        activity.startActivityForResult(new Intent(REQUEST_ACTION)
                .putExtra("to", content.getTo()).putExtra("message", content.getMessage()), REQUEST_CODE);
    }
}
