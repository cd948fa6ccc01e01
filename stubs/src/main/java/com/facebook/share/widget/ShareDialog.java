package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: it shows links and Open Graph stories (other
 * content is shared through ShareApi). show starts the share dialog for a result (action
 * "com.facebook.SHARE"); its result, handed back through the CallbackManager, ends it:
 * RESULT_OK is the user's "Post", which ShareApi then makes, RESULT_CANCELED the user's cancel,
 * any other result an error.
 */
public final class ShareDialog {

    private static final String SHARE_ACTION = "com.facebook.SHARE";
    private static final int REQUEST_CODE = 0xFB01;

    private final Activity activity;
    private ShareContent content;

    /** A dialog shown over the activity. */
    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Whether the dialog can show content of that type. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == ShareOpenGraphContent.class;
    }

    /** Register the callback of this dialog's shares. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    new ShareApi(content).share(callback);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed"));
                }
            }
        });
    }

    /** Show the dialog with the content. */
    public void show(ShareContent content) {
        this.content = content;
        activity.startActivityForResult(new Intent(SHARE_ACTION), REQUEST_CODE);
    }
}
